/*
 * Checks a user's login password and keeps a per-user count of failed attempts. execute fills in a
 * session id if none was sent, lets a prefixed session id skip the password check, and then calls
 * verifyUserPassword, which subclasses may override to record a failure cause in validateError.
 * Each counted failure goes through manejarNumeroIntentos, which sends an email, increments the
 * counter row stored under the INGRESOERRADO session id and blocks the user at the company's
 * limit. A success expires that row, so the count restarts.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.crypto.Decrypt;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tchannelsid;
import com.torravio.hb.persistence.gene.Terminal;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.safe.Tpassworduser;
import com.torravio.hb.persistence.safe.TpassworduserKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.hb.persistence.safe.Tusersesion;
import com.torravio.hb.persistence.safe.TusersesionKey;
import com.torravio.security.ad.ADClient;
import com.torravio.security.common.NotificationsHelper;
import com.torravio.security.util.UserStatus;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.GregorianCalendar;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

/**
 * Verifica clave de Acceso del Usuario
 */
public class VerifyPassword extends SecurityCommand {

	/**
	 * Holds the cause of a failed check for execute to inspect. The verifier in this class never
	 * assigns it, so here a failure always reaches the plain SEC003 path.
	 */
	protected Exception validateError = null;
	private static final long serialVersionUID = 1L;

	/**
	 * Fixed session id under which the failed-attempt counter row is stored, kept apart from real
	 * login sessions.
	 */
	private static final String INGRESO_ERRADO = "INGRESOERRADO";
	
	
	
    @Override
	public Detail execute(Detail detail) throws Exception {
		
		if (detail.getSessionid() == null) {
			// isSessionLogin calls startsWith on the session id, so a null id must be replaced
			// first. The replacement joins the user, the IP address and the database timestamp.
			detail.setSessionid(detail.getUser()+detail.getIpaddress()+ApplicationDates.getDBTimestamp());
		}
		//Verificacion si se encuentra ya logeado por medio del sessionid
		if (isSessionLogin(detail, false))
		    return detail;
		
        boolean validPassword = verifyUserPassword(detail, detail.getUser(), getPassword(detail));
        if (!validPassword) {
            if (validateError != null) {
                if (validateError instanceof TorravioException) {
                    TorravioException fe = (TorravioException) validateError;
                    // A failure cause with code AD-12 is handled on its own. With a non-empty new
                    // password, the password is changed through ADClient using both decrypted
                    // values, and _PASSWORDCHANGED is set to 1. With no new password, the
                    // expired-password error is thrown. In neither case is an attempt counted.
                    if (fe.getCode().compareTo("AD-12") == 0) {
                        if (detail.getNewpassword() != null && detail.getNewpassword().compareTo("") != 0) {
                            Decrypt decrypt = new Decrypt();
                            ADClient lclient = new ADClient();
                            lclient.changePassword(detail.getUser(), decrypt.decrypt(detail.getPassword()), decrypt.decrypt(detail.getNewpassword()));
                            detail.findFieldByNameCreate("_PASSWORDCHANGED").setValue("1");
                        } else {
                           throw new TorravioCommitableException("000001", "PASSWORD EXPIRADO", validateError , new Object[] { detail.getUser() });
                        }

                        return detail;
                    }
                }
                // Counting runs before the throw, so on the last allowed attempt
                // manejarNumeroIntentos throws SEC013 and SEC003 is never reached.
                manejarNumeroIntentos(detail);
                throw new TorravioCommitableException("SEC003", "PASSWORD INCORRECTO", validateError, new Object[] { detail.getUser() });
            }
            manejarNumeroIntentos(detail);
            throw new TorravioCommitableException("SEC003", "PASSWORD INCORRECTO", new Object[] { detail.getUser() });
        }

        deleteSession(detail.getUser(), INGRESO_ERRADO);
        return detail;
    }

    /**
	 * Metodo que maneja el numero de intentos.
	 * @param detail
	 * @throws Exception
	 */
	protected void manejarNumeroIntentos(Detail detail) throws Exception {
		// The wrong-login email goes out on every counted failure, including the one that ends in
		// a block.
		NotificationsHelper.sendEmailWrongLogin(detail);
		int numberMaxTimes = getMaxTimes(detail.getCompany());
		boolean maxTimes = setMaxTimes(detail.getUser(),detail.getTerminal(),detail.getIpaddress(), numberMaxTimes,INGRESO_ERRADO);
		if (maxTimes) {
			blockUser(detail.getUser());
			NotificationsHelper.sendEmailBlockedUser(detail);
			throw new TorravioCommitableException("SEC013", "USUARIO BLOQUEADO, NUMERO MAXIMO DE INTENTOS EXCEDIDO");
		}
	}

	protected String getPassword(Detail detail) throws Exception {
		String password = detail.getPassword();

		Configuration config = PropertiesHandler.getConfig("security");

		// checkDoubleEncrypt defaults to true when it is absent. With it on, values longer than 32
		// characters are decrypted once, and shorter or null values are returned unchanged.
		if (config.getBoolean("checkDoubleEncrypt", true) && password != null
				&& password.length() > 32) {
			Decrypt decrypt = new Decrypt();
			password = decrypt.decrypt(detail.getPassword());
		}
		return password;
	}

	private void deleteSession(String cusuario, String pSessionId)
			throws Exception {
		Tusersesion tus = getUserSession(cusuario, pSessionId);
		if (tus != null) {
			Helper.expire(tus);
		}
	}

	protected boolean verifyUserPassword(Detail pDetail,String cusuario, String password)
			throws Exception {
		TpassworduserKey tpuKey = new TpassworduserKey(cusuario,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tpassworduser tpu = (Tpassworduser) Helper.getBean(Tpassworduser.class, tpuKey);
		if (tpu != null) {
//			Si el password es temporal se verifica si ha vencido
			if ("1".equals(tpu.getEstemporal())){
				// A temporary password is measured against the accounting date of the branch of
				// the terminal found by IP address, not against the clock. Once that accounting
				// date is later than fcaducidadpassword, the password record is expired and the
				// check fails.
				Timestamp fcaducidad = tpu.getFcaducidadpassword();
				GregorianCalendar calPassword = new GregorianCalendar();
				calPassword.setTimeInMillis(fcaducidad.getTime());
//				Obtenemos la fecha contable respectiva
				Terminal terminal = VerifyTerminal.getTerminal(pDetail.getIpaddress());
				Taccountingdatebranch tsucfcontable = VerifyExpiredPassword.getAccountingdate(terminal.getCpersona_compania(), terminal.getCsucursal());
				Timestamp currentAccountingDate = VerifyExpiredPassword.getAccountingDateTime(tsucfcontable.getFcontable());
				GregorianCalendar calAccDate = new GregorianCalendar();
				calAccDate.setTimeInMillis(currentAccountingDate.getTime());
//			Si vencio el password, se elimina 
				if (calAccDate.after(calPassword)){
					Helper.expire(tpu);
					return false;
				}
			}
			// Otherwise the stored password must be non-blank and exactly equal to the value from
			// getPassword. No stored record at all also means failure.
			return (StringUtils.isNotBlank(tpu.getPassword())) && ((tpu.getPassword().equals(password)));
		}
		return false;
	}

	private Tusersesion getUserSession(String cusuario, String pSessionId)
			throws Exception {
		TusersesionKey tusKey = new TusersesionKey(cusuario,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, pSessionId);
		return (Tusersesion) Helper.getBean(Tusersesion.class,tusKey);
	}

	private int getMaxTimes(Integer company) throws Exception {
		// Reads the company's MAXIMOINTENTOS numeric parameter. intValue drops any fraction, so
		// 3.7 allows the same number of attempts as 3.
		TsystemparametercompanyKey tsystemparametercompanyKey = new TsystemparametercompanyKey(company, "MAXIMOINTENTOS",ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tsystemparametercompany tsystemparametercompany = Helper.getSession().get(Tsystemparametercompany.class,tsystemparametercompanyKey);
		BigDecimal maximoIntentos = tsystemparametercompany.getValornumerico();
		return maximoIntentos.intValue();
	}

	/**
	 * Returns true when this failure reaches the limit. With a limit of 3: the first failure
	 * writes the row with count 1, the second saves 2, and the third computes 3, which is at least
	 * 3. The row is then expired and true is returned.
	 */
	private boolean setMaxTimes(String user,String terminal,String ipAddress, int maximoIntentos, String pSessionId) throws Exception {
		Tusersesion usersesion = getUserSession(user, pSessionId);
		if (usersesion == null) { // Usuario todavia no ha intentado entrar
			TusersesionKey tusersesionKey = new TusersesionKey(user,
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,pSessionId);
			// Looks up the same key again. A row found here is reused, with a new terminal and
			// start timestamp, instead of a new one being created.
			Tusersesion tusersesion = (Tusersesion) Helper.getBean(Tusersesion.class,tusersesionKey);
			if(tusersesion == null) {
				tusersesion = new Tusersesion(tusersesionKey, ApplicationDates.getDBTimestamp(), terminal);
			} else {
				tusersesion.setCterminal(terminal);
				tusersesion.setFdesde(ApplicationDates.getDBTimestamp());
			}
			tusersesion.setNumerointentos(1);
			tusersesion.setIpadress(ipAddress);
			Helper.saveOrUpdate(tusersesion);
		} else {
			int intentos = usersesion.getNumerointentos().intValue() + 1;
			// The row is expired instead of storing the final count, so after a block the next
			// failure starts again at one.
			if (intentos >= maximoIntentos) { // Se bloqueara el usuario
				Helper.expire(usersesion);
				return true;
			} else {
				usersesion.setNumerointentos(intentos);
				Helper.saveOrUpdate(usersesion);
			}
		}
		return false;
	}

	private void blockUser(String user) throws Exception {

		TuserKey tuserKey = new TuserKey(user,
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tuser tuser = Helper.getSession().get(Tuser.class, tuserKey);
		tuser.setCestatususuario(UserStatus.BLOQUEADO.getValue());
		Helper.saveOrUpdate(tuser);
	}
	
	/**
	 * Only session ids carrying the WEB3SESSION: prefix are checked, against existing sessions
	 * instead of the password. The stripped id is written back to the detail only when
	 * resetSessionId is true. A missing channel, or one not flagged validasesion 1, returns false
	 * so the caller falls back to the password. A flagged channel with no session row throws
	 * SEC011. Ids without the prefix return false.
	 */
	public static boolean isSessionLogin(Detail pDetail, boolean resetSessionId) {
		if (pDetail.getSessionid().startsWith("WEB3SESSION:")) {			
			String originalSessionId = pDetail.getSessionid().replace("WEB3SESSION:", "");
			if (resetSessionId)
				pDetail.setSessionid(originalSessionId);
			TorravioLogger.getLogger().info("Verificando login por sesion...");					
			Tchannelsid tchannelsid = (Tchannelsid) Helper.getBean(Tchannelsid.class,pDetail.getChannel());
			if (tchannelsid == null || !"1".equals(tchannelsid.getValidasesion()))
				return false;
			TusersesionKey tusKey = new TusersesionKey(pDetail.getUser(),ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, originalSessionId);
			Tusersesion tus = (Tusersesion) Helper.getBean(Tusersesion.class, tusKey);
			if ((tchannelsid.getValidasesion().equals("1")) && (tus == null)) {
				throw new TorravioException("SEC011", "EL USUARIO {0} NO ESTA EN SESION", new Object[] { pDetail.getUser() });
			}
			TorravioLogger.getLogger().info("Login por sesion exitoso");					
			return true;
	    }
		return false;
	}
    
}
