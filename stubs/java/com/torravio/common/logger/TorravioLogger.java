// Stand-in for the host framework: the shared log4j logger.
package com.torravio.common.logger;

import org.apache.log4j.Logger;

public final class TorravioLogger {

    private static final Logger LOGGER = Logger.getLogger("com.torravio");

    private TorravioLogger() {
    }

    public static Logger getLogger() {
        return LOGGER;
    }
}
