/*
 * Serves a chosen body from an HttpServer on a free loopback port, points the update-check URL
 * preference at it and calls UpdateCheckTask.doInBackground directly on the test thread. One test
 * expects the lines of stubs/update/version.txt back; the other expects a one-line body to throw.
 * serve stores the server in a field that stop closes after each test.
 */
package belvabex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JFrame;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import com.sun.net.httpserver.HttpServer;

/** Help > Check For Updates against the stand-in version file, served on this machine. */
class UpdateCheckTest {
    private HttpServer server;

    private String serve(byte[] body) throws IOException {
        // Port 0 lets the system pick a free port, which the returned URL reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/version.txt", exchange -> {
            // The length sent is the exact body length, so the client reads the whole body.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/version.txt";
    }

    @AfterEach
    void stop() {
        server.stop(0);
    }

    @Test
    void readsTheVersionFileAtTheUrlInPrefs() throws Exception {
        byte[] file = Files.readAllBytes(Path.of("stubs/update/version.txt"));
        AppPrefs.getInstance().setUpdateCheckUrl(serve(file));
        Object[] lines = (Object[]) new UpdateCheckTask(new JFrame[0]).doInBackground();
        // trim before split keeps a final newline from adding an empty last element.
        assertArrayEquals(new String(file).trim().split("\n"), lines);
    }

    @Test
    void aFileOfFewerThanThreeLinesFails() throws Exception {
        AppPrefs.getInstance().setUpdateCheckUrl(serve("2.75\n".getBytes()));
        assertThrows(Exception.class, () -> new UpdateCheckTask(new JFrame[0]).doInBackground());
    }
}
