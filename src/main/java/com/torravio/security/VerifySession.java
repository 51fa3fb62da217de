/*
 * Requires a user session on channels that demand one, and throws SEC011 when none is found. The
 * real channel from VerifyChannel selects a Tchannelsid row. Only when that row's validasesion
 * flag is "1" is the session looked up, by user, session id and the default expiry timestamp.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tchannelsid;
import com.torravio.hb.persistence.safe.Tusersesion;
import com.torravio.hb.persistence.safe.TusersesionKey;
import com.torravio.processor.RequestTypes;

/**
 * Implements the verification of an active session for a user to identify if a
 * session of the same exists
 *
 */
public class VerifySession extends SecurityCommand {
    private static final long serialVersionUID = 1L;

    @Override
    public Detail execute(Detail detail) throws Exception {
        String realChannel = VerifyChannel.getRealChannel(detail);
        Tchannelsid tci = (Tchannelsid) Helper.getBean(Tchannelsid.class, realChannel);
        // A missing channel row is handled like a channel that does not validate sessions.
        if (tci == null || !"1".equals(tci.getValidasesion())) {
            return detail;
        }
        boolean autolote = detail.findFieldByNameCreate("_AUTOLOTE").getBooleanValue();
        boolean sig = RequestTypes.SECURITY.getType().equals(detail.getType());
        TusersesionKey tusersesionKey = new TusersesionKey(detail.getUser(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, detail.getSessionid());
        Tusersesion tusersesion = (Tusersesion) Helper.getBean(Tusersesion.class, tusersesionKey);
        TorravioLogger.getLogger().debug("Session: " + tusersesion + ", autoLote: " + autolote + ", sig: " + sig);

        // Requests flagged by _AUTOLOTE and requests of SECURITY type pass without a session.
        if (tusersesion == null && !autolote && !sig) {
            throw new TorravioException("SEC011", "EL USUARIO {0} NO ESTA EN SESION", new Object[] { detail.getUser() });
        }
        return detail;
    }

}
