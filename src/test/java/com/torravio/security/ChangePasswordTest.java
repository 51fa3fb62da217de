/*
 * Checks ChangePassword against the user's TUSUARIOPASSWORD row in force. The BANDERA field
 * decides three things: whether PWDANTERIOR is checked, how the expiry of the new password is set,
 * and whether the password is mailed. Requests are built by change and results are read back
 * through row.
 */
package com.torravio.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;

class ChangePasswordTest extends PasswordTestBase {

    /**
     * Sends a MAN request on company 34 with accounting date 2026-06-15. BANDERA and PWDANTERIOR
     * are left out of the XML when null, and every password goes in through enc.
     */
    private static String change(String user, String bandera, String oldPassword) throws Exception {
        return code(run("ChangePassword", "<detail user=\"ADMIN\" company=\"34\" channel=\"WEB\" language=\"ES\" type=\"MAN\" accountingDate=\"2026-06-15\">"
                + "<field name=\"USUARIO\" value=\"" + user + "\"/><field name=\"PWDNUEVO\" value=\"" + enc("Nueva#456") + "\"/>"
                + (bandera == null ? "" : "<field name=\"BANDERA\" value=\"" + bandera + "\"/>")
                + (oldPassword == null ? "" : "<field name=\"PWDANTERIOR\" value=\"" + enc(oldPassword) + "\"/>") + "</detail>"));
    }

    /**
     * Reads one column of the user's row whose FHASTA equals MAX.
     */
    private static Object row(String user, String column) throws Exception {
        return value("SELECT " + column + " FROM TUSUARIOPASSWORD WHERE CUSUARIO = '" + user + "' AND FHASTA = " + MAX);
    }

    @Test
    void onlyATemporaryPasswordIsMailed() throws Exception {
        user("U4C1", "Clave#123");
        assertEquals("0", change("U4C1", "S", "Clave#123"));
        assertEquals(enc("Nueva#456"), row("U4C1", "PASSWORD"));
        // With S, the expiry is 30 days from today, not from the accounting date.
        assertEquals(LocalDate.now().plusDays(30).toString(), row("U4C1", "TO_CHAR(FCADUCIDADPASSWORD, 'YYYY-MM-DD')"));
        // The user's own new password is not mailed; a temporary one (N) is.
        assertEquals("0", change("U4C1", "N", null));
        // Only the N change is mailed, so exactly one message is expected, and it carries the new
        // password in clear text.
        assertEquals(List.of("U4C1@localhost|Clave temporal|Estimado(a) ANA LOPEZ: la clave temporal del usuario U4C1 es Nueva#456"), mails(1));
    }

    @Test
    void banderaCases() throws Exception {
        user("U4C2", "Clave#123");
        // A wrong PWDANTERIOR under S gives SEC003 and leaves the stored password unchanged.
        assertEquals("SEC003", change("U4C2", "S", "Mala#123"));
        assertEquals(enc("Clave#123"), row("U4C2", "PASSWORD"));
        // N: expired from the day before the accounting date, so it must be changed at once.
        assertEquals("0", change("U4C2", "N", null));
        assertEquals(enc("Nueva#456"), row("U4C2", "PASSWORD"));
        // The accounting date 2026-06-15 minus one day gives 2026-06-14.
        assertEquals("2026-06-14", row("U4C2", "TO_CHAR(FCADUCIDADPASSWORD, 'YYYY-MM-DD')"));
        // Without BANDERA: no check of the last password, the user's days of validity.
        user("U4C3", "Clave#123");
        assertEquals("0", change("U4C3", null, null));
        assertEquals(LocalDate.now().plusDays(30).toString(), row("U4C3", "TO_CHAR(FCADUCIDADPASSWORD, 'YYYY-MM-DD')"));
    }
}
