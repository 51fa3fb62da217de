/*
 * Marks as deleted every active user account that belongs to a person found by identification
 * number and identification type. executeNormal finds the active person with SQL_PERSONA, lists
 * that person's active user codes with SQL_USUARIOS, and sets each user's status to
 * UserStatus.ELIMINADO. An unknown person, or a listed user that cannot be loaded, raises
 * TorravioException PER079.
 */
package com.torravio.security.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.security.util.UserStatus;

import java.util.List;

import org.hibernate.SQLQuery;

public class ChangeUserStatus extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	private static final String SQL_PERSONA = "SELECT cpersona FROM tpersona WHERE identificacion=:identificacion "
			+ "and ctipoidentificacion=:tipoidentificacion and fhasta=:fhasta";

	private static final String SQL_USUARIOS = "SELECT cusuario FROM tusuarios WHERE cpersona=:cpersona and fhasta=:fhasta";
	
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		String identificacion = pDetail.findFieldByNameCreate("IDENTIFICACION").getStringValue();
		String tipoidentificacion = pDetail.findFieldByNameCreate("CTIPOIDENTIFICACION").getStringValue();
		SQLQuery sqlpersona = Helper.createSQLQuery(SQL_PERSONA);
		sqlpersona.setString("tipoidentificacion", tipoidentificacion);
		sqlpersona.setString("identificacion", identificacion);
		sqlpersona.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

		// uniqueResult expects at most one active person for the identification pair; with none,
		// cpersona is null and the request fails with PER079.
		String cpersona = (String) BeanManager.convertObject(sqlpersona.uniqueResult(), String.class);

		if (cpersona != null) {
			SQLQuery sqlusuario = Helper.createSQLQuery(SQL_USUARIOS);
			sqlusuario.setString("cpersona", cpersona);
			sqlusuario.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());

			List<String> usuarios = (List<String>) sqlusuario.list();

			// A person with no active users passes through the loop and the method returns
			// normally.
			for (String usr : usuarios) {
				TuserKey tuk = new TuserKey(usr, ApplicationDates.getDefaultExpiryTimestamp());
				Tuser tuser = (Tuser) new UtilHB().getObjectByKey(Tuser.class, tuk);
				// Each listed user must load by key with the default expiry; one that does not
				// raises PER079 and stops the loop.
				if (tuser != null) {
					tuser.setCestatususuario(UserStatus.ELIMINADO.getValue());
					Helper.saveOrUpdate(tuser);
				} else {
					throw new TorravioException("PER079", "USUARIO NO ENCONTRADO", new Object[0]);
				}
			}
		} else {
			throw new TorravioException("PER079", "USUARIO NO ENCONTRADO", new Object[0]);
		}

		return pDetail;
	}

	/**
	 * Reversal makes no changes.
	 */
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
