/*
 * Checks that the VerifyPasswordAD job accepts the user's real password and answers a wrong one
 * with SEC003, recording one failed try in tusuariosesiones. The checks run against a directory
 * started once before the tests and stopped after them. Setup adds the directory user U11L and a
 * MAXIMOINTENTOS value of 3 for company 41, the company the request names.
 */
package com.torravio.security;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torravio.common.crypto.Decrypt;
import com.torravio.standin.ad.LdapDirectoryStandIn;

/** VerifyPasswordAD against the in-memory LDAP directory, started in this JVM on ldap.server.url. */
class VerifyPasswordADTest extends SecurityTestBase {

    @BeforeAll
    static void start() throws Exception {
        LdapDirectoryStandIn.start();
        LdapDirectoryStandIn.addUser("U11L", "Clave123");
        // The merge is keyed on company, parameter and fhasta, so running setup again on the same
        // database updates the row instead of failing on a duplicate key.
        sql("merge into tcompaniaparametrossistema (cpersona_compania,cparametrosistema,fhasta,valornumerico)"
                + " key (cpersona_compania,cparametrosistema,fhasta) values (41,'MAXIMOINTENTOS',timestamp '2999-12-31 00:00:00',3)");
    }

    @AfterAll
    static void stop() {
        LdapDirectoryStandIn.stop();
    }

    static String request(String password) {
        // Both tests send the password encrypted with Decrypt.encrypt; only the plain text changes
        // between them.
        return "<detail user=\"U11L\" company=\"41\" channel=\"OFI\" language=\"ES\" ipaddress=\"127.0.0.1\" sessionid=\"S11\""
                + " password=\"" + new Decrypt().encrypt(password) + "\"/>";
    }

    @Test
    void rightPassword() throws Exception {
        assertEquals("0", code(run("VerifyPasswordAD", request("Clave123"))));
    }

    @Test
    void wrongPassword() throws Exception {
        assertEquals("SEC003", code(run("VerifyPasswordAD", request("Mala999"))));
        assertEquals(1, value("select numerointentos from tusuariosesiones where cusuario = 'U11L'"));
    }
}
