/*
 * Checks two endorsement queries against data seeded once for company 39: which roles user U9A may
 * endorse, and which users U9A may endorse to. The load method gives U9A five roles, 911 to 915,
 * each seeded to differ in one way, and delegates 913 from U9A to U9B. The tests then check which
 * roles and users the queries keep. Rows are read back with the rows helper of QueryLovTest, and
 * the role list is sorted before it is compared.
 */
package com.torravio.security.query;

import static com.torravio.security.query.QueryLovTest.EXP;
import static com.torravio.security.query.QueryLovTest.request;
import static com.torravio.security.query.QueryLovTest.rows;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torravio.dto.management.Detail;
import com.torravio.security.SecurityTestBase;

class QueryRolesEndorsementTest extends SecurityTestBase {

    @BeforeAll
    static void load() throws Exception {
        // Three users with authority levels 5, 3 and 7 in company 39. U9A, at level 5, is the user
        // doing the endorsing in both tests.
        sql("INSERT INTO tpersona(cpersona, fhasta, nombrelegal) VALUES (9001," + EXP + ",'ANA NUEVE'),"
                + " (9002," + EXP + ",'BETO NUEVE'), (9003," + EXP + ",'CARLA NUEVE')",
                "INSERT INTO tusuarios(cusuario, fhasta, alias, cpersona) VALUES ('U9A'," + EXP + ",'ANITA',9001),"
                        + " ('U9B'," + EXP + ",'BETITO',9002), ('U9C'," + EXP + ",'CARLITA',9003)",
                "INSERT INTO tcompaniausuarios(cpersona_compania, cusuario, fhasta, nivelautoridad) VALUES"
                        + " (39,'U9A'," + EXP + ",5), (39,'U9B'," + EXP + ",3), (39,'U9C'," + EXP + ",7)");
        // Each role gets a description, an activation row and a grant to U9A. Only 912 forbids
        // endorsement, only 914 stops being valid on 2026-03-31, before the accounting date, and
        // only 911 has endosado set in its grant.
        for (int role = 911; role <= 915; role++) {
            sql("INSERT INTO troles(cidioma, crol, fhasta, descripcion) VALUES ('ES'," + role + "," + EXP + ",'ROL "
                    + role + "')",
                    "INSERT INTO trolesactivacion(crol, fhasta, activado, permiteendoso, fvigenciadesde, fvigenciahasta)"
                            + " VALUES (" + role + "," + EXP + ",'1','" + (role == 912 ? "0" : "1") + "',DATE '2026-01-01',"
                            + (role == 914 ? "DATE '2026-03-31'" : "DATE '2026-12-31'") + ")",
                    "INSERT INTO tcompaniausuariosroles(cpersona_compania, cusuario, crol, fhasta, endosado) VALUES (39,"
                            + "'U9A'," + role + "," + EXP + "," + (role == 911 ? "'1'" : "NULL") + ")");
        }
        // U9B holds role 913 delegated by U9A, which is why 913 drops out of U9A's endorsable
        // roles.
        sql("INSERT INTO tcompaniausuariosroles(cpersona_compania, cusuario, crol, fhasta, cusuario_delegador)"
                + " VALUES (39,'U9B',913," + EXP + ",'U9A')");
    }

    @Test
    void endorsableRolesOfTheUser() throws Exception {
        Detail detail = run("query.QueryRolesEndorsement",
                request("TCOMPANIAUSUARIOSROLES", "tcur0", 10, "CUSUARIO", "U9A"));
        assertEquals("0", code(detail));
        // 912 may not be endorsed, 913 was already handed on, 914 is out of force on the accounting date.
        List<String> roles = rows(detail, "tcur0");
        roles.sort(null);
        // The last column is 1 for 911 and 0 for 915, matching endosado '1' and NULL in their
        // grants.
        assertEquals(List.of("911|ROL 911|1", "915|ROL 915|0"), roles);
        assertEquals("ANITA", detail.findFieldByName("ALIAS").getValue());

        // The same query, built with an extra empty first argument, is refused with code PER073.
        detail = run("query.QueryRolesEndorsement",
                request("", "TCOMPANIAUSUARIOSROLES", "tcur0", 10, "CUSUARIO", "U9A"));
        assertEquals("PER073", code(detail));
    }

    @Test
    void usersWithNoHigherAuthority() throws Exception {
        Detail detail = run("query.QueryUsersLovRolesEndorsement",
                request("TUSUARIOS", "tusuarios1", 10, "CUSUARIO", "U9%", "ALIAS", "%", "CUSUARIO_DEL", "U9A"));
        assertEquals("0", code(detail));
        // Of the U9 users, only U9B at level 3 is listed. U9A at level 5 and U9C at level 7 are
        // not.
        assertEquals(List.of("U9B|BETITO|BETO NUEVE"), rows(detail, "tusuarios1"));

        detail = run("query.QueryUsersLovRolesEndorsement", request("TUSUARIOS", "tusuarios1", 10, "CUSUARIO", "U9%",
                "ALIAS", "%", "NOMBRELEGAL", "CARLA%", "CUSUARIO_DEL", "U9A"));
        // Filtering the legal name on CARLA% leaves nothing, because the only match, U9C, is
        // already excluded by its higher authority.
        assertEquals(List.of(), rows(detail, "tusuarios1"));
    }
}
