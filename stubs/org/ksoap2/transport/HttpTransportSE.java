// Stand-in for ksoap2-android (org.ksoap2; served by no registry): builds the SOAP envelope, posts it to the
// URL the code names and parses the answer's body into SoapObjects, as ksoap2 does for plain string values.
package org.ksoap2.transport;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        // Only a SoapSerializationEnvelope works here, since any other SoapEnvelope fails this
        // cast with a ClassCastException; in ksoap2, by contrast, SoapEnvelope writes and parses
        // the body itself.
        SoapSerializationEnvelope env = (SoapSerializationEnvelope) envelope;
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        XmlSerializer xml = Xml.newSerializer();
        xml.setOutput(new OutputStreamWriter(body, StandardCharsets.UTF_8));
        env.write(xml);
        xml.flush();
        byte[] bytes = body.toByteArray();

        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(timeout);
        conn.setReadTimeout(timeout);
        conn.setDoOutput(true);
        conn.setRequestMethod("POST");
        conn.setRequestProperty("User-Agent", "ksoap2-android/2.6.0+");
        if (env.version == SoapEnvelope.VER12) {
            conn.setRequestProperty("Content-Type", "application/soap+xml;charset=utf-8");
        } else {
            conn.setRequestProperty("SOAPAction", soapAction == null ? "\"\"" : soapAction);
            conn.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        }
        conn.setFixedLengthStreamingMode(bytes.length);
        try {
            try (OutputStream os = conn.getOutputStream()) {
                os.write(bytes);
            }
            int code = conn.getResponseCode();
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            if (in == null) {
                throw new IOException("HTTP request failed, HTTP status: " + code);
            }
            try (InputStream is = in) {
                XmlPullParser parser = Xml.newPullParser();
                parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
                parser.setInput(is, null);
                env.parse(parser);
            }
        } finally {
            conn.disconnect();
        }
    }
}
