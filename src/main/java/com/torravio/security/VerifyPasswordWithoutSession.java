package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Tpassworduser;

/**
 * Verifica Password del usuario sin crear su sesion para que se pueda verificar
 * posteriormente en una transaccion.
 */
public class VerifyPasswordWithoutSession extends SecurityCommand {

	private static final long serialVersionUID = 1L;

	/**
	 * Matches only the current row (fhasta at default expiry) whose stored password equals the
	 * value sent, so the comparison is done by the query.
	 */
	private static final String HQL_PASSWORDUSUARIO = "SELECT o "
	        + "FROM com.torravio.hb.persistence.safe.Tpassworduser o "
	        + "WHERE  o.pk.cusuario = :cusuario "
	        + "AND    o.password = :password "
	        + "AND    o.pk.fhasta = :fhasta ";

    /**
     * Metodo que verifica el password enviado contra el registrado para el usuario.
     */
    public Detail execute(Detail detail) throws Exception { 

        // Unlike VerifyPassword, a failure here neither counts attempts nor blocks the user, and
        // no session row is created or removed. The password is used exactly as sent.
        boolean validPassword = verifyUserPassword(detail.getUser(), detail.getPassword());
        if (!validPassword) {
           throw new TorravioCommitableException("SEC003","PASSWORD INCORRECTO",new Object[]{detail.getUser()});
        }

        return detail;
    }

	/**
	 * Metodo que verifica password del usuario.
	 * @param cusuario
	 * @param password
	 * @return
	 * @throws Exception
	 */
	private boolean verifyUserPassword(String cusuario, String password) throws Exception
			 {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_PASSWORDUSUARIO);
		utilHB.setString("cusuario", cusuario);
		utilHB.setString("password", password);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		Tpassworduser tpassworduser = (Tpassworduser) utilHB.getObject();
		return tpassworduser == null ? false : true; 
	}

}
