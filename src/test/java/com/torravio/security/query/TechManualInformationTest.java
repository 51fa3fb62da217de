/*
 * Checks the technical manual query for transaction 06-4016 version 01. The query sorts the
 * transaction's commands into named tables by command type and turns coded columns into readable
 * labels. Rows seeded once cover security commands, a maintenance command, an unknown type and an
 * inactive command, plus one transaction command and one item command. The first test checks the
 * four tables and their labels. The second checks that leaving out the version field is refused,
 * with no table returned.
 */
package com.torravio.security.query;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.security.SecurityTestBase;

class TechManualInformationTest extends SecurityTestBase {

    @BeforeAll
    static void rows() throws Exception {
        // The sequence also fills the order column. The three active SIG rows make up the Security
        // table, while the ZZZ row and the inactive c.Off row add no table and no row: the tests
        // expect three security records and four tables.
        basic(1, "c.VerifyUser", "SIG", "I", "F", "1");
        basic(2, "c.VerifyRol", "SIG", "I", "B", "1");
        basic(3, "c.LastLogin", "SIG", "F", "C", "1");
        // c.Save is seeded with no executor, and the query still reports its executor as
        // Formulario.
        basic(4, "c.Save", "MAN", "I", null, "1");
        basic(5, "c.Odd", "ZZZ", "I", "F", "1");
        basic(6, "c.Off", "SIG", "I", "F", "0");
        // Only c.VerifyUser gets a description row, so the other commands fall back to the default
        // text checked on the third security row.
        sql("INSERT INTO tcomandos (comando, tipocomando, fhasta, cidioma, descripcion)"
                + " VALUES ('c.VerifyUser', 'SIG', TIMESTAMP '2999-12-31 00:00:00', 'ES', 'VERIFICA EL USUARIO')",
                "INSERT INTO tcomandostransaccion (csubsistema, ctransaccion, versiontransaccion, secuencia, comando, tipocomando,"
                        + " evento, orden) VALUES ('06', '4016', '01', 1, 'c.Post', 'FIN', 'P', 1)",
                "INSERT INTO tcomandosrubro (csubsistema, ctransaccion, versiontransaccion, rubro, secuencia, comando, tipocomando,"
                        + " validacion, orden) VALUES ('06', '4016', '01', 2, 1, 'c.Check', 'FIN', '1', 1)");
    }

    static void basic(int sequence, String command, String type, String event, String by, String active) throws Exception {
        // A null executor is written as SQL NULL rather than a quoted value; the sequence is
        // written twice, as secuencia and as orden.
        sql("INSERT INTO tcomandosbasicos (csubsistema, ctransaccion, versiontransaccion, secuencia, comando, tipocomando, evento,"
                + " ejecutadopor, activado, orden) VALUES ('06', '4016', '01', " + sequence + ", '" + command + "', '" + type
                + "', '" + event + "', " + (by == null ? "NULL" : "'" + by + "'") + ", '" + active + "', " + sequence + ")");
    }

    static String request(String version) {
        // The version field comes from the caller so a test can leave it out; the subsystem and
        // transaction fields are always sent.
        return "<detail user=\"U6A\" company=\"36\" language=\"ES\" type=\"SIG\"><field name=\"_CSUBSISTEMA\" value=\"06\"/>"
                + "<field name=\"_CTRANSACCION\" value=\"4016\"/>" + version + "</detail>";
    }

    static String cell(Table table, int row, String name) {
        return table.getRecords().get(row).findFieldByName(name).getStringValue();
    }

    @Test
    void listsTheCommandsByProcessorType() throws Exception {
        Detail detail = run("query.TechManualInformation", request("<field name=\"_VERSIONTRANSACCION\" value=\"01\"/>"));
        assertEquals("0", code(detail));
        Table security = detail.findTableByName("Security");
        assertEquals(3, security.getRecordCount());
        assertEquals("VERIFICA EL USUARIO", cell(security, 0, "DESCRIPCION"));
        assertEquals("2", cell(security, 1, "ORDEN"));
        assertEquals("BPM", cell(security, 1, "EJECUTADO_POR"));
        // c.LastLogin was seeded with order 3 but comes back as 1, as the first row of its final
        // event after the two initial ones.
        assertEquals("Final", cell(security, 2, "EVENTO"));
        assertEquals("1", cell(security, 2, "ORDEN"));
        // c.LastLogin has no description row, so the Spanish default text is expected.
        assertEquals("Sin Descripci\u00f3n", cell(security, 2, "DESCRIPCION"));
        assertEquals("Formulario", cell(detail.findTableByName("Maintenance"), 0, "EJECUTADO_POR"));
        // Event P of the transaction command reads as Proceso.
        assertEquals("Proceso", cell(detail.findTableByName("COMANDOS-TRANSACCION_0"), 0, "EVENTO"));
        Table item = detail.findTableByName("COMANDOS-RUBRO_0");
        assertEquals("2", cell(item, 0, "RUBRO"));
        // The item command, seeded with validacion '1', has its event shown as Validacion.
        assertEquals("Validacion", cell(item, 0, "EVENTO"));
        assertEquals(4, detail.getTables().size());
    }

    @Test
    void aMissingKeyFieldIsRefused() throws Exception {
        Detail detail = run("query.TechManualInformation", request(""));
        // Without _VERSIONTRANSACCION the query fails with MAN001 and a message naming the field.
        assertEquals("MAN001", code(detail));
        assertEquals("CAMPO NO ENCONTRADO: _VERSIONTRANSACCION", detail.getResponse().getUserMessage());
        assertNull(detail.findTableByName("Security"));
    }
}
