/*
 * Checks a login against Active Directory by overriding two hooks of VerifyPassword: getPassword
 * decrypts the request password and verifyUserPassword asks ADClient to validate it.
 */
package com.torravio.security.ad;

import com.torravio.common.crypto.Decrypt;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.security.VerifyPassword;

public class ValidatePassword extends VerifyPassword {

	private static final long serialVersionUID = 1L;

	@Override
	protected boolean verifyUserPassword(Detail pDetail, String cusuario, String password) throws Exception {
		try {

			ADClient lclient = new ADClient();

			lclient.validatePassword(cusuario, password);

			return true;
		} catch (Exception e) {
			// Any failure, including a service error code, yields false and keeps the exception in
			// validateError.
			validateError = e;
			TorravioLogger.getLogger().warn(e, e);
			return false;
		}
	}

	@Override
	protected String getPassword(Detail detail) throws Exception {
		String password = detail.getPassword();
		Decrypt decrypt = new Decrypt();
		return decrypt.decrypt(password);
	}

}
