/*
 * Exercises the internet-banking login commands against rows that rows inserts once for every
 * test. HomeBankingUser finds or creates a user from a card. The office-banking path checks the
 * card together with a RUC, and the token handshake uses company passphrases. VerifyUserIBanking,
 * VerifyUserOfficeBanking and VerifyPersonType are also covered. Tests share these rows and the
 * users they create, and officeBankingUser restores the status it changes.
 */
package com.torravio.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torravio.common.crypto.Crypto;
import com.torravio.common.crypto.Decrypt;
import com.torravio.dto.management.Detail;

/** Home-banking and office-banking login: cards, token handshake, internet banking users, RUC checks. */
class InternetBankingLoginTest extends SecurityTestBase {

    /**
     * Far-future FHASTA written on every row meant to be in force.
     */
    static final String EXPIRY = "timestamp '2999-12-31 00:00:00'";

    static String person(int cpersona, String nombre, String identificacion, String tipo) {
        return "insert into tpersona (cpersona,fhasta,nombrelegal,identificacion,ctipopersona,csucursal_ingreso,coficina_ingreso)"
                + " values (" + cpersona + "," + EXPIRY + ",'" + nombre + "','" + identificacion + "','" + tipo + "',1,10)";
    }

    /**
     * Company 35 is fixed. cusuario is pasted unquoted, so callers pass "null" for a card with no
     * user yet, or a quoted name such as "'U5OB1'".
     */
    static String card(String numero, int cpersona, String cusuario) {
        return "insert into tuseribanking (cpersona_compania,numerotarjeta,cpersona,fhasta,cusuario,emboss)"
                + " values (35,'" + numero + "'," + cpersona + "," + EXPIRY + "," + cusuario + ",'JUAN PEREZ')";
    }

    /**
     * A null cpersona concatenates to the SQL literal null.
     */
    static String user(String cusuario, String tipo, Integer cpersona) {
        return "insert into tusuarios (cusuario,fhasta,alias,cestatususuario,cidioma,cpersona,ctipousuario)"
                + " values ('" + cusuario + "'," + EXPIRY + ",'Juan','ACT','ES'," + cpersona + ",'" + tipo + "')";
    }

    /**
     * Every request carries channel WEB and IP 10.5.0.1. The fields are placed inside the detail
     * element.
     */
    static String request(String user, String company, String fields) {
        return "<detail user=\"" + user + "\" company=\"" + company + "\" channel=\"WEB\" language=\"ES\" ipaddress=\"10.5.0.1\">"
                + fields + "</detail>";
    }

    static String field(String name, String value) {
        return "<field name=\"" + name + "\" value=\"" + value + "\"/>";
    }

    /**
     * Person 3501 is natural (NAT) and 3502 is legal (JUR), with identification equal to the RUC
     * used below. Card U5HB-NOPERSON points at person 3599, which has no tpersona row. Card
     * 9999U5OB00000003 is already mapped to U5OB1. Company 35 has both passphrases, company 36
     * only PASSPHRASE_ENTREGA, and company 37 none.
     */
    @BeforeAll
    static void rows() throws Exception {
        sql(person(3501, "MARIA JOSE LOPEZ", "U5HB0001", "NAT"),
            person(3502, "EMPRESA CINCO SA", "0990055001001", "JUR"),
            card("U5HB-DNI", 3501, "null"),
            card("U5HB-NOPERSON", 3599, "null"),
            card("5222U5OB00000002", 3502, "null"),
            card("9999U5OB00000003", 3502, "'U5OB1'"),
            user("U5OB1", "OBA", 3502),
            user("U5HB2", "HBA", null),
            user("U5CL3", "CLI", null),
            "insert into tcompaniausuarios (cpersona_compania,cusuario,fhasta,crol) values (35,'U5OB1'," + EXPIRY + ",18)",
            "insert into tusuariosmapeo (codigousuario,codigocaja,ctipomapeo,fhasta,cusuario,cpersona_empresa,email)"
                + " values ('U5JPEREZ','0990055001001','2'," + EXPIRY + ",'U5OB1',3502,'jperez@example.com')",
            "insert into tterminales (cterminal,fhasta,ipaddress,ccanal) values ('T5W'," + EXPIRY + ",'0.0.0.0','WEB')",
            "insert into tcompaniaparametrossistema (cpersona_compania,cparametrosistema,fhasta,valortexto)"
                + " values (35,'PASSPHRASE_ENTREGA'," + EXPIRY + ",'ENTREGA35')",
            "insert into tcompaniaparametrossistema (cpersona_compania,cparametrosistema,fhasta,valortexto)"
                + " values (35,'PASSPHRASE_ENVIO'," + EXPIRY + ",'ENVIO35')",
            "insert into tcompaniaparametrossistema (cpersona_compania,cparametrosistema,fhasta,valortexto)"
                + " values (36,'PASSPHRASE_ENTREGA'," + EXPIRY + ",'ENTREGA36')");
    }

    @Test
    void homeBankingUser() throws Exception {
        // The card row found is the one whose number equals the request's user, U5HB-DNI. The
        // TARJETA value 4111000011112222 matches no row.
        String dni = request("U5HB-DNI", "35", field("TARJETA", "4111000011112222"));
        Detail d = run("HomeBankingUser", dni);
        assertEquals("0", code(d));
        // The password returned is Decrypt().encrypt of the new user name. The same value is then
        // expected in tusuariopassword.
        assertEquals("U5HB00011", d.getUser());
        assertEquals(new Decrypt().encrypt("U5HB00011"), d.getPassword());
        assertEquals("U5HB00011", value("select cusuario from tuseribanking where numerotarjeta='U5HB-DNI'"));
        // The CLI user gets alias MARIA from the legal name MARIA JOSE LOPEZ. It also gets role 17
        // and exactly one id row in company 35.
        assertEquals("MARIA", value("select alias from tusuarios where cusuario='U5HB00011' and ctipousuario='CLI'"));
        assertEquals(d.getPassword(), value("select password from tusuariopassword where cusuario='U5HB00011'"));
        assertEquals(17, value("select crol from tcompaniausuarios where cpersona_compania=35 and cusuario='U5HB00011'"));
        assertEquals(1L, value("select count(*) from tcompaniausuariosid where cpersona_compania=35 and cusuario='U5HB00011'"));
        // the second time the card only gives its user
        assertEquals("U5HB00011", run("HomeBankingUser", dni).getUser());
        // Repeating the request creates no second user for person 3501.
        assertEquals(1L, value("select count(*) from tusuarios where cpersona=3501 and cusuario like 'U5HB%'"));
        // A card number with no row gives SEC045. A card whose person has no tpersona row gives
        // SEC027.
        assertEquals("SEC045", code(run("HomeBankingUser", request("U5HB-NONE", "35", field("TARJETA", "4111")))));
        assertEquals("SEC027", code(run("HomeBankingUser", request("U5HB-NOPERSON", "35", field("TARJETA", "4111")))));
    }

    @Test
    void officeBankingUser() throws Exception {
        String ruc = field("RUC", "0990055001001");
        // Office banking sends the embossed name as the user and the card number in TARJETA, with
        // the RUC of legal person 3502. The user created gets role 18 rather than 17.
        Detail d = run("HomeBankingUser", request("JUAN PEREZ", "35", field("TARJETA", "5222U5OB00000002") + ruc));
        assertEquals("0", code(d));
        assertEquals("U5OB00000002", d.getUser());
        assertEquals("JUAN PEREZ", value("select emboss from tuseribanking where numerotarjeta='5222U5OB00000002'"));
        assertEquals(18, value("select crol from tcompaniausuarios where cpersona_compania=35 and cusuario='U5OB00000002'"));
        assertEquals("SEC045", code(run("HomeBankingUser", request("JUAN PEREZ", "35", field("TARJETA", "5222U5XX") + ruc))));

        // a mapped 9999 card goes through VerifyUser and VerifyPassword; the password needs an expiry
        String password = new Decrypt().encrypt("U5CLAVE");
        sql("insert into tusuariopassword (cusuario,fhasta,password) values ('U5OB1'," + EXPIRY + ",'" + password + "')");
        // The password attribute is spliced in by replacing the text "language", so it lands just
        // before the language attribute.
        String mapped = request("JUAN PEREZ", "35", field("TARJETA", "9999U5OB00000003") + ruc)
                .replace("language", "password=\"" + password + "\" language");
        // SEC055 is returned while the password row has no fcaducidadpassword. Once an expiry is
        // set, the same request succeeds as U5OB1 on terminal T5W.
        assertEquals("SEC055", code(run("HomeBankingUser", mapped)));
        sql("update tusuariopassword set fcaducidadpassword=timestamp '2999-01-01 00:00:00' where cusuario='U5OB1'");
        d = run("HomeBankingUser", mapped);
        assertEquals("0", code(d));
        assertEquals("U5OB1", d.getUser());
        assertEquals("T5W", d.getTerminal());
        sql("update tusuarios set cestatususuario='BLQ' where cusuario='U5OB1'");
        d = run("HomeBankingUser", mapped);
        // The status is restored before the assertion, so a failing check cannot leave U5OB1
        // blocked for the other tests.
        sql("update tusuarios set cestatususuario='ACT' where cusuario='U5OB1'");
        assertEquals("SEC014", code(d));
        // The message names the request user JUAN PEREZ, not U5OB1.
        assertEquals("EL USUARIO JUAN PEREZ ESTA BLOQUEADO", d.getResponse().getUserMessage());
    }

    @Test
    void handShake() throws Exception {
        // The stored token is encrypted with ENVIO35 and the sent one with ENTREGA35, the two
        // passphrases of company 35. U5TK1's token expires in 2999 and U5TK2's in 2020.
        String stored = new Crypto("ENVIO35", "AES").encrypt("U5-TOKEN");
        String token = field("TOKEN", new Crypto("ENTREGA35", "AES").encrypt("U5-TOKEN"));
        sql("insert into ttokensibanking (cusuario,token,fhasta,fcaducidad) values ('U5TK1','" + stored + "',"
                + EXPIRY + ",timestamp '2999-01-01 00:00:00')",
            "insert into ttokensibanking (cusuario,token,fhasta,fcaducidad) values ('U5TK2','" + stored + "',"
                + EXPIRY + ",timestamp '2020-01-01 00:00:00')");
        assertEquals("0", code(run("HandShakeSecurityServerIbanking", request("U5TK1", "35", token))));
        // A successful handshake moves the token row's FHASTA below EXPIRY and leaves no current
        // row. Repeating the handshake therefore gives SEC031.
        assertNotNull(value("select fhasta from ttokensibanking where cusuario='U5TK1' and fhasta < " + EXPIRY));
        assertEquals(0L, value("select count(*) from ttokensibanking where cusuario='U5TK1' and fhasta = " + EXPIRY));
        assertEquals("SEC031", code(run("HandShakeSecurityServerIbanking", request("U5TK1", "35", token))));
        // The expired token gives SEC033 and the empty field list gives SEC046. Company 37, with
        // no passphrase rows, gives SEC048, and company 36, with only PASSPHRASE_ENTREGA, gives
        // SEC030.
        assertEquals("SEC033", code(run("HandShakeSecurityServerIbanking", request("U5TK2", "35", token))));
        assertEquals("SEC046", code(run("HandShakeSecurityServerIbanking", request("U5TK1", "35", ""))));
        assertEquals("SEC048", code(run("HandShakeSecurityServerIbanking", request("U5TK1", "37", token))));
        assertEquals("SEC030", code(run("HandShakeSecurityServerIbanking", request("U5TK1", "36", token))));
    }

    @Test
    void verifyUserIBanking() throws Exception {
        Detail d = run("VerifyUserIBanking", request("U5OB1", "35", ""));
        assertEquals("0", code(d));
        // The name is the legal name of U5OB1's person 3502. U5HB2 has no person, so it gets the
        // fixed text Cliente sin nombre.
        assertEquals("EMPRESA CINCO SA", d.findFieldByName("_ClientName").getValue());
        assertEquals("Cliente sin nombre", run("VerifyUserIBanking", request("U5HB2", "35", "")).findFieldByName("_ClientName").getValue());
        d = run("VerifyUserIBanking", request("U5CL3", "35", field("CUSUARIOREAL", "MARIA")));
        // CLI user U5CL3 is refused with IBKXXX, and the message names the CUSUARIOREAL given,
        // MARIA.
        assertEquals("IBKXXX", code(d));
        assertEquals("USUARIO MARIA NO EXISTE PARA INTERNET BANKING", d.getResponse().getUserMessage());
    }

    @Test
    void verifyUserOfficeBanking() throws Exception {
        // The mapped code U5JPEREZ is resolved through tusuariosmapeo to U5OB1, while CUSUARIOREAL
        // keeps the code that was typed.
        Detail d = run("VerifyUserOfficeBanking", request("U5JPEREZ", "35", field("RUC", "0990055001001")));
        assertEquals("0", code(d));
        assertEquals("U5OB1", d.getUser());
        assertEquals("U5JPEREZ", d.findFieldByName("CUSUARIOREAL").getValue());
        assertEquals("1", d.findFieldByName("USERHB").getValue());
        // a user with a company role: its RUC must be its person's identification
        d = run("VerifyUserOfficeBanking", request("U5OB1", "35", field("RUC", "0990055001001")));
        assertEquals("1", d.findFieldByName("USERHB").getValue());
        assertEquals("U5OB1", d.findFieldByName("CUSUARIOREAL").getValue());
        // A RUC other than the person's identification gives IBKXXX, whether the user is a direct
        // user or a mapped code.
        assertEquals("IBKXXX", code(run("VerifyUserOfficeBanking", request("U5OB1", "35", field("RUC", "0990000000001")))));
        assertEquals("IBKXXX", code(run("VerifyUserOfficeBanking", request("U5JPEREZ", "35", field("RUC", "0990000000001")))));
    }

    @Test
    void verifyPersonType() throws Exception {
        String ruc = field("RUC", "0990055001001");
        // A JUR user passes with the matching RUC, reached either through CUSUARIOREAL or
        // CPERSONA_USUARIO. NAT person 3501 passes with no RUC at all.
        assertEquals("0", code(run("VerifyPersonType", request("U5OB1", "35", field("CUSUARIOREAL", "U5JPEREZ") + ruc))));
        assertEquals("0", code(run("VerifyPersonType", request("U5OB1", "35", field("CPERSONA_USUARIO", "3502") + ruc))));
        assertEquals("0", code(run("VerifyPersonType", request("U5CL3", "35", field("CPERSONA_USUARIO", "3501")))));
        assertEquals("SEC0XX", code(run("VerifyPersonType", request("U5OB1", "35", field("CPERSONA_USUARIO", "3502")
                + field("RUC", "0990000000001")))));
        // For person 3502, a missing RUC and a wrong one both give SEC0XX, as does a wrong RUC
        // with no CPERSONA_USUARIO.
        assertEquals("SEC0XX", code(run("VerifyPersonType", request("U5OB1", "35", field("CPERSONA_USUARIO", "3502")))));
        assertEquals("SEC0XX", code(run("VerifyPersonType", request("U5OB1", "35", field("RUC", "0990000000001")))));
    }
}
