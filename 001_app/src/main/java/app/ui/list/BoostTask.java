/*
 * A Runnable whose run method does nothing when it is run.
 */
package app.ui.list;

public class BoostTask implements Runnable {

    @Override
    public void run() {
    }

}
