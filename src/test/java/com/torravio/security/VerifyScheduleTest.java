/*
 * Checks the three schedule jobs against troleshorario rows for company 33 and transaction
 * 33/3301/01, written once before all tests from the current weekday. VerifySchedule is judged by
 * the request's role and VerifyScheduleProfiles by the roles listed in FIT_PROFILES. For
 * VerifyScheduleRole the request names transaction 0000 and the cLov_ fields name 33/3301/01.
 * Refusals come back as GEN037 or GEN070, and the cases shown that skip the check come back as 0.
 */
package com.torravio.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Calendar;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * VerifySchedule, VerifyScheduleProfiles and VerifyScheduleRole on transaction 33/3301/01: role 331 may run it
 * all day today, role 332 today at no hour, role 333 only on another weekday.
 */
class VerifyScheduleTest extends SecurityTestBase {

    /**
     * The cLov_ fields name subsystem 33, transaction 3301 and version 01 for VerifyScheduleRole.
     */
    private static final String LOV = "<field name=\"cLov_CSUBSISTEMA\" value=\"33\"/>"
            + "<field name=\"cLov_CTRANSACCION\" value=\"3301\"/><field name=\"cLov_VERSIONTRANSACCION\" value=\"01\"/>";

    @BeforeAll
    static void rows() throws Exception {
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and role 331 passing today
        // shows diasemana uses the same numbering.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
        sql("INSERT INTO tsubsistematransaccionesid (csubsistema, ctransaccion, versiontransaccion) VALUES ('33', '3301', '01')");
        schedule(331, today, "0000", "2359");
        // A from and a to of 2400 both lie past 2359, the last minute covered by role 331's
        // window.
        schedule(332, today, "2400", "2400");
        // today % 7 + 1 is the next weekday and wraps around: Saturday 7 gives 7 % 7 + 1 = 1
        // (Sunday), and Monday 2 gives 3.
        schedule(333, today % 7 + 1, "0000", "2359");
    }

    private static void schedule(int role, int day, String from, String to) throws Exception {
        sql("INSERT INTO troleshorario (crol, cpersona_compania, csubsistema, cgrupoproducto, cproducto, ctipobanca, "
                + "cestatuscuenta, csubsistema_transaccion, ctransaccion, versiontransaccion, cmoneda, ctipohorario, "
                + "diasemana, fhasta, horadesde, horahasta) VALUES (" + role + ", 33, '33', '0', '0', '0', '0', '33', "
                + "'3301', '01', 'USD', 'N', " + day + ", TIMESTAMP '2999-12-31 00:00:00', '" + from + "', '" + to + "')");
    }

    /**
     * The role goes into the role attribute and any extra fields inside the detail, so all three
     * jobs get requests of the same shape.
     */
    private static String request(String channel, int role, String transaction, String fields) {
        return "<detail user=\"U3S\" company=\"33\" channel=\"" + channel + "\" language=\"ES\" subsystem=\"33\" transaction=\""
                + transaction + "\" version=\"01\" type=\"SIG\" role=\"" + role + "\">" + fields + "</detail>";
    }

    @Test
    void verifySchedule() throws Exception {
        assertEquals("0", code(run("VerifySchedule", request("C3", 331, "3301", ""))));
    }

    @Test
    void verifyScheduleProfiles() throws Exception {
        String profiles = "<field name=\"FIT_PROFILES\" value=\"332, 331\"/>";
        // Role 999 has no schedule, so the pass comes from 331 in the list, which is still found
        // after the comma and space.
        assertEquals("0", code(run("VerifyScheduleProfiles", request("C3", 999, "3301", profiles))));
    }

    @Test
    void verifyScheduleRole() throws Exception {
        // The request's own transaction is 0000, and the schedule checked is the one the cLov_
        // fields name.
        assertEquals("0", code(run("VerifyScheduleRole", request("C3", 331, "0000", LOV))));
    }

    @Test
    void refusedOutsideHoursOrWeekdayAndSkippedForUnknownOrInternal() throws Exception {
        assertEquals("GEN037", code(run("VerifySchedule", request("C3", 332, "3301", ""))));
        assertEquals("GEN037", code(run("VerifySchedule", request("C3", 333, "3301", ""))));
        // Transaction 3399 is not among those inserted here, and it gets 0 even for role 332,
        // which is refused on 3301.
        assertEquals("0", code(run("VerifySchedule", request("C3", 332, "3399", ""))));
        String profiles = "<field name=\"FIT_PROFILES\" value=\"332,333\"/>";
        // With profiles listed, the request role 331 does not help: 332 and 333 are both refused
        // today, which gives GEN070 rather than GEN037.
        assertEquals("GEN070", code(run("VerifyScheduleProfiles", request("C3", 331, "3301", profiles))));
        // A request with no FIT_PROFILES field at all also gets GEN070.
        assertEquals("GEN070", code(run("VerifyScheduleProfiles", request("C3", 332, "3301", ""))));
        // An empty channel gets 0 even with the refused profiles.
        assertEquals("0", code(run("VerifyScheduleProfiles", request("", 332, "3301", profiles))));
        assertEquals("GEN037", code(run("VerifyScheduleRole", request("C3", 332, "3301", LOV))));
    }
}
