/*
 * Checks where ProgressTask runs its two halves and how it treats a frame it is tied to. The first
 * test records on which thread the work runs and on which the result arrives. The second shows a
 * frame and starts a task on it that throws. It checks that during the work the frame's glass pane
 * is a BlockingGlassPane and a task counts as running. It then checks that the exception reaches
 * failed, that the old glass pane is back and that no task is still running. Values cross threads
 * through CompletableFutures, each read with a 10-second timeout.
 */
package belvabex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import lorbefen.BlockingGlassPane;

class ProgressTaskTest {
    @Test
    void workRunsOffTheEventThreadAndItsResultReachesOnDoneOnIt() throws Exception {
        CompletableFuture<Boolean> workOnEdt = new CompletableFuture<>();
        CompletableFuture<Object> done = new CompletableFuture<>();
        new ProgressTask() {
            @Override
            protected Object doInBackground() {
                workOnEdt.complete(SwingUtilities.isEventDispatchThread());
                return "result";
            }

            @Override
            protected void onDone(Object result) {
                // Completes with null when called off the event thread, so the assertSame below
                // fails instead of waiting out its timeout.
                done.complete(SwingUtilities.isEventDispatchThread() ? result : null);
            }
        }.start();
        assertFalse(workOnEdt.get(10, TimeUnit.SECONDS));
        assertSame("result", done.get(10, TimeUnit.SECONDS));
    }

    @Test
    void aFailingTaskReachesFailedAndUnblocksItsFrame() throws Exception {
        JFrame frame = new JFrame();
        Component glass = frame.getGlassPane();
        CompletableFuture<Boolean> blocked = new CompletableFuture<>();
        CompletableFuture<Throwable> failure = new CompletableFuture<>();
        IllegalStateException error = new IllegalStateException("boom");
        // The frame is shown and the task started inside invokeAndWait, so start has been called
        // on the event thread before the test thread reads the futures.
        SwingUtilities.invokeAndWait(() -> {
            frame.setSize(200, 100);
            frame.setVisible(true);
            new ProgressTask(frame) {
                @Override
                protected Object doInBackground() throws Exception {
                    // Read from inside the work, while the task is running; true only if the pane
                    // is swapped and the running flag is set.
                    blocked.complete(frame.getGlassPane() instanceof BlockingGlassPane && isAnyRunning());
                    throw error;
                }

                @Override
                protected void failed(Throwable t) {
                    failure.complete(t);
                }
            }.start();
        });
        assertTrue(blocked.get(10, TimeUnit.SECONDS));
        assertSame(error, failure.get(10, TimeUnit.SECONDS));
        // An empty invokeAndWait returns only after the events queued before it have run, so work
        // posted to the event thread after failed is finished before the glass pane is compared.
        SwingUtilities.invokeAndWait(() -> { });
        assertSame(glass, frame.getGlassPane());
        assertFalse(ProgressTask.isAnyRunning());
        frame.dispose();
    }
}
