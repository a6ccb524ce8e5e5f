// Stand-in for a class of the Alibaba Cloud HTTPDNS Android SDK (not the real library, which is
// not served): the store of cached resolutions.
package com.alibaba.sdk.android.httpdns.b;

import java.util.Collection;

public interface f {
    /** Every saved entry. */
    Collection<e> a();

    /** Saves an entry (replacing the one of the same host). */
    void a(e entry);

    /** Deletes the entry of the host. */
    void b(e entry);
}
