/*
 * Checks maintenance.CodeUserInsert on a TUSUARIOS table. A record with CPERSONA and no CUSUARIO
 * gets a numeric code that no tusuarios row holds, old versions included, and the second record's
 * ALIAS is set to its code. A record with its own CUSUARIO keeps it, and one without CPERSONA gets
 * no code. A second test swaps the database function CODIGO_USUARIO for one that throws, expects
 * GEN999, and then restores the schema.
 */
package com.torravio.security.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.security.SecurityTestBase;

class CodeUserInsertTest extends SecurityTestBase {

    @Test
    void givesNewUsersCodesNoUserHas() throws Exception {
        // An old version of user "1" holds that code too.
        sql("INSERT INTO tusuarios(cusuario, fhasta, fdesde, ctipousuario, alias, cestatususuario, cidioma)"
                + " VALUES ('1', TIMESTAMP '2008-08-08 00:00:00', CURRENT_TIMESTAMP, 'I', 'U8UNO', 'ACT', 'ES')");
        // The four records cover the cases: two to be given codes, one already coded, and one with
        // no person.
        Detail detail = run("maintenance.CodeUserInsert", "<detail user=\"U8ADMIN\" company=\"38\">"
                + "<table name=\"TUSUARIOS\" alias=\"tusuarios0\">"
                + "<record><field name=\"CPERSONA\" value=\"8811\"/></record>"
                + "<record><field name=\"CPERSONA\" value=\"8812\"/></record>"
                + "<record><field name=\"CPERSONA\" value=\"8813\"/><field name=\"CUSUARIO\" value=\"U8C\"/></record>"
                + "<record><field name=\"ALIAS\" value=\"SINPERSONA\"/></record></table></detail>");
        assertEquals("0", code(detail));
        List<Record> records = detail.findTableByAlias("tusuarios0").getRecords();
        int first = records.get(0).findFieldByName("CUSUARIO").getIntegerValue();
        int second = records.get(1).findFieldByName("CUSUARIO").getIntegerValue();
        // Codes must be above 1, the code held by the 2008 row, and must rise from record to
        // record.
        assertTrue(first > 1 && second > first, first + " " + second);
        // count(*) comes back as a long here, so the expected value is 0L.
        assertEquals(0L, value("SELECT count(*) FROM tusuarios WHERE cusuario IN ('" + first + "', '" + second + "')"));
        // The second record's ALIAS is overwritten with its new code.
        assertEquals(String.valueOf(second), records.get(1).findFieldByName("ALIAS").getStringValue());
        assertEquals("U8C", records.get(2).findFieldByName("CUSUARIO").getStringValue());
        // The record that brought its own CUSUARIO gets no ALIAS.
        assertNull(records.get(2).findFieldByName("ALIAS"));
        assertNull(records.get(3).findFieldByName("CUSUARIO"));
    }

    @Test
    void aFailingCodeFunctionFailsTheRequest() throws Exception {
        // H2's CREATE ALIAS defines the function in Java, and this one throws an SQLException on
        // every call.
        sql("DROP ALIAS CODIGO_USUARIO", "CREATE ALIAS CODIGO_USUARIO AS $$ Integer f(Integer p) throws java.sql.SQLException {"
                + " throw new java.sql.SQLException(\"FUERA DE SERVICIO\"); } $$");
        try {
            assertEquals("GEN999", code(run("maintenance.CodeUserInsert", "<detail user=\"U8ADMIN\" company=\"38\">"
                    + "<table name=\"TUSUARIOS\" alias=\"tusuarios0\"><record><field name=\"CPERSONA\" value=\"8814\"/>"
                    + "</record></table></detail>")));
        } finally {
            // The alias is dropped and schema.sql rerun from the classpath in finally, so later
            // tests see CODIGO_USUARIO as schema.sql defines it.
            sql("DROP ALIAS CODIGO_USUARIO", "RUNSCRIPT FROM 'classpath:schema.sql'");
        }
    }
}
