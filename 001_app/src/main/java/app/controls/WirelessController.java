/*
 * Contract for a switchable feature: query it, turn it on or off, release it.
 */
package app.controls;

public interface WirelessController {
    void release();

    boolean isEnabled();

    void setEnabled(boolean enabled);
}
