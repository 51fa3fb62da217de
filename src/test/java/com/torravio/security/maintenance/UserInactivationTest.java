/*
 * Tests maintenance.UserInactivation and the endorsement transaction for company 38. The first
 * test runs UserInactivation, then endorses role 84 held by U8DEL to U8REC, and expects the
 * delegator's status to be END. The second test endorses from an unknown user and expects GEN999,
 * with no role row saved for the receiver.
 */
package com.torravio.security.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.torravio.security.SecurityTestBase;

/** changeEstatus runs from the start through InsertRolesEndorsement, its only caller. */
class UserInactivationTest extends SecurityTestBase {

    /**
     * Table tcur0 holds the selected role of the delegator, not yet endorsed. Table tcur1 holds
     * the receiver U8REC with validity from 2026-12-12 to 2026-12-31, the same start as the
     * accounting date.
     */
    private static String endorse(String delegator, int rol) throws Exception {
        return code(run("maintenance.InsertRolesEndorsement", "<detail user=\"U8ADMIN\" company=\"38\" accountingDate=\"2026-12-12\">"
                + "<table name=\"TCOMPANIAUSUARIOSROLES\" alias=\"tcur0\"><record><field name=\"SELECCIONADO\" value=\"1\"/>"
                + "<field name=\"CUSUARIO\" value=\"" + delegator + "\"/><field name=\"CROL\" value=\"" + rol + "\"/>"
                + "<field name=\"ENDOSADO\" value=\"0\"/></record></table>"
                + "<table name=\"TCOMPANIAUSUARIOSROLES\" alias=\"tcur1\"><record><field name=\"CUSUARIO\" value=\"U8REC\"/>"
                + "<field name=\"FVIGENCIADESDE\" value=\"2026-12-12\"/><field name=\"FVIGENCIAHASTA\" value=\"2026-12-31\"/>"
                + "</record></table></detail>"));
    }

    @Test
    void marksTheDelegatorEndorsed() throws Exception {
        sql("INSERT INTO tusuarios(cusuario, fhasta, fdesde, ctipousuario, alias, cestatususuario, cidioma)"
                + " VALUES ('U8DEL', TIMESTAMP '2999-12-31 00:00:00', CURRENT_TIMESTAMP, 'I', 'U8DEL', 'ACT', 'ES')");
        // UserInactivation is sent with no fields at all and must still succeed before the
        // endorsement runs.
        assertEquals("0", code(run("maintenance.UserInactivation", "<detail user=\"U8ADMIN\" company=\"38\"/>")));
        assertEquals("0", endorse("U8DEL", 84));
        assertEquals("END", value("SELECT cestatususuario FROM tusuarios WHERE cusuario = 'U8DEL'"));
    }

    @Test
    void anUnknownUserFailsAndSavesNothing() throws Exception {
        assertEquals("GEN999", endorse("U8NADIE", 85));
        // The receiver row for role 85 would be written by the same request, so a count of 0 shows
        // the failed call kept none of its writes.
        assertEquals(0L, value("SELECT count(*) FROM tcompaniausuariosroles WHERE cusuario = 'U8REC' AND crol = 85"));
    }
}
