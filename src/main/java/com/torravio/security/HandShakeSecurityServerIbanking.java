package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.crypto.Crypto;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.safe.Ttokenibanking;
import com.torravio.hb.persistence.safe.TtokenibankingKey;

import java.sql.Timestamp;

import org.apache.log4j.Logger;

/**
 * Checks the one-time login token for internet banking sessions.
 */
public class HandShakeSecurityServerIbanking extends SecurityCommand {

	/**
	 * Log de la clase
	 */
	public static final Logger LOGGER = TorravioLogger.getLogger();
	
	/**
	 * Serialversionuid
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Nombre para mostrar en los mensajes de error
	 */
	private String userForMessages;

	/**
	 * Valida el Token que recibe
	 * @param detail Objeto detalle con la info del cliente
	 * @return Detalle 
	 * @throws Exception 
	 * */
	public Detail execute(Detail detail) throws Exception {
		setUserForMessages(detail);
		// Only the WEB channel is checked. Other channels return the detail without any token
		// check.
		if (detail.getChannel().compareTo("WEB") == 0) {
			String token = (String) detail.findFieldByNameCreate("TOKEN").getValue();
			if (token == null)
				throw new TorravioException("SEC046", "SIN TOKEN DE LOGIN PARA EL USUARIO {0}",
						new Object[] { userForMessages });
			// Both ciphers use the algorithm from the "security" properties with per-company
			// passphrases. A missing passphrase stops the login with SEC048 or SEC030.
			PropertiesHandler ph = new PropertiesHandler("security");

			Crypto rec_key = new Crypto(getRecievingPassPharse(detail.getCompany()),ph.getStringValue("algorithm"));
			Crypto se_key = new Crypto(getSendingPassPharse(detail.getCompany()),ph.getStringValue("algorithm"));
			// The token arrives encrypted with the receiving passphrase. It is decrypted, then
			// re-encrypted with the sending passphrase so it matches the stored form used in the
			// lookup key.
			handShake(detail.getUser(), se_key.encrypt(rec_key.decrypt(token)));
		}
		return detail;

	}

	/**
	 * Obtiene la passpharse de entrega para la sesion
	 * @param company Identificador de la compañia
	 * @return Pass para entregar
	 * @throws Exception 
	 * */
	private String getRecievingPassPharse(Integer company) throws Exception {
		TsystemparametercompanyKey key = new TsystemparametercompanyKey(company, "PASSPHRASE_ENTREGA",
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tsystemparametercompany tcompany = Helper.getSession().get(
				Tsystemparametercompany.class, key);
		if (tcompany != null) {
			return tcompany.getValortexto();
		}
		else {
			throw new TorravioException("SEC048", "NO EXISTE PASSPHARE DE ENTREGA", new Object[] {});
		}
	}

	/**
	 * Obtiene la passpharse de envio para la sesion
	 * @param company Identificador de la compañia
	 * @return Pass para enviar
	 * @throws Exception 
	 * */
	private String getSendingPassPharse(Integer company) throws Exception {
		TsystemparametercompanyKey key = new TsystemparametercompanyKey(company, "PASSPHRASE_ENVIO",
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tsystemparametercompany tcompany = Helper.getSession().get(
				Tsystemparametercompany.class, key);
		if (tcompany != null) {
			return tcompany.getValortexto();
		}
		else {
			throw new TorravioException("SEC030", "NO EXISTE PASSPHARE DE ENVIO", new Object[] {});
		}
	}

	/**
	 * Realiza la logica de validacion del Token: busca el Token almacenado en la BD,
	 * lo compara con el recibido, verifica su caducidad y lo expira
	 * @param cuser Codigo del usuario
	 * @param token Token recibido
	 * @throws Exception 
	 * */
	private void handShake(String cuser, String token) throws Exception {
		// The key includes the token itself and the default expiry date, so only an active record
		// holding that exact token is found.
		TtokenibankingKey key = new TtokenibankingKey(cuser, token, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Ttokenibanking ttoken = Helper.getSession().get(Ttokenibanking.class, key);
		if (ttoken != null) {
			if (token.compareTo(ttoken.getPk().getToken()) == 0) {
				Timestamp fc = ttoken.getFcaducidad();
				Timestamp db = ApplicationDates.getDBTimestamp();
				// A token is late when its expiry time is before the database time. Equal times
				// still pass.
				if (fc.compareTo(db) < 0) {
					expireToken(ttoken);
					throw new TorravioException("SEC033", "INTENTO DE LOGIN RETRASADO PARA EL USUARIO {0}",
							new Object[] { userForMessages });
				}
				expireToken(ttoken);
			}
			else {
				expireToken(ttoken);
				throw new TorravioException("SEC032", "TOKEN NO VALIDO PARA EL USUARIO {0}", new Object[] {
						userForMessages });
			}
		}
		else {
			throw new TorravioException("SEC031", "NO EXISTE REGISTRO DE TOKEN PARA EL USUARIO {0}", new Object[] {
					userForMessages });
		}
	}

	/**
	 * Funcion que se encarga de des-validar el Token enviado
	 * @param ttoken Registro del Token a expirar
	 * @throws Exception 
	 * */
	private void expireToken(Ttokenibanking ttoken) throws Exception {
		// The clone is changed instead of the loaded object, so the delete still targets the
		// original key.
		Ttokenibanking clonedToken = (Ttokenibanking) ttoken.cloneMe();
		clonedToken.getPk().setFhasta(ApplicationDates.getDBTimestamp());
		Helper.delete("com.torravio.hb.persistence.safe.Ttokenibanking",ttoken);
		Helper.save("com.torravio.hb.persistence.safe.Ttokenibanking",clonedToken);
	}

	/**
	 * Carga en la variable el nombre real del usuario o el usuario, segun corresponda
	 * @param detail Objeto detail que contiene la información del usuario 
	 * @throws Exception
	 */
	private void setUserForMessages(Detail detail) throws Exception {
		String cuser = detail.getUser();
		String userReal = (String) detail.findFieldByNameCreate("CUSUARIOREAL").getValue();
		if (userReal != null && cuser.compareTo(userReal) != 0) 
			userForMessages = userReal;
		else
			userForMessages = cuser;
	}
}
