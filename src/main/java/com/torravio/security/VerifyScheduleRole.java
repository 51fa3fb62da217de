/*
 * Blocks a transaction when the caller's single role has no schedule window matching the current
 * database weekday and HHmm time. Subsystem, transaction and version are read from the detail's
 * cLov_ fields rather than its header, and the role comes only from getRole. Nothing is checked
 * when SqlHelper finds no Transactionid for that triple. A zero count raises GEN037.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.processor.query.QueryCommand;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class VerifyScheduleRole extends QueryCommand {
    private static final long      serialVersionUID = 1L;

    private static final String    HQL_SCHEDULEROLE = "SELECT count(*) "
            + " FROM  com.torravio.hb.persistence.safe.Tschedulerole t " + "WHERE t.pk.cpersona_compania = :cpersona_compania "
            + "AND   t.pk.crol = :crol " + "AND   t.pk.csubsistema_transaccion = :csubsistema "
            + "AND   t.pk.ctransaccion = :ctransaccion " + "AND   t.pk.versiontransaccion = :versiontransaccion "
            + "AND   t.pk.diasemana = :diasemana " + "AND   t.pk.fhasta = :fhasta " + "AND   :hora between t.horadesde and t.horahasta ";

    @Override
    public Detail execute(Detail pDetail) throws Exception {
        Integer cpersona_compania = pDetail.getCompany();
        final Integer crol = pDetail.getRole();
        // The cast to String fails with ClassCastException if a cLov_ field holds a value of
        // another type.
        String csubsistema = (String) pDetail.findFieldByNameCreate("cLov_CSUBSISTEMA").getValue();
        String ctransaccion = (String) pDetail.findFieldByNameCreate("cLov_CTRANSACCION").getValue();
        String versiontransaccion = (String) pDetail.findFieldByNameCreate("cLov_VERSIONTRANSACCION").getValue();
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTime(ApplicationDates.getInstance().getDataBaseDate());

        DecimalFormat day = new DecimalFormat("##");
        // GregorianCalendar numbers Sunday as 1 through Saturday as 7, so a Friday yields "6".
        String diasemana = day.format(calendar.get(GregorianCalendar.DAY_OF_WEEK));

        Transactionid transactionid = SqlHelper.getInstance().getTransactionid(csubsistema, ctransaccion, versiontransaccion);
        UtilHB utilHB = new UtilHB();

        if (transactionid != null) {
            utilHB.setSentence(HQL_SCHEDULEROLE);
            utilHB.setInteger("cpersona_compania", cpersona_compania);
            utilHB.setInteger("crol", crol);
            utilHB.setString("csubsistema", csubsistema);
            utilHB.setString("ctransaccion", ctransaccion);
            utilHB.setString("versiontransaccion", versiontransaccion);
            utilHB.setInteger("diasemana", Integer.valueOf(diasemana));
            // Only schedule rows whose fhasta equals the default expiry timestamp take part in the
            // count.
            utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

            SimpleDateFormat sdf = new SimpleDateFormat("HHmm");

            // HHmm turns 09:30 into "0930". The zero-padded four digits make text comparison
            // follow clock order for values stored in the same form.
            utilHB.setString("hora", sdf.format(ApplicationDates.getInstance().getDataBaseDate()));

            Long schedulerole = ((Long) utilHB.getObject());

            // A null count passes; only a count of exactly zero rejects the request.
            if ((schedulerole != null) && (schedulerole.compareTo(0L) == 0)) {
                throw new TorravioException("GEN037", "TRANSACCION NO PERMITIDA PARA ESTE ROL", new Object[0]);
            }
        }

        return pDetail;
    }
}
