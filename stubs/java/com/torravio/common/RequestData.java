// Stand-in for the host framework: the original, unprocessed request of the current thread.
package com.torravio.common;

import com.torravio.dto.management.Detail;

public final class RequestData {

    private static final ThreadLocal<Detail> ORIGIN = new ThreadLocal<Detail>();

    private RequestData() {
    }

    public static Detail getOrigin() {
        return ORIGIN.get();
    }

    /** Set by the processor before the command runs; null unbinds it. */
    public static void setOrigin(Detail origin) {
        if (origin == null) {
            ORIGIN.remove();
        } else {
            ORIGIN.set(origin);
        }
    }
}
