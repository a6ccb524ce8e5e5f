/*
 * Stand-in for the renamed WebRTC Android library (org.chwebrtc), not the real library: only the
 * members that this project calls, written from its callers.
 * A capturer here opens no camera: once started it delivers frames of one plain colour (one for
 * front cameras, one for back cameras) at the asked size and rate on its helper's thread.
 */
package org.chwebrtc;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;

class CameraCapturer implements CameraVideoCapturer {
    private static final int FRONT_COLOR = Color.rgb(0x3A, 0x7B, 0xD5);
    private static final int BACK_COLOR = Color.rgb(0x4C, 0xAF, 0x50);

    private final CameraEnumerator enumerator;
    private final CameraEventsHandler eventsHandler;
    private String deviceName;
    private Handler handler;
    private CapturerObserver observer;
    private volatile boolean capturing = false;
    private int width;
    private int height;
    private int framerate;

    CameraCapturer(String deviceName, CameraEventsHandler eventsHandler, CameraEnumerator enumerator) {
        this.deviceName = deviceName;
        this.eventsHandler = eventsHandler;
        this.enumerator = enumerator;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext, CapturerObserver capturerObserver) {
        handler = surfaceTextureHelper.getHandler();
        observer = capturerObserver;
    }

    @Override
    public void startCapture(final int width, final int height, final int framerate) {
        if (handler == null) {
            throw new IllegalStateException("startCapture before initialize");
        }
        this.width = width;
        this.height = height;
        // Zero or less becomes 15 fps here (a frame every 66 ms); WebRTC sets no such default.
        this.framerate = framerate > 0 ? framerate : 15;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (capturing) {
                    return;
                }
                if (eventsHandler != null) {
                    eventsHandler.onCameraOpening(deviceName);
                }
                capturing = true;
                observer.onCapturerStarted(true);
                if (eventsHandler != null) {
                    eventsHandler.onFirstFrameAvailable();
                }
                handler.post(frameTask);
            }
        });
    }

    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            if (!capturing) {
                return;
            }
            int color = enumerator.isFrontFacing(deviceName) ? FRONT_COLOR : BACK_COLOR;
            observer.onFrameCaptured(new VideoFrame(width, height, 0, color));
            // Paced by this delay, not by a camera: 30 fps gives 1000 / 30 = 33 ms.
            handler.postDelayed(this, 1000 / framerate);
        }
    };

    @Override
    public void stopCapture() {
        if (handler == null) {
            return;
        }
        // WebRTC calls onCapturerStopped before stopCapture returns; here that comes later, on the
        // helper's thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!capturing) {
                    return;
                }
                capturing = false;
                handler.removeCallbacks(frameTask);
                observer.onCapturerStopped();
                if (eventsHandler != null) {
                    eventsHandler.onCameraClosed();
                }
            }
        });
    }

    /** Moves to the next camera of the device, in the enumerator's order. */
    @Override
    public void switchCamera(CameraSwitchHandler switchEventsHandler) {
        String[] names = enumerator.getDeviceNames();
        if (names.length < 2) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            }
            return;
        }
        int index = 0;
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(deviceName)) {
                index = i;
            }
        }
        // Only the name changes, so the next frame takes the new camera's colour; WebRTC closes
        // the old camera and opens the new one.
        deviceName = names[(index + 1) % names.length];
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(enumerator.isFrontFacing(deviceName));
        }
    }

    @Override
    public void dispose() {
        stopCapture();
    }
}
