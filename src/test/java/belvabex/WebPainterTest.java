/*
 * Tests JavaScript preview painters on a 40x30 thumbnail filled with one colour, checking pixels
 * or the returned frame colour. scriptPainter runs an init script in a NashornHost and reads the
 * painter it installed from the ThumbnailPanel singleton, and renderPreviewColor applies that
 * painter to the thumbnail. JSImagePainter draws through the 'pgcanvas' canvas, JSQueryPainter
 * returns the value passed to pg.done, and PGCanvas draws on the thumbnail itself. Queries from
 * four threads must each get their own image's answer, and painters with null code must return at
 * once. The last test posts raw bytes to loopback port 53013 and expects them in
 * WebImageRenderer.imageQueue.
 */
package belvabex;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTimeout;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class WebPainterTest {

    /** Runs the init script in the Nashorn host and returns the preview painter it set. */
    private static Painter scriptPainter(String initScript) throws Exception {
        NashornHost host = new NashornHost();
        host.initEngine(initScript, new ArrayList<String>(), null);
        // The script's setPreviewPainter call is expected to have stored the painter on the panel
        // singleton.
        return ThumbnailPanel.getInstance().getPreviewPainter();
    }

    private static final ImageRecord TAG = new ImageRecord("a.jpg", "/pics", "-", "JPEG", "-", "-", "-", null, "-");

    private static BufferedImage thumb(Color fill) {
        // TYPE_INT_ARGB keeps alpha, so an opaque red pixel reads back as 0xffff0000.
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setColor(fill);
        g.fillRect(0, 0, 40, 30);
        g.dispose();
        return img;
    }

    @Test
    void jsImagePainterDrawsWhatTheCanvasDrew() throws Exception {
        Painter p = scriptPainter("setPreviewPainter(new JSImagePainter("
                + "\"var x = document.getElementById('pgcanvas').getContext('2d'); x.fillStyle = '#0000ff'; x.fillRect(0, 0, 10, 10);\"));");
        BufferedImage img = thumb(Color.RED);
        ThumbnailPanel.renderPreviewColor(img, TAG, p);
        // (2,2) lies inside the 10x10 blue rectangle, while (20,20) lies outside it and stays red.
        assertEquals(0xff0000ff, img.getRGB(2, 2));
        assertEquals(0xffff0000, img.getRGB(20, 20));
    }

    @Test
    void jsQueryPainterAnswersFromTheCanvas() throws Exception {
        Painter p = scriptPainter("var q = new JSQueryPainter("
                + "\"var d = document.getElementById('pgcanvas').getContext('2d').getImageData(0, 0, 1, 1).data; pg.done(d[0]);\", [])"
                + " { paint: function(g, img, thumb, props) { props.frameColor = new Color(q.query(thumb), 0, 0); } };"
                + " setPreviewPainter(q);");
        // The canvas pixel's red channel, 200, comes back from pg.done through query and becomes
        // the frame colour's red.
        assertEquals(new Color(200, 0, 0), ThumbnailPanel.renderPreviewColor(thumb(new Color(200, 0, 0)), TAG, p));
    }

    @Test
    void jsQueryPainterAnswersEachLoaderThreadForItsOwnImage() throws Exception {
        JSQueryPainter q = new JSQueryPainter(
                "var d = document.getElementById('pgcanvas').getContext('2d').getImageData(0, 0, 1, 1).data; pg.done(d[0]);") {
            public void paint(Gfx gfx, BufferedImage img, BufferedImage thumb, PainterProps imgProps) {
            }
        };
        ExecutorService loaders = Executors.newFixedThreadPool(4);
        List<Future<Object>> answers = new ArrayList<Future<Object>>();
        for (int i = 0; i < 4; i++) {
            // Fills of red 0, 50, 100 and 150, so each answer shows which image its query read.
            BufferedImage img = thumb(new Color(50 * i, 0, 0));
            answers.add(loaders.submit(() -> q.query(img)));
        }
        for (int i = 0; i < 4; i++) {
            // Each future must return its own image's red value, within 60 s.
            assertEquals(50 * i, ((Number) answers.get(i).get(60, TimeUnit.SECONDS)).intValue());
        }
        loaders.shutdown();
    }

    @Test
    void pgCanvasPainterDrawsOnTheThumbnail() throws Exception {
        Painter p = scriptPainter("setPreviewPainter(function(g, img, thumb, props) {"
                + " var ctx = new PGCanvas(thumb, 'c').getContext('2d'); ctx.fillStyle = '#00ff00'; ctx.fillRect(0, 0, 10, 10); });");
        BufferedImage img = thumb(Color.RED);
        ThumbnailPanel.renderPreviewColor(img, TAG, p);
        assertEquals(0xff00ff00, img.getRGB(2, 2));
        assertEquals(0xffff0000, img.getRGB(20, 20));
    }

    @Test
    void pgCanvasReadsBackWhatItDrewWithAnRgbColour() throws Exception {
        Painter p = scriptPainter("setPreviewPainter(function(g, img, thumb, props) {"
                + " var ctx = new PGCanvas(thumb, 'c').getContext('2d'); var before = ctx.getImageData(0, 0, 1, 1).data[1];"
                + " ctx.fillStyle = 'rgb(0, 255, 0)'; ctx.fillRect(0, 0, 10, 10);"
                + " props.frameColor = new Color(before, ctx.getImageData(0, 0, 1, 1).data[1], 0); });");
        assertEquals(new Color(0, 255, 0), ThumbnailPanel.renderPreviewColor(thumb(Color.RED), TAG, p));
    }

    @Test
    void webPaintersWithoutCodeAnswerAtOnce() throws Exception {
        Painter p = scriptPainter("setPreviewPainter(new JSImagePainter(null));");
        JSQueryPainter q = new JSQueryPainter(null) {
            public void paint(Gfx gfx, BufferedImage img, BufferedImage thumb, PainterProps imgProps) {
            }
        };
        BufferedImage img = thumb(Color.RED);
        // assertTimeout runs the code on this thread and fails if it takes more than 30 s.
        assertTimeout(Duration.ofSeconds(30), () -> {
            ThumbnailPanel.renderPreviewColor(img, TAG, p);
            assertNull(q.query(img));
        });
        // A painter with no code draws nothing, so the thumbnail stays red.
        assertEquals(0xffff0000, img.getRGB(20, 20));
    }

    @Test
    void loopbackServerQueuesThePostedPixels() throws Exception {
        byte[] pixels = {1, 2, 3, (byte) 255, 4, 5, 6, (byte) 128};
        // Emptied first so the poll below sees only the bytes posted here.
        WebImageRenderer.imageQueue.clear();
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:53013/requests").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(pixels);
        }
        assertEquals(200, c.getResponseCode());
        // poll returns null if nothing arrives within 5 s, which fails the comparison.
        assertArrayEquals(pixels, (byte[]) WebImageRenderer.imageQueue.poll(5, TimeUnit.SECONDS));
    }
}
