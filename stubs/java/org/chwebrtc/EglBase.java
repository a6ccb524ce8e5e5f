/*
 * Stand-in for the renamed WebRTC Android library (org.chwebrtc), not the real library: only the
 * members that this project calls, written from its callers.
 * There is no EGL here: a context is only a token that renderers and capturers share.
 */
package org.chwebrtc;

public class EglBase {
    public interface Context {
    }

    private final Context context = new Context() {
    };

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }
}
