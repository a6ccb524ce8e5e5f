// Stand-in for a class of the Alibaba Cloud HTTPDNS Android SDK (not the real library, which is
// not served): one cached resolution, a host with its IP addresses, TTL and the time it was saved.
package com.alibaba.sdk.android.httpdns.b;

public class e {
    public String host;
    public String ips;
    public long ttl;
    public long time;

    public e(String host, String ips, long ttl, long time) {
        this.host = host;
        this.ips = ips;
        this.ttl = ttl;
        this.time = time;
    }
}
