/*
 * Runs one job on a daemon worker thread while the given frames are covered by blocking glass
 * panes. start blocks the frames on the event thread, then the worker calls doInBackground. Its
 * result, or its unwrapped error, goes back to the event thread, where the frames are unblocked
 * before onDone or failed, and cleanup always runs last. cancel only sets a flag, which
 * doInBackground must poll through checkCancelled. A subclass can also queue ImageTask sub-tasks
 * on extra threads that start one another in turn, up to maxRunning at once, and wait for them
 * with awaitSubtasks.
 */
package belvabex;

import java.awt.BorderLayout;
import java.awt.Component;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import lorbefen.BlockingGlassPane;
import lorbefen.BusyDialogPanel;
import lorbefen.UserCancelException;

/**
 * Runs doInBackground on a worker thread while the given frames are blocked and a busy panel shows
 * the current message; onDone or failed, then cleanup, follow on the event thread.
 */
public abstract class ProgressTask {
    /**
     * Counts tasks from start until their result reaches the event thread; it drops before onDone
     * runs, so a task no longer counts itself there.
     */
    private static final AtomicInteger running = new AtomicInteger();

    private final JFrame[] frames;
    private final boolean cancellable;
    /**
     * Parallel to frames: slot i holds frame i's own glass pane while it is replaced. A non-null
     * slot is what tells unblock which frames to restore.
     */
    private final Component[] savedGlassPanes;
    private volatile boolean cancelled;
    private volatile int progress;
    /**
     * Kept so that a message set before the busy panel exists is shown once block creates the
     * panel; it is only touched on the event thread.
     */
    private String message = "Working...";
    private BusyDialogPanel busyPanel;
    private JDialog busyDialog;

    /** Sub-tasks (ImageTask) run on their own threads, at most maxRunning at a time. */
    final Object taskLock = new Object();
    /**
     * Guarded by taskLock, like runningCount and finishedCount; runningCount counts sub-task
     * threads that have started and not yet finished.
     */
    List<Thread> taskThreads;
    int runningCount;
    int maxRunning = 1;
    private int finishedCount;

    protected ProgressTask(JFrame... frames) {
        this(false, frames);
    }

    /**
     * @param cancellable whether the busy panel offers a Cancel button
     */
    protected ProgressTask(boolean cancellable, JFrame... frames) {
        this.cancellable = cancellable;
        // A null array counts as no frames, so block and unblock loop over nothing.
        this.frames = frames == null ? new JFrame[0] : frames;
        this.savedGlassPanes = new Component[this.frames.length];
    }

    /** Whether any task is running now. */
    public static boolean isAnyRunning() {
        return running.get() > 0;
    }

    protected abstract Object doInBackground() throws Exception;

    /** Called on the event thread with doInBackground's result. */
    protected void onDone(Object result) {
    }

    /** Called on the event thread with doInBackground's error; a user's cancel is not reported. */
    protected void failed(Throwable error) {
        // A cancelled task ends silently, because checkCancelled throws this exception.
        if (error instanceof UserCancelException) return;
        error.printStackTrace();
        String text = error.getMessage() != null ? error.getMessage() : error.toString();
        JOptionPane.showMessageDialog(BelvaBex.mainFrame, text, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /** Called on the event thread after onDone or failed. */
    protected void cleanup() {
    }

    public final void start() {
        running.incrementAndGet();
        // block is either run here or queued before the worker starts, and the worker's final
        // invokeLater goes onto the same event queue later, so the frames are always blocked
        // before unblock runs.
        if (SwingUtilities.isEventDispatchThread()) block();
        else SwingUtilities.invokeLater(this::block);
        Thread worker = new Thread(this::work, getClass().getSimpleName());
        worker.setDaemon(true);
        worker.start();
    }

    private void work() {
        Object result = null;
        Throwable error = null;
        try {
            result = doInBackground();
        } catch (Throwable t) {
            error = t;
            // Gives failed the root cause: an ExecutionException wrapping an
            // InvocationTargetException that wraps an IOException reports the IOException. A
            // wrapper with no cause is kept as it is.
            while ((error instanceof ExecutionException || error instanceof InvocationTargetException)
                    && error.getCause() != null) {
                error = error.getCause();
            }
        }
        final Object value = result;
        final Throwable thrown = error;
        SwingUtilities.invokeLater(() -> {
            // Unblocking first lets onDone or failed show dialogs on usable frames; the finally
            // block runs cleanup even if they throw.
            unblock();
            running.decrementAndGet();
            try {
                if (thrown == null) onDone(value);
                else failed(thrown);
            } finally {
                cleanup();
            }
        });
    }

    public void setMessage(String text) {
        SwingUtilities.invokeLater(() -> {
            message = text;
            if (busyPanel != null) busyPanel.setMessage(text);
        });
    }

    /** Counts one more step done. */
    public final void advance() {
        progress++;
    }

    public final void cancel() {
        cancelled = true;
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    /**
     * Cancelling takes effect only where doInBackground calls this method.
     */
    public final void checkCancelled() throws UserCancelException {
        if (cancelled) throw new UserCancelException();
    }

    private void block() {
        JFrame owner = null;
        for (int i = 0; i < frames.length; i++) {
            JFrame frame = frames[i];
            // Null or undisplayable frames keep a null slot, so unblock leaves them alone; the
            // first usable frame owns the dialog.
            if (frame == null || !frame.isDisplayable()) continue;
            if (owner == null) owner = frame;
            savedGlassPanes[i] = frame.getGlassPane();
            BlockingGlassPane pane = new BlockingGlassPane();
            frame.setGlassPane(pane);
            pane.setVisible(true);
        }
        // With no usable owner, or an owner not on screen, the frames are still blocked but no
        // busy dialog appears.
        if (owner == null || !owner.isShowing()) return;
        busyPanel = new BusyDialogPanel();
        busyPanel.setMessage(message);
        busyDialog = new JDialog(owner);
        busyDialog.setUndecorated(true);
        busyDialog.getContentPane().add(busyPanel, BorderLayout.CENTER);
        if (cancellable) {
            JButton cancelButton = new JButton("Cancel");
            cancelButton.addActionListener(e -> cancel());
            busyDialog.getContentPane().add(cancelButton, BorderLayout.EAST);
        }
        busyDialog.pack();
        busyDialog.setLocationRelativeTo(owner);
        busyDialog.setVisible(true);
        busyPanel.startBusy();
    }

    private void unblock() {
        if (busyDialog != null) {
            busyPanel.stopBusy();
            busyDialog.dispose();
            busyDialog = null;
            busyPanel = null;
        }
        for (int i = 0; i < frames.length; i++) {
            if (savedGlassPanes[i] == null) continue;
            frames[i].getGlassPane().setVisible(false);
            frames[i].setGlassPane(savedGlassPanes[i]);
            savedGlassPanes[i] = null;
        }
    }

    /** Queues a sub-task; the caller starts the first queued thread, each finished one the next. */
    final void runSubtask(ImageTask task) {
        synchronized (taskLock) {
            if (taskThreads == null) taskThreads = new ArrayList<>();
            // The thread is created here but not started; it stays NEW until the caller or a
            // finishing sibling starts it.
            taskThreads.add(new Thread(() -> {
                try {
                    task.loadImages();
                } catch (Throwable t) {
                    // The failure is reported on the event thread, and the finally block still
                    // counts this thread as finished, so awaitSubtasks does not wait on it
                    // forever.
                    SwingUtilities.invokeLater(() -> task.failed(t));
                } finally {
                    synchronized (taskLock) {
                        runningCount--;
                        finishedCount++;
                        // Starts queued NEW threads in list order until maxRunning are running.
                        // With maxRunning 1 and threads A, B and C, A finishing drops the count to
                        // 0 and starts only B.
                        for (Thread next : taskThreads) {
                            if (runningCount >= maxRunning) break;
                            if (next.getState() == Thread.State.NEW) {
                                next.start();
                                runningCount++;
                            }
                        }
                        taskLock.notifyAll();
                    }
                }
            }, "ImageTask"));
        }
    }

    /** Waits until every queued sub-task has finished. */
    final void awaitSubtasks() throws InterruptedException {
        synchronized (taskLock) {
            while (taskThreads != null && finishedCount < taskThreads.size()) {
                // The condition is checked again after each notifyAll from a finishing thread;
                // with nothing queued the method returns at once.
                taskLock.wait();
            }
        }
    }
}
