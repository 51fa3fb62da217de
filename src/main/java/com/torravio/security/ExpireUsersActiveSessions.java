/*
 * Expires every open session of every user. It lists the distinct user and session pairs whose
 * fhasta is the default expiry timestamp, loads each as a Tusersesion entity and hands it to
 * Helper.expire, then sets a response with code "0". The reverse step does nothing.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.GeneralResponse;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Tusersesion;
import com.torravio.hb.persistence.safe.TusersesionKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

import org.hibernate.SQLQuery;

public class ExpireUsersActiveSessions extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	public Detail executeNormal(Detail pDetail) throws Exception {
		this.closeActiveSessions();
		pDetail.setResponse(new GeneralResponse("0",
				"SE HAN EXPIRADO TODAS LAS SESIONES DEL SISTEMA, FAVOR REINCIAR SESION"));
		return pDetail;
	}

	@SuppressWarnings("unchecked")
	private void closeActiveSessions() throws Exception {
		SQLQuery query = Helper
				.createSQLQuery("SELECT DISTINCT CUSUARIO, SESION FROM TUSUARIOSESIONES WHERE FHASTA=:FHASTA");
		query.setTimestamp("FHASTA", ApplicationDates.getDefaultExpiryTimestamp());
		List<Object[]> userSesions = query.list();
		for (Object[] userSesion : userSesions) {
			TusersesionKey tusersesionKey = new TusersesionKey(String.valueOf(userSesion[0]), ApplicationDates
					.getDefaultExpiryTimestamp(), String.valueOf(userSesion[1]));
			Tusersesion tusersesion = (Tusersesion) Helper.getBean(Tusersesion.class, tusersesionKey);
			// A pair returned by the SQL that does not load as an entity is skipped rather than
			// failing the whole run.
			if (tusersesion != null)
				Helper.expire(tusersesion);
		}
	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
