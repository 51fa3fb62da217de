/*
 * Tests the maintenance.ResetUserPassword transaction on user U4D1, seeded as blocked. A reset
 * sets the user to ACT and stores a 12-character temporary password. It sends two mails, one to
 * the user and one to a help-desk address, and queues a cleaner task on
 * ResetUserPassword.SCHEDULER. The test takes that task off the queue and runs it at once, then
 * checks that the previous password is back.
 */
package com.torravio.security.maintenance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Timestamp;
import java.util.concurrent.RunnableScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import com.torravio.security.PasswordTestBase;

class ResetUserPasswordTest extends PasswordTestBase {

    /**
     * Sends the reset with the given code as the CUSUARIO field and returns only the response
     * code. A blank code gives RES-001.
     */
    private static String reset(String user) throws Exception {
        return code(run("maintenance.ResetUserPassword", "<detail user=\"ADMIN\" company=\"34\" channel=\"WEB\" language=\"ES\" type=\"MAN\""
                + " accountingDate=\"2026-06-15\"><field name=\"CUSUARIO\" value=\"" + user + "\"/></detail>"));
    }

    /**
     * Reads one column of U4D1's password row whose FHASTA equals MAX. The user is fixed, so any
     * caller reads U4D1.
     */
    private static Object row(String column) throws Exception {
        return value("SELECT " + column + " FROM TUSUARIOPASSWORD WHERE CUSUARIO = 'U4D1' AND FHASTA = " + MAX);
    }

    @Test
    void resetGivesTemporaryPasswordUntilItsCleanerRuns() throws Exception {
        user("U4D1", "Clave#123");
        sql("UPDATE TUSUARIOS SET CESTATUSUSUARIO = 'BLQ' WHERE CUSUARIO = 'U4D1'");
        assertEquals("0", reset("U4D1"));
        assertEquals("ACT", value("SELECT CESTATUSUSUARIO FROM TUSUARIOS WHERE CUSUARIO = 'U4D1'"));
        assertEquals("1", row("ESTEMPORAL"));
        String mails = String.join("\n", mails(2));
        Matcher temporal = Pattern.compile("U4D1@localhost\\|Reinicio de clave\\|Estimado\\(a\\) ANA LOPEZ: su nueva clave temporal es (\\w{12})\\. Tiene 30 minutos").matcher(mails);
        assertTrue(temporal.find(), mails);
        assertEquals(enc(temporal.group(1)), row("PASSWORD"));
        assertTrue(mails.contains("mesadeayuda@localhost|Reinicio de clave de usuario|Se reinicio la clave del usuario U4D1 el "), mails);

        // The cleaner waits VIGENCIAPASSTEMPORAL minutes; run it now: the unused temporary password gives way to the last one.
        RunnableScheduledFuture<?> cleaner = (RunnableScheduledFuture<?>) ResetUserPassword.SCHEDULER.getQueue().peek();
        // The bound is 29 rather than 30 because getDelay truncates to whole minutes, so a delay
        // just under 30 reads as 29.
        assertTrue(cleaner.getDelay(TimeUnit.MINUTES) >= 29);
        // The task is removed from the executor before it is run by hand, so it does not run a
        // second time when its delay elapses.
        ResetUserPassword.SCHEDULER.remove(cleaner);
        cleaner.run();
        assertEquals(enc("Clave#123"), row("PASSWORD"));
        assertEquals(Timestamp.valueOf("2999-01-01 00:00:00"), row("FCADUCIDADPASSWORD"));
    }

    @Test
    void missingUser() throws Exception {
        assertEquals("RES-001", reset(" "));
    }
}
