/*
 * Settings screen where the user picks a video resolution, bitrate and frame rate and turns audio
 * on or off. Each video choice is checked against the capabilities of a "video/avc" encoder, and
 * its value and list index are stored in AppPreferences. onCreate either reuses a saved encoder
 * name or looks up "video/avc" and "audio/mp4a-latm" encoders asynchronously, then replays the
 * saved indices through the selection handlers. Those handlers share videoEncoder,
 * videoCapabilities and the current resolution and frame rate, and they do nothing until
 * videoEncoder is set. An audio permission request stops the LorneRexService foreground service,
 * and the permission result starts it again.
 */
package com.lornerex.screenrecorder;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaCodecInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;
import android.util.Range;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lornerex.service.LorneRexService;

import app.prefs.AppPreferences;
import app.common.media.CodecHelper;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

public class MainSettingActivity extends AppCompatActivity {

    /**
     * Name of the chosen video encoder. While it is null, all three selection handlers return at
     * once, so choices made before discovery finishes are ignored.
     */
    public String videoEncoder = null;
    public String audioEncoder = null;
    public TextView resolutionText;
    public TextView bitrateText;
    public TextView frameRateText;

    /**
     * Current choices. onCreate seeds them from the first entry of each values array, so the cross
     * checks in the handlers always have a value to compare against.
     */
    public String videoResolution;
    public int videoBitrate;
    public int videoFrameRate;
    /**
     * Raw values parsed by the handlers. A dialog index picks both the shown label and the value
     * at the same position, so each display array and its values array must line up entry by
     * entry.
     */
    public String[] resolutionValues;
    public String[] bitrateValues;
    public String[] frameRateValues;
    public int resolutionIndex;
    public int videoBitrateIndex;
    public int videoFrameRateIndex;
    public ViewGroup audioLayout;
    public CheckBox audioCheckBox;
    /**
     * Cache of "video/avc" encoders, filled the first time findEncoderByName runs and reused after
     * that.
     */
    public MediaCodecInfo[] codecInfos;
    /**
     * Capabilities of the chosen encoder for "video/avc". Every bitrate, size and frame rate
     * choice is validated against it.
     */
    public MediaCodecInfo.VideoCapabilities videoCapabilities;
    /**
     * Handles the audio row, the three picker rows and back. Each picker opens a single-choice
     * dialog with the current index preselected and passes the tapped index to its handler.
     */
    public View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AlertDialog.Builder alertBuilder;
            switch (v.getId()) {
                case R.id.audio:
                    // Tapping the row toggles the checkbox. Turning audio on needs RECORD_AUDIO
                    // first; if it is missing, the box stays unchecked until
                    // onRequestPermissionsResult sets it.
                    if (!audioCheckBox.isChecked()) {
                        if (!hasRecordAudioPermission()) {
                            requestAudioPermission();
                        } else {
                            audioCheckBox.setChecked(true);
                        }
                    } else {
                        audioCheckBox.setChecked(false);
                    }
                    break;
                case R.id.resolution:
                    alertBuilder = new AlertDialog.Builder(MainSettingActivity.this, R.style.AlertDialogCustom);
                    alertBuilder.setTitle(R.string.resolution);
                    alertBuilder.setSingleChoiceItems(getResources().getStringArray(R.array.resolution), resolutionIndex,
                            (dialog, which) -> {
                                onVideoResolutionSelected(which);
                                dialog.dismiss();
                            });
                    alertBuilder.create().show();
                    break;
                case R.id.bitrate:
                    alertBuilder = new AlertDialog.Builder(MainSettingActivity.this, R.style.AlertDialogCustom);
                    alertBuilder.setTitle(R.string.bitrate);
                    alertBuilder.setSingleChoiceItems(getResources().getStringArray(R.array.bitrate), videoBitrateIndex,
                            (dialog, which) -> {
                                onVideoBitrateSelected(which);
                                dialog.dismiss();
                            });
                    alertBuilder.create().show();
                    break;
                case R.id.framerate:
                    alertBuilder = new AlertDialog.Builder(MainSettingActivity.this, R.style.AlertDialogCustom);
                    alertBuilder.setTitle(getString(R.string.choose_frame_rate));
                    alertBuilder.setSingleChoiceItems(getResources().getStringArray(R.array.frame_rate), videoFrameRateIndex,
                            (dialog, which) -> {
                                onVideoFrameRateSelected(which);
                                dialog.dismiss();
                            });
                    alertBuilder.create().show();
                    break;
                case R.id.back:
                    finish();
                    break;
            }
        }
    };
    /**
     * Stores the audio flag on every change, including the setChecked calls in initViews and after
     * a permission result, so the preference always follows the checkbox.
     */
    public CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.audio_switch:
                    AppPreferences.getInstance(MainSettingActivity.this).putBoolean("audio_on_off", isChecked);
                    break;
            }
        }
    };

    /**
     * For each encoder, builds a text summary of its supported MIME types, video ranges (with
     * profile levels for "video/avc") and color formats, or its audio sample rates, bitrate range
     * and channel count. Each section is added only if the encoder reports it for the given codec.
     */
    public static void logCodecCapabilities(MediaCodecInfo[] codecInfos, String codec) {
        for (MediaCodecInfo mediaCodecInfo : codecInfos) {
            StringBuilder result = new StringBuilder(512);
            MediaCodecInfo.CodecCapabilities codecCapabilities = mediaCodecInfo.getCapabilitiesForType(codec);
            result.append("Encoder '").append(mediaCodecInfo.getName()).append('\'');
            // encoderTypes
            result.append("\n  supported : ").append(Arrays.toString(mediaCodecInfo.getSupportedTypes()));
            // Video
            MediaCodecInfo.VideoCapabilities videoCapabilities = codecCapabilities.getVideoCapabilities();
            if (videoCapabilities != null) {
                result.append("\n  Video capabilities:")
                        .append("\n  Widths: ").append(videoCapabilities.getSupportedWidths())
                        .append("\n  Heights: ").append(videoCapabilities.getSupportedHeights())
                        .append("\n  Frame Rates: ").append(videoCapabilities.getSupportedFrameRates())
                        .append("\n  Bitrate: ").append(videoCapabilities.getBitrateRange());
                if ("video/avc".equals(codec)) {
                    MediaCodecInfo.CodecProfileLevel[] codecProfileLevels = codecCapabilities.profileLevels;
                    result.append("\n  Profile-levels: ");
                    for (MediaCodecInfo.CodecProfileLevel profileLevel : codecProfileLevels) {
                        result.append("\n  ").append(CodecHelper.profileLevelToString(profileLevel));
                    }
                }
                int[] colorFormats = codecCapabilities.colorFormats;
                result.append("\n  Color-formats: ");
                for (int colorFormat : colorFormats) {
                    result.append("\n  ").append(CodecHelper.colorFormatToString(colorFormat));
                }
            }
            // Audio
            MediaCodecInfo.AudioCapabilities audioCapabilities = codecCapabilities.getAudioCapabilities();
            if (audioCapabilities != null) {
                result.append("\n Audio capabilities:")
                        .append("\n Sample Rates: ").append(Arrays.toString(audioCapabilities.getSupportedSampleRates()))
                        .append("\n Bit Rates: ").append(audioCapabilities.getBitrateRange())
                        .append("\n Max channels: ").append(audioCapabilities.getMaxInputChannelCount());
            }
            result.toString();
        }
    }

    /**
     * Registers the listener before restoring the saved audio flag, so restoring it also writes
     * the value back through checkedChangeListener.
     */
    public final void initViews() {
        audioLayout = findViewById(R.id.audio);
        audioLayout.setOnClickListener(onClickListener);
        audioCheckBox = findViewById(R.id.audio_switch);
        audioCheckBox.setOnCheckedChangeListener(checkedChangeListener);
        audioCheckBox.setChecked(AppPreferences.getInstance(this).getBoolean("audio_on_off", false));
        resolutionText = findViewById(R.id.resolution_content);
        bitrateText = findViewById(R.id.bitrate_content);
        frameRateText = findViewById(R.id.frame_rate_content);
        findViewById(R.id.resolution).setOnClickListener(onClickListener);
        findViewById(R.id.bitrate).setOnClickListener(onClickListener);
        findViewById(R.id.framerate).setOnClickListener(onClickListener);
        findViewById(R.id.back).setOnClickListener(onClickListener);
        TextView textView = findViewById(R.id.video_save_directory);
        // Only shows the save folder: the public Movies directory plus "/Screen Recorder".
        File moviesFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
        textView.setText(moviesFile + "/Screen Recorder");
    }

    public final boolean hasRecordAudioPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Returns the first cached "video/avc" encoder whose name matches exactly, or null for a null
     * name or no match.
     */
    @Nullable
    public final MediaCodecInfo findEncoderByName(String encoderName) {
        if (encoderName == null) return null;
        if (codecInfos == null) {
            codecInfos = CodecHelper.findEncodersByType("video/avc");
        }
        MediaCodecInfo codecInfo = null;
        for (int i = 0; i < codecInfos.length; i++) {
            if (codecInfos[i].getName().equals(encoderName)) {
                codecInfo = codecInfos[i];
                break;
            }
        }
        if (codecInfo == null) return null;
        return codecInfo;
    }

    /**
     * Stops the foreground service before the system permission dialog appears. Request code 1001
     * must match the case in onRequestPermissionsResult.
     */
    public void requestAudioPermission() {
        stopForegroundService();
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, 1001);
    }

    /**
     * Stores 128 kbps when the encoder's audio bitrate range contains it. Otherwise it stores half
     * the upper bound; for example, a range of 8000 to 96000 gives 48000.
     */
    public final void saveAudioBitrate(MediaCodecInfo.CodecCapabilities codecCapabilities) {
        Range<Integer> bitrateRange = codecCapabilities.getAudioCapabilities().getBitrateRange();
        if (bitrateRange.contains(128 * 1000)) {
            AppPreferences.getInstance(this).putInt("value_audio_bit_rate", 128 * 1000);
        } else {
            AppPreferences.getInstance(this).putInt("value_audio_bit_rate", bitrateRange.getUpper() / 2);
        }
    }

    /**
     * Any nonzero matchingSampleRate means 44100 was found. Without it, the last entry of the
     * supported list is stored.
     */
    public final void saveAudioSampleRate(MediaCodecInfo.CodecCapabilities codecCapabilities) {
        // The loop does not break, but every match is 44100, so the result is the same. For rates
        // [8000, 16000, 22050] nothing matches and 22050 is stored. An empty array would throw
        // when the last entry is read.
        int[] sampleRates = codecCapabilities.getAudioCapabilities().getSupportedSampleRates();
        int matchingSampleRate = 0;
        for (int sampleRate : sampleRates) {
            if (sampleRate == 44100) {
                matchingSampleRate = sampleRate;
            }
        }
        if (matchingSampleRate > 0) {
            AppPreferences.getInstance(this).putInt("value_audio_rate", 44100);
        } else {
            AppPreferences.getInstance(this).putInt("value_audio_rate", sampleRates[sampleRates.length - 1]);
        }
    }

    /**
     * Rejects a bitrate outside the encoder's range with a toast and a warning, and keeps the
     * previous choice. Only an accepted bitrate updates the field, the label and both preferences.
     */
    public void onVideoBitrateSelected(int index) {
        if (videoEncoder == null) return;
        int bitrate = Integer.parseInt(bitrateValues[index]);
        if (!videoCapabilities.getBitrateRange().contains(bitrate)) {
            showToast(getString(R.string.unsupported_bitrate), bitrate);
            Log.w("@@", videoEncoder + " bitrate range: " + videoCapabilities.getBitrateRange());
            return;
        }
        videoBitrateIndex = index;
        videoBitrate = bitrate;
        bitrateText.setText(getResources().getStringArray(R.array.bitrate)[index]);
        AppPreferences.getInstance(this).putInt("value_video_bitrate", videoBitrate);
        AppPreferences.getInstance(this).putInt("index_video_bitrate", index);
    }

    public void onVideoFrameRateSelected(int index) {
        if (videoEncoder == null) return;
        int frameRate = Integer.parseInt(frameRateValues[index]);

        // The current resolution string must have the form "WxH"; for example, "1280x720" gives
        // width 1280 and height 720. Any other number of parts throws IllegalArgumentException,
        // and a non-numeric part throws NumberFormatException.
        String[] resolutionEntry = videoResolution.split("x");
        if (resolutionEntry.length != 2) throw new IllegalArgumentException();
        int width = Integer.parseInt(resolutionEntry[0]);
        int height = Integer.parseInt(resolutionEntry[1]);

        // First checks the rate on its own, then together with the current resolution, so a rate
        // can be valid in general and still be refused at this size.
        if (!videoCapabilities.getSupportedFrameRates().contains(frameRate)) {
            showToast(getString(R.string.unsupported_frame_rate), frameRate);
        } else if (!videoCapabilities.areSizeAndRateSupported(width, height, frameRate)) {
            showToast(getString(R.string.unsupported_size_and_frame_rate), width, height, frameRate);
        } else {
            videoFrameRateIndex = index;
            videoFrameRate = frameRate;
            frameRateText.setText("" + frameRate);
            AppPreferences.getInstance(this).putInt("value_video_frame", videoFrameRate);
            AppPreferences.getInstance(this).putInt("index_video_frame", index);
        }
    }

    /**
     * Validates against the current videoFrameRate. When onCreate replays saved indices, the frame
     * rate is still the first value of the frame rate array at this point, because the frame rate
     * is restored after the resolution.
     */
    public void onVideoResolutionSelected(int index) {
        if (videoEncoder == null) return;
        String resolution = resolutionValues[index];

        String[] resolutionEntry = resolution.split("x");
        if (resolutionEntry.length != 2) throw new IllegalArgumentException();
        int width = Integer.parseInt(resolutionEntry[0]);
        int height = Integer.parseInt(resolutionEntry[1]);

        // Diagnostic text that is built here and not used further.
        String resolutionRange = "isSizeSupported " + width + " " + height + " " + videoCapabilities.getSupportedWidths() + " " + videoCapabilities.getSupportedHeights();

        if (!videoCapabilities.isSizeSupported(width, height)) {
            showToast(getString(R.string.unsupported_resolution), width, height);
            Log.w("@@", videoEncoder + " height range: " + videoCapabilities.getSupportedHeights() + "\n width range: " + videoCapabilities.getSupportedWidths());
        } else if (!videoCapabilities.areSizeAndRateSupported(width, height, videoFrameRate)) {
            showToast(getString(R.string.unsupported_size_and_frame_rate), width, height, videoFrameRate);
        } else {
            resolutionIndex = index;
            videoResolution = resolution;
            resolutionText.setText(getResources().getStringArray(R.array.resolution)[index]);
            AppPreferences.getInstance(this).putString("value_video_res", videoResolution);
            AppPreferences.getInstance(this).putInt("index_video_res", index);
        }
    }

    /**
     * Asks LorneRexService to enter the foreground state, using the action string it expects.
     */
    public void startForegroundService() {
        Intent startIntent = new Intent(this, LorneRexService.class);
        startIntent.setAction("com.lornerex.foregroundservice.action.startforeground");
        startService(startIntent);
    }

    /**
     * Both start and stop go through startService to LorneRexService; only the action string
     * tells them apart.
     */
    public void stopForegroundService() {
        Intent stopIntent = new Intent(this, LorneRexService.class);
        stopIntent.setAction("com.lornerex.foregroundservice.action.stopforeground");
        startService(stopIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the value arrays before initViews and before any handler runs, because the
        // handlers index into them and parse them.
        setContentView(R.layout.main_setting_layout);

        resolutionValues = getResources().getStringArray(R.array.resolution_values);
        bitrateValues = getResources().getStringArray(R.array.bitrate_values);
        frameRateValues = getResources().getStringArray(R.array.frame_rate);
        videoResolution = resolutionValues[0];
        videoBitrate = Integer.parseInt(bitrateValues[0]);
        videoFrameRate = Integer.parseInt(frameRateValues[0]);

        initViews();

        // A missing preference gives null, and then findEncoderByName returns null, which sends
        // control to the discovery branch.
        videoEncoder = AppPreferences.getInstance(this).getString("video_encoder", null);

        // The saved-encoder path runs only after a first launch has set "setup_screen_record" and
        // stored a "video_encoder" that the device still has. Otherwise the encoder is discovered
        // asynchronously below.
        if (AppPreferences.getInstance(this).getBoolean("setup_screen_record", false) && findEncoderByName(videoEncoder) != null) {
            String codecName = "codecName " + videoEncoder;
            // Restores the capabilities first, then replays resolution, bitrate and frame rate in
            // that order. Each saved index is validated again, so a saved value the encoder now
            // refuses leaves the default in place and shows a toast.
            MediaCodecInfo codecInfo = findEncoderByName(videoEncoder);
            if (codecInfo != null) {
                videoCapabilities = codecInfo.getCapabilitiesForType("video/avc").getVideoCapabilities();
            }
            onVideoResolutionSelected(AppPreferences.getInstance(this).getInt("index_video_res", 0));
            onVideoBitrateSelected(AppPreferences.getInstance(this).getInt("index_video_bitrate", 0));
            onVideoFrameRateSelected(AppPreferences.getInstance(this).getInt("index_video_frame", 0));
        } else {
            // A saved name the device no longer has is dropped, so the handlers wait for discovery.
            videoEncoder = null;
            // Marked before discovery has finished, so the next launch takes the saved path only
            // if "video_encoder" was also stored and the device still has that encoder.
            AppPreferences.getInstance(this).putBoolean("setup_screen_record", true);

            // Uses the first "video/avc" encoder found. The lambda's codecInfos shadows the field,
            // so findEncoderByName still looks in the cached field list. videoEncoder is set
            // before the handlers are replayed, so they are not skipped.
            CodecHelper.findEncodersByTypeAsync("video/avc", (codecInfos) -> {
                logCodecCapabilities(codecInfos, "video/avc");
                videoEncoder = codecInfos[0].getName();
                MediaCodecInfo codecInfo = findEncoderByName(videoEncoder);
                if (codecInfo != null) {
                    videoCapabilities = codecInfo.getCapabilitiesForType("video/avc").getVideoCapabilities();
                }
                AppPreferences.getInstance(this).putString("video_encoder", codecInfos[0].getName());
                onVideoResolutionSelected(AppPreferences.getInstance(this).getInt("index_video_res", 0));
                onVideoBitrateSelected(AppPreferences.getInstance(this).getInt("index_video_bitrate", 0));
                onVideoFrameRateSelected(AppPreferences.getInstance(this).getInt("index_video_frame", 0));
            });

            // Takes the first "audio/mp4a-latm" encoder and derives the stored audio bitrate and
            // sample rate from its capabilities.
            CodecHelper.findEncodersByTypeAsync("audio/mp4a-latm", (codecInfos) -> {
                logCodecCapabilities(codecInfos, "audio/mp4a-latm");
                audioEncoder = codecInfos[0].getName();
                AppPreferences.getInstance(this).putString("audio_encoder", codecInfos[0].getName());
                AppPreferences.getInstance(this).putString("audio_encoder", audioEncoder);
                MediaCodecInfo.CodecCapabilities codecCapabilities = codecInfos[0].getCapabilitiesForType("audio/mp4a-latm");
                saveAudioBitrate(codecCapabilities);
                saveAudioSampleRate(codecCapabilities);
            });
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Restarts the foreground service whatever the result, undoing the stop in
        // requestAudioPermission. The checkbox is then set from the first grant result, and an
        // empty result counts as denied.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 1001:
                startForegroundService();
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    audioCheckBox.setChecked(true);
                } else {
                    audioCheckBox.setChecked(false);
                }
                break;
        }
    }

    /**
     * With no args the message is shown as it is; otherwise it is formatted with Locale.US, so
     * numbers keep US formatting. When the device's default country is "BR", the toast uses
     * LENGTH_LONG.
     */
    public final void showToast(String message, Object... args) {
        int length = Toast.LENGTH_SHORT;
        boolean inBrazil = Locale.getDefault().getCountry().equals("BR");
        if (inBrazil)
            length = Toast.LENGTH_LONG;
        Toast toast = Toast.makeText(this, args.length == 0 ? message : String.format(Locale.US, message, args), length);
        // Calls from a thread other than the main one are posted with runOnUiThread, so toasts
        // shown from the discovery callbacks still appear on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(toast::show);
        } else {
            toast.show();
        }
    }
}
