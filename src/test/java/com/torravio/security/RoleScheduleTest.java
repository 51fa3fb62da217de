/*
 * Tests the DefineParametersRol and FillTableTempRolSchedule commands for company 37. It builds
 * XML detail requests from field elements and runs them through the command runner, then checks
 * the rows written to the role, channel, transaction and schedule tables. Every test uses its own
 * role number and transaction codes, because all tests share one database. Every request carries
 * the same schedule: days 2 and 5, so each granted transaction yields two schedule rows.
 */
package com.torravio.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class RoleScheduleTest extends SecurityTestBase {

    /**
     * A null value gives a field with no value attribute. Values are inserted raw, with no XML
     * escaping.
     */
    private static String f(String name, Object value) {
        return value == null ? "<field name=\"" + name + "\"/>" : "<field name=\"" + name + "\" value=\"" + value + "\"/>";
    }

    private static String view(String subsystem, String transactionSubsystem, String transaction) {
        return "INSERT INTO vcompaniasubsistematransacciones(csubsistema, csubsistema_transaccion, ctransaccion,"
                + " versiontransaccion) VALUES ('" + subsystem + "', '" + transactionSubsystem + "', '" + transaction + "', '01')";
    }

    /** The common fields: role, product 04/01/001 P ACT in USD, 0800-1700, 150.00, days 2 and 5. */
    private static String common(int role) {
        StringBuilder s = new StringBuilder(f("CROL", role) + f("CSUBSISTEMA", "04") + f("CGPRODUCTO", "01")
                + f("CPRODUCTO", "001") + f("CESTATUS", "ACT") + f("CTIPOBANCA", "P") + f("CMONEDA", "USD")
                + f("CTIPOHORARIO", "N") + f("HDESDE", "0800") + f("HHASTA", "1700") + f("MONTO", "150.00"));
        // DIA1 to DIA7; only DIA2 and DIA5 are 1. So, for example, two transactions give 2 × 2 = 4
        // schedule rows.
        for (int i = 1; i < 8; i++) {
            s.append(f("DIA" + i, i == 2 || i == 5 ? 1 : 0));
        }
        return s.toString();
    }

    /**
     * trx, subtrx and vertrx are comma lists matched by position, such as "7001,7002" with "04,04"
     * and "01,01". all names a subsystem whose transactions are all granted. The replace only
     * works because common always contains the field CTIPOHORARIO with value N.
     */
    private static String define(int role, String type, String trx, String subtrx, String vertrx, String all) throws Exception {
        return code(run("DefineParametersRol", "<detail user=\"U7ADM\" company=\"37\">"
                + common(role).replace(f("CTIPOHORARIO", "N"), f("CTIPOHORARIO", type))
                + f("SUBTRAN", null) + f("CTRANSACCION", null) + f("VERSION", null) + f("TRANSEL", trx)
                + f("SUBTRANSEL", subtrx) + f("VERTRANSEL", vertrx) + f("TODOTRX", all) + f("CCANAL", "WEB") + "</detail>"));
    }

    /**
     * One record per listed transaction, always with subsystem 04 and version 01. The second table
     * carries the subsystem in PARAMETRO4, and a null subsystem sends that field without a value.
     */
    private static String fill(int role, String subsystem, String... transactions) throws Exception {
        StringBuilder s = new StringBuilder("<detail user=\"U7ADM\" company=\"37\">" + common(role)
                + "<table name=\"P\" alias=\"tconsultareporteparametros1\">");
        for (String transaction : transactions) {
            s.append("<record>" + f("PARAMETRO1", "04") + f("PARAMETRO2", transaction) + f("PARAMETRO3", "01") + "</record>");
        }
        s.append("</table><table name=\"P\" alias=\"tconsultareporteparametros2\"><record>" + f("PARAMETRO4", subsystem)
                + "</record></table></detail>");
        return code(run("FillTableTempRolSchedule", s.toString()));
    }

    @Test
    void defineParametersRolGrantsTheSelectedTransactions() throws Exception {
        // Two transactions on days 2 and 5 give 4 schedule rows, with the amount 150.00 stored as
        // 150.
        assertEquals("0", define(701, "N", "7001,7002", "04,04", "01,01", null));
        assertEquals(1L, value("SELECT count(*) FROM trolescanales WHERE crol = 701 AND ccanal = 'WEB'"));
        assertEquals(2L, value("SELECT count(*) FROM tcompaniatransaccionesproducto WHERE ctransaccion IN ('7001', '7002')"));
        assertEquals(2L, value("SELECT count(*) FROM tcompaniaroles WHERE crol = 701 AND cusuario_ingreso = 'U7ADM'"));
        assertEquals(4L, value("SELECT count(*) FROM tcompaniatransaccioneshorario WHERE ctransaccion IN ('7001', '7002')"
                + " AND diasemana IN (2, 5) AND horadesde = '0800' AND horahasta = '1700' AND montomaximo = 150"));
        assertEquals("701370401001PACT04700101USDN2", value("SELECT min(codigoregistro) FROM troleshorario"
                + " WHERE crol = 701 AND fhasta = TIMESTAMP '2999-12-31 00:00:00'"));
        assertEquals(4L, value("SELECT count(*) FROM troleshorario WHERE crol = 701 AND montomaximo = 150"));
    }

    @Test
    void defineParametersRolGrantsEveryTransactionOfTheSubsystemAgain() throws Exception {
        // Both transactions hang under subsystem 77 but belong to transaction subsystems 78 and
        // 79.
        sql(view("77", "78", "7101"), view("77", "79", "7102"));
        assertEquals("0", define(702, "N", null, null, null, "77"));
        // Running the same request twice must not add rows: counts stay at 2 transactions and 4
        // schedules.
        assertEquals("0", define(702, "N", null, null, null, "77"));
        // The role rows carry each transaction's own subsystem (78, 79), not the requested 77.
        assertEquals("78 7101, 79 7102", value("SELECT listagg(csubsistema || ' ' || ctransaccion, ', ')"
                + " WITHIN GROUP (ORDER BY ctransaccion) FROM tcompaniaroles WHERE crol = 702"));
        assertEquals(2L, value("SELECT count(*) FROM tcompaniatransaccionesproducto WHERE ctransaccion IN ('7101', '7102')"));
        assertEquals(4L, value("SELECT count(*) FROM troleshorario WHERE crol = 702"));
    }

    @Test
    void defineParametersRolKeepsEachScheduleTypeApart() throws Exception {
        // One run with type N and two with type E. Each type ends with 2 rows (one transaction ×
        // two days), so the repeated E run adds nothing. The company schedule table holds 4 rows
        // for 7451, two per type.
        assertEquals("0", define(705, "N", "7451", "04", "01", null));
        assertEquals("0", define(705, "E", "7451", "04", "01", null));
        assertEquals("0", define(705, "E", "7451", "04", "01", null));
        assertEquals("E 2, N 2", value("SELECT listagg(ctipohorario || ' ' || n, ', ') WITHIN GROUP (ORDER BY ctipohorario)"
                + " FROM (SELECT ctipohorario, count(*) n FROM troleshorario WHERE crol = 705 GROUP BY ctipohorario)"));
        assertEquals(4L, value("SELECT count(*) FROM tcompaniatransaccioneshorario WHERE cpersona_compania = 37 AND ctransaccion = '7451'"));
    }

    @Test
    void fillTableTempRolScheduleRebuildsTheTableFromTheListedOrTheSubsystemTransactions() throws Exception {
        sql(view("76", "76", "7301"));
        // With no subsystem, the listed transactions are used: 2 transactions × 2 days = 4 rows.
        // The first row by transaction and day is 7201 on day 2.
        assertEquals("0", fill(703, null, "7201", "7202"));
        assertEquals("703 37 04 7201 2 0800 1700 150.00", value("SELECT crol || ' ' || cpersona_compania || ' '"
                + " || csubsistema_transaccion || ' ' || ctransaccion || ' ' || diasemana || ' ' || horadesde || ' '"
                + " || horahasta || ' ' || montomaximo FROM gtroleshorario ORDER BY ctransaccion, diasemana"));
        assertEquals(4L, value("SELECT count(*) FROM gtroleshorario WHERE crol = 703"));
        // With subsystem 76, the listed 7201 is ignored and only 7301 from the view appears. The
        // query has no role filter, so role 703's rows being gone shows the table is rebuilt on
        // each call.
        assertEquals("0", fill(704, "76", "7201"));
        assertEquals("704 7301 2, 704 7301 5", value("SELECT listagg(crol || ' ' || ctransaccion || ' ' || diasemana, ', ')"
                + " WITHIN GROUP (ORDER BY diasemana) FROM gtroleshorario"));
    }
}
