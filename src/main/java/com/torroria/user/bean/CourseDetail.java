/*
 * A Gson-filled course detail holding strings for the title, times, group size, price, place and
 * type, plus the teachers as Teachers objects. It has only getters, so it is read-only after
 * parsing.
 */
package com.torroria.user.bean;

import com.torroria.myapplication.Teachers;

import java.util.List;

/** One "CourseDetail" item of the server's replies, filled by Gson. */
public class CourseDetail {
    private String title;
    private String class_times;
    private String pin_num;
    private String pin_moneys;
    private String address;
    private String type;
    private String type_name;
    /**
     * Null when the reply has no teachers key.
     */
    private List<Teachers> teachers;

    public String getTitle() { return title; }
    public String getClass_times() { return class_times; }
    public String getPin_num() { return pin_num; }
    public String getPin_moneys() { return pin_moneys; }
    public String getAddress() { return address; }
    public String getType() { return type; }
    public String getType_name() { return type_name; }
    public List<Teachers> getTeachers() { return teachers; }
}
