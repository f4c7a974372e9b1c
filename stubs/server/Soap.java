package server;

import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Part of the stand-in server (see StandInServer): a SOAP call (what the app's ksoap2 transport posts to
 * .../services/{service}), read as the route "/soap/{service}/{method}" with the method's parameters as the
 * call's values, and the answer wrapped back in an envelope as the method's return value.
 */
final class Soap {

    final String path;
    final String contentType;
    private final String envNs;
    private final String method;
    private final String methodNs;

    private Soap(String path, String contentType, String envNs, String method, String methodNs) {
        this.path = path;
        this.contentType = contentType;
        this.envNs = envNs;
        this.method = method;
        this.methodNs = methodNs;
    }

    /** The SOAP call a POST carries, its parameters put in the call's values; null when it is no SOAP call. */
    static Soap read(HttpExchange ex, Call call) throws Exception {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (!"POST".equals(ex.getRequestMethod()) || type == null || !type.contains("xml")) return null;
        // the app's XmlRequest (VolleyHelper.getRequestByStringPOST) posts JSON as text/xml: no SOAP call
        if (!call.readBody().trim().startsWith("<")) return null;
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        Document doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(call.readBody().getBytes(StandardCharsets.UTF_8)));
        Element envelope = doc.getDocumentElement();
        Element body = firstChild(envelope);
        while (body != null && !"Body".equals(body.getLocalName())) body = nextSibling(body);
        Element m = body == null ? null : firstChild(body);
        if (m == null) throw new StandInServer.Status(400, "no SOAP method in the body");
        for (Element p = firstChild(m); p != null; p = nextSibling(p)) call.vars.put(p.getLocalName(), p.getTextContent());
        String path = ex.getRequestURI().getPath();
        String service = path.substring(path.lastIndexOf('/') + 1);
        return new Soap("/soap/" + service + "/" + m.getLocalName(), type.contains("soap+xml") ? type : "text/xml;charset=utf-8",
                envelope.getNamespaceURI(), m.getLocalName(), m.getNamespaceURI() == null ? "" : m.getNamespaceURI());
    }

    /** The envelope holding text as the method's return value. */
    String answer(String text) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"" + envNs + "\"><soap:Body>"
                + "<ns:" + method + "Response xmlns:ns=\"" + escape(methodNs) + "\"><return>" + escape(text) + "</return>"
                + "</ns:" + method + "Response></soap:Body></soap:Envelope>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static Element firstChild(Node n) {
        for (Node c = n.getFirstChild(); c != null; c = c.getNextSibling()) if (c instanceof Element) return (Element) c;
        return null;
    }

    private static Element nextSibling(Node n) {
        for (Node c = n.getNextSibling(); c != null; c = c.getNextSibling()) if (c instanceof Element) return (Element) c;
        return null;
    }
}
