/*
 * A press starts a MediaRecorder writing into a new .m4a file under files/record, but only after
 * permission was set; a release or a cancel ends it through stop. The recorder field is non-null
 * only while a recording runs, so stop ignores touches that never started one. The file and
 * startTime fields belong to that one recording. Only ACTION_UP keeps the file and reports it; a
 * cancel or a failed stop deletes it.
 */
package com.torroria.manager;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import java.io.File;
import java.io.IOException;

/**
 * Hold to record a voice note, let go to finish it: records AAC audio with the device's
 * MediaRecorder into the app's files, then tells the listener the length in seconds and the file.
 * Does nothing until setHasRecordPromission(true).
 */
public class AudioRecordButton extends AppCompatButton {
    private boolean hasRecordPermission;
    private AudioFinishRecorderListener listener;
    private MediaRecorder recorder;
    private File file;
    private long startTime;

    public interface AudioFinishRecorderListener {
        void onFinished(float seconds, String filePath);
    }

    public AudioRecordButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setHasRecordPromission(boolean hasRecordPermission) {
        this.hasRecordPermission = hasRecordPermission;
    }

    public void setAudioFinishRecorderListener(AudioFinishRecorderListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (hasRecordPermission) {
                    start();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel, for example when a parent view takes over the gesture, discards the
                // recording. Only a real release keeps it.
                stop(event.getAction() == MotionEvent.ACTION_UP);
                break;
        }
        // Passing the event on to the superclass keeps the button's own pressed state and click
        // handling.
        return super.onTouchEvent(event);
    }

    private void start() {
        File dir = new File(getContext().getFilesDir(), "record");
        // The result is ignored: mkdirs also returns false when the folder already exists.
        dir.mkdirs();
        // The millisecond timestamp in the name keeps successive recordings apart.
        file = new File(dir, System.currentTimeMillis() + ".m4a");
        recorder = new MediaRecorder();
        // MediaRecorder needs its setters in this order (source, format, encoder, output file)
        // before prepare and start.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        recorder.setOutputFile(file.getAbsolutePath());
        try {
            file.createNewFile();
            recorder.prepare();
            recorder.start();
            startTime = SystemClock.elapsedRealtime();
        } catch (IOException | RuntimeException e) {
            e.printStackTrace();
            recorder.release();
            recorder = null;
        }
    }

    private void stop(boolean keep) {
        if (recorder == null) {
            return;
        }
        // Measured before stopping, on the elapsed-realtime clock, which wall-clock changes don't
        // affect. For example, a press at 10000 ms and a release at 12500 ms give 2.5 seconds.
        float seconds = (SystemClock.elapsedRealtime() - startTime) / 1000f;
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stopped right after starting: nothing was recorded
            keep = false;
        }
        // The recorder is released whether stop succeeded or not. Clearing it makes a second UP or
        // CANCEL do nothing.
        recorder.release();
        recorder = null;
        if (keep && listener != null) {
            listener.onFinished(seconds, file.getAbsolutePath());
        } else {
            // The file is removed for a cancel, for a recording too short to stop cleanly, and for
            // any recording when no listener is set.
            file.delete();
        }
    }
}
