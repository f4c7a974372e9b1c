// Stand-in for the link the native CDS library (libdicom.so, see DcmtkJni) keeps to the hospital data service
// (CDS/CDR), which can't be had here. While the setting "app.server" (network.ServerRedirect.SETTING) names the
// stand-in server, a call goes there as POST /cds/{method} with its arguments as form fields (a stored-procedure
// call as POST /cds/proc/{InterfaceName} with the procedure's parameters, a medical-record call as
// POST /cds/record/{procedure}), and the reply text is the call's
// result; the caller blocks until it arrives, as it does on the native call. Unset, or when the server answers
// with anything but 200, the call fails as an unreachable service does (code 4, empty result). A refusal of the
// service comes as the reply header "Cds-Code" (the native error code, e.g. 55 wrong account); a file download
// answers the file in base64, written to the destination path.
package com.elviro.annetconsultation.jni;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class CdsLink {

    /** The code the callers read as "could not connect to the CDR server". */
    static final int UNREACHABLE = 4;
    /** The code the callers read as "local file could not be opened". */
    static final int LOCAL_FILE_FAILED = 10;

    private static final Pattern NAME = Pattern.compile("<InterfaceName>(.*?)</InterfaceName>", Pattern.DOTALL);
    private static final Pattern PARAMS = Pattern.compile("<Param>(.*)</Param>", Pattern.DOTALL);
    private static final Pattern PARAM = Pattern.compile("<(\\w+)>(.*?)</\\1>", Pattern.DOTALL);

    private CdsLink() {
    }

    /** A call whose result is text; errCode[0] is 0 on success, the service's code when it refuses, UNREACHABLE when
     *  it can't be reached ("" returned). */
    static String call(String method, int[] errCode, String... keyValues) {
        Reply reply = post("/cds/" + method, keyValues);
        if (errCode != null && errCode.length > 0) {
            errCode[0] = reply == null ? UNREACHABLE : reply.code;
        }
        return reply == null ? "" : reply.text();
    }

    /** A call whose result is a code: the number the service answers, UNREACHABLE when it can't be reached. */
    static int code(String method, String... keyValues) {
        Reply reply = post("/cds/" + method, keyValues);
        try {
            return reply == null ? UNREACHABLE : reply.code != 0 ? reply.code : Integer.parseInt(reply.text().trim());
        } catch (NumberFormatException e) {
            return UNREACHABLE;
        }
    }

    /** A download: the file the service answers is written to destPath; 0, the service's code, or 10 (local file). */
    static int file(String method, String destPath, String... keyValues) {
        Reply reply = post("/cds/" + method, keyValues);
        if (reply == null || reply.code != 0) {
            return reply == null ? UNREACHABLE : reply.code;
        }
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(destPath)) {
            out.write(java.util.Base64.getDecoder().decode(reply.text().trim()));
            return 0;
        } catch (java.io.IOException | IllegalArgumentException e) {
            return LOCAL_FILE_FAILED;
        }
    }

    /** A stored-procedure call: <root><InterfaceName>X</InterfaceName><Param><K>V</K>...</Param></root>. */
    static String procedure(String requestXml, int[] errCode) {
        Matcher name = NAME.matcher(requestXml == null ? "" : requestXml);
        if (!name.find()) {
            return call("proc", errCode);
        }
        java.util.List<String> keyValues = new java.util.ArrayList<>();
        Matcher params = PARAMS.matcher(requestXml);
        if (params.find()) {
            Matcher param = PARAM.matcher(params.group(1));
            while (param.find()) {
                keyValues.add(param.group(1));
                keyValues.add(param.group(2));
            }
        }
        return call("proc/" + name.group(1).trim(), errCode, keyValues.toArray(new String[0]));
    }

    /** The reply on 200: the service's code (header Cds-Code, 0 when absent) and the body. */
    private static final class Reply {
        final int code;
        final byte[] body;

        Reply(int code, byte[] body) {
            this.code = code;
            this.body = body;
        }

        String text() {
            return new String(body, StandardCharsets.UTF_8);
        }
    }

    /** The reply on 200, else null. Runs on its own thread (the caller may be the main thread). */
    private static Reply post(String path, String... keyValues) {
        String server = System.getProperty("app.server");
        if (server == null || server.trim().isEmpty()) {
            return null;
        }
        String base = server.trim().endsWith("/") ? server.trim().substring(0, server.trim().length() - 1) : server.trim();
        AtomicReference<Reply> result = new AtomicReference<>();
        Thread worker = new Thread(() -> result.set(send(base + path, keyValues)), "cds-link");
        worker.start();
        try {
            worker.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return null;
        }
        return result.get();
    }

    private static Reply send(String url, String... keyValues) {
        try {
            StringBuilder form = new StringBuilder();
            for (int i = 0; i + 1 < keyValues.length; i += 2) {
                if (form.length() > 0) form.append('&');
                form.append(URLEncoder.encode(keyValues[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(keyValues[i + 1] == null ? "" : keyValues[i + 1], "UTF-8"));
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            }
            if (connection.getResponseCode() != 200) {
                return null;
            }
            String code = connection.getHeaderField("Cds-Code");
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0) bytes.write(buf, 0, n);
                return new Reply(code == null ? 0 : Integer.parseInt(code.trim()), bytes.toByteArray());
            }
        } catch (Exception e) {
            return null;
        }
    }
}
