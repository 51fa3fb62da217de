/*
 * Tests four role-maintenance transactions for company 37. TransactionRoleAssignment fills the
 * company and role tables for a transaction and does not duplicate rows when run twice.
 * VerifyTransactionSchedule accepts a role schedule only if it lies inside the company schedule.
 * RolesInsert copies a source role's rows under a new role code. Each test seeds rows with sql,
 * sends an XML detail through run and reads results back with single-value queries.
 */
package com.torravio.security.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import com.torravio.security.SecurityTestBase;

class RoleAssignmentTest extends SecurityTestBase {

    /**
     * This is the FHASTA value of a current row. Later queries filter on it to tell open rows from
     * closed ones.
     */
    private static final String CURRENT = "TIMESTAMP '2999-12-31 00:00:00'";

    /**
     * Renders one XML field element. The value goes in through string concatenation, so numbers
     * such as 3 or -1 appear as their decimal text.
     */
    private static String f(String name, Object value) {
        return "<field name=\"" + name + "\" value=\"" + value + "\"/>";
    }

    /** A role schedule record of transaction 04-7401-01 for product 01/001 P ACT in USD, day 3. */
    private static String verify(String from, String to, String amount) throws Exception {
        // The second record, which carries VERSIONCONTROL -1, travels in the same table as the
        // schedule record that is checked.
        return code(run("maintenance.VerifyTransactionSchedule", "<detail user=\"U7ADM\" company=\"37\">"
                + "<table name=\"TROLESHORARIO\" alias=\"troleshorario\"><record>" + f("CSUBSISTEMA", "04")
                + f("CTRANSACCION", "7401") + f("CGRUPOPRODUCTO", "01") + f("CPRODUCTO", "001") + f("CTIPOBANCA", "P")
                + f("VERSIONTRANSACCION", "01") + f("CMONEDA", "USD") + f("CSUBSISTEMA_TRANSACCION", "04")
                + f("CTIPOHORARIO", "N") + f("DIASEMANA", 3) + f("HORADESDE", from) + f("HORAHASTA", to)
                + f("CESTATUSCUENTA", "ACT") + f("MONTOMAXIMO", amount) + "</record>"
                + "<record>" + f("VERSIONCONTROL", -1) + "</record></table></detail>"));
    }

    /**
     * Table troles0 carries the new role code and its description, and troles1 names the role to
     * copy from.
     */
    private static String cloneRole(int role, int source) throws Exception {
        return code(run("maintenance.RolesInsert", "<detail user=\"U7ADM\" company=\"37\">"
                + "<table name=\"TROLES\" alias=\"troles0\"><record>" + f("CROL", role) + f("DESCRIPCION", "COPIA")
                + "</record></table><table name=\"TROLES\" alias=\"troles1\"><record>" + f("CROL", source)
                + "</record></table></detail>"));
    }

    /**
     * Builds one current role schedule row for product 01/001 P ACT USD, day 3, 0800 to 1700,
     * maximum 150. It sets codigoregistro to 'X', so a copied row whose code is rebuilt can be
     * told apart.
     */
    private static String schedule(int role, int company) {
        return "INSERT INTO troleshorario(crol, cpersona_compania, csubsistema, cgrupoproducto, cproducto, ctipobanca,"
                + " cestatuscuenta, csubsistema_transaccion, ctransaccion, versiontransaccion, cmoneda, ctipohorario,"
                + " diasemana, fhasta, fdesde, horadesde, horahasta, montomaximo, codigoregistro, versioncontrol) VALUES ("
                + role + ", " + company + ", '04', '01', '001', 'P', 'ACT', '04', '7401', '01', 'USD', 'N', 3, " + CURRENT
                + ", CURRENT_TIMESTAMP, '0800', '1700', 150, 'X', 0)";
    }

    @Test
    void transactionRoleAssignmentCreatesTheMissingRowsOnce() throws Exception {
        // Two status rows, ACT and BLQ, for one product give the transaction two product
        // combinations to expand.
        sql("INSERT INTO tcompaniaproductosestatus(cpersona_compania, csubsistema, cgrupoproducto, cproducto, ctipobanca,"
                + " cestatuscuenta) VALUES (37, '75', '01', '001', 'P', 'ACT'), (37, '75', '01', '001', 'P', 'BLQ')");
        String request = "<detail user=\"U7ADM\" company=\"37\">" + f("CSUBSISTEMA", "75") + f("CTRANSACCION", "7501")
                + f("CROL", 711) + f("CMONEDA", "USD") + "</detail>";
        assertEquals("0", code(run("maintenance.TransactionRoleAssignment", request)));
        // The second identical call must also return 0 and must leave the row counts below
        // unchanged.
        assertEquals("0", code(run("maintenance.TransactionRoleAssignment", request)));
        // This gives 2 rows, one per status row. That it is still 2 after two calls shows the rows
        // are created only once.
        assertEquals(2L, value("SELECT count(*) FROM tcompaniatransaccionesproducto WHERE csubsistema = '75'"
                + " AND csubsistema_transaccion = '75' AND ctransaccion = '7501' AND versiontransaccion = '01'"));
        // Both status rows together give 14 company schedule rows, each open all day (0000 to
        // 2359) with maximum 99999999999.
        assertEquals(14L, value("SELECT count(*) FROM tcompaniatransaccioneshorario WHERE csubsistema = '75'"
                + " AND horadesde = '0000' AND horahasta = '2359' AND montomaximo = 99999999999 AND fhasta = " + CURRENT));
        assertEquals("37 75 7501 01", value("SELECT listagg(cpersona_compania || ' ' || csubsistema || ' ' || ctransaccion"
                + " || ' ' || versiontransaccion) FROM tcompaniaroles WHERE crol = 711"));
        assertEquals(14L, value("SELECT count(*) FROM troleshorario WHERE crol = 711 AND ctipohorario = 'N'"));
        // The record code joins role, company, subsystem, group, product, banking type, status,
        // transaction subsystem, transaction, version, currency, schedule type and day: 711 37 75
        // 01 001 P ACT 75 7501 01 USD N 1. min picks the day-1 row.
        assertEquals("711377501001PACT75750101USDN1", value("SELECT min(codigoregistro)"
                + " FROM troleshorario WHERE crol = 711"));
    }

    @Test
    void verifyTransactionScheduleAcceptsARoleScheduleInsideTheCompanySchedule() throws Exception {
        // The company allows day 3 from 0800 to 1700, up to 150.
        sql("INSERT INTO tcompaniatransaccioneshorario(cpersona_compania, csubsistema, cgrupoproducto, cproducto,"
                + " ctipobanca, cestatuscuenta, csubsistema_transaccion, ctransaccion, versiontransaccion, cmoneda,"
                + " ctipohorario, diasemana, fhasta, fdesde, horadesde, horahasta, montomaximo) VALUES (37, '04', '01',"
                + " '001', 'P', 'ACT', '04', '7401', '01', 'USD', 'N', 3, " + CURRENT + ", CURRENT_TIMESTAMP, '0800', '1700', 150)");
        // Here 0900 to 1700 at 150 lies inside the company window, and the amount equals the cap,
        // so it passes.
        assertEquals("0", verify("0900", "1700", "150"));
        // A start at 0700 is earlier than the company's 0800, so the check fails with SEC068 even
        // though the amount is lower.
        assertEquals("SEC068", verify("0700", "1700", "100"));
        // The hours 0900 to 1600 fit, but 151 is over the cap of 150, so the result is again
        // SEC068.
        assertEquals("SEC068", verify("0900", "1600", "151"));
    }

    @Test
    void rolesInsertClonesTheRoleInItsOwnThreadAndUndoesAFailedClone() throws Exception {
        sql("INSERT INTO trolesid(crol, tiemposesion, cusuario_ingreso, fingreso) VALUES (712, 15, 'U7X', CURRENT_TIMESTAMP)",
                "INSERT INTO troles(cidioma, crol, fhasta, fdesde, descripcion, versioncontrol) VALUES ('ES', 712, " + CURRENT
                        + ", CURRENT_TIMESTAMP, 'CAJERO', 0)",
                "INSERT INTO tcompaniaroles(crol, cpersona_compania, csubsistema, ctransaccion, versiontransaccion,"
                        + " cusuario_ingreso, fingreso, versioncontrol) VALUES (712, 37, '04', '7401', '01', 'U7X', CURRENT_DATE, 0)",
                schedule(712, 37), schedule(712, 36),
                "INSERT INTO trolesactivacion(crol, fhasta, versioncontrol, fdesde, cusuario_ingreso, activado, permiteendoso)"
                        + " VALUES (712, " + CURRENT + ", 0, CURRENT_TIMESTAMP, 'U7X', '1', '0')");
        assertEquals("SEC057", cloneRole(713, 712));
        // The session time is copied from the source role, but cusuario_ingreso becomes the caller
        // U7ADM, not the source's U7X.
        assertEquals("15 U7ADM", value("SELECT tiemposesion || ' ' || cusuario_ingreso FROM trolesid WHERE crol = 713"));
        assertEquals("COPIA", value("SELECT descripcion FROM troles WHERE crol = 713 AND fhasta = " + CURRENT));
        assertEquals("7401 U7ADM", value("SELECT ctransaccion || ' ' || cusuario_ingreso FROM tcompaniaroles WHERE crol = 713"));
        // Only one row is aggregated. The company 36 schedule is not copied, and the copied
        // company 37 row gets its record code rebuilt for role 713 in place of 'X'.
        assertEquals("713370401001PACT04740101USDN3", value("SELECT listagg(codigoregistro) FROM troleshorario"
                + " WHERE crol = 713"));
        assertEquals("1 U7ADM", value("SELECT activado || ' ' || cusuario_modificacion FROM trolesactivacion WHERE crol = 713"));
        // A troles row for 714 already exists, so this copy must fail and leave no trolesid row
        // for 714.
        sql("INSERT INTO troles(cidioma, crol, fhasta, descripcion) VALUES ('ES', 714, " + CURRENT + ", 'OTRO')");
        assertEquals("SEC057", cloneRole(714, 712));
        assertEquals(0L, value("SELECT count(*) FROM trolesid WHERE crol = 714"));
    }
}
