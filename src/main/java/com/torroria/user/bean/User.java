/*
 * Profile and token of a student, built by Gson from replies and from the JSON cached by
 * AccountHelper. It is Serializable so it can be put in an Intent.
 */
package com.torroria.user.bean;

import java.io.Serializable;

/**
 * The signed-in student (login and info replies), also an entry of the account's student list.
 */
public class User implements Serializable {
    private int id;
    /**
     * Null in a fresh User, which is how the logged-out state reads.
     */
    private String token;
    private String name;
    private String avatar;
    /**
     * The settings screen shows 1 as 男 and any other value as 女; a fresh object holds 0.
     */
    private int sex;
    /**
     * Kept as the server's string; the settings screen parses yyyy-M-d and sends yyyy-MM-dd.
     */
    private String birthday;
    private String mobile;
    /**
     * Has only a setter, but Gson still writes it with the rest of the cached user.
     */
    private int schoolid;
    private int is_self;
    private String main_phone;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setSchoolid(int schoolid) {
        this.schoolid = schoolid;
    }

    public int getIs_self() {
        return is_self;
    }

    public String getMain_phone() {
        return main_phone;
    }
}
