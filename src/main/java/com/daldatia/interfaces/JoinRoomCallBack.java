package com.daldatia.interfaces;

/**
 * Result of RoomClient.joinRoom: 0 when the room is entered, otherwise the server's or the
 * client's error code (100 recently kicked, 4110 password needed, ...).
 */
public interface JoinRoomCallBack {
    void callBack(int code);
}
