/*
 * Checks that InactiveUser sets status INA only on the users named in the request's
 * TCOMPANIAUSUARIOS records, and leaves other active users alone.
 */
package com.torravio.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class InactiveUserTest extends SecurityTestBase {

    private static String user(String user) {
        return "INSERT INTO tusuarios(cusuario, fhasta, fdesde, ctipousuario, alias, cestatususuario, cidioma)"
                + " VALUES ('" + user + "', TIMESTAMP '2999-12-31 00:00:00', CURRENT_TIMESTAMP, 'I', '" + user + "', 'ACT', 'ES')";
    }

    @Test
    void inactivatesTheListedUsers() throws Exception {
        sql(user("U8I1"), user("U8I2"));
        assertEquals("0", code(run("InactiveUser", "<detail user=\"U8ADMIN\" company=\"38\"><table name=\"TCOMPANIAUSUARIOS\">"
                + "<record><field name=\"CUSUARIO\" value=\"U8I1\"/></record></table></detail>")));
        assertEquals("INA", value("SELECT cestatususuario FROM tusuarios WHERE cusuario = 'U8I1'"));
        // U8I2 is not listed in the request, so it must stay ACT.
        assertEquals("ACT", value("SELECT cestatususuario FROM tusuarios WHERE cusuario = 'U8I2'"));
    }
}
