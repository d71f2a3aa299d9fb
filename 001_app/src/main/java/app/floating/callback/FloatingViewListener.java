package app.floating.callback;

/**
 * Implemented by the service that owns a FloatingRecordingManager and passed to its constructor.
 */
public interface FloatingViewListener {
}
