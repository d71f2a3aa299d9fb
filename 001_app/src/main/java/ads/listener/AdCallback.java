/*
 * Callback with a single method that reports a close.
 */
package ads.listener;

public interface AdCallback {
    void onClosed();
}
