/*
 * Runs financial.FinancialTransactionNotifications for user U10F and checks the mail it sends
 * through a GreenMail SMTP server started for this class. Setup gives the user a person named ANA
 * PEREZ, a CE address u10f@localhost and a description for item 1 of transaction 10/6010/01. Mail
 * goes out only when _HAS_MOVEMENTS is 1 and the amount is not zero. The mail names the amount,
 * the item's description or the request's DESCRIPCION when the item has no row, and the
 * beneficiary.
 */
package com.torravio.security.financial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetupTest;
import com.torravio.security.SecurityTestBase;

class FinancialTransactionNotificationsTest extends SecurityTestBase {

    static final String EXPIRY = "TIMESTAMP '2999-12-31 00:00:00'";

    /**
     * Both tests share this server, so each one resets it before counting messages.
     */
    static GreenMail mail;

    @BeforeAll
    static void setUp() throws Exception {
        sql("INSERT INTO tusuarios (cusuario, fhasta, cpersona) VALUES ('U10F', " + EXPIRY + ", 10401)",
                "INSERT INTO tpersona (cpersona, fhasta, nombrelegal) VALUES (10401, " + EXPIRY + ", 'ANA PEREZ')",
                "INSERT INTO tpersonadirecciones (cpersona, fhasta, numerodireccion, ctipodireccion, direccion) VALUES (10401, " + EXPIRY + ", 1, 'CE', 'u10f@localhost')",
                "INSERT INTO tsubsistematransaccionesrubros (cidioma, csubsistema, ctransaccion, versiontransaccion, rubro, fhasta, descripcion)"
                        + " VALUES ('ES', '10', '6010', '01', 1, " + EXPIRY + ", 'TRANSFERENCIA A TERCEROS')");
        // The server listens on GreenMail's test SMTP setup.
        mail = new GreenMail(ServerSetupTest.SMTP);
        mail.start();
    }

    @AfterAll
    static void tearDown() {
        mail.stop();
    }

    static String notify(String movements, String item, String amount) throws Exception {
        // _HAS_MOVEMENTS, the item code and the amount change between calls, while DESCRIPCION
        // PAGO and BENEFICIARIO LUIS GOMEZ stay fixed.
        return code(run("financial.FinancialTransactionNotifications", "<detail user=\"U10F\" company=\"40\" channel=\"WEB\" language=\"ES\""
                + " subsystem=\"10\" transaction=\"6010\" version=\"01\"><field name=\"_HAS_MOVEMENTS\" value=\"" + movements + "\"/>"
                + "<field name=\"DESCRIPCION\" value=\"PAGO\"/><field name=\"BENEFICIARIO\" value=\"LUIS GOMEZ\"/><table name=\"ITEMS\"><record>"
                + "<field name=\"CODIGO\" value=\"" + item + "\"/><field name=\"VALOR\" value=\"" + amount + "\"/></record></table></detail>"));
    }

    @Test
    void mailsTheAmountDescriptionAndBeneficiary() throws Exception {
        mail.reset();
        assertEquals("0", notify("1", "1", "150.25"));
        // Delivery can lag behind the job's return, so the test waits up to 5000 ms for one
        // message.
        assertTrue(mail.waitForIncomingEmail(5000, 1));
        MimeMessage message = mail.getReceivedMessages()[0];
        assertEquals("u10f@localhost", message.getAllRecipients()[0].toString());
        assertEquals("Transaccion realizada", message.getSubject());
        String body = GreenMailUtil.getBody(message);
        // Item 1 takes its text from tsubsistematransaccionesrubros, so 150.25 reads "150.25:
        // TRANSFERENCIA A TERCEROS. Beneficiario: LUIS GOMEZ."
        assertTrue(body.contains("ANA PEREZ") && body.contains("150.25: TRANSFERENCIA A TERCEROS. Beneficiario: LUIS GOMEZ."), body);
    }

    @Test
    void mailsOnlyMovementsAndFallsBackToTheRequestDescription() throws Exception {
        mail.reset();
        // No movements (0) and a zero amount both return 0 but send nothing, as the empty inbox
        // shows.
        assertEquals("0", notify("0", "1", "150.25"));
        assertEquals("0", notify("1", "1", "0"));
        assertEquals(0, mail.getReceivedMessages().length);
        // Item 2 has no description row, so the text falls back to the request's DESCRIPCION and
        // reads "80: PAGO."
        assertEquals("0", notify("1", "2", "80"));
        assertTrue(mail.waitForIncomingEmail(5000, 1));
        assertTrue(GreenMailUtil.getBody(mail.getReceivedMessages()[0]).contains("80: PAGO."));
    }
}
