package com.daldatia.utils;

import com.daldatia.view.video.CHVideoView;

import java.util.Comparator;

/**
 * Orders video tiles by their user's peer id (then source id), ascending with setisUp(true),
 * otherwise descending, so every client lays the tiles out in the same order.
 */
public class PeerIDComparator implements Comparator<CHVideoView> {

    private boolean isUp = true;

    public void setisUp(boolean isUp) {
        this.isUp = isUp;
    }

    @Override
    public int compare(CHVideoView o1, CHVideoView o2) {
        int result = String.valueOf(o1.getPeerId()).compareTo(String.valueOf(o2.getPeerId()));
        if (result == 0) {
            result = String.valueOf(o1.getSourceId()).compareTo(String.valueOf(o2.getSourceId()));
        }
        return isUp ? result : -result;
    }
}
