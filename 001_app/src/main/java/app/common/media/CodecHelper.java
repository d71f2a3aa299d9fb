/*
 * Scans the platform codec list for encoders of one MIME type, either on the calling thread or
 * through an AsyncTask that passes the array to a callback. The string helpers turn MediaCodecInfo
 * int constants back into their public field names by reflection. When no field matches, they fall
 * back to the prefix followed by the number.
 */
package app.common.media;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.AsyncTask;

import java.lang.reflect.Field;
import java.util.ArrayList;

/**
 * Looks up the device's encoders and names their profile, level and colour-format constants.
 */
public class CodecHelper {

    public interface Callback {
        void onResult(MediaCodecInfo[] codecInfos);
    }

    public static MediaCodecInfo[] findEncodersByType(String mimeType) {
        ArrayList<MediaCodecInfo> encoders = new ArrayList<>();
        // REGULAR_CODECS leaves out the special-purpose codecs that ALL_CODECS would also list.
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                // The match ignores case. The break adds each codec once, even when several of its
                // supported types match.
                if (type.equalsIgnoreCase(mimeType)) {
                    encoders.add(info);
                    break;
                }
            }
        }
        // Gives an empty array, never null, when no encoder matches.
        return encoders.toArray(new MediaCodecInfo[0]);
    }

    /**
     * The lookup runs off the main thread; the callback runs on the main thread.
     */
    public static void findEncodersByTypeAsync(final String mimeType, final Callback callback) {
        // execute runs tasks one after another on a shared background executor, so this lookup can
        // wait behind other AsyncTasks.
        new AsyncTask<Void, Void, MediaCodecInfo[]>() {
            @Override
            public MediaCodecInfo[] doInBackground(Void... voids) {
                return findEncodersByType(mimeType);
            }

            @Override
            public void onPostExecute(MediaCodecInfo[] codecInfos) {
                callback.onResult(codecInfos);
            }
        }.execute();
    }

    /**
     * For example "AVCProfileHigh-AVCLevel41".
     */
    public static String profileLevelToString(MediaCodecInfo.CodecProfileLevel profileLevel) {
        // Only AVC-prefixed names are searched. A profile or level from another codec family gets
        // whichever AVC constant shares its number, or becomes AVCProfile or AVCLevel followed by
        // the number.
        return constantName(MediaCodecInfo.CodecProfileLevel.class, "AVCProfile", profileLevel.profile) + "-"
                + constantName(MediaCodecInfo.CodecProfileLevel.class, "AVCLevel", profileLevel.level);
    }

    public static String colorFormatToString(int colorFormat) {
        return constantName(MediaCodecInfo.CodecCapabilities.class, "COLOR_", colorFormat);
    }

    /**
     * Name of the first int constant of cls that has the prefix and the value, or prefix + value.
     */
    public static String constantName(Class<?> cls, String prefix, int value) {
        // getFields returns public fields, inherited ones included, in no fixed order. If two
        // matching constants share a value, which name is returned is not defined.
        for (Field field : cls.getFields()) {
            try {
                // The int type check comes before getInt, so a field with the prefix but another
                // type is skipped instead of throwing IllegalArgumentException; getInt(null) reads
                // the static value.
                if (field.getName().startsWith(prefix) && field.getType() == int.class && field.getInt(null) == value) {
                    return field.getName();
                }
            } catch (IllegalAccessException ignored) {
            }
        }
        // For example, a colour format with no COLOR_ constant becomes COLOR_ followed by its
        // number.
        return prefix + value;
    }
}
