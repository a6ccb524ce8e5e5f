package com.torroria.manager;

import java.io.Serializable;

/** One voice recording of a homework: its length in seconds and its file path or address. */
public class Record implements Serializable {
    private int second;
    private String path;
    private boolean played;

    public int getSecond() { return second; }
    public void setSecond(int second) { this.second = second; }
    public String getPath() { return path; }
    public void setPath(String path) { this.path = path; }
    public boolean isPlayed() { return played; }
    public void setPlayed(boolean played) { this.played = played; }
}
