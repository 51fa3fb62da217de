/*
 * Rejects a transaction when the role has no schedule row covering the current weekday and time.
 * The check runs only for transactions that SqlHelper resolves to a Transactionid. It counts
 * schedule entries matching company, role, subsystem, transaction, version, weekday and default
 * expiry whose hour range contains the current time. When that count is zero, it throws GEN037.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.SqlHelper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.trans.Transactionid;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class VerifySchedule extends SecurityCommand {

    private static final long serialVersionUID = 1L;

    private static final String HQL_SCHEDULEROLE = "SELECT count(*) "
	    + " FROM  com.torravio.hb.persistence.safe.Tschedulerole t "
	    + "WHERE t.pk.cpersona_compania = :cpersona_compania "
	    + "AND   t.pk.crol = :crol "
	    + "AND   t.pk.csubsistema = :csubsistema "
	    + "AND   t.pk.ctransaccion = :ctransaccion "

	    + "AND   t.pk.versiontransaccion = :versiontransaccion "
	    + "AND   t.pk.diasemana = :diasemana "
	    + "AND   t.pk.fhasta = :fhasta "

	    + "AND   :hora between t.horadesde and t.horahasta ";

    @Override
    public Detail execute(Detail pDetail) throws Exception {

	Integer cpersona_compania = pDetail.getCompany();
	Integer crol = pDetail.getRole();
	String csubsistema = pDetail.getSubsystem();
	String ctransaccion = pDetail.getTransaction();
	String versiontransaccion = pDetail.getVersion();

	/* Buscamos el dia de la semana */
	GregorianCalendar calendar = new GregorianCalendar();
	calendar.setTime(ApplicationDates.getInstance().getDataBaseDate());
	DecimalFormat day = new DecimalFormat("##");
	// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, and the "##" pattern formats it
	// without padding. A Wednesday therefore gives "4", which is later bound as the integer 4.
	String diasemana = day.format(calendar.get(GregorianCalendar.DAY_OF_WEEK));

	Transactionid transactionid = SqlHelper.getInstance().getTransactionid(csubsistema, ctransaccion,
		versiontransaccion);

	UtilHB utilHB = new UtilHB();

	// An unknown transaction skips the schedule check entirely, and the detail is returned
	// unchanged.
	if (transactionid != null) {
	    utilHB.setSentence(HQL_SCHEDULEROLE);

	    utilHB.setInteger("cpersona_compania", cpersona_compania);
	    utilHB.setInteger("crol", crol);
	    utilHB.setString("csubsistema", csubsistema);
	    utilHB.setString("ctransaccion", ctransaccion);
	    utilHB.setString("versiontransaccion", versiontransaccion);
	    utilHB.setInteger("diasemana", Integer.valueOf(diasemana));
	    utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

	    /* Buscamos los valores en el campo hora */

	    SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
	    // The current time, also taken from the database date, is bound as a four-digit HHmm
	    // string, for example "1405" at 14:05, and tested to lie between horadesde and horahasta.
	    utilHB.setString("hora", sdf.format(ApplicationDates.getInstance().getDataBaseDate()));

	    // Si es Cero no se podra ejecutar la transaccion, pero
	    // generalmente
	    // viene un Long
	    Long schedulerole = (Long) utilHB.getObject();
	    // Only a count of exactly zero blocks the transaction. A null result lets it through.
	    if (schedulerole != null && schedulerole.compareTo(0l) == 0) {
		throw new TorravioException("GEN037", "TRANSACCION NO PERMITIDA PARA ESTE ROL");
	    }
	}
	return pDetail;
    }

}
