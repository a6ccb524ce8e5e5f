package gardavex.rtc;

/**
 * Listener of a second client of the same engine (the whiteboard): every RtcEnginePlusListener
 * event plus the document server addresses of the room.
 */
public interface RtcEnginePlusListener2 extends RtcEnginePlusListener {
    void onDocAddr(String docAddr, String serial);
}
