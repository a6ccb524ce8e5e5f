package com.torroria.user.bean;


/** One "Types" item of the server's replies, filled by Gson. */
public class Types {
    private String id;
    private String title;

    public String getId() { return id; }
    public String getTitle() { return title; }
}
