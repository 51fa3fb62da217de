/*
 * Builds RoleValidator directly from a FinancialRequest and a Taccount for company 37, transaction
 * 04/7601/01 and product 01/001 P ACT in USD. It expects FIN016 when the role's schedule or the
 * amount forbids the operation. Schedules are written for all seven weekdays, so the result does
 * not depend on the day the test runs. Role 760 may act all day up to 500, and role 761 has a 2400
 * to 2400 window.
 */
package com.torravio.security.financial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;

import org.junit.jupiter.api.Test;

import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.security.SecurityTestBase;

class RoleValidatorTest extends SecurityTestBase {

    /** Schedules of the role for transaction 04-7601-01 on product 01/001 P ACT in USD, on every day of the week. */
    private static void schedule(int role, String from, String to) throws Exception {
        // day runs from 1 to 7, giving one row per weekday.
        for (int day = 1; day < 8; day++) {
            // codigoregistro joins the key values with the day, so each of the seven rows gets its
            // own value; montomaximo is 500 on each.
            sql("INSERT INTO troleshorario(crol, cpersona_compania, csubsistema, cgrupoproducto, cproducto, ctipobanca,"
                    + " cestatuscuenta, csubsistema_transaccion, ctransaccion, versiontransaccion, cmoneda, ctipohorario,"
                    + " diasemana, fhasta, horadesde, horahasta, montomaximo, codigoregistro) VALUES (" + role + ", 37, '04',"
                    + " '01', '001', 'P', 'ACT', '04', '7601', '01', 'USD', 'N', " + day + ", TIMESTAMP '2999-12-31 00:00:00', '"
                    + from + "', '" + to + "', 500, '" + role + "370401001PACT04760101USDN" + day + "')");
        }
    }

    private static void validate(int role, String amount) throws Exception {
        FinancialRequest request = new FinancialRequest();
        request.setRole(role);
        request.setCompany(37);
        request.setSubsystem("04");
        request.setTransaction("7601");
        request.setVersion("01");
        Taccount account = new Taccount();
        account.setCsubsistema("04");
        account.setCgrupoproducto("01");
        account.setCproducto("001");
        account.setCtipobanca("P");
        account.setCestatuscuenta("ACT");
        account.setCmoneda("USD");
        // The constructor does the check, with a session set on Helper that is closed in finally
        // even if it throws.
        Helper.setSession(HbSession.getInstance().openSession());
        try {
            new RoleValidator(request, account, new BigDecimal(amount));
        } finally {
            Helper.closeSession();
        }
    }

    @Test
    void passesInsideTheRoleScheduleAndAmountOnly() throws Exception {
        schedule(760, "0000", "2359");
        schedule(761, "2400", "2400");
        // 500 equals montomaximo and passes, while 500.01 is one cent over and is refused.
        validate(760, "500");
        assertEquals("FIN016", assertThrows(TorravioException.class, () -> validate(760, "500.01")).getCode());
        // Role 761 is refused even for 1, since no hour falls in its window.
        assertEquals("FIN016", assertThrows(TorravioException.class, () -> validate(761, "1")).getCode());
    }
}
