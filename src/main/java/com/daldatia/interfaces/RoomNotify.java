package com.daldatia.interfaces;

/**
 * Room events that the screens outside the classroom (the caller of RoomClient) hear about.
 */
public interface RoomNotify {
    /** The local user was removed: RoomVariable.Kickout_Repeat or Kickout_ChairmanKickout. */
    void onKickOut(int res);

    /** Class began; the argument is the room type. */
    void onClassBegin(int roomType);

    /** Class ended; the argument is the room type. */
    void onClassDismiss(int roomType);
}
