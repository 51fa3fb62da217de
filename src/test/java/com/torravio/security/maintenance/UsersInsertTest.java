/*
 * Tests maintenance.UsersInsert, which creates a user by copying source user U8S of company 38.
 * The copy takes the source's type, validity days, password, branch and roles, with a new alias,
 * person and company user code. It copies the company-38 rows only, and of the roles only those
 * not endorsed. Rows seeded once before all tests include U8D, which already exists in
 * tusuariosid, so copying onto it must fail and write nothing.
 */
package com.torravio.security.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torravio.dto.management.Detail;
import com.torravio.security.SecurityTestBase;

class UsersInsertTest extends SecurityTestBase {

    private static final String FH = "TIMESTAMP '2999-12-31 00:00:00'";

    @BeforeAll
    static void rows() throws Exception {
        // U8S has company user ids 800 and 801, in companies 38 and 39. It has roles 81 and 82 in
        // company 38 (82 endorsed) and 83 in company 39.
        sql("INSERT INTO tusuariosid(cusuario) VALUES ('U8S'), ('U8D')",
                "INSERT INTO tusuarios(cusuario, fhasta, fdesde, ctipousuario, alias, cestatususuario, cidioma, cpersona,"
                        + " numerodiasvigencia) VALUES ('U8S', " + FH + ", CURRENT_TIMESTAMP, 'I', 'ORIGEN', 'ACT', 'ES', 8801, 30)",
                "INSERT INTO tusuariopassword(cusuario, fhasta, fdesde, password) VALUES ('U8S', " + FH + ", CURRENT_TIMESTAMP, 'CLAVE8')",
                "INSERT INTO tcompaniausuariosid(cpersona_compania, cusuario, ccodigousuario) VALUES (38, 'U8S', 800), (39, 'U8S', 801)",
                "INSERT INTO tcompaniausuarios(cpersona_compania, cusuario, fhasta, fdesde, csucursal, crol, nivelseguridad, ccodigousuario)"
                        + " VALUES (38, 'U8S', " + FH + ", CURRENT_TIMESTAMP, 3, 81, 1, 800)",
                role(38, 81, "NULL"), role(38, 82, "'1'"), role(39, 83, "NULL"));
    }

    /**
     * The endosado argument is pasted in as SQL text, either NULL or a quoted value.
     */
    private static String role(int company, int rol, String endosado) {
        return "INSERT INTO tcompaniausuariosroles(cpersona_compania, cusuario, crol, fhasta, fdesde, endosado) VALUES (" + company
                + ", 'U8S', " + rol + ", " + FH + ", CURRENT_TIMESTAMP, " + endosado + ")";
    }

    /**
     * Table tusuarios0 is the new user with alias NUEVO8 and person 8802. Table tusuarios1 names
     * U8S as the source.
     */
    private static Detail copy(String user) throws Exception {
        return run("maintenance.UsersInsert", "<detail user=\"U8ADMIN\" company=\"38\">"
                + "<table name=\"TUSUARIOS\" alias=\"tusuarios0\"><record><field name=\"CUSUARIO\" value=\"" + user + "\"/>"
                + "<field name=\"ALIAS\" value=\"NUEVO8\"/><field name=\"CPERSONA\" value=\"8802\"/></record></table>"
                + "<table name=\"TUSUARIOS\" alias=\"tusuarios1\"><record><field name=\"CUSUARIO\" value=\"U8S\"/></record></table>"
                + "</detail>");
    }

    @Test
    void copiesTheUserUnderANewCode() throws Exception {
        // The expected code is the current maximum plus one, read before the copy runs.
        int code = ((Number) value("SELECT max(ccodigousuario) FROM tcompaniausuariosid")).intValue() + 1;
        assertEquals("0", code(copy("U8N")));
        assertEquals("U8N", value("SELECT cusuario FROM tusuariosid WHERE cusuario = 'U8N'"));
        assertEquals("NUEVO8 8802 I 30", value("SELECT alias || ' ' || cpersona || ' ' || ctipousuario || ' ' || numerodiasvigencia"
                + " FROM tusuarios WHERE cusuario = 'U8N' AND fhasta = " + FH));
        assertEquals("CLAVE8", value("SELECT password FROM tusuariopassword WHERE cusuario = 'U8N'"));
        assertEquals(code, value("SELECT ccodigousuario FROM tcompaniausuariosid WHERE cusuario = 'U8N' AND cpersona_compania = 38"));
        // The branch 3 is copied from U8S's company user row, together with the new code.
        assertEquals(code + " 3", value("SELECT ccodigousuario || ' ' || csucursal FROM tcompaniausuarios WHERE cusuario = 'U8N'"));
        // Only the company's non-endorsed role, entered by the caller.
        assertEquals("81 U8ADMIN", value("SELECT listagg(crol || ' ' || cusuario_ingreso) FROM tcompaniausuariosroles WHERE cusuario = 'U8N'"));
    }

    @Test
    void anExistingUserCodeFailsAndCopiesNothing() throws Exception {
        // U8D already has a tusuariosid row, so the copy fails with GEN999.
        assertEquals("GEN999", code(copy("U8D")));
        // No role rows exist for U8D, so nothing written before the failure was kept.
        assertEquals(0L, value("SELECT count(*) FROM tcompaniausuariosroles WHERE cusuario = 'U8D'"));
    }
}
