/*
 * Holds the current room's join parameters in public static fields, so every reader sees one
 * shared copy, and the singleton only gives access to the set and reset methods. setRoomVariable
 * first restores every default and then overwrites each key present in the map. As a result, a key
 * missing from a later join never keeps its value from an earlier room. Only getInstance takes a
 * lock; the fields themselves are read and written without one.
 */
package com.daldatia.common;

import java.util.Map;

/**
 * The join parameters of the current room (host, port, serial, role, ...), set from the caller's
 * map by RoomClient.joinRoom and read everywhere a server URL or the join request is built.
 */
public class RoomVariable {

    /** onKickOut codes: reason 1 of onLocalUserEvicted, and any other reason */
    public static final int Kickout_ChairmanKickout = 0;
    public static final int Kickout_Repeat = 1;

    public static String protocol = "https://";
    public static String host = "";
    public static int port = 443;
    public static String serial = "";
    /**
     * -1 means no role has been read; a userrole string that does not parse also falls back to it.
     */
    public static int userrole = -1;
    public static String nickname = "";
    public static String password = "";
    public static String userid = "";
    public static String domain = "";
    public static String param = "";
    public static String clientType = "";
    public static String path = "";

    private static RoomVariable mInstance;

    public static RoomVariable getInstance() {
        synchronized (RoomVariable.class) {
            if (mInstance == null) {
                mInstance = new RoomVariable();
            }
            return mInstance;
        }
    }

    /**
     * Drops only the singleton; the static fields keep their values until resetRoomVariable or
     * setRoomVariable runs.
     */
    public void resetInstance() {
        mInstance = null;
    }

    /**
     * Reads the caller's map. userrole and port come as an Integer or as a String.
     */
    public void setRoomVariable(Map<String, Object> params) {
        resetRoomVariable();
        // A null map leaves every field at its default, because the reset above has already run.
        if (params == null) {
            return;
        }
        host = string(params, "host", host);
        port = number(params, "port", port);
        serial = string(params, "serial", serial);
        userrole = number(params, "userrole", userrole);
        nickname = string(params, "nickname", nickname);
        password = string(params, "password", password);
        userid = string(params, "userid", userid);
        domain = string(params, "domain", domain);
        param = string(params, "param", param);
        clientType = string(params, "clientType", clientType);
        // The default includes the "://" separator; a replacement value is stored exactly as
        // given, without normalizing.
        protocol = string(params, "protocol", protocol);
        path = string(params, "path", path);
    }

    public void resetRoomVariable() {
        protocol = "https://";
        host = "";
        port = 443;
        serial = "";
        userrole = -1;
        nickname = "";
        password = "";
        userid = "";
        domain = "";
        param = "";
        clientType = "";
        path = "";
    }

    private static String string(Map<String, Object> params, String key, String def) {
        Object value = params.get(key);
        // Any non-null value is turned into text, so an Integer 8080 under "host" becomes "8080";
        // only an absent key or a null value keeps the default.
        return value == null ? def : String.valueOf(value);
    }

    private static int number(Map<String, Object> params, String key, int def) {
        Object value = params.get(key);
        if (value instanceof Number) {
            // intValue truncates, so a Double 443.9 gives 443, and a Long outside the int range
            // wraps around.
            return ((Number) value).intValue();
        }
        if (value != null) {
            try {
                // The string is trimmed first, so " 8443 " gives 8443, while "abc" or "12.5" falls
                // back to the default.
                return Integer.parseInt(String.valueOf(value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }
}
