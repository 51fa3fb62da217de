/*
 * Changes a user's stored password and sets when it expires, optionally checking the old password
 * first and optionally emailing the new one. executeNormal reads USUARIO, PWDNUEVO and BANDERA
 * from the detail. With BANDERA "S" it verifies PWDANTERIOR and the password lasts the user's
 * numerodiasvigencia days from the database date. With "N" it expires the day before the
 * accounting date. Any other value, including null, takes the validity-days path. When the
 * notifications configuration has temporalPassword.notify set and BANDERA is not "S", the new
 * password is decrypted and emailed to the user.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.crypto.Decrypt;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.CalculationBase;
import com.torravio.common.helper.Dates;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.safe.Tpassworduser;
import com.torravio.hb.persistence.safe.TpassworduserKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.security.common.NotificationsHelper;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.Calendar;

import org.apache.commons.configuration.Configuration;

public class ChangePassword extends MaintenanceCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Selects the user row whose fhasta equals the default expiry timestamp, the version these
     * queries treat as current.
     */
    private static final String HQL_USUARIO = "SELECT o" +
                                              " FROM com.torravio.hb.persistence.safe.Tuser o" +
                                              " WHERE  o.pk.cusuario = :cusuario" +
                                              " AND    o.pk.fhasta = :fhasta ";

    /**
     * Matches the stored password value exactly as passed in, with no transformation in this
     * query.
     */
    private static final String HQL_PASSWORDUSUARIO = "SELECT o" +
                                                      " FROM com.torravio.hb.persistence.safe.Tpassworduser o" +
                                                      " WHERE  o.pk.cusuario = :cusuario" +
                                                      " AND    o.password = :password" +
                                                      " AND    o.pk.fhasta = :fhasta ";

    public Detail executeNormal(final Detail detail) throws Exception {
        Field fUser = detail.findFieldByName("USUARIO");
        Field fNewpassword = detail.findFieldByName("PWDNUEVO");
        String user = (String) fUser.getValue();
        final Field fbandera = detail.findFieldByNameCreate("BANDERA");
        String bandera = (String) fbandera.getValue();
        // The old-password check runs before anything is written, so a wrong PWDANTERIOR leaves
        // the stored password unchanged.
        if ("S".equals(bandera))
            this.lastPassword(detail, user);
        String newpassword = (String) fNewpassword.getValue();

        Tuser tuser = this.getUsuario(user);
        if ("N".equals(bandera)) {
            // Passing -1 moves the date back one day, so an accounting date of the 10th gives an
            // expiry of the 9th.
            Date fcaducidad = this.restarDiaFcontable(detail.getAccountingDate(), -1);
            this.cambiarPasswordUsuario(user, newpassword, fcaducidad);
        } else {
            // The expiry is the database date plus the user's validity days, for example 30 days
            // after the 1st gives the 31st.
            Date fcaducidad = this.obtenerFcaducidad(tuser.getNumerodiasvigencia());
            this.cambiarPasswordUsuario(user, newpassword, fcaducidad);
        }
        Configuration config = PropertiesHandler.getConfig("notifications");
        boolean notifyTemporalPassword = config.getBoolean("temporalPassword.notify");

        if (notifyTemporalPassword && !"S".equals(bandera)) {
            // Decrypting here relies on PWDNUEVO holding the encrypted form that Decrypt accepts.
            String cleartextPassword = new Decrypt().decrypt(newpassword);
            NotificationsHelper.sendEmailTemporalPassword(detail, user, cleartextPassword);
        }
        return detail;
    }

    /**
     * Throws SEC003 with the user as argument when no current password row matches PWDANTERIOR.
     */
    public void lastPassword(final Detail detail, final String user) throws Exception {
        Field fPassword = detail.findFieldByName("PWDANTERIOR");
        String password = (String) fPassword.getValue();
        if (!this.verificarPasswordUsuario(user, password))
            throw new TorravioException("SEC003", "PASSWORD INCORRECTO", new Object[] { user });

    }

    public Tuser getUsuario(final String cusuario) throws Exception {
        final UtilHB utilHB = new UtilHB();

        utilHB.setSentence(ChangePassword.HQL_USUARIO);
        utilHB.setString("cusuario", cusuario);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        return (Tuser) utilHB.getObject();

    }

    private boolean verificarPasswordUsuario(final String cusuario, final String password) throws Exception {
        final UtilHB utilHB = new UtilHB();

        utilHB.setSentence(ChangePassword.HQL_PASSWORDUSUARIO);
        utilHB.setString("cusuario", cusuario);
        utilHB.setString("password", password);
        utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
        // True when a current row for the user holds exactly this password.
        return utilHB.getObject() != null;
    }

    /**
     * Adds numdias calendar days to the given date, so a negative count moves it back.
     */
    private Date restarDiaFcontable(final Date fcontable, final Integer numdias) throws Exception {
        Dates dates = new Dates(fcontable, CalculationBase.B365365);
        dates.addField(Calendar.DATE, numdias);
        return dates.getDate();
    }

    private Date obtenerFcaducidad(Integer numeroDiasVigencia) throws Exception {
        // The database date goes through its string form, which the Dates constructor parses.
        Dates dates = new Dates(ApplicationDates.getInstance().getDataBaseDate().toString(), CalculationBase.B365365);
        dates.addField(Calendar.DAY_OF_YEAR, numeroDiasVigencia);
        return dates.getDate();
    }

    private void cambiarPasswordUsuario(final String cusuario, final String newpassword, final Date fcaducidad) throws Exception {
        // Loads the password row keyed by the user and the default expiry timestamp. It changes
        // that row if present, or creates it stamped with the database timestamp, then sets the
        // expiry and saves it.
        TpassworduserKey tpassworduserKey = new TpassworduserKey(cusuario, ApplicationDates.getDefaultExpiryTimestamp());
        Tpassworduser tpassworduser = Helper.getSession().get(Tpassworduser.class, tpassworduserKey);
        if (tpassworduser==null){
            tpassworduser = new Tpassworduser(tpassworduserKey, ApplicationDates.getInstance().getDataBaseTimestamp(), newpassword);
        }else{
            tpassworduser.setPassword(newpassword);
        }
        tpassworduser.setFcaducidadpassword(new Timestamp(fcaducidad.getTime()));
        Helper.saveOrUpdate(tpassworduser);

    }
    
    /**
     * Rebuilds a password from a sequence whose first ten characters form a lookup alphabet, with
     * each later character a digit that indexes it. For example, "ABCDEFGHIJ201" yields "CAB". A
     * non-digit gives index -1, and a sequence shorter than ten characters fails in substring;
     * both throw.
     */
    public static String getRealPassword(String sequence) throws Exception{
    	StringBuilder password = new StringBuilder();
        String sec = sequence.substring(0, 10);
        String fake = sequence.substring(10);
        for(int i=0;i<fake.length();i++){
        	password.append(sec.charAt(Character.digit(fake.charAt(i), 10)));
        }
        return password.toString();
    }

    /**
     * Reversal has nothing to undo and returns the detail as given.
     */
    public Detail executeReverse(final Detail pDetail) throws Exception {
        return pDetail;
    }
}
