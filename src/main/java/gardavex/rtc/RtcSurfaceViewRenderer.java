/*
 * Draws video frames on a SurfaceView through EGL. Initialization happens at most once until the
 * next release, and each frame is screened before drawing. One EglBase is shared by the whole
 * class, and the no-argument init, which surfaceCreated calls, binds each instance to it. A lock
 * guards the initialized flag and the last accepted frame's size and rotation. onFrame uses these
 * to drop frames that arrive while not initialized, and to report a change in size or rotation
 * before drawing.
 */
package gardavex.rtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import org.chwebrtc.EglBase;
import org.chwebrtc.RendererCommon;
import org.chwebrtc.SurfaceViewRenderer;
import org.chwebrtc.VideoFrame;

public class RtcSurfaceViewRenderer extends SurfaceViewRenderer implements SurfaceHolder.Callback {

    /**
     * Static, so every instance shares one EGL base and its context; it is created at class load
     * and never released here.
     */
    private static final EglBase mEglBase = EglBase.create();

    public static EglBase.Context getEglBaseContext() {
        return mEglBase.getEglBaseContext();
    }

    /**
     * The -1 starting values ensure the first valid frame always differs, so it triggers a
     * resolution report.
     */
    private boolean   mInitialized  = false;
    private int       lastWidth     = -1;
    private int       lastHeight    = -1;
    private int       lastRotation  = -1;
    private final Object mLock = new Object();

    public RtcSurfaceViewRenderer(Context context) {
        super(context);
    }

    public RtcSurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Uses the shared class-wide context with no renderer events. A later call, or a call after
     * another init overload, does nothing until release clears the flag.
     */
    public void init() {
        synchronized (mLock) {
            if (!mInitialized) {
                super.init(mEglBase.getEglBaseContext(), null);
                mInitialized = true;
            }
        }
    }

    /**
     * Skips the parent init once initialized, so whichever init runs first decides the context.
     */
    @Override
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        synchronized (mLock) {
            if (!mInitialized) {
                super.init(sharedContext, rendererEvents);
                mInitialized = true;
            }

        }
    }

    @Override
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        synchronized (mLock) {
            if (!mInitialized) {
                super.init(sharedContext, rendererEvents, configAttributes, drawer);
                mInitialized = true;
            }
        }
    }

    @Override
    public void release() {
        synchronized (mLock) {
            if (mInitialized) {
                // The flag is cleared under the lock, so later frames return early and a second
                // release does nothing.
                mInitialized = false;
                super.release();
            }
        }
    }

    /**
     * True selects aspect fit and false selects aspect fill.
     */
    public void setScalingType(boolean fit) {
        if (fit) {
            super.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
        } else {
            super.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        }
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (frame == null)
            return;

        int currentWidth = frame.getRotatedWidth();
        int currentHeight = frame.getRotatedHeight();
        int currentRotation = frame.getRotation();
        // Drop frames with an empty size or a rotation that is not a multiple of 90 degrees
        if (currentWidth <= 0 || currentHeight <= 0 || currentRotation % 90 != 0)
            return;

        boolean resolutionChanged = false;
        synchronized (mLock) {
            if (!mInitialized)
                return;
            // The comparison uses the rotated size, but the report below passes the buffer's own
            // width and height plus the rotation. For example, a 640x480 buffer at rotation 90 is
            // compared as 480x640 and reported as 640, 480, 90.
            if (currentWidth != lastWidth|| currentHeight != lastHeight || currentRotation != lastRotation) {
                lastWidth = currentWidth;
                lastHeight = currentHeight;
                lastRotation = currentRotation;
                resolutionChanged = true;
            }
        }

        // Report a resolution change before rendering the frame itself
        if (resolutionChanged) {
            // Called outside the lock, so the parent's handling does not run while mLock is held.
            super.onFrameResolutionChanged(frame.getBuffer().getWidth(), frame.getBuffer().getHeight(), currentRotation);
        }

        super.onFrame(frame);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // init runs before the parent's surfaceCreated, so the surface appears with the shared EGL
        // context in place; if already initialized it is a no-op.
        init();
        super.surfaceCreated(holder);
    }

    /**
     * The body is empty, so the parent's handling of surface size changes is not invoked.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        super.surfaceDestroyed(holder);
    }
}
