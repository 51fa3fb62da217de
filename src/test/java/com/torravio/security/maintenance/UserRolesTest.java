/*
 * Tests the user-role maintenance transactions of company 37. These assign and replace roles,
 * endorse a role to another user, recover delegated roles, keep a company user on a role that
 * remains, and expire all roles of a person's users. Helpers build insert statements for users,
 * company users and role assignments, and an XML detail dated 2026-12-12. roles gives a compact
 * summary of a user's current assignments, so one string comparison checks role, activation,
 * endorsement, observations and delegator together.
 */
package com.torravio.security.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.torravio.security.SecurityTestBase;

class UserRolesTest extends SecurityTestBase {

    private static final String CURRENT = "TIMESTAMP '2999-12-31 00:00:00'";

    private static String f(String name, Object value) {
        return "<field name=\"" + name + "\" value=\"" + value + "\"/>";
    }

    private static String detail(String user, String body) {
        return "<detail user=\"" + user + "\" company=\"37\" accountingDate=\"2026-12-12\">" + body + "</detail>";
    }

    /**
     * The delegator is written as SQL NULL when null, or as a quoted code otherwise. The row is
     * current and activated.
     */
    private static String role(String user, int role, String delegator) {
        return "INSERT INTO tcompaniausuariosroles(cpersona_compania, cusuario, crol, fhasta, fdesde, activado,"
                + " cusuario_delegador) VALUES (37, '" + user + "', " + role + ", " + CURRENT + ", CURRENT_TIMESTAMP, '1', "
                + (delegator == null ? "NULL" : "'" + delegator + "'") + ")";
    }

    /**
     * Adds a current user with the given status and person number, language ES.
     */
    private static String user(String user, String status, int person) {
        return "INSERT INTO tusuarios(cusuario, fhasta, fdesde, cestatususuario, cidioma, cpersona) VALUES ('" + user
                + "', " + CURRENT + ", CURRENT_TIMESTAMP, '" + status + "', 'ES', " + person + ")";
    }

    /**
     * Adds a current company-37 user row whose crol is the role the user is placed on.
     */
    private static String companyUser(String user, int role) {
        return "INSERT INTO tcompaniausuarios(cpersona_compania, cusuario, fhasta, fdesde, crol) VALUES (37, '" + user
                + "', " + CURRENT + ", CURRENT_TIMESTAMP, " + role + ")";
    }

    /** The current roles of the user: role/activated/endorsed/observations/delegator (null as empty). */
    private static Object roles(String user) throws Exception {
        return value("SELECT listagg(crol || '/' || activado || '/' || endosado || '/' || observaciones || '/'"
                + " || cusuario_delegador, ', ') WITHIN GROUP (ORDER BY crol) FROM tcompaniausuariosroles"
                + " WHERE cusuario = '" + user + "' AND fhasta = " + CURRENT);
    }

    private static Object status(String user) throws Exception {
        return value("SELECT cestatususuario FROM tusuarios WHERE cusuario = '" + user + "'");
    }

    private static String endorse(String user, String target, String holder, int role, int endorsed, String from)
            throws Exception {
        // Table tcur0 holds the selected role plus an unselected role 799 of the same holder,
        // which must be ignored. Table tcur1 gives the target, the start date, the end 2026-12-31
        // and observations VACACIONES.
        return code(run("maintenance.InsertRolesEndorsement", detail(user, "<table name=\"T\" alias=\"tcur0\"><record>"
                + f("SELECCIONADO", 1) + f("CUSUARIO", holder) + f("CROL", role) + f("ENDOSADO", endorsed) + "</record>"
                + "<record>" + f("SELECCIONADO", 0) + f("CUSUARIO", holder) + f("CROL", 799) + f("ENDOSADO", 0) + "</record>"
                + "</table><table name=\"T\" alias=\"tcur1\"><record>" + f("CUSUARIO", target) + f("FVIGENCIADESDE", from)
                + f("FVIGENCIAHASTA", "2026-12-31") + f("OBSERVACIONES", "VACACIONES") + "</record></table>")));
    }

    @Test
    void assignmentRolesUserAssignsReplacesAndDeletesRoles() throws Exception {
        sql(role("U7B", 720, null), role("U7C", 720, null));
        // Records are matched to TROLESANTERIORES by number. Record 0 has previous role 0 (none),
        // record 1 replaces 720, and record 2, marked with VERSIONCONTROL -1, deletes U7C's role
        // 720.
        assertEquals("0", code(run("maintenance.AssignmentRolesUser", detail("U7ADM",
                "<table name=\"TCOMPANIAUSUARIOS\" alias=\"tcu\">"
                + "<record number=\"0\">" + f("CROL", 721) + f("CUSUARIO", "U7A") + "</record>"
                + "<record number=\"1\">" + f("CROL", 721) + f("CUSUARIO", "U7B") + "</record>"
                + "<record number=\"2\">" + f("CROL", 720) + f("CUSUARIO", "U7C") + f("VERSIONCONTROL", -1) + "</record>"
                + "</table><table name=\"TROLESANTERIORES\" alias=\"tra\">"
                + "<record number=\"0\">" + f("ROLANTERIOR", 0) + "</record>"
                + "<record number=\"1\">" + f("ROLANTERIOR", 720) + "</record></table>"))));
        // The summary is 721, activated, with empty endorsed and delegator fields and the
        // observation ROL INICIAL.
        assertEquals("721/1//ROL INICIAL/", roles("U7A"));
        assertEquals("721/1//ROL INICIAL/", roles("U7B"));
        // U7B's old role 720 is closed rather than deleted. Exactly one row of it now has FHASTA
        // before CURRENT.
        assertEquals(1L, value("SELECT count(*) FROM tcompaniausuariosroles WHERE cusuario = 'U7B' AND crol = 720"
                + " AND fhasta < " + CURRENT));
        // The deleted assignment leaves no row for U7C at all, not even a closed one.
        assertEquals(0L, value("SELECT count(*) FROM tcompaniausuariosroles WHERE cusuario = 'U7C'"));
    }

    @Test
    void insertRolesEndorsementGrantsTheRoleAndEndorsesTheDelegator() throws Exception {
        sql(user("U7D", "ACT", 0), user("U7E", "ACT", 0), role("U7D", 730, null));
        assertEquals("0", endorse("U7ADM", "U7E", "U7D", 730, 0, "2026-12-12"));
        // U7E gets role 730 activated and endorsed, with VACACIONES and delegator U7D, because the
        // start equals the accounting date.
        assertEquals("730/1/1/VACACIONES/U7D", roles("U7E"));
        assertEquals("END", status("U7D"));
        // The delegator keeps its own row for 730 unchanged.
        assertEquals("730/1///", roles("U7D"));
    }

    @Test
    void insertRolesEndorsementTakesTheRoleOverAndRefusesItTwice() throws Exception {
        sql(role("U7G", 731, "U7F"));
        // The holder's role was itself delegated by U7F and is sent with ENDOSADO 1, and the start
        // 2026-12-20 is after the accounting date.
        assertEquals("0", endorse("U7ADM", "U7L", "U7G", 731, 1, "2026-12-20"));
        // The new row is not activated, and it carries the original delegator U7F rather than the
        // holder U7G.
        assertEquals("731/0/1/VACACIONES/U7F", roles("U7L"));
        // U7G has no current row left, so the role was taken over rather than shared.
        assertNull(roles("U7G"));
        assertEquals("PER098", endorse("U7ADM", "U7L", "U7G", 731, 0, "2026-12-20"));
        assertEquals("PER073", endorse(" ", "U7L", "U7G", 732, 0, "2026-12-20"));
    }

    @Test
    void roleRecoveryClosesTheDelegatedRolesAndReactivatesTheUser() throws Exception {
        // U7I holds 740, delegated by U7H, and 741, delegated by another user. Only 740 must be
        // recovered.
        sql(user("U7H", "END", 0), role("U7I", 740, "U7H"), role("U7I", 741, "U7X"));
        assertEquals("0", code(run("maintenance.RoleRecovery", detail("U7H", f("OBSERVACIONES", "REGRESO")))));
        assertEquals("741/1///U7X", roles("U7I"));
        // The query has no FHASTA filter, so it reads the closed 740 row, which gets the recovery
        // observation.
        assertEquals("REGRESO", value("SELECT observaciones FROM tcompaniausuariosroles WHERE crol = 740"));
        assertEquals("ACT", status("U7H"));
        assertEquals("PER073", code(run("maintenance.RoleRecovery", detail("", f("OBSERVACIONES", "X")))));
    }

    @Test
    void verifyTusercompanyMovesTheUserToARoleThatStays() throws Exception {
        // U7J is placed on 750 and also holds 751, so expiring 750 leaves 751 to move to.
        sql(companyUser("U7J", 750), role("U7J", 750, null), role("U7J", 751, null));
        String marked = "<record>" + f("CUSUARIO", "U7J") + f("CROL", 750) + f("VERSIONCONTROL", -1) + "</record>";
        assertEquals("0", code(run("maintenance.VerifyTusercompany", detail("U7ADM",
                "<table name=\"TCOMPANIAUSUARIOSROLES\" alias=\"t\">" + marked + "</table>"))));
        // The company user row now points at 751, the role that stays.
        assertEquals(751, value("SELECT crol FROM tcompaniausuarios WHERE cusuario = 'U7J'"));
        // Expiring both 750 and 751 leaves no role to move to, so the request fails with PER034.
        assertEquals("PER034", code(run("maintenance.VerifyTusercompany", detail("U7ADM",
                "<table name=\"TCOMPANIAUSUARIOSROLES\" alias=\"t\">" + marked + marked.replace("750", "751") + "</table>"))));
    }

    @Test
    void verifyTusercompanyKeepsToTheRequestsCompany() throws Exception {
        // The same user gets a company-38 row and role 754 by rewriting the company value in the
        // inserts.
        sql(companyUser("U7M", 752), role("U7M", 752, null), role("U7M", 753, null),
                companyUser("U7M", 754).replace("(37,", "(38,"), role("U7M", 754, null).replace("(37,", "(38,"));
        String table = "<table name=\"TCOMPANIAUSUARIOSROLES\" alias=\"t\">";
        String marked = "<record>" + f("CUSUARIO", "U7M") + f("CROL", 752) + f("VERSIONCONTROL", -1) + "</record>";
        assertEquals("0", code(run("maintenance.VerifyTusercompany", detail("U7ADM", table + marked + "</table>"))));
        // Only the company-37 row moves from 752 to 753, and company 38 stays on 754.
        assertEquals("37 753, 38 754", value("SELECT listagg(cpersona_compania || ' ' || crol, ', ')"
                + " WITHIN GROUP (ORDER BY cpersona_compania) FROM tcompaniausuarios WHERE cusuario = 'U7M'"));
        // Expiring every role the user has in the company fails, whatever roles another company gives.
        assertEquals("PER034", code(run("maintenance.VerifyTusercompany", detail("U7ADM",
                table + marked + marked.replace("752", "753") + "</table>"))));
    }

    @Test
    void expireUserRolesClosesTheRowsOfThePersonsUsers() throws Exception {
        // Person 7707 with identification U7ID1 of type CED owns user U7K, who has one company row
        // and one role row.
        sql("INSERT INTO tpersona(cpersona, fhasta, identificacion, ctipoidentificacion) VALUES (7707, " + CURRENT
                + ", 'U7ID1', 'CED')", user("U7K", "ACT", 7707), companyUser("U7K", 760), role("U7K", 760, null));
        String request = f("IDENTIFICACION", "U7ID1") + f("CTIPOIDENTIFICACION", "CED");
        assertEquals("0", code(run("maintenance.ExpireUserRoles", detail("U7ADM", request))));
        // The union counts closed rows across both tables, so 2 means each of the two rows was
        // closed.
        assertEquals(2L, value("SELECT count(*) FROM (SELECT fhasta FROM tcompaniausuarios WHERE cusuario = 'U7K' UNION ALL"
                + " SELECT fhasta FROM tcompaniausuariosroles WHERE cusuario = 'U7K') WHERE fhasta < " + CURRENT));
        // An identification with no person gives PER079.
        assertEquals("PER079", code(run("maintenance.ExpireUserRoles", detail("U7ADM", request.replace("U7ID1", "U7ID2")))));
    }
}
