/*
 * Expires the caller's live user-session row in a separate session and transaction, so it can run
 * off the request thread. The row is looked up by user, the default expiry timestamp and session
 * id. Any failure is logged and rolled back, and is not rethrown.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Tusersesion;
import com.torravio.hb.persistence.safe.TusersesionKey;

/**
 * Closes the current session of the user of the request, apart from the request.
 */
public class ProcessCloseUserSessionThread implements Runnable {

    private final Detail detail;

    public ProcessCloseUserSessionThread(Detail detail) {
        this.detail = detail;
    }

    public void run() {
        // The session is opened before the try, so the finally only closes a session that was
        // actually opened.
        Helper.setSession(HbSession.getInstance().openSession());
        try {
            Helper.beginTransaction();
            // Only the row still in force matches, because its expiry equals
            // ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP.
            TusersesionKey key = new TusersesionKey(detail.getUser(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
                    detail.getSessionid());
            Tusersesion sesion = (Tusersesion) Helper.getBean(Tusersesion.class, key);
            // If no row is found, the session is already closed or was never opened. The
            // transaction still commits, with nothing changed.
            if (sesion != null) {
                Helper.expire(sesion);
            }
            Helper.commitTransaction();
        } catch (Exception e) {
            TorravioLogger.getLogger().error("Problemas al cerrar la sesion del usuario " + detail.getUser(), e);
            Helper.rollbackTransaction();
        } finally {
            Helper.closeSession();
        }
    }
}
