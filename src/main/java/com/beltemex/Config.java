package com.beltemex;

import android.content.Context;

import com.daldatia.common.BuildVars;
import com.quabetra.utils.SPUtils;

public class Config {

    /**
     * Fallback hosts that setHost uses when it is given a value without a dot; the build
     * environment decides which one is stored.
     */
    private static String SCHOOL_RELEASE = "schoolrel.edu-cloud.example";
    private static String SCHOOL_API = "school.edu-cloud.example";

    /**
     * Prefix of every built URL; no port is added, so the scheme's default port applies.
     */
    private static String PROTOCOL = "https://";

    /**
     * A host without a dot is replaced rather than stored: "local" becomes SCHOOL_RELEASE when the
     * build environment is 101 and SCHOOL_API otherwise, while "a.b" is stored unchanged. Calling
     * contains on a null host throws NullPointerException.
     */
    public static void setHost(Context mContext, String host) {
        if(!host.contains(".")) {
            if(BuildVars.getBuildEnv() == 101) {
                host = SCHOOL_RELEASE;
            } else {
                host = SCHOOL_API;
            }
        }
        SPUtils.put(mContext, "WX_CONFIG", "YS_HOST", host);
    }

    /**
     * Private, so the stored host is read only by the URL builders below.
     */
    private static String getHost(Context mContext) {
        Object host = SPUtils.get(mContext, "WX_CONFIG",  "YS_HOST", "");
        return host == null ? "" : (String)host;
    }

    public static void setYsKey(Context mContext, String key) {
        SPUtils.put(mContext, "WX_CONFIG", "YS_KEY", key);
    }

    public static String getYsKey(Context mContext) {
        Object key = SPUtils.get(mContext, "WX_CONFIG", "YS_KEY", "");
        return key == null ? "" : (String)key;
    }

    public static void setUid(Context mContext, int uid) {
        SPUtils.put(mContext, "WX_CONFIG", "YS_UID", uid);
    }

    /**
     * The stored object is cast to int, so it must have been written as an Integer (as setUid
     * does), otherwise ClassCastException is thrown; the same holds for getUsertype.
     */
    public static int getUid(Context mContext) {
        Object uid = SPUtils.get(mContext, "WX_CONFIG",  "YS_UID", 0);
        return uid == null ? 0 : (int)uid;
    }

    public static void setToken(Context mContext, String token) {
        SPUtils.put(mContext, "WX_CONFIG", "YS_TOKEN", token);
    }

    public static String getToken(Context mContext) {
        Object token = SPUtils.get(mContext, "WX_CONFIG", "YS_TOKEN", "");
        return token == null ? "" : (String)token;
    }

    public static void setOrganid(Context mContext, String organid) {
        SPUtils.put(mContext, "WX_CONFIG", "YS_ORGANID", organid);
    }

    public static String getOrganid(Context mContext) {
        Object organid = SPUtils.get(mContext, "WX_CONFIG", "YS_ORGANID", "");
        return organid == null ? "" : (String)organid;
    }

    public static void setUsertype(Context mContext, int usertype) {
        SPUtils.put(mContext, "WX_CONFIG", "YS_USERTYPE", usertype);
    }

    public static int getUsertype(Context mContext) {
        Object usertype = SPUtils.get(mContext, "WX_CONFIG", "YS_USERTYPE", 0);
        return usertype == null ? 0 : (int)usertype;
    }

    public static void setUsername(Context mContext, String username) {
        SPUtils.put(mContext, "WX_CONFIG", "YS_USERNAME", username);
    }

    public static String getUsername(Context mContext) {
        Object username = SPUtils.get(mContext, "WX_CONFIG", "YS_USERNAME", "");
        return username == null ? "" : (String)username;
    }

    public static void setImageurl(Context mContext, String imageurl) {
        SPUtils.put(mContext, "WX_CONFIG", "YS_IMGURL", imageurl);
    }

    public static String getImageurl(Context mContext) {
        Object imageurl = SPUtils.get(mContext, "WX_CONFIG", "YS_IMGURL", "");
        return imageurl == null ? "" : (String)imageurl;
    }

    public static void setMobile(Context mContext, String mobile) {
        SPUtils.put(mContext, "WX_CONFIG", "YS_MOBILE", mobile);
    }

    public static String getMobile(Context mContext) {
        Object mobile = SPUtils.get(mContext, "WX_CONFIG", "YS_MOBILE", "");
        return mobile == null ? "" : (String)mobile;
    }



    public static String getPublickeyUrl(Context mContext) {
        return PROTOCOL + getHost(mContext) + "/index/Login/getPublicKey";
    }

    public static String loginUrl(Context mContext) {
        return PROTOCOL + getHost(mContext) + "/index/Login/loginV1";
    }

    public static String logoutUrl(Context mContext) {
        return PROTOCOL + getHost(mContext) + "/index/Login/exitLogin";
    }

    /**
     * Student endpoints live under /student/ and teacher endpoints under /teacher/;
     * ChangePwdActivity picks updateStudentPass or updateTeacherPass by the stored user type.
     */
    public static String getLessonsUrl(Context mContext) {
        return PROTOCOL + getHost(mContext) + "/student/Mycourse/getLessonsByDate";
    }

    public static String getCalenderUrl(Context mContext) {
        return PROTOCOL + getHost(mContext) + "/student/Mycourse/studentCourseList";
    }

    public static String intoClassroom(Context mContext) {
        return PROTOCOL + getHost(mContext) + "/student/Mycourse/intoClassroom";
    }

    public static String getLessonsPlayback(Context mContext) {
        return PROTOCOL + getHost(mContext) + "/student/Mycourse/getLessonsPlayback";
    }

    public static String updateStudentPass(Context mContext) {
        return PROTOCOL + getHost(mContext) + "/student/User/updateUserPass";
    }

    public static String getTeacherCalenderUrl(Context mContext) {
        return PROTOCOL + getHost(mContext) + "/teacher/Personalcourse/teachCourseList";
    }

    public static String getTeacherLessonsUrl(Context mContext) {
        return PROTOCOL + getHost(mContext) + "/teacher/Personalcourse/getLessonsByDate";
    }

    public static String intoTeacherClassroom(Context mContext) {
        return PROTOCOL + getHost(mContext) + "/teacher/Personalcourse/intoClassroom";
    }

    public static String getTeacherLessonsPlayback(Context mContext) {
        return PROTOCOL + getHost(mContext) + "/teacher/Personalcourse/getPeriodinfo";
    }

    public static String updateTeacherPass(Context mContext) {
        return PROTOCOL + getHost(mContext) + "/teacher/Teacher/updatePass";
    }



}
