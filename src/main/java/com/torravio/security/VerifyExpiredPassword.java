/*
 * Either changes the user's password or checks that the current one is still valid, unless
 * VerifyPassword.isSessionLogin reports true. execute reads the branch's accounting date and a
 * validity period in days from DIASVIGENCIA, then calls verificarPassword. That method stores a
 * validated new password or queries the password row for expiry. Both outcomes that need the
 * caller's attention are signalled by exceptions: a successful change throws the committable
 * OK-PSW and an expired password throws 000001. Expiry times combine the accounting date with the
 * current time of day.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.crypto.Decrypt;
import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Dates;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;
import com.torravio.hb.persistence.safe.Tpassworduser;
import com.torravio.hb.persistence.safe.TpassworduserKey;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Verifica si el password del usuario esta caducado.
 */
public class VerifyExpiredPassword extends SecurityCommand
{
    private static final long serialVersionUID = 1L;

    private static final String HQL_ACCOUNTING_DATE = "from com.torravio.hb.persistence.loc.Taccountingdatebranch fcont "
            + "  where fcont.pk.cpersona_compania = :cia "
            + " and fcont.pk.csucursal = :branch "
            + " and fcont.pk.fhasta = :fhasta ";

    /**
     * Finds the user's current row whose stored password equals the given one and whose expiry is
     * at or after the check time; no row means expired or a different password.
     */
    private static final String HQL_PASSWORDCADUCADO = "SELECT o " +
    		"FROM com.torravio.hb.persistence.safe.Tpassworduser o " +
    		"WHERE  o.pk.cusuario = :cusuario AND " +
    		"   o.password = :password AND " +
    		"   o.fcaducidadpassword >=:fcaducidadpassword AND "+
    		"o.pk.fhasta = :fhasta ";
    
    /**
     * @see com.torravio.security.SecurityCommand#execute(com.torravio.dto.management.Detail)
     */
    public Detail execute(Detail detail) throws Exception
    {
    	// CUSUARIOREAL, when filled, only changes the user named in the error message; the lookups
    	// and the update still use detail.getUser().
    	String userParameter = detail.getUser();
    	
    	if (detail.findFieldByNameCreate("CUSUARIOREAL").getValue() != null)
    		userParameter = detail.findFieldByNameCreate("CUSUARIOREAL").getStringValue();

    	Taccountingdatebranch tsucfcontable = getAccountingdate(detail.getCompany(), detail.getOriginBranch());
        Date fcontable = tsucfcontable.getFcontable();
        // Stays 0 when DIASVIGENCIA is absent or converts to null, which makes a new password
        // expire on the accounting date itself.
        Integer diasvigencia = 0;
        Field fieldDiasVigencia = detail.findFieldByName("DIASVIGENCIA");
        if(fieldDiasVigencia != null)
        {
            diasvigencia = (Integer) BeanManager.convertObject(fieldDiasVigencia.getValue(), Integer.class);
            if(diasvigencia == null)
            {
                diasvigencia = 0;
            }
        }

        if (!VerifyPassword.isSessionLogin(detail, true)) {
			detail = verificarPassword(detail,fcontable, diasvigencia, userParameter);
		}
		// THROWIMAGEEXCEPTION forces the NOIMG exception after the password step, whichever path
		// it took.
		if (detail.findFieldByName("THROWIMAGEEXCEPTION")!=null){
			throw new TorravioException("NOIMG","__",new Object[]{userParameter});
		}
		detail.removeField("DIASVIGENCIA");
        return detail;
    }

	/**
	 * A non-null new password takes the change path, which always ends in an exception:
	 * ValidatePassword leaves the encrypted value in PWDNUEVO, newpassword is cleared, the row is
	 * updated and OK-PSW is thrown. Otherwise the Detail is returned unchanged when the password
	 * is valid.
	 */
	public Detail verificarPassword(Detail detail, Date fcontable, Integer diasvigencia, String userParameter) throws Exception {
		if (detail.getNewpassword() != null) {

			ValidatePassword vp = new ValidatePassword();
			detail = vp.executeNormal(detail);
			String newPassword = detail.findFieldByName("PWDNUEVO").getStringValue();
			detail.setNewpassword(null);
			cambiarPasswordUsuario(detail.getUser(), newPassword, fcontable, diasvigencia);
			throw new TorravioCommitableException("OK-PSW","EL PASSWORD HA SIDO CAMBIADO CON EXITO");
		} else {
			if (esPasswordExpirado(detail.getUser(), detail.getPassword(), fcontable, diasvigencia)) {
				Decrypt de = new Decrypt();
				// Before expiry is reported, the password on the Detail is replaced by its
				// decrypted form unless it is null or empty.
				if (detail.getPassword() != null && detail.getPassword().compareTo("") != 0) {
					detail.setPassword(de.decrypt(detail.getPassword()));
				}
				throw new TorravioException("000001", "PASSWORD DEL USUARIO {0} NO VIGENTE", new Object[] { userParameter });
			}
		}
		return detail;
	}

    /**
     * Also true when the matching row has estemporal "1", so a temporary password counts as
     * expired even before its expiry time.
     */
    private boolean esPasswordExpirado(String cusuario, String password, Date fcontable,Integer dias) {
        UtilHB utilHB=new  UtilHB();
        utilHB.setSentence(HQL_PASSWORDCADUCADO);
        utilHB.setString("cusuario", cusuario);
        utilHB.setString("password", password);
        utilHB.setTimestamp("fcaducidadpassword", getAccountingDateTime(fcontable));
        utilHB.setInteger("dias", dias);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        
        Tpassworduser tpassworduser=(Tpassworduser)utilHB.getObject();
        return tpassworduser==null || "1".equals(tpassworduser.getEstemporal());
    }

    /**
     * Commits on its own: the new password, its expiry and estemporal "0" are flushed and
     * committed, then a fresh transaction is opened for the caller. Example: with dias 90, the
     * expiry is the accounting date plus 90 days on the 365/365 base, at the current time of day.
     */
    private void cambiarPasswordUsuario(String cusuario, String newpassword,Date fcontable,
            Integer dias) throws Exception{
        Helper.beginTransaction();
        Dates dates = new Dates(fcontable, CalculationBase.B365365);
        dates.addField(Calendar.DAY_OF_YEAR, dias);
        Date fcaducidad = dates.getDate();
        TpassworduserKey tpassworduserKey=new TpassworduserKey(cusuario, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tpassworduser tpassworduser=(Tpassworduser)Helper.getBean(Tpassworduser.class, tpassworduserKey);
        tpassworduser.setPassword(newpassword);
        tpassworduser.setFcaducidadpassword(getAccountingDateTime(fcaducidad));
        tpassworduser.setEstemporal("0");
        
        Helper.saveOrUpdate(tpassworduser);
        Helper.flushTransaction();        
        Helper.commitTransaction();
        Helper.beginTransaction();
    }

   

	/**
     * Obtener la fecha contable de acuerdo a la compania y sucursal
     */
    public static Taccountingdatebranch getAccountingdate(Integer pCompany, Integer pBranch)
            throws Exception
    {
        UtilHB utilHB=new  UtilHB();
        utilHB.setSentence(HQL_ACCOUNTING_DATE);
        utilHB.setInteger("cia", pCompany);
        utilHB.setInteger("branch", pBranch);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // The row is only read here; a missing row throws FIN017 naming the branch.
        utilHB.setReadonly(true);
        Taccountingdatebranch accountingdate = (Taccountingdatebranch) utilHB.getObject();
        if (accountingdate == null)
            throw new TorravioException("FIN017", "FECHA CONTABLE NO DEFINIDA PARA LA SUCURSAL {0}",
                new Object[] { pBranch });
        return accountingdate;
    }

    /**
     * Keeps the date of fcontable and replaces hour, minute and second with the current clock time
     * in the JVM's default time zone. Example: an accounting date at midnight checked at 14:05:30
     * becomes that date at 14:05:30.
     */
    public static Timestamp getAccountingDateTime(Date fcontable) {
        Calendar realCalendar=new GregorianCalendar();
        realCalendar.setTimeInMillis(fcontable.getTime());
        Calendar  currentCalendar=new GregorianCalendar();
        currentCalendar.setTimeInMillis(System.currentTimeMillis());
        realCalendar.set(Calendar.HOUR_OF_DAY, currentCalendar.get(Calendar.HOUR_OF_DAY));
        realCalendar.set(Calendar.MINUTE, currentCalendar.get(Calendar.MINUTE));
        realCalendar.set(Calendar.SECOND, currentCalendar.get(Calendar.SECOND));
        TorravioLogger.getLogger().info("Verificando caducidad de password, a la fecha: "+ new Timestamp(realCalendar.getTimeInMillis()).toString());
        return new Timestamp(realCalendar.getTimeInMillis());
    }

}
