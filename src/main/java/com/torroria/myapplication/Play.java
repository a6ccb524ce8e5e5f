package com.torroria.myapplication;

import java.io.Serializable;

/** One "Play" item of the server's replies, filled by Gson. */
public class Play implements Serializable {
    private String part;
    private String https_playpath;

    public String getPart() { return part; }
    public void setPart(String part) { this.part = part; }
    public String getHttps_playpath() { return https_playpath; }
    public void setHttps_playpath(String https_playpath) { this.https_playpath = https_playpath; }
}
