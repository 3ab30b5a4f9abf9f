/*
 * Sends a GET to a URL after percent-quoting it and returns the whole response body as a UTF-8
 * string. quote prepares the address, then makeServiceCall opens the connection, drains it and
 * always disconnects. Failures reach the caller as IOException.
 */
package com.melrario.clinkedit.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Makes the app's requests to the backend and hands back the response body.
 */
public class ServiceHandler {

    /**
     * @param method 1 = GET, the only method that the app asks for
     */
    public String makeServiceCall(String url, int method) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(quote(url)).openConnection();
        connection.setRequestMethod("GET");
        // getInputStream throws for an HTTP error status, so such responses come back as an
        // exception, not as a body.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Quotes the characters that a URL can't hold as they are, such as the space in a full name,
     * and leaves the rest as given.
     */
    static String quote(String url) {
        StringBuilder quoted = new StringBuilder();
        // Works on UTF-8 bytes, so a non-ASCII character becomes one escape per byte; for example,
        // é becomes %C3%A9.
        for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
            // Masking turns the signed byte into 0 to 255, so non-ASCII bytes compare above 0x7f
            // instead of as negatives.
            int c = b & 0xff;
            // The space, control bytes, non-ASCII bytes and the listed characters are escaped,
            // while '%', '&', '?', '=' and '/' stay, so query separators and already-quoted parts
            // pass unchanged; for example, "uid=a b" becomes "uid=a%20b".
            if (c > ' ' && c < 0x7f && "\"<>\\^`{|}".indexOf(c) < 0) {
                quoted.append((char) c);
            } else {
                quoted.append(String.format("%%%02X", c));
            }
        }
        return quoted.toString();
    }
}
