/*
 * Stand-in for the renamed WebRTC Android library (org.chwebrtc), not the real library: only the
 * members that this project calls, written from its callers.
 * A frame here is a plain colour of a given size: it carries no pixels.
 */
package org.chwebrtc;

public class VideoFrame {
    private final int width;
    private final int height;
    private final int rotation;
    private final int color;
    private final java.util.concurrent.atomic.AtomicInteger refCount = new java.util.concurrent.atomic.AtomicInteger(1);

    /**
     * @param width    buffer width before rotation
     * @param height   buffer height before rotation
     * @param rotation clockwise rotation to apply on display, a multiple of 90
     * @param color    ARGB colour of every pixel
     */
    public VideoFrame(int width, int height, int rotation, int color) {
        this.width = width;
        this.height = height;
        this.rotation = rotation;
        this.color = color;
    }

    public int getRotation() {
        return rotation;
    }

    public int getRotatedWidth() {
        return rotation % 180 == 0 ? width : height;
    }

    public int getRotatedHeight() {
        return rotation % 180 == 0 ? height : width;
    }

    /** The frame's buffer, of the frame's size before rotation. */
    public Buffer getBuffer() {
        return new Buffer();
    }

    public class Buffer {
        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    public int getColor() {
        return color;
    }

    /** Keeps the frame for a later user; each retain needs a release. */
    public void retain() {
        refCount.incrementAndGet();
    }

    public void release() {
        if (refCount.decrementAndGet() < 0) {
            throw new IllegalStateException("VideoFrame released more often than retained");
        }
    }
}
