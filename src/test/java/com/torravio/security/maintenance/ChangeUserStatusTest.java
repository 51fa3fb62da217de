/*
 * Runs maintenance.ChangeUserStatus with an identification and type CED. It checks that each
 * current user of the matching person becomes ELI, while an older version and another person's
 * user stay ACT. An identification that no person has gives PER079.
 */
package com.torravio.security.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.torravio.security.SecurityTestBase;

class ChangeUserStatusTest extends SecurityTestBase {

    private static String user(String user, String fhasta, int person) {
        // The fhasta date is completed with midnight, which lets the same user code have a current
        // row and an older one.
        return "INSERT INTO tusuarios(cusuario, fhasta, fdesde, ctipousuario, alias, cestatususuario, cidioma, cpersona)"
                + " VALUES ('" + user + "', TIMESTAMP '" + fhasta + " 00:00:00', CURRENT_TIMESTAMP, 'I', '" + user + "', 'ACT', 'ES', " + person + ")";
    }

    private static String change(String identification) throws Exception {
        return code(run("maintenance.ChangeUserStatus", "<detail user=\"U8ADMIN\" company=\"38\">"
                + "<field name=\"IDENTIFICACION\" value=\"" + identification + "\"/>"
                + "<field name=\"CTIPOIDENTIFICACION\" value=\"CED\"/></detail>"));
    }

    @Test
    void deletesEveryCurrentUserOfThePerson() throws Exception {
        // Person 8830 holds identification U8ID1; U8Q belongs to 8831, which gets no tpersona row
        // here.
        sql("INSERT INTO tpersona(cpersona, fhasta, identificacion, ctipoidentificacion)"
                + " VALUES (8830, TIMESTAMP '2999-12-31 00:00:00', 'U8ID1', 'CED')",
                user("U8P1", "2999-12-31", 8830), user("U8P2", "2999-12-31", 8830), user("U8P2", "2020-01-01", 8830),
                user("U8Q", "2999-12-31", 8831));
        assertEquals("0", change("U8ID1"));
        // Ordered by user and then fhasta descending, the statuses read U8P1 current, U8P2
        // current, U8P2 of 2020 and U8Q, so ELI ELI ACT ACT.
        assertEquals("ELI ELI ACT ACT", value("SELECT listagg(cestatususuario, ' ') WITHIN GROUP (ORDER BY cusuario, fhasta DESC)"
                + " FROM tusuarios WHERE cusuario IN ('U8P1', 'U8P2', 'U8Q')"));
    }

    @Test
    void anUnknownPersonGivesPer079() throws Exception {
        assertEquals("PER079", change("U8NADIE"));
    }
}
