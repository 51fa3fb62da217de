// Stand-in for the host framework: progress log of a background process.
package com.torravio.common;

import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;

public class ThreadLogger {

    private final String user;

    private final int processType;

    private final long start = System.currentTimeMillis();

    private int steps;

    public ThreadLogger(Detail detail, int processType) {
        this.user = detail == null ? null : detail.getUser();
        this.processType = processType;
        TorravioLogger.getLogger().info("Proceso " + processType + " iniciado por " + user);
    }

    /** Records that one more step finished. */
    public void checkpoint() {
        steps++;
        TorravioLogger.getLogger().info("Proceso " + processType + " de " + user + ": paso " + steps);
    }

    public void finish(String message) {
        TorravioLogger.getLogger().info("Proceso " + processType + " de " + user + " terminado en "
                + (System.currentTimeMillis() - start) + " ms tras " + steps + " pasos: " + message);
    }
}
