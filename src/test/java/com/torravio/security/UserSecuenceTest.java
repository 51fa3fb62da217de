/*
 * Runs UserSecuence for company 38 on a table of users and checks the CCODIGOUSUARIO value each
 * record comes back with. A given code stays as it is. An empty code takes the user's existing
 * code in the company, or else the next free code, counting from the largest in
 * tcompaniausuariosid.
 */
package com.torravio.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;

class UserSecuenceTest extends SecurityTestBase {

    private static String record(String user, String code) {
        return "<record><field name=\"CUSUARIO\" value=\"" + user + "\"/><field name=\"CCODIGOUSUARIO\" value=\"" + code + "\"/></record>";
    }

    @Test
    void fillsMissingCodesWithNewOrReusedOnes() throws Exception {
        // U8E already holds code 850 in company 38, in both the id table and the dated table.
        sql("INSERT INTO tcompaniausuariosid(cpersona_compania, cusuario, ccodigousuario) VALUES (38, 'U8E', 850)",
                "INSERT INTO tcompaniausuarios(cpersona_compania, cusuario, fhasta, ccodigousuario)"
                + " VALUES (38, 'U8E', TIMESTAMP '2999-12-31 00:00:00', 850)");
        // Read before the run; the maximum spans every company in the shared database.
        int next = ((Number) value("SELECT max(ccodigousuario) FROM tcompaniausuariosid")).intValue() + 1;
        Detail detail = run("UserSecuence", "<detail user=\"U8ADMIN\" company=\"38\"><table name=\"TCOMPANIAUSUARIOS\">"
                + record("U8F", "") + record("U8G", "7") + record("U8E", "") + record("U8H", "") + "</table></detail>");
        assertEquals("0", code(detail));
        List<Record> records = detail.findTableByName("TCOMPANIAUSUARIOS").getRecords();
        // For example, if the maximum is 850, U8F gets 851, U8G keeps 7, U8E reuses 850 and U8H
        // gets 852.
        assertEquals(next, records.get(0).findFieldByName("CCODIGOUSUARIO").getIntegerValue());
        assertEquals(7, records.get(1).findFieldByName("CCODIGOUSUARIO").getIntegerValue());
        // The user's code in the company is reused; the next new user gets the code after the first.
        assertEquals(850, records.get(2).findFieldByName("CCODIGOUSUARIO").getIntegerValue());
        assertEquals(next + 1, records.get(3).findFieldByName("CCODIGOUSUARIO").getIntegerValue());
    }
}
