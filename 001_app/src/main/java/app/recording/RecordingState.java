/*
 * Three recording states: recording, paused and stopped.
 */
package app.recording;

/**
 * 录屏状态
 */
public enum RecordingState {
        RECORDING, PAUSED, STOPPED;
}
