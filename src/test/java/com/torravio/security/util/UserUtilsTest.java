/*
 * Seeds person 3511 with two users, three addresses, a company role and an office-banking mapping
 * row. It then calls the UserUtils helpers on one thread-bound session and transaction, and after
 * commit and close it reads back the status that blockUser left.
 */
package com.torravio.security.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.security.SecurityTestBase;

/** The user helpers nothing in the module calls, on rows of their own in one transaction. */
class UserUtilsTest extends SecurityTestBase {

    /**
     * SQL literal for the far-future fhasta that marks a row as current; it must match the expiry
     * the lookups filter on, or the seeded rows would not be found.
     */
    static final String EXPIRY = "timestamp '2999-12-31 00:00:00'";

    /**
     * A current tusuarios row in status ACT; tipo is its ctipousuario, so the test can seed one
     * OBA and one CLI user on the same person.
     */
    static String user(String cusuario, String tipo, int cpersona) {
        return "insert into tusuarios (cusuario,fhasta,alias,cestatususuario,cidioma,cpersona,ctipousuario)"
                + " values ('" + cusuario + "'," + EXPIRY + ",'U','ACT','ES'," + cpersona + ",'" + tipo + "')";
    }

    /**
     * A current address of person 3511; numero is its numerodireccion.
     */
    static String address(int numero, String tipo, String direccion) {
        return "insert into tpersonadirecciones (cpersona,numerodireccion,fhasta,ctipodireccion,direccion)"
                + " values (3511," + numero + "," + EXPIRY + ",'" + tipo + "','" + direccion + "')";
    }

    @Test
    void userUtils() throws Exception {
        // Address 1 is a blank CE row and address 2 the real mail, so the first assertion shows
        // the blank one is passed over. Only U5UU1 gets a company role and a tusuariosmapeo row.
        sql("insert into tpersona (cpersona,fhasta,nombrelegal) values (3511," + EXPIRY + ",'ANA U5')",
            user("U5UU1", "OBA", 3511),
            user("U5UU2", "CLI", 3511),
            address(1, "CE", " "),
            address(2, "CE", "ana@example.com"),
            address(3, "DO", "Av. Central 1"),
            "insert into tcompaniausuarios (cpersona_compania,cusuario,fhasta,crol) values (2,'U5UU1'," + EXPIRY + ",17)",
            "insert into tusuariosmapeo (codigousuario,codigocaja,ctipomapeo,fhasta,cusuario,email)"
                + " values ('U5ANA','0990055111001','2'," + EXPIRY + ",'U5UU1','ana.ob@example.com')");
        // The helpers read the session bound to the thread, so it is bound before any call; the
        // finally block closes it even when an assertion fails.
        Helper.setSession(HbSession.getInstance().openSession());
        try {
            Helper.beginTransaction();
            assertEquals("ana@example.com", UserUtils.getUserEmail("U5UU2"));
            // With the flag, U5UU1's expected mail is the email of its tusuariosmapeo row, not the
            // person's CE address.
            assertEquals("ana.ob@example.com", UserUtils.getUserEmail("U5UU1", true));
            assertEquals("ANA U5", UserUtils.getUserPerson("U5UU1").getNombrelegal());
            assertNull(UserUtils.getUserPerson("U5UUX"));
            assertEquals("U5ANA", UserUtils.getOfficeBankingUsername("U5UU1"));
            // U5UU2 has no tusuariosmapeo row, so the lookup fails with UU-001.
            assertEquals("UU-001", assertThrows(TorravioException.class,
                    () -> UserUtils.getOfficeBankingUsername("U5UU2")).getCode());
            assertEquals("U5UU1", UserUtils.getOfficeBankingUserCode("U5ANA", "0990055111001"));
            assertEquals("UU-002", assertThrows(TorravioException.class,
                    () -> UserUtils.getOfficeBankingUserCode("U5ANA", "0990000000001")).getCode());
            assertTrue(UserUtils.isOfficeBankingUser("U5UU1"));
            assertFalse(UserUtils.isOfficeBankingUser("U5UU2"));
            // The block is committed before the session closes, so the query after the finally
            // block sees BLQ in place of ACT.
            UserUtils.blockUser("U5UU2");
            Helper.commitTransaction();
        } finally {
            Helper.closeSession();
        }
        assertEquals("BLQ", value("select cestatususuario from tusuarios where cusuario='U5UU2'"));
    }
}
