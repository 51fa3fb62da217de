/*
 * Exercises the password jobs for company 34. On channel WEB a right password yields code 0 and a
 * session id, and a wrong one yields SEC003 with a count kept in the current INGRESOERRADO session
 * row. Repeated failures mail the user and then block the account. Further cases cover a subclass
 * that forces a directory expiry error, an expired temporary password, the variant without a
 * session, and a channel whose TCANALESID row sets VALIDASESION to 0. Users and encrypted
 * passwords come from the base class's user and enc helpers.
 */
package com.torravio.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;

class VerifyPasswordTest extends PasswordTestBase {

    /**
     * The password goes in as given, so callers pass enc(...) when the job must check it and a raw
     * value where the overriding subclass ignores it.
     */
    private static String request(String user, String password) {
        return "<detail user=\"" + user + "\" company=\"34\" channel=\"WEB\" language=\"ES\" type=\"SIG\" ipaddress=\"10.0.4.1\" password=\""
                + password + "\"/>";
    }

    private static Object tries(String user) throws Exception {
        // Reads the failed-try counter of the current (FHASTA = MAX) INGRESOERRADO row; null means
        // no such row, which the tests use to show the counter was cleared.
        return value("SELECT NUMEROINTENTOS FROM TUSUARIOSESIONES WHERE CUSUARIO = '" + user + "' AND SESION = 'INGRESOERRADO' AND FHASTA = " + MAX);
    }

    @Test
    void rightPasswordPassesWithNewSession() throws Exception {
        user("U4A1", "Clave#123");
        assertEquals("SEC003", code(run("VerifyPassword", request("U4A1", enc("Mala#123")))));
        Detail detail = run("VerifyPassword", request("U4A1", enc("Clave#123")));
        assertEquals("0", code(detail));
        assertTrue(detail.getSessionid().startsWith("U4A110.0.4.1"));
        // The wrong attempt above left a counter row, and the successful login removed it.
        assertNull(tries("U4A1"));
    }

    @Test
    void wrongPasswordCountsMailsAndBlocks() throws Exception {
        user("U4A2", "Clave#123");
        String wrong = request("U4A2", enc("Mala#123"));
        assertEquals("SEC003", code(run("VerifyPassword", wrong)));
        assertEquals("SEC003", code(run("VerifyPassword", wrong)));
        // Two wrong attempts leave the counter at 2, and each sends a mail, so two mails are
        // awaited and the second one is checked.
        assertEquals(2, tries("U4A2"));
        List<String> mails = mails(2);
        // The pattern requires the recipient, the subject and the greeting with the person's name,
        // separated by pipes, then a yyyy-mm-dd date and the closing text.
        assertTrue(mails.get(1).matches("U4A2@localhost\\|Intento de ingreso fallido\\|Estimado\\(a\\) ANA LOPEZ: .* el \\d{4}-\\d\\d-\\d\\d a las .*<br><br>Este mensaje.*"),
                mails.get(1));
        // The third wrong attempt returns SEC013 instead of SEC003, sets the user status to BLQ
        // and clears the counter row.
        assertEquals("SEC013", code(run("VerifyPassword", wrong)));
        assertEquals("BLQ", value("SELECT CESTATUSUSUARIO FROM TUSUARIOS WHERE CUSUARIO = 'U4A2'"));
        assertNull(tries("U4A2"));
        // Four mails are expected in all, and one of them must be the blocking notice.
        assertTrue(mails(4).stream().anyMatch(m -> m.startsWith("U4A2@localhost|Usuario bloqueado|Estimado(a) ANA LOPEZ: su usuario fue bloqueado")));
    }

    /** A directory that reports the password as expired (AD-12), as ad.ValidatePassword passes it on. */
    public static class ExpiredInDirectory extends VerifyPassword {
        @Override
        protected boolean verifyUserPassword(Detail detail, String user, String password) {
            // Setting validateError before returning false hands the AD-12 error to the parent
            // job, which the test expects to surface as code 000001.
            validateError = new TorravioException("AD-12", "PASSWORD EXPIRADO");
            return false;
        }
    }

    @Test
    void expiredPasswords() throws Exception {
        // No U4A3 user is created and the password is sent unencrypted, since the overriding check
        // reads neither.
        assertEquals("000001", code(run(ExpiredInDirectory.class.getName(), request("U4A3", "x"))));
        // A temporary password past its expiry is closed and refused.
        user("U4A4", "Clave#123");
        sql("UPDATE TUSUARIOPASSWORD SET ESTEMPORAL = '1', FCADUCIDADPASSWORD = TIMESTAMP '2000-01-01 00:00:00' WHERE CUSUARIO = 'U4A4'",
                "INSERT INTO TTERMINALES (CTERMINAL, FHASTA, IPADDRESS, CPERSONA_COMPANIA, CSUCURSAL) VALUES ('T4A', " + MAX + ", '10.0.4.1', 34, 4)");
        assertEquals("SEC003", code(run("VerifyPassword", request("U4A4", enc("Clave#123")))));
        // No current password row remains, so the expired temporary password was closed and not
        // only refused.
        assertNull(value("SELECT 1 FROM TUSUARIOPASSWORD WHERE CUSUARIO = 'U4A4' AND FHASTA = " + MAX));
    }

    @Test
    void verifyPasswordWithoutSession() throws Exception {
        user("U4A5", "Clave#123");
        assertEquals("0", code(run("VerifyPasswordWithoutSession", request("U4A5", enc("Clave#123")))));
        assertEquals("SEC003", code(run("VerifyPasswordWithoutSession", request("U4A5", enc("Mala#123")))));
    }

    @Test
    void sessionLoginOnAChannelThatKeepsNoSessionsChecksThePassword() throws Exception {
        user("U4A6", "Clave#123");
        // Channel W4N is stored with VALIDASESION '0', the case this test is about.
        sql("INSERT INTO TCANALESID (CCANAL, VALIDASESION) VALUES ('W4N', '0')");
        String session = "<detail user=\"U4A6\" company=\"34\" channel=\"W4N\" language=\"ES\" type=\"SIG\" ipaddress=\"10.0.4.1\" sessionid=\"WEB3SESSION:S4A6\"";
        // The request carries a session id yet no password and is refused with SEC003; the same
        // request with the right password passes.
        assertEquals("SEC003", code(run("VerifyPassword", session + "/>")));
        assertEquals("0", code(run("VerifyPassword", session + " password=\"" + enc("Clave#123") + "\"/>")));
    }
}
