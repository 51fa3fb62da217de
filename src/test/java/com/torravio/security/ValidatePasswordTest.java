/*
 * Tests ValidatePassword and VerifyExpiredPassword against the company 34 parameters and rows
 * loaded by PasswordTestBase. Passwords are always encrypted with enc before they go into the
 * request, and each helper returns the response code.
 */
package com.torravio.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.time.LocalDate;

import org.junit.jupiter.api.Test;

import com.torravio.dto.management.Detail;

class ValidatePasswordTest extends PasswordTestBase {

    /**
     * The new password is sent in the newpassword attribute. fields adds optional fields such as
     * USERHB.
     */
    private static String validate(String company, String user, String password, String fields) throws Exception {
        return code(run("ValidatePassword", "<detail user=\"" + user + "\" company=\"" + company
                + "\" channel=\"WEB\" language=\"ES\" type=\"MAN\" newpassword=\"" + enc(password) + "\">" + fields + "</detail>"));
    }

    /**
     * Type SIG with session S4 and the current password Clave#123. newpassword is left out when
     * null, and DIASVIGENCIA is always 10.
     */
    private static String expired(String user, int branch, String newPassword) throws Exception {
        return code(run("VerifyExpiredPassword", "<detail user=\"" + user + "\" company=\"34\" originBranch=\"" + branch
                + "\" channel=\"WEB\" language=\"ES\" type=\"SIG\" sessionid=\"S4\" password=\"" + enc("Clave#123") + "\""
                + (newPassword == null ? "" : " newpassword=\"" + enc(newPassword) + "\"") + "><field name=\"DIASVIGENCIA\" value=\"10\"/></detail>"));
    }

    @Test
    void goodPasswordIsEncryptedIntoPwdnuevo() throws Exception {
        user("U4B1", "Clave#123");
        // Here the new password comes only as the PWDNUEVO field, with no newpassword attribute,
        // and after the run it still equals its enc value.
        Detail detail = run("ValidatePassword", "<detail user=\"U4B1\" company=\"34\" channel=\"WEB\" language=\"ES\" type=\"MAN\">"
                + "<field name=\"PWDNUEVO\" value=\"" + enc("Otra#7890") + "\"/></detail>");
        assertEquals("0", code(detail));
        assertEquals(enc("Otra#7890"), detail.findFieldByName("PWDNUEVO").getStringValue());
    }

    @Test
    void companyRules() throws Exception {
        user("U4B2", "Clave#123");
        // "Ab#1" has 4 characters, against MINPASSWORD=8; "Abcdef#1234567" has 14, against
        // MAXPASSWORD=12.
        assertEquals("SEC035", validate("34", "U4B2", "Ab#1", ""));
        assertEquals("SEC020", validate("34", "U4B2", "Abcdef#1234567", ""));
        // "Lopez#123" contains part of the person's name ANA LOPEZ, and "reservada#34" differs
        // from the reserved row only in case.
        assertEquals("SEC008", validate("34", "U4B2", "Lopez#123", ""));
        assertEquals("SEC009", validate("34", "U4B2", "reservada#34", ""));
        // "Clave#abcd" has no digit and "Clave1234" no '#'. "Clave#123" is the user's current
        // password.
        assertEquals("SEC018", validate("34", "U4B2", "Clave#abcd", ""));
        assertEquals("SEC019", validate("34", "U4B2", "Clave1234", ""));
        assertEquals("SEC040", validate("34", "U4B2", "Clave#123", ""));
        // Company 39 has no parameter rows here.
        assertEquals("CTA010", validate("39", "U4B2", "Otra#7890", ""));
        String homeBanking = "<field name=\"USERHB\" value=\"1\"/>";
        // Home-banking rules use MINPASSWORDHB=MAXPASSWORDHB=6 and ONLYNUMPASSWORDHB=1. So
        // "123456" passes, "12345" is one digit short, and "abc123" has letters.
        assertEquals("0", validate("34", "U4B2", "123456", homeBanking));
        assertEquals("SEC007", validate("34", "U4B2", "12345", homeBanking));
        assertEquals("SEC041", validate("34", "U4B2", "abc123", homeBanking));
        // Giving U4B5 its current password again with USERHB set still gives SEC040.
        user("U4B5", "135790");
        assertEquals("SEC040", validate("34", "U4B5", "135790", homeBanking));
    }

    @Test
    void expiredPasswordIsChanged() throws Exception {
        user("U4B3", "Clave#123");
        // The current row now holds the new encrypted password, and its expiry is today plus the
        // DIASVIGENCIA of 10.
        assertEquals("OK-PSW", expired("U4B3", 4, "Otra#7890"));
        assertEquals(enc("Otra#7890"), value("SELECT PASSWORD FROM TUSUARIOPASSWORD WHERE CUSUARIO = 'U4B3' AND FHASTA = " + MAX));
        assertEquals(LocalDate.now().plusDays(10).toString(),
                value("SELECT TO_CHAR(FCADUCIDADPASSWORD, 'YYYY-MM-DD') FROM TUSUARIOPASSWORD WHERE CUSUARIO = 'U4B3' AND FHASTA = " + MAX));
    }

    @Test
    void expiredPasswordChecks() throws Exception {
        user("U4B4", "Clave#123");
        // Branch 4 has an accounting-date row and branch 9 has none. Moving the expiry into the
        // past changes the code to 000001.
        assertEquals("0", expired("U4B4", 4, null));
        assertEquals("FIN017", expired("U4B4", 9, null));
        sql("UPDATE TUSUARIOPASSWORD SET FCADUCIDADPASSWORD = TIMESTAMP '2000-01-01 00:00:00' WHERE CUSUARIO = 'U4B4'");
        assertEquals("000001", expired("U4B4", 4, null));
    }
}
