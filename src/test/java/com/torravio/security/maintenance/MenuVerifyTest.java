/*
 * Runs maintenance.MenuVerify on a TMENUESTRUCTURA record whose LONGITUDMENU carries a new value
 * and an oldValue. Setup makes M6B a child of M6A, so M6A has a child and M6B has none. Of the
 * three requests, only the level change on M6A, the menu with a child, is refused, with SEC069.
 */
package com.torravio.security.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torravio.security.SecurityTestBase;

class MenuVerifyTest extends SecurityTestBase {

    @BeforeAll
    static void rows() throws Exception {
        sql("INSERT INTO tmenuestructura (cmenu, fhasta, cmenu_padre) VALUES ('M6B', TIMESTAMP '2999-12-31 00:00:00', 'M6A')");
    }

    static String request(String menu, String level, String oldLevel) {
        return "<detail user=\"U6A\" company=\"36\" language=\"ES\" type=\"MAN\"><table name=\"TMENUESTRUCTURA\" alias=\"tmenuest0\">"
                + "<record number=\"0\"><field name=\"CMENU\" value=\"" + menu + "\"/><field name=\"LONGITUDMENU\" value=\""
                + level + "\" oldValue=\"" + oldLevel + "\"/></record></table></detail>";
    }

    @Test
    void aMenuWithoutChildrenOrKeepingItsLevelPasses() throws Exception {
        // M6B moves from level 4 to 6 but has no children, so it passes.
        assertEquals("0", code(run("maintenance.MenuVerify", request("M6B", "6", "4"))));
        // M6A has a child but keeps level 2, so it passes.
        assertEquals("0", code(run("maintenance.MenuVerify", request("M6A", "2", "2"))));
    }

    @Test
    void aMenuWithChildrenCannotChangeLevel() throws Exception {
        // M6A has a child and moves from level 2 to 4, which gives SEC069.
        assertEquals("SEC069", code(run("maintenance.MenuVerify", request("M6A", "4", "2"))));
    }
}
