/*
 * Authenticates against the directory by opening an LDAP connection with the user and the
 * decrypted password, then closing it. Any exception counts as failure and is stored in
 * validateError, so the inherited execute can react to its code.
 */
package com.torravio.security;

import com.torravio.common.crypto.Decrypt;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.security.ad.LDAPClient;

/**
 * Esta clase se utiliza para autenticar a los usuarios usando Active Directory.
 * 
 */

public class VerifyPasswordAD extends VerifyPassword {

	private static final long serialVersionUID = 1L;

	@Override
	protected boolean verifyUserPassword(Detail pDetail,String cusuario, String password)
			throws Exception {

		try {
			Decrypt decrypt = new Decrypt();
			LDAPClient lclient = new LDAPClient(cusuario, decrypt.decrypt(password));
			lclient.close();
		} catch (Exception e) {
			validateError = e;
			TorravioLogger.getLogger().warn(e, e);
			return false;
		}
		return true;
	}

}
