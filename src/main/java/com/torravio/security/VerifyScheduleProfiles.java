/*
 * Rejects a transaction when none of the caller's roles has a schedule window covering the current
 * database time on the current weekday. Roles come from the FIT_PROFILES field as a
 * comma-separated list, or from the detail's single role when that field is blank, and each role
 * becomes its own named HQL parameter inside an IN list. The check runs only when SqlHelper
 * resolves the subsystem, transaction and version to a Transactionid. A zero count raises GEN070;
 * otherwise the detail is returned untouched.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.trans.Transactionid;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

import org.apache.commons.lang.StringUtils;

public class VerifyScheduleProfiles extends SecurityCommand {
    private static final long serialVersionUID = 1L;

    /**
     * MessageFormat fills {0} with the generated role placeholders. :hora is a four-digit HHmm
     * string tested between horadesde and horahasta.
     */
    private static final String HQL_SCHEDULEROLE = "SELECT count(*) "
            + " FROM  com.torravio.hb.persistence.safe.Tschedulerole t " + "WHERE t.pk.cpersona_compania = :cpersona_compania "
            + "AND   t.pk.crol in ({0}) " + "AND   t.pk.csubsistema_transaccion = :csubsistema "
            + "AND   t.pk.ctransaccion = :ctransaccion " + "AND   t.pk.versiontransaccion = :versiontransaccion "
            + "AND   t.pk.diasemana = :diasemana " + "AND   t.pk.fhasta = :fhasta " + "AND   :hora between t.horadesde and t.horahasta ";

    @Override
    public Detail execute(Detail pDetail) throws Exception {
        // When the superclass's validateInternal reports true, every schedule check is skipped.
        if (super.validateInternal(pDetail)) {
            return pDetail;
        }

        Integer cpersona_compania = pDetail.getCompany();
        String crol = pDetail.findFieldByNameCreate("FIT_PROFILES").getStringValue();
        if (StringUtils.isBlank(crol)) {
            crol = String.valueOf(pDetail.getRole());
        }

        String csubsistema = pDetail.getSubsystem();
        String ctransaccion = pDetail.getTransaction();
        String versiontransaccion = pDetail.getVersion();
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(ApplicationDates.getDBDate());

        DecimalFormat day = new DecimalFormat("##");
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a Wednesday gives "4", which is
        // later turned back into an Integer.
        String diasemana = day.format(calendar.get(GregorianCalendar.DAY_OF_WEEK));

        Transactionid transactionid = SqlHelper.getInstance().getTransactionid(csubsistema, ctransaccion, versiontransaccion);
        UtilHB utilHB = new UtilHB();

        if (transactionid != null) {
            // For FIT_PROFILES "3, 7" this yields ["3", " 7"]. The loop builds ":crol0, :crol1",
            // and the later loop binds 3 and 7 after trimming. A non-numeric entry makes
            // Integer.valueOf throw.
            String[] roles = crol.split(",");
            StringBuilder rolePlaceholders = new StringBuilder();
            for (int i = 0; i < roles.length; i++) {
                if (i > 0) {
                    rolePlaceholders.append(", ");
                }
                rolePlaceholders.append(":crol").append(i);
            }
            utilHB.setSentence(MessageFormat.format(HQL_SCHEDULEROLE, new Object[] { rolePlaceholders.toString() }));
            utilHB.setInteger("cpersona_compania", cpersona_compania);
            utilHB.setString("crol", crol);
            for (int i = 0; i < roles.length; i++) {
                utilHB.setInteger("crol" + i, Integer.valueOf(roles[i].trim()));
            }
            utilHB.setString("csubsistema", csubsistema);
            utilHB.setString("ctransaccion", ctransaccion);
            utilHB.setString("versiontransaccion", versiontransaccion);
            utilHB.setInteger("diasemana", Integer.valueOf(diasemana));
            utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

            SimpleDateFormat sdf = new SimpleDateFormat("HHmm");

            // The database clock is read again here. 14:05 gives "1405", and the zero-padded fixed
            // width keeps text comparison in clock order.
            utilHB.setString("hora", sdf.format(ApplicationDates.getDBDate()));

            Long schedulerole = ((Long) utilHB.getObject());

            // A null result is let through; only a count of exactly zero blocks the call.
            if ((schedulerole != null) && (schedulerole.compareTo(0L) == 0)) {
                throw new TorravioException("GEN070", "TRANSACCION NO PERMITIDA PARA ESTE ROL EN ESTE HORARIO ", new Object[0]);
            }
        }

        return pDetail;
    }
}
