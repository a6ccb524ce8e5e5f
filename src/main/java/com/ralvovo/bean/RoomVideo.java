/*
 * Carries the video sizes for three quality tiers, each a width/height pair, which RoomInfo fills
 * from the room JSON when the room type calls for per-tier sizes. The tiers start null and are set
 * independently, so readers must handle any of them being absent. High, Middle and Lower only tag
 * a DPI with its tier; because equality compares runtime classes, a High and a Middle with
 * identical sizes are not equal.
 */
package com.ralvovo.bean;

import java.util.Objects;

public class RoomVideo {
    private DPI high;
    private DPI middle;
    private DPI lower;


    public DPI getHigh() {
        return high;
    }

    public void setHigh(DPI high) {
        this.high = high;
    }

    public DPI getMiddle() {
        return middle;
    }

    public void setMiddle(DPI middle) {
        this.middle = middle;
    }

    public DPI getLower() {
        return lower;
    }

    public void setLower(DPI lower) {
        this.lower = lower;
    }

    @Override
    public String toString() {
        return "RoomVideo{" +
                "high=" + high +
                ", middle=" + middle +
                ", lower=" + lower +
                '}';
    }

    /**
     * A mutable width/height pair; the setters change it in place, so every holder of a shared
     * instance sees the change.
     */
    public static class DPI {
        private int videowidth;
        private int videoheight;


        public DPI(int videowidth, int videoheight) {
            this.videowidth = videowidth;
            this.videoheight = videoheight;
        }


        public int getVideoheight() {
            return videoheight;
        }

        public void setVideoheight(int videoheight) {
            this.videoheight = videoheight;
        }

        public int getVideowidth() {
            return videowidth;
        }

        public void setVideowidth(int videowidth) {
            this.videowidth = videowidth;
        }

        /**
         * Equal only for objects of the same runtime class with the same width and height, so a
         * plain DPI(4,3) and a High(4,3) differ.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            DPI dpi = (DPI) o;
            return videoheight == dpi.videoheight &&
                    videowidth == dpi.videowidth;
        }

        /**
         * Hashes the same two fields that equals compares, so equal objects hash alike; leaving
         * the class out only makes tiers of equal size collide.
         */
        @Override
        public int hashCode() {
            return Objects.hash(videoheight, videowidth);
        }

        @Override
        public String toString() {
            return "DPI{" +
                    "videoheight=" + videoheight +
                    ", videowidth=" + videowidth +
                    '}';
        }
    }


    /**
     * Adds no state; the constructor passes width and height straight to DPI.
     */
    public static class High extends DPI {

        public High(int videowidth, int videoheight) {
            super(videowidth, videoheight);
        }
    }

    public static class Middle extends DPI {

        public Middle(int videowidth, int videoheight) {
            super(videowidth, videoheight);
        }
    }

    public static class Lower extends DPI {

        public Lower(int videowidth, int videoheight) {
            super(videowidth, videoheight);
        }
    }

}
