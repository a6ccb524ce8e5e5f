/*
 * Lazily created singleton holding the scheme prefix, host and port used to build whiteboard API
 * URLs. getInstance uses double-checked locking on the volatile field. destroy restores the
 * defaults and clears the singleton so the next getInstance makes a new one.
 */
package com.gardavex.whiteboardsdk.room;

public class GardaVexUrl {

    private static volatile GardaVexUrl instance;
    public String HTTP = "http://";

    public String _host = "api.whiteboard.example";
    public int _port = 80;
    public String _configRoomUri = null;

    public final String WEBFUNC_GETFILELIST = "/ClientAPI/getroomfile";

    public static GardaVexUrl getInstance()
    {
        GardaVexUrl local = instance;
        if (local == null)
        {
            synchronized (GardaVexUrl.class)
            {
                local = instance;
                if (local == null)
                {
                    local = new GardaVexUrl();
                    instance = local;
                }
            }
        }
        return local;
    }

    public GardaVexUrl()
    {

    }

    public void destroy()
    {
        HTTP = "http://";
        _host = "api.whiteboard.example";
        _port = 80;
        _configRoomUri = null;
        synchronized (GardaVexUrl.class)
        {
            if (instance != null)
            {
                instance = null;
            }
        }
    }

    public String getUrl(String func)
    {
        if(_port == 80){
            HTTP = "http://";
        }else if(_port == 443){
            HTTP = "https://";
        }
        return HTTP + _host + ":" + _port + func;
    }
}
