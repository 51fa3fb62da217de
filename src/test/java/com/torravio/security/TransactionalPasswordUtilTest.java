/*
 * Tests TransactionalPasswordUtil for company 34, where PasswordTestBase loads MAXINT_NUMPAD=2.
 * `check` opens its own session and transaction through Helper. Success commits, and so does a
 * TorravioCommitableException, so attempt counts and blocking stay visible to later queries.
 * Failed attempts live in the current TUSUARIOSESIONES row with session 'INGRESOERRADO', and
 * notices arrive at the GreenMail server.
 */
package com.torravio.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;

class TransactionalPasswordUtilTest extends PasswordTestBase {

    /** Checks the value (no field when null) in its own transaction, as a command would; "0" when it passes. */
    private static String check(String user, String value) throws Exception {
        Detail detail = new Detail();
        detail.setUser(user);
        detail.setCompany(34);
        detail.setChannel("WEB");
        if (value != null) {
            detail.addField(new Field("TRANSACTIONAL_PASSWORD", value));
        }
        // The session must be set before beginTransaction.
        Helper.setSession(HbSession.getInstance().openSession());
        Helper.beginTransaction();
        try {
            TransactionalPasswordUtil.verifyTransactionalPassword(detail);
            Helper.commitTransaction();
            return "0";
        } catch (TorravioException e) {
            // Other exceptions are not committed before the session is closed.
            if (e instanceof TorravioCommitableException) {
                Helper.commitTransaction();
            }
            return e.getCode();
        } finally {
            Helper.closeSession();
        }
    }

    /**
     * Each user gets login password Clave#123. The transactional password is then set encrypted,
     * or NULL when password is null.
     */
    private static void transactionalPassword(String user, String password) throws Exception {
        user(user, "Clave#123");
        sql("UPDATE TUSUARIOPASSWORD SET PASSWORDTRANSACCIONAL = " + (password == null ? "NULL" : "'" + enc(password) + "'")
                + " WHERE CUSUARIO = '" + user + "'");
    }

    /**
     * Null when the user has no current attempt row.
     */
    private static Object tries(String user) throws Exception {
        return value("SELECT NUMEROINTENTOS FROM TUSUARIOSESIONES WHERE CUSUARIO = '" + user + "' AND SESION = 'INGRESOERRADO' AND FHASTA = " + MAX);
    }

    @Test
    void rightPasswordPassesAndClearsTries() throws Exception {
        transactionalPassword("U4E1", "2580");
        // This overload only needs an open session, so no transaction is begun here.
        Helper.setSession(HbSession.getInstance().openSession());
        try {
            // Keypad "9876543210": the digits 7, 4, 1 and 9 point at 2, 5, 8 and 0.
            assertTrue(TransactionalPasswordUtil.verifyTransactionalPassword("U4E1", "98765432107419"));
        } finally {
            Helper.closeSession();
        }
        // A wrong value gives IB010, one attempt and one mail. The right value then gives "0" and
        // leaves no current attempt row.
        assertEquals("IB010", check("U4E1", enc("1111")));
        assertEquals(1, tries("U4E1"));
        mails(1);
        assertEquals("0", check("U4E1", enc("2580")));
        assertNull(tries("U4E1"));
    }

    @Test
    void errorsAndBlocking() throws Exception {
        transactionalPassword("U4E2", "2580");
        // A missing field and an empty value both give IB008. The first wrong value gives IB010,
        // and the second gives SEC013 and sets the user to BLQ.
        assertEquals("IB008", check("U4E2", null));
        assertEquals("IB008", check("U4E2", ""));
        assertEquals("IB010", check("U4E2", enc("1111")));
        assertEquals("SEC013", check("U4E2", enc("1111")));
        assertEquals("BLQ", value("SELECT CESTATUSUSUARIO FROM TUSUARIOS WHERE CUSUARIO = 'U4E2'"));
        // Three mails are awaited; only one of each subject is checked.
        String mails = String.join("\n", mails(3));
        assertTrue(mails.contains("U4E2@localhost|Clave transaccional incorrecta|Estimado(a) ANA LOPEZ: se ingreso"), mails);
        assertTrue(mails.contains("U4E2@localhost|Clave transaccional bloqueada|Estimado(a) ANA LOPEZ: su clave"), mails);
        // Without a transactional password, a non-empty value gives IB009 while an empty one
        // passes.
        transactionalPassword("U4E3", null);
        assertEquals("IB009", check("U4E3", enc("1111")));
        assertEquals("0", check("U4E3", ""));
    }
}
