/*
 * Loads the company 34 rows that the password and mail-notice tests read, and creates users with
 * encrypted current passwords. The rows go in once per shared in-memory database: the `@BeforeAll`
 * step skips them when company 34 parameters already exist. A fresh SMTP server starts before each
 * test and stops after it. As a result, `mails` only sees the messages sent during the current
 * test.
 */
package com.torravio.security;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.torravio.common.crypto.Decrypt;

/**
 * Rows of company 34 and a mail server for the password and mail-notice tests.
 */
public abstract class PasswordTestBase extends SecurityTestBase {

    /**
     * SQL literal used as FHASTA for every current row; subclasses match on this same literal to
     * find current rows.
     */
    protected static final String MAX = "TIMESTAMP '2999-12-31 00:00:00'";

    /**
     * Each entry is NAME=number. It is split on '=' and the number goes in unquoted as
     * VALORNUMERICO, so the value must be numeric.
     */
    private static final String[] PARAMETERS = { "MAXIMOINTENTOS=3", "MINPASSWORD=8", "MAXPASSWORD=12", "ITERPASSWORD=3",
            "MINPASSWORDHB=6", "MAXPASSWORDHB=6", "ONLYNUMPASSWORDHB=1", "VIGENCIAPASSTEMPORAL=30", "MAXINT_NUMPAD=2" };

    /**
     * Static, so one counter serves every subclass in the JVM and person keys never repeat in the
     * shared database; the first user gets 4001.
     */
    private static int person = 4000;

    private GreenMail mail;

    @BeforeAll
    static void companyRows() throws Exception {
        // The database outlives each test class, so a second subclass inserting these rows again
        // would duplicate them.
        if (value("SELECT 1 FROM TCOMPANIAPARAMETROSSISTEMA WHERE CPERSONA_COMPANIA = 34") != null) {
            return;
        }
        for (String parameter : PARAMETERS) {
            String[] p = parameter.split("=");
            sql("INSERT INTO TCOMPANIAPARAMETROSSISTEMA (CPERSONA_COMPANIA, CPARAMETROSISTEMA, FHASTA, VALORNUMERICO) VALUES (34, '"
                    + p[0] + "', " + MAX + ", " + p[1] + ")");
        }
        // Branch 4 gets today as its accounting date, and the reserved-word row holds
        // 'Reservada#34'.
        sql("INSERT INTO TSUCURSALESFECHACONTABLE (CPERSONA_COMPANIA, CSUCURSAL, FHASTA, FCONTABLE) VALUES (34, 4, " + MAX + ", CURRENT_DATE)",
                "INSERT INTO TPALABRASRESERVADASPASSWORD (PK) VALUES ('Reservada#34')");
    }

    /** A user of person "ANA LOPEZ" with mail USER@localhost, 30 days of validity and a current password. */
    protected static void user(String user, String password) throws Exception {
        // Pre-increment, so each call takes a new person key before any insert uses it.
        int p = ++person;
        // The mail address is built from the user code, so notices for a user arrive at
        // USER@localhost. The password expiry is far in the future and ESTEMPORAL '0' marks it as
        // not temporary.
        sql("INSERT INTO TPERSONA (CPERSONA, FHASTA, NOMBRELEGAL) VALUES (" + p + ", " + MAX + ", 'ANA LOPEZ')",
                "INSERT INTO TPERSONADIRECCIONES (CPERSONA, FHASTA, NUMERODIRECCION, CTIPODIRECCION, DIRECCION) VALUES (" + p + ", "
                        + MAX + ", 1, 'CE', '" + user + "@localhost')",
                "INSERT INTO TUSUARIOS (CUSUARIO, FHASTA, FDESDE, CPERSONA, CESTATUSUSUARIO, NUMERODIASVIGENCIA) VALUES ('" + user
                        + "', " + MAX + ", CURRENT_TIMESTAMP, " + p + ", 'ACT', 30)",
                "INSERT INTO TUSUARIOPASSWORD (CUSUARIO, FHASTA, FDESDE, PASSWORD, FCADUCIDADPASSWORD, ESTEMPORAL) VALUES ('" + user
                        + "', " + MAX + ", CURRENT_TIMESTAMP, '" + enc(password) + "', TIMESTAMP '2999-01-01 00:00:00', '0')");
    }

    /**
     * Tests compare stored columns with enc output, so they rely on the same clear text always
     * encrypting to the same string.
     */
    protected static String enc(String clear) {
        return new Decrypt().encrypt(clear);
    }

    @BeforeEach
    void startMail() {
        // A new server per test means counts and received messages start empty.
        mail = new GreenMail(ServerSetupTest.SMTP);
        mail.start();
    }

    @AfterEach
    void stopMail() {
        // Stopping after each test frees the SMTP port for the next start.
        mail.stop();
    }

    /** Waits for n mails and gives each as "to|subject|body". */
    protected List<String> mails(int n) throws Exception {
        // waitForIncomingEmail returns false if fewer than n mails arrive within 5000 ms, failing
        // the assertion. The list then holds every message received, which can be more than n.
        assertTrue(mail.waitForIncomingEmail(5000, n), "mails esperados: " + n);
        List<String> mails = new ArrayList<String>();
        for (MimeMessage m : mail.getReceivedMessages()) {
            // Only the first recipient is kept, and the content is concatenated as its string
            // form.
            mails.add(m.getAllRecipients()[0] + "|" + m.getSubject() + "|" + m.getContent());
        }
        return mails;
    }
}
