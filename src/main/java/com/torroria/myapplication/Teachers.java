package com.torroria.myapplication;

/** One "Teachers" item of the server's replies, filled by Gson. */
public class Teachers {
    private String name;
    private String avatar;

    public String getName() { return name; }
    public String getAvatar() { return avatar; }
}
