/*
 * One-method callback, onDone, with no arguments and no result.
 */
package app.recording.files;

/**
 * 完成回调接口
 */
public interface DoneCallback {
    void onDone();
}
