/*
 * Stand-in for the renamed WebRTC Android library (org.chwebrtc), not the real library: only the
 * members that this project calls, written from its callers.
 * The renderer is a plain view: it paints the colour of the last frame it was given, over the
 * frame's area (whole frame inside the view for SCALE_ASPECT_FIT, view filled for
 * SCALE_ASPECT_FILL), and hands frame listeners a bitmap of that colour.
 */
package org.chwebrtc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.List;

public class SurfaceViewRenderer extends SurfaceView implements SurfaceHolder.Callback {
    private final Object lock = new Object();
    private final Paint paint = new Paint();
    private final List<FrameListenerAndScale> frameListeners = new ArrayList<>();
    private RendererCommon.RendererEvents rendererEvents;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_FILL;
    private boolean mirror = false;
    private boolean initialized = false;
    private boolean firstFrameRendered = false;
    private VideoFrame lastFrame;

    private static class FrameListenerAndScale {
        final EglRenderer.FrameListener listener;
        final float scale;

        FrameListenerAndScale(EglRenderer.FrameListener listener, float scale) {
            this.listener = listener;
            this.scale = scale;
        }
    }

    public SurfaceViewRenderer(Context context) {
        super(context);
        getHolder().addCallback(this);
        setWillNotDraw(false);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
        setWillNotDraw(false);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        init(sharedContext, rendererEvents, null, null);
    }

    /**
     * The EGL context, config attributes and drawer are ignored; WebRTC uses them to set up its GL
     * renderer.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents,
                     int[] configAttributes, RendererCommon.GlDrawer drawer) {
        synchronized (lock) {
            this.rendererEvents = rendererEvents;
            initialized = true;
            firstFrameRendered = false;
        }
    }

    /** Stops rendering and drops the last frame; init() starts again. */
    public void release() {
        synchronized (lock) {
            initialized = false;
            lastFrame = null;
            rendererEvents = null;
            frameListeners.clear();
        }
        postInvalidate();
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
        postInvalidate();
    }

    public void setMirror(boolean mirror) {
        // Stored only: onDraw never flips the picture, while WebRTC draws mirrored frames.
        this.mirror = mirror;
        postInvalidate();
    }

    /** Adds a listener that gets the next frame as a bitmap scaled by scale, once. */
    public void addFrameListener(EglRenderer.FrameListener listener, float scale) {
        synchronized (lock) {
            frameListeners.add(new FrameListenerAndScale(listener, scale));
        }
    }

    public void removeFrameListener(EglRenderer.FrameListener listener) {
        synchronized (lock) {
            for (int i = frameListeners.size() - 1; i >= 0; i--) {
                if (frameListeners.get(i).listener == listener) {
                    frameListeners.remove(i);
                }
            }
        }
    }

    public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        RendererCommon.RendererEvents events;
        synchronized (lock) {
            events = rendererEvents;
        }
        if (events != null) {
            events.onFrameResolutionChanged(videoWidth, videoHeight, rotation);
        }
    }

    /**
     * Unlike WebRTC, which reports size changes from each frame, this reports only the first
     * frame; onFrameResolutionChanged fires only when called directly.
     */
    public void onFrame(VideoFrame frame) {
        List<FrameListenerAndScale> listeners;
        RendererCommon.RendererEvents events = null;
        synchronized (lock) {
            if (!initialized) {
                return;
            }
            lastFrame = frame;
            if (!firstFrameRendered) {
                firstFrameRendered = true;
                events = rendererEvents;
            }
            listeners = new ArrayList<>(frameListeners);
            frameListeners.clear();
        }
        if (events != null) {
            events.onFirstFrameRendered();
        }
        for (FrameListenerAndScale item : listeners) {
            // A side that rounds to 0, e.g. 0.001 × 640 = 0.64, still gives 1 pixel here, where
            // WebRTC's renderer hands the listener null.
            int w = Math.max(1, (int) (frame.getRotatedWidth() * item.scale));
            int h = Math.max(1, (int) (frame.getRotatedHeight() * item.scale));
            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(frame.getColor());
            item.listener.onFrame(bitmap);
        }
        postInvalidate();
    }

    /**
     * Painted by canvas, not GL: a 640×480 frame in a 1000×500 view becomes 667×500 for FIT,
     * 1000×750 for FILL.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        VideoFrame frame;
        synchronized (lock) {
            frame = lastFrame;
        }
        if (frame == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float frameAspect = (float) frame.getRotatedWidth() / frame.getRotatedHeight();
        float viewAspect = (float) getWidth() / getHeight();
        boolean fit = scalingType == RendererCommon.ScalingType.SCALE_ASPECT_FIT;
        float w = getWidth();
        float h = getHeight();
        if (fit == (frameAspect > viewAspect)) {
            h = w / frameAspect;
        } else {
            w = h * frameAspect;
        }
        float left = (getWidth() - w) / 2f;
        float top = (getHeight() - h) / 2f;
        paint.setColor(frame.getColor());
        canvas.drawRect(left, top, left + w, top + h, paint);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }
}
