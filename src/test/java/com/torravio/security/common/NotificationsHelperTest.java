/*
 * Calls NotificationsHelper.sendEmailWrongLogin directly and turns its outcome into a code: 0 when
 * it returns, or the code of the TorravioException it throws. Channel ATM returns without sending,
 * an unknown user on WEB gives IB-500, and a user whose address row was removed gives IB-501. The
 * inbox stays empty through all three calls.
 */
package com.torravio.security.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.security.PasswordTestBase;

class NotificationsHelperTest extends PasswordTestBase {

    private static String wrongLogin(String user, String channel) {
        Detail detail = new Detail();
        detail.setUser(user);
        detail.setChannel(channel);
        // A session is opened and set on Helper before the call and closed in finally, even when
        // the helper throws.
        Helper.setSession(HbSession.getInstance().openSession());
        try {
            NotificationsHelper.sendEmailWrongLogin(detail);
            return "0";
        } catch (TorravioException e) {
            return e.getCode();
        } finally {
            Helper.closeSession();
        }
    }

    @Test
    void onlyListedChannelsAndKnownAddresses() throws Exception {
        user("U4F1", "Clave#123");
        // ATM gets 0, and the empty inbox at the end shows no mail was sent for it.
        assertEquals("0", wrongLogin("U4F1", "ATM"));
        assertEquals("IB-500", wrongLogin("U4F9", "WEB"));
        sql("DELETE FROM TPERSONADIRECCIONES WHERE DIRECCION = 'U4F1@localhost'");
        // Deleting the user's address row turns the WEB call into IB-501.
        assertEquals("IB-501", wrongLogin("U4F1", "WEB"));
        assertTrue(mails(0).isEmpty());
    }
}
