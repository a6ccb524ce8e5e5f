/*
 * Stand-in for the renamed WebRTC Android library (org.chwebrtc), not the real library.
 * The device's cameras where the host reports none (Robolectric's device has no camera): a plain
 * stand-in of one front and one back camera, so that the project's camera code runs. They see
 * nothing; a capturer made for one of them (CameraCapturer) delivers frames of one plain colour,
 * one colour for the front camera and one for the back camera.
 */
package org.chwebrtc;

final class StandInCameras {
    private static final String FRONT = "Stand-in camera 0, Facing front";
    private static final String BACK = "Stand-in camera 1, Facing back";

    private StandInCameras() {
    }

    /** The device's camera names, or the stand-in's two when the device lists none. */
    static String[] orStandIns(String[] deviceNames) {
        return deviceNames != null && deviceNames.length > 0 ? deviceNames : new String[]{FRONT, BACK};
    }

    static boolean isStandIn(String deviceName) {
        return FRONT.equals(deviceName) || BACK.equals(deviceName);
    }

    static boolean isFrontFacing(String deviceName) {
        return FRONT.equals(deviceName);
    }
}
