/*
 * Background thread that copies a process's stderr line by line to standard output until the
 * stream ends, keeping the error pipe drained. A read failure is logged, and the reader is closed
 * in every case.
 */
package belvabex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.logging.Level;
import java.util.logging.Logger;

final class ProcessErrorDrainer extends Thread {

     private Process process;

    /**
     * Creates a new instance of ProcessErrorDrainer
     */
    ProcessErrorDrainer(Process process) {
        this.process = process;
    }

    @Override
    public final void run() {
        BufferedReader br = null;

        try {
            br = new BufferedReader(new InputStreamReader(
                    process.getErrorStream()));
            String line = null;

            // readLine returns null only once the process has closed its stderr.
            while ((line = br.readLine()) != null) {
                System.out.println(line);
            }
        } catch (Exception e) {
            Logger.getLogger(PhotoUtils.class.getName()).
                    log(Level.SEVERE, null, e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException ignoreMe) {
            }
        }
    }
}
