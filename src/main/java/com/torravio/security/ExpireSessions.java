/*
 * Expires one user's idle sessions on one channel. The company's INACTIVETIME parameter, in
 * minutes, sets a cutoff before the database time. The first update closes open sessions whose
 * latest log message on the channel is older than that cutoff; the second closes open sessions
 * with no log message on the channel at all. Both updates set fhasta to the database time and
 * touch only the requesting user's rows.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;

import java.sql.Timestamp;

import org.apache.log4j.Logger;
import org.hibernate.SQLQuery;

public class ExpireSessions extends SecurityCommand {

	public static final Logger LOGGER = TorravioLogger.getLogger();

	/**
	 * Ends with two subqueries still open, so it is only valid when joined with
	 * SQL_INACTIVESESSION_COMPLEMENT.
	 */
	private static final String SQL_INACTIVESESSION = "UPDATE tusuariosesiones "
			+ "SET fhasta= :freal "
			+ "WHERE sesion IN ( SELECT m.sesion FROM tlogmensajes m WHERE m.sesion IN (SELECT t.sesion "
			+ "FROM tusuariosesiones t WHERE t.fhasta= :fhasta) ";

	/**
	 * The session value INGRESOERRADO is excluded explicitly, so those rows are never closed by
	 * this update.
	 */
	private static final String SQL_INACTIVESESSIONLOG = "UPDATE tusuariosesiones "
			+ "SET fhasta= :freal "
			+ "WHERE sesion IN (SELECT t.sesion FROM tusuariosesiones t "
			+ "WHERE t.fhasta= :fhasta AND t.sesion not in('INGRESOERRADO') and "
			+ "t.sesion not IN (SELECT m.sesion FROM tlogmensajes m where m.ccanal= :canal GROUP BY m.sesion)) "
			+ "AND fhasta= :fhasta AND cusuario=:usuario";

	private static final String SQL_INACTIVESESSION_COMPLEMENT = " AND m.ccanal= :canal "
			+ "GROUP BY m.sesion HAVING MAX(m.freal)< :fechaAct ) AND fhasta= :fhasta "
			+ "AND cusuario=:usuario";

	private static final String SQL_PARAMETROS_SISTEMA = "select VALORNUMERICO "
			+ "from tcompaniaparametrossistema where CPARAMETROSISTEMA='INACTIVETIME' and "
			+ "cpersona_compania =:company AND fhasta=:fhasta";

	@Override
	public Detail execute(Detail detail) throws Exception {
		SQLQuery queryparam = Helper.createSQLQuery(SQL_PARAMETROS_SISTEMA);
		queryparam.setInteger("company", detail.getCompany().intValue());
		queryparam.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Integer minutos = (Integer) BeanManager.convertObject(queryparam.uniqueResult(), Integer.class);
		long freal = ApplicationDates.getDBTimestamp().getTime();
		// With INACTIVETIME 15, 15*60*1000 = 900000 ms is subtracted, so a session whose last
		// message on the channel came more than 15 minutes before the database time is expired.
		freal -= (long) (minutos.intValue() * 60 * 1000);

		String usuario = detail.getUser();
		Timestamp fechaAct = new Timestamp(freal);
		String canal = detail.getChannel();

		// Closes the two subqueries that SQL_INACTIVESESSION leaves open and adds the channel,
		// cutoff and user filters.
		String completeQuery = SQL_INACTIVESESSION + SQL_INACTIVESESSION_COMPLEMENT;

		// Rows closed here no longer have fhasta equal to the default expiry, so the second
		// update, which handles sessions with no messages on the channel regardless of age, does
		// not see them again.
		executeQuery(usuario, completeQuery, fechaAct, canal);

		executeQuerylog(usuario, SQL_INACTIVESESSIONLOG, canal);

		return detail;
	}

	/**
	 * Returns the number of updated rows, which execute ignores.
	 */
	private int executeQuery(String usuario, String completeQuery, Timestamp fechaAct, String channel) throws Exception {
		SQLQuery query = Helper.createSQLQuery(completeQuery);
		query.setTimestamp("freal", ApplicationDates.getDBTimestamp());
		query.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		query.setString("usuario", usuario);
		query.setString("canal", channel);
		query.setTimestamp("fechaAct", fechaAct);
		return query.executeUpdate();
	}

	private int executeQuerylog(String usuario, String completeQuery, String channel) throws Exception {
		SQLQuery query = Helper.createSQLQuery(completeQuery);
		query.setTimestamp("freal", ApplicationDates.getDBTimestamp());
		query.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		query.setString("usuario", usuario);
		query.setString("canal", channel);
		return query.executeUpdate();
	}
}
