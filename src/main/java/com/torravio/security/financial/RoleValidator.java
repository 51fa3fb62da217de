/*
 * Checks whether a role may run a financial transaction on an account for a given amount at the
 * database's current day and time, throwing if not. The constructor runs the check at once, so
 * creating the object either succeeds silently or throws. A composite key built from request and
 * account fields selects schedule rows. A match must also cover the current HHmm time, allow at
 * least the amount and carry the default expiry timestamp.
 */
package com.torravio.security.financial;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.hb.persistence.acco.Taccount;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class RoleValidator {

    private final static String HQL_SENTENCE =
         " from com.torravio.hb.persistence.safe.Tschedulerole role " +
         " where role.codigoregistro = :coderole" +
         " and :time between role.horadesde and role.horahasta " +
         " and role.montomaximo >= :amount" +
         " and fhasta = :v_timestamp ";

    /**
     * Creating the object is the check itself: it completes normally only when a matching schedule
     * row exists.
     */
    public RoleValidator(FinancialRequest pFinancialRequest, Taccount pAccount, BigDecimal pAmount) throws Exception {
        validate(pFinancialRequest, pAccount, pAmount);
    }

    private void validate(FinancialRequest pFinancialRequest, Taccount pAccount, BigDecimal pAmount) throws Exception {

        boolean error = false;

        GregorianCalendar gcal = new GregorianCalendar();

        gcal.setTime(ApplicationDates.getInstance().getDataBaseDate());
        DecimalFormat dayf = new DecimalFormat("##");
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the pattern yields a single digit,
        // e.g. Monday gives "2".
        String day = dayf.format(gcal.get(Calendar.DAY_OF_WEEK));

        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        // Hours and minutes are zero-padded to four digits, e.g. 9:05 gives "0905".
        String time = sdf.format(ApplicationDates.getInstance().getDataBaseDate());


        FinancialRequest frq = pFinancialRequest;

        /**
         * Role || Company || Subsystem || Group || Product || Banking type
         * || Status || Subsystem || Transaction || Version || Currency || "N" || Day of week
         */
        String qIndex = frq.getRole().toString() +
             frq.getCompany().toString() +
             pAccount.getCsubsistema() +
             pAccount.getCgrupoproducto() +
             pAccount.getCproducto() +
             pAccount.getCtipobanca() +
             pAccount.getCestatuscuenta() +
             frq.getSubsystem() +
             frq.getTransaction() +
             frq.getVersion() +
             pAccount.getCmoneda() +
             "N" +
             day;

        UtilHB utiHB = new UtilHB(HQL_SENTENCE);
        utiHB.setString("coderole", qIndex);
        utiHB.setString("time", time);
        // Only schedule rows whose fhasta equals this timestamp can match.
        utiHB.setTimestamp("v_timestamp", ApplicationDates.getDefaultExpiryTimestamp());
        utiHB.setBigDecimal("amount", pAmount);

        try {
            List l = utiHB.getList(false);

            if (l.isEmpty()) {
                error = true;
            }
        } catch (TorravioException e) {

            // Code HB004 is treated the same as an empty result list, while any other
            // TorravioException propagates unchanged.
            if (e.getCode().compareTo("HB004") == 0) {
                error = true;
            } else {
                throw e;
            }
        }


        if (error) {
            throw new TorravioException(
                 "FIN016",
                 "TRANSACCION NO PERMITIDA: ROL {0} SUB {1} TRAN {2} VER {3} TBANCA {4} MONTO {5} DIA {6} GPROD {7} PROD {8}",
                 new Object[]{
                     frq.getRole(),
                     frq.getSubsystem(),
                     frq.getTransaction(),
                     frq.getVersion(),
                     pAccount.getCtipobanca(),
                     pAmount,
                     day,
                     pAccount.getCgrupoproducto(),
                     pAccount.getCproducto()
                 });
        }
    }
}
