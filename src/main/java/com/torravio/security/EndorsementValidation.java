/*
 * Rejects a request whose user may not act. Unless validateInternal from SecurityCommand returns
 * true, the user's current row is loaded by name and the default expiry timestamp. An error is
 * thrown if the user is missing or the status is endorsed, blocked, deleted or inactive; otherwise
 * the detail is returned unchanged.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.security.util.UserStatus;

public class EndorsementValidation extends SecurityCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		// When the internal check passes, the user lookup and all status checks are skipped.
		if (super.validateInternal(pDetail)) {
			return pDetail;
		}
		TuserKey k = new TuserKey(pDetail.getUser(), ApplicationDates.getDefaultExpiryTimestamp());
		Tuser u = (Tuser) Helper.getBean(Tuser.class, k);
		if (u == null)
			throw new TorravioException("SEC001", "EL USUARIO {0} NO EXISTE", new Object[] { pDetail.getUser() });

		// The statuses are tested in this order, and the first match decides the error code
		// thrown.
		if (u.getCestatususuario().compareTo(UserStatus.ENDOSADO.getValue()) == 0)
			throw new TorravioException("SEC028", "EL USUARIO {0} HA ENDOSADO SUS ROLES",
					new Object[] { pDetail.getUser() });

		if (u.getCestatususuario().compareTo(UserStatus.BLOQUEADO.getValue()) == 0)
			throw new TorravioException("SEC044", "EL USUARIO {0} ESTA BLOQUEADO", new Object[] { pDetail.getUser() });

		if (u.getCestatususuario().compareTo(UserStatus.ELIMINADO.getValue()) == 0)
			throw new TorravioException("SEC039", "EL USUARIO {0} ESTA ELIMINADO", new Object[] { pDetail.getUser() });

		if (u.getCestatususuario().compareTo(UserStatus.INACTIVO.getValue()) == 0)
			throw new TorravioException("SEC029", "EL USUARIO {0} ESTA INACTIVO", new Object[] { pDetail.getUser() });

		return pDetail;
	}

}
