/*
 * Checks the session commands for company 33 against open rows in tusuariosesiones, where a row
 * counts as open while its FHASTA is the 2999 literal. Each test inserts its own users and
 * sessions, and then checks how many rows stay open. Closing or expiring a session keeps its row,
 * so the tests count current rows and all rows separately.
 */
package com.torravio.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torravio.dto.management.Detail;

/**
 * VerifySession, VerifyActiveSession, ExpireSessions, ExpireUsersActiveSessions and CloseSession. Channel C3
 * requires a session, C3N does not. Each test loads its own sessions, as ExpireUsersActiveSessions closes all.
 */
class SessionTest extends SecurityTestBase {

    /**
     * Runs once for the class: channel C3 has validasesion '1', channel C3N has '0', and company
     * 33 gets an INACTIVETIME of 15.
     */
    @BeforeAll
    static void rows() throws Exception {
        sql("INSERT INTO tcanalesid (ccanal, validasesion) VALUES ('C3', '1'), ('C3N', '0')",
                "INSERT INTO tcompaniaparametrossistema (cpersona_compania, cparametrosistema, fhasta, valornumerico) "
                        + "VALUES (33, 'INACTIVETIME', TIMESTAMP '2999-12-31 00:00:00', 15)");
    }

    /**
     * An open session row on terminal T3.
     */
    private static void session(String user, String session) throws Exception {
        sql("INSERT INTO tusuariosesiones (cusuario, fhasta, sesion, cterminal) VALUES ('" + user
                + "', TIMESTAMP '2999-12-31 00:00:00', '" + session + "', 'T3')");
    }

    /**
     * Log rows always belong to user U3X on channel C3. freal is inserted as an SQL expression, so
     * callers pass CURRENT_TIMESTAMP or a TIMESTAMP literal.
     */
    private static void message(int pk, String session, String freal) throws Exception {
        sql("INSERT INTO tlogmensajes (pk, freal, sesion, cusuario, ccanal) VALUES (" + pk + ", " + freal + ", '" + session
                + "', 'U3X', 'C3')");
    }

    /**
     * count(*) comes back as a Long, hence the 1L and 0L in the assertions.
     */
    private static Object current(String user, String session) throws Exception {
        return value("SELECT count(*) FROM tusuariosesiones WHERE cusuario = '" + user + "' AND sesion = '" + session
                + "' AND fhasta = TIMESTAMP '2999-12-31 00:00:00'");
    }

    private static String request(String user, String channel, String type, String session, String fields) {
        return "<detail user=\"" + user + "\" company=\"33\" channel=\"" + channel + "\" type=\"" + type + "\" sessionid=\""
                + session + "\">" + fields + "</detail>";
    }

    @Test
    void verifySession() throws Exception {
        session("U3E", "S3E1");
        assertEquals("0", code(run("VerifySession", request("U3E", "C3", "MAN", "S3E1", ""))));
    }

    @Test
    void verifyActiveSession() throws Exception {
        session("U3E", "S3E2");
        assertEquals("0", code(run("VerifyActiveSession", request("U3E", "C3", "MAN", "S3E2", ""))));
    }

    @Test
    void withoutSession() throws Exception {
        // No row exists for session S3E9. On C3 with type MAN both commands give SEC011, yet type
        // SIG, channel C3N and the _AUTOLOTE field each give "0".
        assertEquals("SEC011", code(run("VerifySession", request("U3E", "C3", "MAN", "S3E9", ""))));
        assertEquals("SEC011", code(run("VerifyActiveSession", request("U3E", "C3", "MAN", "S3E9", ""))));
        assertEquals("0", code(run("VerifySession", request("U3E", "C3", "SIG", "S3E9", ""))));
        assertEquals("0", code(run("VerifySession", request("U3E", "C3N", "MAN", "S3E9", ""))));
        String autolote = "<field name=\"_AUTOLOTE\" value=\"true\"/>";
        assertEquals("0", code(run("VerifySession", request("U3E", "C3", "MAN", "S3E9", autolote))));
    }

    @Test
    void expireSessions() throws Exception {
        session("U3X", "S3X1");
        session("U3X", "S3X2");
        session("U3X", "S3X3");
        session("U3Y", "S3Y1");
        // S3X1 is logged now, S3X2 at a fixed past time, and S3X3 never. Only S3X1 stays open, and
        // U3Y's session is untouched.
        message(30011, "S3X1", "CURRENT_TIMESTAMP");
        message(30012, "S3X2", "TIMESTAMP '2026-01-05 08:30:00'");
        assertEquals("0", code(run("ExpireSessions", request("U3X", "C3", "MAN", "S3X1", ""))));
        assertEquals(1L, current("U3X", "S3X1"));
        assertEquals(0L, current("U3X", "S3X2"));
        assertEquals(0L, current("U3X", "S3X3"));
        assertEquals(1L, current("U3Y", "S3Y1"));
    }

    @Test
    void expireUsersActiveSessions() throws Exception {
        session("U3W", "S3W1");
        session("U3V", "S3V1");
        // The request names U3W, yet U3V's session is closed as well.
        Detail detail = run("ExpireUsersActiveSessions", request("U3W", "C3", "MAN", "S3W1", ""));
        assertEquals("0", code(detail));
        assertEquals("SE HAN EXPIRADO TODAS LAS SESIONES DEL SISTEMA, FAVOR REINCIAR SESION",
                detail.getResponse().getUserMessage());
        assertEquals(0L, current("U3W", "S3W1"));
        assertEquals(0L, current("U3V", "S3V1"));
        // Both rows still exist, just no longer current.
        assertEquals(2L, value("SELECT count(*) FROM tusuariosesiones WHERE cusuario IN ('U3W', 'U3V')"));
    }

    @Test
    void closeSession() throws Exception {
        session("U3C", "S3C1");
        session("U3C", "S3C2");
        Detail detail = run("CloseSession", request("U3C", "C3", "MAN", "S3C1", ""));
        assertEquals("0", code(detail));
        assertEquals("SESION CERRADA", detail.getResponse().getUserMessage());
        assertEquals(0L, current("U3C", "S3C1"));
        // The closed row is kept; the user's other session S3C2 stays open.
        assertEquals(1L, value("SELECT count(*) FROM tusuariosesiones WHERE cusuario = 'U3C' AND sesion = 'S3C1'"));
        assertEquals(1L, current("U3C", "S3C2"));
    }
}
