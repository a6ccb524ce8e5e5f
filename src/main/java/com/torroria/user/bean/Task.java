/*
 * A Gson-filled homework task holding its id, status, online flag, title, teacher, class, times
 * and text as strings, plus raw lists of images and videos. It is read-only after parsing.
 */
package com.torroria.user.bean;

import java.util.List;

/** One "Task" item of the server's replies, filled by Gson. */
public class Task {
    private String id;
    private String status;
    private String online;
    private String title;
    private String teacher_avatar;
    private String class_name;
    private String teacher_name;
    private String times;
    private String contents;
    /**
     * Raw Lists: Gson gives strings for string elements and maps for objects, and null when the
     * key is absent.
     */
    private List images;
    private List videos;

    public String getId() { return id; }
    public String getStatus() { return status; }
    public String getOnline() { return online; }
    public String getTitle() { return title; }
    public String getTeacher_avatar() { return teacher_avatar; }
    public String getClass_name() { return class_name; }
    public String getTeacher_name() { return teacher_name; }
    public String getTimes() { return times; }
    public String getContents() { return contents; }
    public List getImages() { return images; }
    public List getVideos() { return videos; }
}
