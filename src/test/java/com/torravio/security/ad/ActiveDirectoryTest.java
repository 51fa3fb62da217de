/*
 * Runs the ad jobs ResetPassword, ValidatePassword, ChangePassword and InactiveUser for company 41
 * against the directory web service started before all tests. In the database, users U11R and U11E
 * have person rows, U11S has none, and MAXIMOINTENTOS is 3. Each test adds its own directory users
 * through ActiveDirectoryStandIn.addUser. Requests are built from one shared header plus
 * attributes and fields, and every password sent passes through Decrypt.encrypt.
 */
package com.torravio.security.ad;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torravio.common.crypto.Decrypt;
import com.torravio.dto.management.Detail;
import com.torravio.security.SecurityTestBase;
import com.torravio.standin.ad.ActiveDirectoryStandIn;

/** The Active Directory jobs against the web-service stand-in, started in this JVM on ad.ws.url. */
class ActiveDirectoryTest extends SecurityTestBase {

    /**
     * The far-future fhasta given as the validity end of every row inserted here and of the merged
     * parameter.
     */
    static final String NOW = "timestamp '2999-12-31 00:00:00'";

    @BeforeAll
    static void start() throws Exception {
        ActiveDirectoryStandIn.start();
        // The merge is keyed on company, parameter and fhasta so setup can run again; the user and
        // person inserts follow in the same sql call.
        sql("merge into tcompaniaparametrossistema (cpersona_compania,cparametrosistema,fhasta,valornumerico)"
                + " key (cpersona_compania,cparametrosistema,fhasta) values (41,'MAXIMOINTENTOS'," + NOW + ",3)",
            user("U11R", 1101), person(1101), user("U11E", 1102), person(1102), user("U11S", 1103));
    }

    @AfterAll
    static void stop() {
        ActiveDirectoryStandIn.stop();
    }

    static String user(String user, int person) {
        // Builds the insert for an active (ACT), Spanish-language user whose alias equals its
        // code.
        return "insert into tusuarios (cusuario,fhasta,alias,cestatususuario,cidioma,cpersona) values ('" + user + "',"
                + NOW + ",'" + user + "','ACT','ES'," + person + ")";
    }

    static String person(int person) {
        return "insert into tnaturalinformacionbasica (cpersona,fhasta,primernombre,apellidopaterno) values ("
                + person + "," + NOW + ",'Rosa','Perez')";
    }

    static String enc(String password) {
        return new Decrypt().encrypt(password);
    }

    static String request(String user, String attributes, String fields) {
        // attributes go into the opening tag after the fixed header and fields go inside it, so
        // one builder serves requests with and without extra attributes or fields.
        return "<detail user=\"" + user + "\" company=\"41\" channel=\"OFI\" language=\"ES\" ipaddress=\"127.0.0.1\""
                + " sessionid=\"S11\" " + attributes + ">" + fields + "</detail>";
    }

    static String field(String name, String value) {
        return "<field name=\"" + name + "\" value=\"" + value + "\"/>";
    }

    static Detail reset(String user, String password) throws Exception {
        // Resets are sent by user U11ADM, with the target in USUARIO and the encrypted new
        // password in PWDNUEVO.
        return run("ad.ResetPassword", request("U11ADM", "", field("USUARIO", user) + field("PWDNUEVO", enc(password))));
    }

    static Detail validate(String user, String password, String newPassword) throws Exception {
        String attributes = "password=\"" + enc(password) + "\"";
        // newpassword is added only when given, which chooses between plain validation and
        // replacing an expired password.
        if (newPassword != null) {
            attributes += " newpassword=\"" + enc(newPassword) + "\"";
        }
        return run("ad.ValidatePassword", request(user, attributes, ""));
    }

    @Test
    void resetPassword() throws Exception {
        // a new AD user, its password expired (AD 12 gives 000001 without a new password)
        assertEquals("0", code(reset("U11R", "Nueva456")));
        assertEquals("000001", code(validate("U11R", "Nueva456", null)));
        // the user exists (AD 3001): the password is reset and expired again
        assertEquals("0", code(reset("U11R", "Otra789")));
        assertEquals("000001", code(validate("U11R", "Otra789", null)));
    }

    @Test
    void resetPasswordErrors() throws Exception {
        // U11X has no user row and gets SEC002, while U11S, which has a user row but no person
        // row, gets SEC013.
        assertEquals("SEC002", code(reset("U11X", "Nueva456")));
        assertEquals("SEC013", code(reset("U11S", "Nueva456")));
    }

    @Test
    void validatePassword() throws Exception {
        ActiveDirectoryStandIn.addUser("U11V", "Clave123");
        assertEquals("0", code(validate("U11V", "Clave123", null)));
        assertEquals("SEC003", code(validate("U11V", "Mala999", null)));
        // The wrong password is counted once in tusuariosesiones.
        assertEquals(1, value("select numerointentos from tusuariosesiones where cusuario = 'U11V'"));
        // A user the directory does not know is refused with the same SEC003 as a wrong password.
        assertEquals("SEC003", code(validate("U11W", "Clave123", null)));
    }

    @Test
    void expiredPasswordChangedWithTheNewOne() throws Exception {
        reset("U11E", "Vieja123");
        // After a reset, validating with newpassword replaces the expired password in the same
        // call, so the answer is 0 instead of 000001.
        Detail detail = validate("U11E", "Vieja123", "Final321");
        assertEquals("0", code(detail));
        // _PASSWORDCHANGED is set to 1, and the next line proves the new password is now the one
        // that works.
        assertEquals("1", detail.findFieldByName("_PASSWORDCHANGED").getValue());
        assertEquals("0", code(validate("U11E", "Final321", null)));
    }

    @Test
    void changePassword() throws Exception {
        ActiveDirectoryStandIn.addUser("U11C", "Vieja123");
        String fields = field("PWDANTERIOR", enc("Vieja123")) + field("PWDNUEVO", enc("Nueva456"));
        // USUARIO missing: the user of the request
        assertEquals("0", code(run("ad.ChangePassword", request("U11C", "", fields))));
        assertEquals("0", code(validate("U11C", "Nueva456", null)));
        // The same fields, sent by U11ADM with U11C in USUARIO, give AD-11; the first call had
        // already replaced Vieja123.
        assertEquals("AD-11", code(run("ad.ChangePassword", request("U11ADM", "", field("USUARIO", "U11C") + fields))));
    }

    @Test
    void inactiveUser() throws Exception {
        ActiveDirectoryStandIn.addUser("U11I1", "Clave123");
        ActiveDirectoryStandIn.addUser("U11I2", "Clave123");
        // Both users travel in one TCOMPANIAUSUARIOS table, with one record each.
        String table = "<table name=\"TCOMPANIAUSUARIOS\"><record>" + field("CUSUARIO", "U11I1") + "</record><record>"
                + field("CUSUARIO", "U11I2") + "</record></table>";
        assertEquals("0", code(run("ad.InactiveUser", request("U11ADM", "", table))));
        // Sending the identical table a second time gives AD-10 instead of 0.
        assertEquals("AD-10", code(run("ad.InactiveUser", request("U11ADM", "", table))));
    }
}
