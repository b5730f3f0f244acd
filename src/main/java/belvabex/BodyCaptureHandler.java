/*
 * Accepts an HTTP request, reads its whole body into memory and answers with a plain "ok" before
 * handing the received bytes on.
 */
package belvabex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

final class BodyCaptureHandler implements HttpHandler {
    public final void handle(HttpExchange exchange) throws IOException {
        // Headers must be added before sendResponseHeaders, which commits them; the reply may then
        // be read from any origin.
        exchange.getResponseHeaders().add("Access-Control-Allow-Origin", "*");
        ByteArrayOutputStream bodyStream = new ByteArrayOutputStream();
        InputStream requestBody = exchange.getRequestBody();
        byte[] buffer = new byte[4096];
        int read;
        // Reads 4096-byte chunks until read returns -1 at end of stream, so the whole body ends up
        // held in memory.
        for(read = requestBody.read(buffer); read > 0; read = requestBody.read(buffer)) {
            bodyStream.write(buffer, 0, read);
        }

        byte[] body = bodyStream.toByteArray();
        String response = "ok";
        // A length of 2 matches the bytes written below, since "ok" encodes as two bytes in any
        // ASCII-compatible charset.
        exchange.sendResponseHeaders(200, response.length());
        OutputStream responseBody = exchange.getResponseBody();
        responseBody.write(response.getBytes());
        // Closing the body completes the exchange, so the client has its reply before the bytes
        // are queued.
        responseBody.close();
        // The received bytes are queued for the renderer
        WebImageRenderer.imageQueue.add(body);
    }
}
