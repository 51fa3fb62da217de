package com.torravio.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torravio.dto.management.Detail;

/**
 * LastLoginInformation, SubLevelTransaction (language E3) and VerifyFirstLogin. U3L has logged in twice and
 * has a login image; U3LF has none yet.
 */
class LoginInformationTest extends SecurityTestBase {

    private static final String CURRENT = "TIMESTAMP '2999-12-31 00:00:00'";

    @BeforeAll
    static void rows() throws Exception {
        // U3L has three SIG log entries: one in session S3L1, whose row closed at 09:00 on
        // 2026-01-05, and two in the still-current session S3L2.
        sql("INSERT INTO tlogmensajes (pk, freal, sesion, cusuario, cterminal, ccanal, csubsistema, ctransaccion, "
                + "versiontransaccion, tipomensaje) VALUES "
                + "(30001, TIMESTAMP '2026-01-05 08:30:00', 'S3L1', 'U3L', 'T3', 'C3', '01', '0001', '01', 'SIG'), "
                + "(30002, TIMESTAMP '2026-01-06 09:15:00', 'S3L2', 'U3L', 'T3', 'C3', '01', '0001', '01', 'SIG'), "
                + "(30003, TIMESTAMP '2026-01-07 10:00:00', 'S3L2', 'U3L', 'T3', 'C3', '01', '0002', '01', 'SIG')",
                "INSERT INTO tusuariosesiones (cusuario, fhasta, sesion, cterminal, ipadress) VALUES "
                        + "('U3L', TIMESTAMP '2026-01-05 09:00:00', 'S3L1', 'T3', '10.3.0.1'), ('U3L', " + CURRENT
                        + ", 'S3L2', 'T3', '10.3.0.2')",
                "INSERT INTO tusuarios (cusuario, fhasta, cimagen_login) VALUES ('U3L', " + CURRENT + ", 3), ('U3LF', "
                        + CURRENT + ", NULL)",
                "INSERT INTO tsubnivelesmenu (csubnivelmenu, cidioma, fhasta) VALUES ('S3', 'E3', " + CURRENT + ")",
                "INSERT INTO tsubnivelesmenutransacciones (csubnivelmenu, codigoalternotransaccion, fhasta, csubsistema, "
                        + "ctransaccion, versiontransaccion) VALUES ('S3', 'B3', " + CURRENT + ", '33', '3302', '01'), "
                        + "('S3', 'A3', " + CURRENT + ", '33', '3301', '01'), ('S3', 'C3', TIMESTAMP '2020-01-01 00:00:00', "
                        + "'33', '3301', '01')",
                "INSERT INTO tsubsistematransacciones (cidioma, csubsistema, ctransaccion, versiontransaccion, fhasta, "
                        + "descripcion) VALUES ('E3', '33', '3301', '01', " + CURRENT + ", 'DEPOSITO'), ('E3', '33', '3302', "
                        + "'01', " + CURRENT + ", 'RETIRO')");
    }

    private static String request(String user) {
        return "<detail user=\"" + user + "\" company=\"33\" channel=\"C3\" language=\"E3\" type=\"SIG\" "
                + "ipaddress=\"10.3.0.9\" sessionid=\"S3L3\"/>";
    }

    private static String field(Detail detail, String name) {
        return detail.findFieldByName(name).getStringValue();
    }

    @Test
    void lastLoginInformation() throws Exception {
        Detail detail = run("LastLoginInformation", request("U3L"));
        assertEquals("0", code(detail));
        // The previous login is the 09:15 time of message 30002, the first message of session
        // S3L2, paired with that session's IP. The later 10:00 message of the same session is not
        // used. The format is dd-MM-yyyy HH:mm:ss.
        assertEquals("06-01-2026 09:15:00, IP: 10.3.0.2", field(detail, "_PreviousLogin"));
        // The current login uses the present time and the request's IP, so only its shape is
        // matched.
        assertTrue(field(detail, "_CurrentLogin").matches("\\d\\d-\\d\\d-\\d{4} \\d\\d:\\d\\d:\\d\\d, IP: 10\\.3\\.0\\.9"));
        // U3LF has no log entries, so it gets the fixed text Primera visita.
        assertEquals("Primera visita", field(run("LastLoginInformation", request("U3LF")), "_PreviousLogin"));
    }

    @Test
    void subLevelTransaction() throws Exception {
        Detail detail = run("SubLevelTransaction", request("U3L"));
        assertEquals("0", code(detail));
        // Each entry joins submenu, code, subsystem, transaction, version and description with
        // dots, and entries are joined by commas. A3 comes before B3 despite the insert order, and
        // the expired C3 is left out.
        assertEquals("S3.A3.33.3301.01.DEPOSITO,S3.B3.33.3302.01.RETIRO", field(detail, "SUBMENU"));
    }

    @Test
    void verifyFirstLogin() throws Exception {
        assertEquals("0", code(run("VerifyFirstLogin", request("U3L"), "1")));
        Detail first = run("VerifyFirstLogin", request("U3LF"), "1");
        // U3LF's null cimagen_login marks a first login and gives code 000002.
        assertEquals("000002", code(first));
        assertEquals("DETECTADO PRIMERO LOGIN DEL USUARIO", first.getResponse().getUserMessage());
    }

    @Test
    void firstLoginErrors() throws Exception {
        Detail first = run("VerifyFirstLogin", request("U3LF"));
        assertEquals("000002", code(first));
        // Without the third argument the message reads PRIMER. With "1" it reads PRIMERO, and an
        // unknown user gives IB-5008.
        assertEquals("DETECTADO PRIMER LOGIN DEL USUARIO", first.getResponse().getUserMessage());
        assertEquals("IB-5008", code(run("VerifyFirstLogin", request("U3LX"), "1")));
    }
}
