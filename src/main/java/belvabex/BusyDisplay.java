package belvabex;

/**
 * What a busy panel shows while a ProgressTask runs: its message and its animation.
 */
public interface BusyDisplay {
    void setMessage(String message);

    /**
     * startBusy begins the animation and stopBusy ends it; setMessage sets the text.
     */
    void startBusy();

    void stopBusy();
}
