/*
 * Checks a user's transactional password against the Tpassworduser record that carries the default
 * expiry timestamp. The sequence form decodes a keypad-scrambled entry with getRealPassword and
 * compares it with the decrypted stored password. The Detail form compares the
 * TRANSACTIONAL_PASSWORD field with the stored value as it is. On a mismatch it sends a
 * notification, counts the failure in the user's INGRESOERRADO session record and can block the
 * user. On a match it expires that record.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.crypto.Decrypt;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.safe.Tpassworduser;
import com.torravio.hb.persistence.safe.TpassworduserKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.hb.persistence.safe.Tusersesion;
import com.torravio.hb.persistence.safe.TusersesionKey;
import com.torravio.security.common.NotificationsHelper;
import com.torravio.security.util.UserStatus;

import org.apache.commons.lang.StringUtils;

public class TransactionalPasswordUtil {

	private static final String TRANSACTIONAL_PASSWORD = "TRANSACTIONAL_PASSWORD";
	private static final TransactionalPasswordUtil INSTANCE = new TransactionalPasswordUtil();


	public TransactionalPasswordUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Returns false on a wrong password without counting the failure, and throws IB009 only when
	 * the user has no record or a blank stored password.
	 */
	public static boolean verifyTransactionalPassword(String user, String sequence) throws Exception {

		String password = getRealPassword(sequence);
		TpassworduserKey key = new TpassworduserKey(user, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tpassworduser puser = Helper.getSession().get(Tpassworduser.class, key);
		if (puser == null || StringUtils.isBlank(puser.getPasswordtransaccional())) {
			throw new TorravioException("IB009", "USUARIO NO TIENE DEFINIDO UN PASSWORD TRANSACCIONAL, FAVOR SOLICITARLO");
		}
		Decrypt decrypt = new Decrypt();

		// Compares plain text, the decoded entry against the decrypted stored value, so compareTo
		// returning 0 means an exact match.
		return password.compareTo(decrypt.decrypt(puser.getPasswordtransaccional())) == 0;
	}


	// The first ten characters are the keypad; each following digit is an index into it
	public static String getRealPassword(String sequence) throws Exception {
		StringBuilder password = new StringBuilder();
		String sec = sequence.substring(0, 10);
		String fake = sequence.substring(10);
		// For 7302915846041 the keypad is 7302915846, and the digits 0, 4 and 1 select 7, 9 and 3,
		// giving 793. A sequence shorter than ten characters, or a non-digit after the keypad,
		// makes substring or charAt throw.
		for (int i = 0; i < fake.length(); i++)
			password.append(sec.charAt(Character.digit(fake.charAt(i), 10)));
		return password.toString();
	}

	public static void verifyTransactionalPassword(Detail pDetail) throws Exception {

		Field fTransPass = pDetail.findFieldByName(TRANSACTIONAL_PASSWORD);
		
		if (fTransPass == null) {
			throw new TorravioException("IB008", "PASSWORD TRANSACCIONAL NO ENVIADO");
		}

		// An empty submission passes only when the user has a record whose stored password is
		// blank. No record, or a non-blank stored password, raises IB008.
		if (fTransPass.getValue() == null || StringUtils.isEmpty(fTransPass.getStringValue())) {
			TpassworduserKey tpuKey = new TpassworduserKey(pDetail.getUser(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
			Tpassworduser tpu = (Tpassworduser) Helper.getBean(Tpassworduser.class, tpuKey);
			
			if (tpu == null || !StringUtils.isBlank(tpu.getPasswordtransaccional()))
				throw new TorravioException("IB008", "PASSWORD TRANSACCIONAL NO ENVIADO");
			else
				return;
		}

		String encPassword = fTransPass.getStringValue();
		TpassworduserKey tpuKey = new TpassworduserKey(pDetail.getUser(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tpassworduser tpu = (Tpassworduser) Helper.getBean(Tpassworduser.class, tpuKey);
		
		if (tpu == null || StringUtils.isBlank(tpu.getPasswordtransaccional())) {
			throw new TorravioException("IB009", "USUARIO NO TIENE DEFINIDO UN PASSWORD TRANSACCIONAL, FAVOR SOLICITARLO");
		}
		else {
			// The submitted text is compared with the stored value without decrypting, so the
			// field must carry the password in its stored form.
			if (!tpu.getPasswordtransaccional().equals(encPassword)) {
				// The notification and the try count come first. If the count reaches the limit,
				// managePasswordTries throws SEC013 and the IB010 below is never reached.
				NotificationsHelper.sendEmailWrongTransactionalPassword(pDetail);
				managePasswordTries(pDetail);
				throw new TorravioCommitableException("IB010", "PASSWORD TRANSACCIONAL INVALIDO");
			}
			else{
				expirePasswordTries(pDetail);
			}
		}
	}

	private static void managePasswordTries(Detail pDetail) throws Exception {
		int maxTries;
		
		TsystemparametercompanyKey tspcKey = new TsystemparametercompanyKey(pDetail.getCompany(), "MAXINT_NUMPAD",
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		
		Tsystemparametercompany tspc = (Tsystemparametercompany)Helper.getBean(Tsystemparametercompany.class, tspcKey);
		
		// The limit comes from the company's MAXINT_NUMPAD parameter and falls back to 3 when the
		// company has none.
		if (tspc != null){
			maxTries = tspc.getValornumerico().intValue();
		}
		else{
			maxTries = 3;
		} 
		
		boolean maxTriesExceeded = setMaxTimes(pDetail, maxTries);

		// Blocking sets the user's status to BLOQUEADO, saves it and sends a second notification
		// before throwing SEC013.
		if (maxTriesExceeded) {

			TuserKey tuserKey = new TuserKey(pDetail.getUser(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

			Tuser tuser = Helper.getSession().get(Tuser.class, tuserKey);
			tuser.setCestatususuario(UserStatus.BLOQUEADO.getValue());
			Helper.saveOrUpdate(tuser);

			NotificationsHelper.sendEmailBlockedUserWrongTransPass(pDetail);

			throw new TorravioCommitableException("SEC013",
					"USUARIO BLOQUEADO, NUMERO MAXIMO DE INTENTOS EXCEDIDO");
		}
	}

	private static boolean setMaxTimes(Detail pDetail, int maximoIntentos) throws Exception {
		
		TusersesionKey tusKey = new TusersesionKey(pDetail.getUser(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP,
				"INGRESOERRADO");
		
		Tusersesion tus = (Tusersesion)Helper.getBean(Tusersesion.class, tusKey);

		// The first failure only creates the record with a count of 1 and never blocks, even with
		// a limit of 1.
		if (tus == null) {

			TusersesionKey tusersesionKey = new TusersesionKey(pDetail.getUser(),
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, "INGRESOERRADO");
			Tusersesion tusersesion = new Tusersesion(tusersesionKey, ApplicationDates.getDBTimestamp(),
					pDetail.getTerminal());

			tusersesion.setNumerointentos(1);
			Helper.saveOrUpdate(tusersesion);
		} else {

			// With a limit of 3, the second failure stores 2. The third computes 3, which expires
			// the record and returns true.
			int intentos = tus.getNumerointentos().intValue() + 1;

			if (intentos >= maximoIntentos) {
				Helper.expire(tus);
				return true;
			} else {
				tus.setNumerointentos(intentos);
				Helper.saveOrUpdate(tus);
			}
		}

		return false;
	}

	/**
	 * Runs after a correct password to clear the failure count. An error while expiring is only
	 * logged, so the correct password still passes.
	 */
	private static void expirePasswordTries(Detail pDetail) {
		TusersesionKey tusKey = new TusersesionKey(pDetail.getUser(),
				ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, "INGRESOERRADO");
		
		Tusersesion tus = (Tusersesion)Helper.getBean(Tusersesion.class, tusKey);

		if (tus != null) {
			try {
				Helper.expire(tus);
			} catch (Exception e) {
				TorravioLogger.getLogger().error("Imposible caducar registro de intentos errados para el usuario " + pDetail.getUser(), e);
			}
		}
	}
}
