/*
 * Singleton that holds the web API host and port and builds request URLs from them, choosing the
 * scheme by port. destroy restores the defaults and drops the static instance, so the next
 * getmInstance call creates a new object.
 */
package gardavex.room;

public class CHUrl {
    private static volatile CHUrl mInstance = null;
    public String mHost = "api.service.example";
    public int mPort = 443;
    public final String WEBFUNC_CHECHROOM = "/ClientAPI/checkroom";
    public String HTTP = "https://";

    public static CHUrl getmInstance() {
        if (mInstance == null) {
            synchronized (CHUrl.class) {
                if (null == mInstance) {
                    mInstance = new CHUrl();
                }
            }
        }
        return mInstance;
    }

    public String getUrl(String url) {
        if (mPort == 80) {
            HTTP = "http://";
        } else if (mPort == 443) {
            HTTP = "https://";
        }
        return HTTP + mHost + ":" + mPort + url;
    }

    public void setHost(String _host) {
        mHost = _host;
    }

    public void setPort(int _port) {
        mPort = _port;
    }

    public void destroy() {
        HTTP = "https://";
        mHost = "api.service.example";
        mPort = 443;
        if (null != mInstance)
            mInstance = null;
    }
}
