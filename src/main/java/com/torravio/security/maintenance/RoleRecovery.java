/*
 * Takes back every open role row that names the session user as delegator, closing each one at the
 * current database timestamp with the given remarks. It then sets that user's status to active. A
 * blank session user is rejected with an exception.
 */
package com.torravio.security.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.security.util.UserStatus;

import java.sql.Timestamp;

import org.apache.commons.lang.StringUtils;
import org.hibernate.SQLQuery;

public class RoleRecovery extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		String usuario = pDetail.getUser();
		// The remarks are read before the user check, so they are fetched even when the request is
		// then rejected.
		String observaciones = pDetail.findFieldByName("OBSERVACIONES").getStringValue();
		if (StringUtils.isNotBlank(usuario)) {
			updateRoleUser(usuario,observaciones);
			return pDetail;
		}
		throw new TorravioException("PER073", "EL USUARIO NO DEBE SER NULO");
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	public void updateRoleUser(String usuario, String observaciones) throws Exception {

		String sql = "update tcompaniausuariosroles a set a.fhasta = :fecha, a.observaciones=:observaciones "
				+ "where a.cusuario_delegador = :usuario and a.fhasta=:fhasta";

		Timestamp fhasta = ApplicationDates.getDefaultExpiryTimestamp();
		Timestamp fecha = ApplicationDates.getInstance().getDataBaseTimestamp();

		SQLQuery qry = Helper.createSQLQuery(sql);
		qry.setString("usuario", usuario);
		qry.setTimestamp("fecha", fecha);
		qry.setTimestamp("fhasta", fhasta);
		qry.setString("observaciones", observaciones);
		// Rows are matched by delegator rather than by holder, so roles the user holds directly
		// stay open.
		qry.executeUpdate();

		TuserKey k = new TuserKey(usuario,fhasta);
		Tuser usr = (Tuser)Helper.getBean(Tuser.class, k);
		usr.setCestatususuario(UserStatus.ACTIVO.getValue());
	    Helper.saveOrUpdate(usr);
	}
}
