/*
 * Changes a user's Active Directory password from the encrypted old and new passwords in the
 * request, decrypting both before calling ADClient.changePassword; executeReverse makes no change.
 */
package com.torravio.security.ad;

import com.torravio.common.crypto.Decrypt;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class ChangePassword extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		//Obtener nombre de usuario
		
		String user=pDetail.findFieldByNameCreate("USUARIO").getStringValue();
		// A null or empty USUARIO field means the user changes their own password, so the
		// request's user is used.
		if(user==null||user.compareTo("")==0)
			user=pDetail.getUser();
		String password=pDetail.findFieldByNameCreate("PWDANTERIOR").getStringValue();
		String newpassword=pDetail.findFieldByNameCreate("PWDNUEVO").getStringValue();
		
		Decrypt decrypt=new Decrypt();
		
		ADClient lclient=new ADClient();
	
		lclient.changePassword(user, decrypt.decrypt(password), decrypt.decrypt(newpassword));
		
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
