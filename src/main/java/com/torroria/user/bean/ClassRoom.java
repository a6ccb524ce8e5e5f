package com.torroria.user.bean;


/** One "ClassRoom" item of the server's replies, filled by Gson. */
public class ClassRoom {
    private String serial;
    private String userrole;
    private String nickname;
    private String password;
    private String userid;

    public String getSerial() { return serial; }
    public String getUserrole() { return userrole; }
    public String getNickname() { return nickname; }
    public String getPassword() { return password; }
    public String getUserid() { return userid; }
}
