/*
 * Changes ringer mode and volume on whichever audio stream fits the current phone state. Every
 * volume method first asks getAudioStream for the stream and then picks flags. The ring stream may
 * change the ringer mode and plays a sound or vibrates, while other streams only show the volume
 * panel. The raise and lower methods retry once with narrower flags when the system refuses with a
 * SecurityException.
 */
package app.controls;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class VolumeController {

    public AudioManager audioManager;

    public VolumeController(Context context) {
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);

        audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Steps the ringer down one mode and wraps around: normal (2) becomes vibrate (1), vibrate
     * becomes silent (0), and silent goes back to normal.
     */
    public void cycleRingerMode() {
        if(audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT) {
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } else {
            audioManager.setRingerMode(audioManager.getRingerMode() - 1);
        }
    }

    public void decreaseVolume() {
        adjustDownVolume();
    }

    public void increaseVolume() {
        adjustUpVolume();
    }

    public void setMaxVolume() {
        int streamAudio = getAudioStream();
        // Example: with music playing in normal mode this picks STREAM_MUSIC and sets it to that
        // stream's own maximum, showing only the volume panel.
        int flags = streamAudio == AudioManager.STREAM_RING ? AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND : AudioManager.FLAG_SHOW_UI;
        audioManager.setStreamVolume(streamAudio, audioManager.getStreamMaxVolume(streamAudio), flags);
    }

    public void muteVolume() {
        int streamAudio = getAudioStream();
        int flags = streamAudio == AudioManager.STREAM_RING ? AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_VIBRATE : AudioManager.FLAG_SHOW_UI;
        // Zero on the ring stream, with ringer modes allowed, can drop the ringer to vibrate or
        // silent.
        audioManager.setStreamVolume(streamAudio, 0, flags);
    }

    public final void adjustDownVolume() {

        int streamAudio = getAudioStream();
        int flags = streamAudio == AudioManager.STREAM_RING ? AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND : AudioManager.FLAG_SHOW_UI;

        try {
            // Lowering adds FLAG_VIBRATE to the chosen flags, so the ring stream may vibrate as it
            // goes down.
            audioManager.adjustStreamVolume(streamAudio, AudioManager.ADJUST_LOWER, flags | AudioManager.FLAG_VIBRATE);
        } catch (SecurityException ignored) {
            try {
                // For the ring stream the retry keeps only the panel and sound flags, leaving out
                // ringer-mode changes and vibration; other streams retry with the same flags.
                flags = streamAudio == AudioManager.STREAM_RING ? AudioManager.ADJUST_SAME | AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND
                        : flags;
                audioManager.adjustStreamVolume(streamAudio, AudioManager.ADJUST_LOWER, flags);
            } catch (SecurityException e) {
                // A second refusal is only logged, and the volume stays as it was.
                e.printStackTrace();
            }
        }
    }

    public final void adjustUpVolume() {

        int streamAudio = getAudioStream();
        int flags = streamAudio == AudioManager.STREAM_RING ? AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_ALLOW_RINGER_MODES | AudioManager.FLAG_PLAY_SOUND : AudioManager.FLAG_SHOW_UI;

        try {
            audioManager.adjustStreamVolume(streamAudio, AudioManager.ADJUST_RAISE, flags);
        } catch (SecurityException ignored) {
            try {
                flags = streamAudio == AudioManager.STREAM_RING ? AudioManager.ADJUST_SAME | AudioManager.FLAG_SHOW_UI | AudioManager.FLAG_PLAY_SOUND
                        : flags;
                audioManager.adjustStreamVolume(streamAudio, AudioManager.ADJUST_RAISE, flags);
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }

    }

    public int getRingerMode() {
        return audioManager.getRingerMode();
    }

    public final int getAudioStream() {

        int streamAudio = AudioManager.STREAM_VOICE_CALL;

        int mode = audioManager.getMode();

        // Calls take the voice-call stream and music playing in normal mode takes the music
        // stream. Everything else, such as ringtone mode or an idle phone, falls back to the ring
        // stream.
        if (mode == AudioManager.MODE_IN_CALL || mode == AudioManager.MODE_IN_COMMUNICATION) {
            streamAudio = AudioManager.STREAM_VOICE_CALL;
        } else if (mode == AudioManager.MODE_NORMAL && audioManager.isMusicActive()) {
            streamAudio = AudioManager.STREAM_MUSIC;
        } else {
            streamAudio = AudioManager.STREAM_RING;
        }

        Log.e("XXXXXX", "Mode = " + mode + " streamAudio = " + streamAudio);

        return streamAudio;
    }
}
