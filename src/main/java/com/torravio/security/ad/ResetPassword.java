/*
 * Sets a new Active Directory password for a user and marks it expired, creating the directory
 * account first when it can. executeNormal tries createUser, which loads the user and the person's
 * basic natural data to fill in the account. If the service reports AD-3001, createUser rethrows
 * it as a commitable exception and executeNormal resets the existing account's password instead.
 * Either way the password is then marked expired with option "S".
 */
package com.torravio.security.ad;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.crypto.Decrypt;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.natural.Tbasicinformationnatural;
import com.torravio.hb.persistence.person.natural.TbasicinformationnaturalKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Timestamp;

public class ResetPassword extends MaintenanceCommand {
	private Decrypt decrypt = new Decrypt();
	/**
	 * executeNormal assigns this before createUser runs, because createUser sends through it.
	 */
	private ADClient lclient;

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		String user = pDetail.findFieldByNameCreate("USUARIO").getStringValue();
		String newpassword = pDetail.findFieldByNameCreate("PWDNUEVO").getStringValue();
		lclient = new ADClient();
		try {
			createUser(user, decrypt.decrypt(newpassword));
			lclient.setExpiredPassword(user, "S");
		} catch (TorravioCommitableException e) {
			TorravioLogger.getLogger().warn(e, e);
			lclient.resetPassword(user, decrypt.decrypt(newpassword));
			lclient.setExpiredPassword(user, "S");
		}

		return pDetail;
	}

	private void createUser(String pUser, String pPassword) throws Exception {
		Timestamp fhasta = ApplicationDates.getDefaultExpiryTimestamp();
		TuserKey uk = new TuserKey(pUser, fhasta);
		Tuser u = (Tuser) Helper.getBean(Tuser.class, uk);
		if (u == null)
			throw new TorravioException("SEC002", "USUARIO {0} NO EXISTE", new Object[] { pUser });
		// The user's person code selects the basic information valid at the default expiry date.
		TbasicinformationnaturalKey pk = new TbasicinformationnaturalKey(u.getCpersona(), fhasta);
		Tbasicinformationnatural p = (Tbasicinformationnatural) Helper.getBean(Tbasicinformationnatural.class, pk);
		if (p == null)
			throw new TorravioException("SEC013", "PERSONA SIN INFORMACION BASICA {0}", new Object[] { u.getCpersona() });
		try {
			// The user code also goes as the mail argument. The description joins first name and
			// paternal surname with a space, so names X and Y give "X Y".
			lclient.createUser(pUser, pPassword, p.getPrimernombre(), p.getApellidopaterno(),
					p.getPrimernombre() + " " + p.getApellidopaterno(), pUser);
		} catch (TorravioException e) {
			// Con el error AD-3001 se lanza una excepcion commitable para que
			// executeNormal resetee la clave y la marque como expirada.
			if (e.getCode().compareTo("AD-3001") == 0)
				throw new TorravioCommitableException("XX", "XX", e);
			else
				throw e;
		}
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
