// Stand-in for the host framework: progress log of a background process.
package com.torravio.common;

import org.apache.log4j.Logger;

import com.torravio.dto.management.Detail;

public class ThreadLogger {

    /** Its own logger, kept at INFO in log4j.properties, so that the steps are recorded. */
    private static final Logger LOG = Logger.getLogger(ThreadLogger.class);

    private final String user;

    private final int processType;

    private final long start = System.currentTimeMillis();

    private int steps;

    public ThreadLogger(Detail detail, int processType) {
        this.user = detail == null ? null : detail.getUser();
        this.processType = processType;
        LOG.info("Proceso " + processType + " iniciado por " + user);
    }

    /** Records that one more step finished. */
    public void checkpoint() {
        steps++;
        LOG.info("Proceso " + processType + " de " + user + ": paso " + steps);
    }

    public void finish(String message) {
        LOG.info("Proceso " + processType + " de " + user + " terminado en "
                + (System.currentTimeMillis() - start) + " ms tras " + steps + " pasos: " + message);
    }
}
