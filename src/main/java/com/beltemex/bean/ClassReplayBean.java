/*
 * Holds one lesson's replay as a header of teacher, start time and lesson name, plus an ordered
 * list of VideoBean parts. The outer bean is changed through setters, while each part is fixed at
 * construction in final fields.
 */
package com.beltemex.bean;

import java.util.List;

/**
 * A lesson's replay: its teacher, start time and name, and its video parts.
 */
public class ClassReplayBean {

    private String teachername;
    private String starttime;
    private String lessonsname;
    /**
     * Null until setVideo is called with a list, and null again if set to null.
     */
    private List<VideoBean> video;

    public String getTeachername() {
        return teachername;
    }

    public void setTeachername(String teachername) {
        this.teachername = teachername;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getLessonsname() {
        return lessonsname;
    }

    public void setLessonsname(String lessonsname) {
        this.lessonsname = lessonsname;
    }

    public List<VideoBean> getVideo() {
        return video;
    }

    public void setVideo(List<VideoBean> video) {
        this.video = video;
    }

    /**
     * One video part: its urls, its duration as the server writes it ("H时M分S秒"), its part name
     * and its size in bytes.
     */
    public static class VideoBean {
        /**
         * Stored but has no getter; only the https path can be read back.
         */
        private final String playpath;
        private final String https_playpath;
        /**
         * Kept as the server's text and not converted to seconds here.
         */
        private final String duration;
        private final String part;
        /**
         * A long, so a part larger than 2^31 bytes (about 2 GB) still fits.
         */
        private final long size;

        public VideoBean(String playpath, String https_playpath, String duration, String part, long size) {
            this.playpath = playpath;
            this.https_playpath = https_playpath;
            this.duration = duration;
            this.part = part;
            this.size = size;
        }

        public String getHttps_playpath() {
            return https_playpath;
        }

        public String getDuration() {
            return duration;
        }

        public String getPart() {
            return part;
        }

        public long getSize() {
            return size;
        }
    }
}
