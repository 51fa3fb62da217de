/*
 * Tests maintenance.ValidationRoles, which fills field FIT_PROFILES with the roles a user can use
 * in company 33. Four seeded roles each fail a different condition except 341, so a profile of 341
 * alone shows every other condition is checked. With parameter ADD_DETAIL_ROLE the role sent in
 * the request is added to the profiles, only once.
 */
package com.torravio.security.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torravio.dto.management.Detail;
import com.torravio.security.SecurityTestBase;

/**
 * User U3R of company 33 holds roles 341 (active), 342 (assignment not active), 343 (role not activated) and 344
 * (assignment no longer valid).
 */
class ValidationRolesTest extends SecurityTestBase {

    @BeforeAll
    static void rows() throws Exception {
        // Roles 341 and 344 differ only in the assignment's end date, so the 2020 end date alone
        // excludes 344.
        role(341, "1", "1", "2999-12-31");
        role(342, "0", "1", "2999-12-31");
        role(343, "1", "0", "2999-12-31");
        role(344, "1", "1", "2020-12-31");
    }

    /**
     * The arguments are the assignment's activado flag, the role activation's activado flag and
     * the assignment's validity end. The activation is always valid from 2020 to 2999.
     */
    private static void role(int role, String assigned, String activated, String validTo) throws Exception {
        String current = "TIMESTAMP '2999-12-31 00:00:00'";
        sql("INSERT INTO troles (cidioma, crol, fhasta, descripcion) VALUES ('ES', " + role + ", " + current + ", 'R" + role + "')",
                "INSERT INTO trolesactivacion (crol, fhasta, activado, fvigenciadesde, fvigenciahasta) VALUES (" + role + ", "
                        + current + ", '" + activated + "', DATE '2020-01-01', DATE '2999-12-31')",
                "INSERT INTO tcompaniausuariosroles (cpersona_compania, cusuario, crol, fhasta, activado, fvigenciadesde, "
                        + "fvigenciahasta) VALUES (33, 'U3R', " + role + ", " + current + ", '" + assigned
                        + "', DATE '2020-01-01', DATE '" + validTo + "')");
    }

    private static Detail run(String user, int role, String accountingDate, String parameter) throws Exception {
        // With no accounting date the attribute is left out entirely.
        String date = accountingDate == null ? "" : " accountingDate=\"" + accountingDate + "\"";
        return run("maintenance.ValidationRoles", "<detail user=\"" + user + "\" company=\"33\" channel=\"C3\" role=\"" + role
                + "\"" + date + "/>", parameter);
    }

    private static String profiles(Detail detail) {
        return detail.findFieldByName("FIT_PROFILES").getStringValue();
    }

    @Test
    void validationRoles() throws Exception {
        Detail detail = run("U3R", 345, "2026-12-12", null);
        assertEquals("0", code(detail));
        // The request's role 345 is not included, because no parameter was passed.
        assertEquals("341", profiles(detail));
    }

    @Test
    void sessionRoleAddedAndErrors() throws Exception {
        // The session role 345 is appended after the stored role, separated by a comma.
        assertEquals("341,345", profiles(run("U3R", 345, null, "ADD_DETAIL_ROLE")));
        // Role 341 is already in the profiles, so it is not added twice.
        assertEquals("341", profiles(run("U3R", 341, null, "ADD_DETAIL_ROLE")));
        // The unknown user U3RX has no stored roles, so only the added session role appears.
        assertEquals("345", profiles(run("U3RX", 345, null, "ADD_DETAIL_ROLE")));
        Detail none = run("U3RX", 345, null, null);
        // Without the parameter, the unknown user gets PER074 and an empty FIT_PROFILES.
        assertEquals("PER074", code(none));
        assertEquals("", profiles(none));
        // A blank user gives PER073.
        assertEquals("PER073", code(run("", 345, null, null)));
    }
}
