package com.daldatia.manage;

/**
 * The notification ids (NoticeManager) that RoomSession posts and a room activity
 * (BaseActivityCH) listens to while it is started.
 */
public class NoticeName {
    public static final int[] noticeNames = {
            1,  // joined the room
            2,  // left the room
            3,  // room error
            4,  // rejoined after a reconnect
            5,  // user joined
            6,  // user left
            7,  // user property changed
            9,  // local user evicted
            10, // chat message
            11, // pubMsg
            12, // delMsg
            14, // remote video state
            15, // local video state
            16, // remote audio state
            17, // local audio state
            18, // inject stream state
            19, // inject stream position
            21, // audio volume
            22, // first local video frame
            23, // first remote video frame
            24, // connection lost
            33, // connection state
            35, // roster list
            40, // movie state
    };
}
