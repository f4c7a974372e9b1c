// Stand-in for ksoap2-android (org.ksoap2; served by no registry): builds the SOAP envelope, posts it to the
// URL the code names and parses the answer's body into SoapObjects, as ksoap2 does for plain string values.
// Writes bodyOut (a SoapObject of string values) as the SOAP body and reads the answer's body element into
// bodyIn: an element with child elements becomes a SoapObject, one with text only a SoapPrimitive.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /** .NET services: the method's namespace is the default one of the body, its parameters unqualified. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void write(XmlSerializer xml) throws IOException {
        String env = version == VER12 ? ENV2003 : ENV;
        xml.startDocument("UTF-8", null);
        xml.setPrefix("v", env);
        xml.startTag(env, "Envelope");
        xml.startTag(env, "Body");
        if (bodyOut instanceof SoapObject) {
            writeObject(xml, (SoapObject) bodyOut);
        }
        xml.endTag(env, "Body");
        xml.endTag(env, "Envelope");
        xml.endDocument();
    }

    private void writeObject(XmlSerializer xml, SoapObject o) throws IOException {
        xml.setPrefix(dotNet ? "" : "n0", o.namespace);
        xml.startTag(o.namespace, o.name);
        String ns = dotNet ? o.namespace : "";
        for (int i = 0; i < o.names.size(); i++) {
            Object v = o.values.get(i);
            xml.startTag(ns, o.names.get(i));
            if (v instanceof SoapObject) {
                writeObject(xml, (SoapObject) v);
            } else if (v != null) {
                xml.text(v.toString());
            }
            xml.endTag(ns, o.names.get(i));
        }
        xml.endTag(o.namespace, o.name);
    }

    /** The parser stands on the Envelope start tag. */
    public void parse(XmlPullParser xml) throws IOException, XmlPullParserException {
        while (!(xml.getEventType() == XmlPullParser.START_TAG && "Body".equals(xml.getName()))) {
            if (xml.next() == XmlPullParser.END_DOCUMENT) {
                throw new XmlPullParserException("no SOAP Body");
            }
        }
        int tag = xml.nextTag();
        if (tag == XmlPullParser.START_TAG) {
            if ("Fault".equals(xml.getName())) {
                String code = null;
                String text = null;
                while (!(xml.next() == XmlPullParser.END_TAG && "Fault".equals(xml.getName()))) {
                    if (xml.getEventType() == XmlPullParser.START_TAG) {
                        String n = xml.getName();
                        if ("faultcode".equals(n) || "Code".equals(n)) {
                            code = xml.nextText();
                        } else if ("faultstring".equals(n) || "Text".equals(n)) {
                            text = xml.nextText();
                        }
                    }
                }
                throw new SoapFault(code, text);
            }
            bodyIn = readElement(xml);
        }
    }

    private Object readElement(XmlPullParser xml) throws IOException, XmlPullParserException {
        String ns = xml.getNamespace();
        String name = xml.getName();
        SoapObject object = null;
        StringBuilder text = new StringBuilder();
        while (xml.next() != XmlPullParser.END_TAG) {
            if (xml.getEventType() == XmlPullParser.START_TAG) {
                if (object == null) {
                    object = new SoapObject(ns, name);
                }
                String childName = xml.getName();
                object.addProperty(childName, readElement(xml));
            } else if (xml.getEventType() == XmlPullParser.TEXT) {
                text.append(xml.getText());
            }
        }
        return object != null ? object : new SoapPrimitive(ns, name, text.toString());
    }
}
