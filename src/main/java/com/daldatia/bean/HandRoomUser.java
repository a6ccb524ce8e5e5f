package com.daldatia.bean;

/**
 * A user with a raised hand: peer id and nickname.
 */
public class HandRoomUser {
    private String id;
    private String name;

    public HandRoomUser(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
