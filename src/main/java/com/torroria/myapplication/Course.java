/*
 * Holds one course as parsed from JSON: its type, status, room, class time, class name, address
 * and teachers. It has getters only, and the field names match the JSON keys.
 */
package com.torroria.myapplication;

import java.util.List;

/** One "Course" item of the server's replies, filled by Gson. */
public class Course {
    private String type;
    private String status;
    private String room_id;
    private String type_name;
    private String class_times;
    private String class_name;
    private String address;
    /**
     * Gson leaves this null when the reply has no teachers key.
     */
    private List<Teachers> teachers;

    public String getType() { return type; }
    public String getStatus() { return status; }
    public String getRoom_id() { return room_id; }
    public String getType_name() { return type_name; }
    public String getClass_times() { return class_times; }
    public String getClass_name() { return class_name; }
    public String getAddress() { return address; }
    public List<Teachers> getTeachers() { return teachers; }
}
