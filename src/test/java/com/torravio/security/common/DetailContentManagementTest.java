/*
 * Checks common.DetailContentManagement, which receives an action (order, delete, void, unvoid) as
 * a parameter and an ALIAS_LIST field, and rearranges or marks the request's tables. Every run
 * starts with tables A, B (special) and C in that order. The result is read back as the aliases
 * joined in table order.
 */
package com.torravio.security.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.torravio.dto.management.Detail;
import com.torravio.security.SecurityTestBase;

class DetailContentManagementTest extends SecurityTestBase {

    static Detail manage(String parameter, String fields) throws Exception {
        // The action goes in as the third run argument, apart from the request XML, and every call
        // must end with code 0.
        Detail detail = run("common.DetailContentManagement", "<detail user=\"U10A\" company=\"40\">" + fields
                + "<table name=\"TA\" alias=\"A\"/><table name=\"TB\" alias=\"B\" special=\"1\"/><table name=\"TC\" alias=\"C\"/></detail>", parameter);
        assertEquals("0", code(detail));
        return detail;
    }

    static String aliases(Detail detail) {
        StringBuilder sb = new StringBuilder();
        detail.getTables().forEach(t -> sb.append(t.getAlias()));
        return sb.toString();
    }

    @Test
    void ordersTheListedTablesFirst() throws Exception {
        // Listed aliases come first in list order and the rest keep their order: C;B gives C, B,
        // then A.
        assertEquals("CBA", aliases(manage("order", "<field name=\"ALIAS_LIST\" value=\"C;B\"/>")));
    }

    @Test
    void deletesVoidsAndUnvoidsTheListedTables() throws Exception {
        // The SEPARATOR value \| is the pipe escaped as a regular expression; without SEPARATOR
        // the list splits on ; as in the order test. Here A and C are removed, leaving B.
        assertEquals("B", aliases(manage("delete", "<field name=\"ALIAS_LIST\" value=\"A|C\"/><field name=\"SEPARATOR\" value=\"\\|\"/>")));
        Detail voided = manage("void", "<field name=\"ALIAS_LIST\" value=\"A\"/>");
        // void marks the listed table special and leaves the others as they were.
        assertTrue(voided.findTableByAlias("A").isSpecial());
        assertFalse(voided.findTableByAlias("C").isSpecial());
        // unvoid clears the special flag that B starts with.
        assertFalse(manage("unvoid", "<field name=\"ALIAS_LIST\" value=\"B\"/>").findTableByAlias("B").isSpecial());
        // An empty list keeps A, B, C, and an unknown action changes nothing even when a list is
        // given.
        assertEquals("ABC", aliases(manage("order", "")));
        assertEquals("ABC", aliases(manage("other", "<field name=\"ALIAS_LIST\" value=\"C\"/>")));
    }
}
