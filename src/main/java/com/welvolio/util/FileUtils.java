/*
 * Records the microphone to an AMR narrowband file in the voice directory. Call start() then
 * stop() on one instance, and poll getAmplitude() in between.
 */
package com.welvolio.util;

import android.media.MediaRecorder;

import java.io.File;
import java.io.IOException;

/**
 * 档期录音：把麦克风录成 AMR 文件，放在 getVoiceDir() 下。
 */
public class FileUtils {

    private final String fileName;
    private MediaRecorder recorder;

    /** 录音文件的目录，以 "/" 结尾 */
    public static String getVoiceDir() {
        String dir = StorageUtil.getStoragePath() + "voice/";
        new File(dir).mkdirs();
        return dir;
    }

    public FileUtils(String fileName) {
        this.fileName = fileName;
    }

    public void start() throws IOException {
        recorder = new MediaRecorder();
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        recorder.setOutputFile(getVoiceDir() + fileName);
        // prepare must come before start, after the source, format, encoder and file are set.
        recorder.prepare();
        recorder.start();
    }

    public void stop() throws IOException {
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // 录音太短时 stop 会抛异常，文件作废
                new File(getVoiceDir() + fileName).delete();
            }
            // The recorder is released even when stop failed. Clearing it to null makes a second
            // stop a no-op and makes getAmplitude return 0.
            recorder.release();
            recorder = null;
        }
    }

    /** 当前音量（0 ~ 32767），没在录音时为 0 */
    public double getAmplitude() {
        // getMaxAmplitude reports the peak since the previous call.
        return recorder != null ? recorder.getMaxAmplitude() : 0;
    }
}
