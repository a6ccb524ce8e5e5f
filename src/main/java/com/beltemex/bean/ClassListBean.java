/*
 * A plain holder for one lesson row, built by one of two constructors and read through getters
 * that expose only the fields the lists use. Each constructor fills the shared fields plus one
 * role's extra fields, and the other role's fields keep Java defaults. It implements Serializable,
 * and every field is a primitive or a String, so standard Java serialization can write a whole row
 * with nothing more.
 */
package com.beltemex.bean;

import java.io.Serializable;

/**
 * One lesson of a day's list. A student's list and a teacher's list carry different fields, so
 * each has its own constructor; the fields of the other kind stay 0 or null.
 */
public class ClassListBean implements Serializable {

    // both
    private int curriculumid;
    /**
     * Start and end times are kept as the raw strings given and are never parsed here.
     */
    private String starttime;
    private String endtime;
    private int schedulingid;
    private String coursename;
    private int type;
    private int teacherid;
    private String periodname;
    private int periodsort;
    private int lessonsid;

    // student
    private int organid;
    private String gradename;
    private String intime;
    private String timekey;
    private int toteachid;
    private String classhour;
    private String imageurl;
    private String generalize;
    private String teachername;
    /**
     * Student only; a teacher's row keeps 0 here.
     */
    private int buttonstatus;
    private String organname;

    // teacher
    private int id;
    private int status;
    private String hourslong;
    private int classstatus;
    private String statusinfo;
    private int sum;
    private String nickname;
    private String courseimage;

    /**
     * Leaves every int at 0 and every String null; the class has no setters, so nothing shown
     * fills a row made this way.
     */
    public ClassListBean() {
    }

    /** A teacher's lesson. */
    public ClassListBean(int id, int schedulingid, int lessonsid, int status, String coursename, int type,
                         int teacherid, String starttime, String hourslong, String periodname, int periodsort,
                         int curriculumid, String endtime, int classstatus, String statusinfo, int sum,
                         String nickname, String courseimage) {
        // The two constructors take the shared fields in different orders, and both begin with int
        // parameters, so a call must match one signature exactly; two same-typed arguments swapped
        // still compile and land in the wrong fields.
        this.id = id;
        this.schedulingid = schedulingid;
        this.lessonsid = lessonsid;
        this.status = status;
        this.coursename = coursename;
        this.type = type;
        this.teacherid = teacherid;
        this.starttime = starttime;
        this.hourslong = hourslong;
        this.periodname = periodname;
        this.periodsort = periodsort;
        this.curriculumid = curriculumid;
        this.endtime = endtime;
        this.classstatus = classstatus;
        this.statusinfo = statusinfo;
        this.sum = sum;
        this.nickname = nickname;
        this.courseimage = courseimage;
    }

    /** A student's lesson. */
    public ClassListBean(int organid, int curriculumid, String gradename, String starttime, String endtime,
                         int schedulingid, String intime, String timekey, String coursename, int type,
                         int teacherid, int toteachid, String periodname, int periodsort, String classhour,
                         int lessonsid, String imageurl, String generalize, String teachername,
                         int buttonstatus, String organname) {
        this.organid = organid;
        this.curriculumid = curriculumid;
        this.gradename = gradename;
        this.starttime = starttime;
        this.endtime = endtime;
        this.schedulingid = schedulingid;
        this.intime = intime;
        this.timekey = timekey;
        this.coursename = coursename;
        this.type = type;
        this.teacherid = teacherid;
        this.toteachid = toteachid;
        this.periodname = periodname;
        this.periodsort = periodsort;
        this.classhour = classhour;
        this.lessonsid = lessonsid;
        this.imageurl = imageurl;
        this.generalize = generalize;
        // A student's row names the teacher in teachername, while a teacher's row carries nickname
        // instead, so code showing a name must pick the getter that matches the row's role.
        this.teachername = teachername;
        this.buttonstatus = buttonstatus;
        this.organname = organname;
    }

    public int getId() {
        return id;
    }

    public int getToteachid() {
        return toteachid;
    }

    public int getLessonsid() {
        return lessonsid;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getImageurl() {
        return imageurl;
    }

    public String getPeriodname() {
        return periodname;
    }

    public String getNickname() {
        return nickname;
    }

    public String getTeachername() {
        return teachername;
    }

    /**
     * Teacher rows only; a student row returns 0, which cannot be told apart from a real status of
     * 0.
     */
    public int getClassstatus() {
        return classstatus;
    }

    /**
     * Student rows only; a teacher row returns 0.
     */
    public int getButtonstatus() {
        return buttonstatus;
    }

    public String getCoursename() {
        return coursename;
    }
}
