package app.core.window.floating;

/**
 * Implemented by the service that owns a WindowHelper and passed to its constructor.
 */
public interface FloatingCallback {
}
