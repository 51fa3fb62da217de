/*
 * Resets a user's password to a random temporary one and mails it. The user, read from CUSUARIO,
 * must have an open record; that user is set to active, and a 12-character password is generated
 * and encrypted. Its expiry is the accounting date-time plus a company-configured number of
 * minutes. A background task is scheduled to run after that many minutes with the previous
 * password and expiry, the password row is then overwritten and flagged as temporary, and finally
 * the user and the help desk are emailed.
 */
package com.torravio.security.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.crypto.Decrypt;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.gene.Tsystemparametercompany;
import com.torravio.hb.persistence.gene.TsystemparametercompanyKey;
import com.torravio.hb.persistence.safe.Tpassworduser;
import com.torravio.hb.persistence.safe.TpassworduserKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.security.VerifyExpiredPassword;
import com.torravio.security.common.NotificationsHelper;
import com.torravio.security.util.TemporalPasswordCleaner;
import com.torravio.security.util.UserStatus;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

/**
 * Realiza el reseteo de la clave del usuario en cuestión
 */
public class ResetUserPassword extends MaintenanceCommand {

    private static final String HQL_EMAIL_PERSONA = "from Taddressperson o "
            + "where o.pk.cpersona=:cpersona and o.pk.fhasta=:fhasta " + "and o.direccion like '%@%'";

    /**
     * Loaded once for the class from the notifications properties; it supplies the help desk
     * address, subject and message template used at the end of executeNormal.
     */
    private static final Configuration CONFIG = PropertiesHandler.getConfig("notifications");

    /** Programa la caducidad de los passwords temporales; su hilo (demonio) no retiene la salida del proceso. */
    static final ScheduledThreadPoolExecutor SCHEDULER = new ScheduledThreadPoolExecutor(1, r -> {
        // Being static with a single thread, the executor is shared by every instance, so the
        // cleanups for all resets run one after another on this thread.
        Thread thread = new Thread(r, "TemporalPasswordCleaner");
        thread.setDaemon(true);
        return thread;
    });

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        String user = getDetailFieldValue(pDetail, "CUSUARIO").getStringValue();

        TuserKey tuKey = new TuserKey(user, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tuser tu = (Tuser) Helper.getBean(Tuser.class, tuKey);
        if (tu == null) {
            throw new TorravioException("SEC001", "USUARIO {0} NO EXISTE", new Object[] {
                user
            });
        }
        tu.setCestatususuario(UserStatus.ACTIVO.getValue());
        Helper.saveOrUpdate(tu);

        // Generar un password aleatorio para el usuario
        Decrypt decrypt = new Decrypt();
        // A 130-bit random number written in base 32 has up to 26 digits of 5 bits each; the first
        // 12 are kept as the clear password, and only the encrypted form is stored.
        String newPassword = getRandomString().toLowerCase().substring(0, 12);
        String encPassword = decrypt.encrypt(newPassword);

        // Sixty minutes applies unless the company has an open VIGENCIAPASSTEMPORAL parameter,
        // whose numeric value then replaces it.
        Integer minutosVigencia = 60;
        TsystemparametercompanyKey tspcKey = new TsystemparametercompanyKey(pDetail.getCompany(),
                "VIGENCIAPASSTEMPORAL",
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tsystemparametercompany tspc = (Tsystemparametercompany) Helper.getBean(
                Tsystemparametercompany.class, tspcKey);
        if (tspc != null) {
            minutosVigencia = tspc.getValornumerico().intValue();
        }
        Date accountingDate = pDetail.getAccountingDate();
        // The stored expiry counts from the accounting date-time, so 09:30 plus 60 minutes gives
        // 10:30, while the scheduled task counts from the moment it is scheduled.
        Long accountindDateTimeInMillis = VerifyExpiredPassword.getAccountingDateTime(
                accountingDate).getTime();
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(accountindDateTimeInMillis);
        calendar.add(Calendar.MINUTE, minutosVigencia);
        Timestamp expireTimestamp = new Timestamp(calendar.getTimeInMillis());
        // Asignar el password valido
        TpassworduserKey tpuKey = new TpassworduserKey(user, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        // The existing row is read before it is overwritten so that the scheduled cleaner receives
        // its old password and expiry; for a user without a row, both values are passed as null.
        Tpassworduser tpu = (Tpassworduser) Helper.getBean(Tpassworduser.class, tpuKey);
        // Al vencer el password temporal sin haberse usado, se vuelve al password anterior
        SCHEDULER.schedule(new TemporalPasswordCleaner(user, encPassword, tpu == null ? null : tpu.getPassword(),
                tpu == null ? null : tpu.getFcaducidadpassword()), minutosVigencia, TimeUnit.MINUTES);
        if (tpu == null) {
            tpu = new Tpassworduser(tpuKey, ApplicationDates.getDBTimestamp(), encPassword);
        }

        tpu.setPassword(encPassword);
        tpu.setFcaducidadpassword(expireTimestamp);
        tpu.setEstemporal("1");
        
        Helper.saveOrUpdate(tpu);

        // Enviar el nuevo password al email
        Detail mailDetail = pDetail.cloneMe();
        mailDetail.setUser(user);
        NotificationsHelper.sendEmailForgotPassword(mailDetail, newPassword, minutosVigencia,
                accountingDate, "resetPassword");

        // Notificar al administrador que se genero y envio el password al usuario
        String mail = CONFIG.getString("helpDesk.mail");
        String subject = CONFIG.getString("helpDesk.subject");
        String message = CONFIG.getString("helpDesk.message");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd 'a las' HH:mm:ss");
        // The template receives the user as argument 0 and the server's current time as argument
        // 1, not the accounting date.
        message = MessageFormat.format(message, user, sdf.format(new Date(System.currentTimeMillis())));
        NotificationsHelper.sendCustomEmail(pDetail, mail, subject, message);
        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

    private Field getDetailFieldValue(Detail pDetail, String fieldname) {
        Field field = pDetail.findFieldByName(fieldname);
        // A missing field, a null value or a blank string all raise RES-001 naming the field.
        if (field == null || field.getValue() == null || StringUtils.isBlank(field.getStringValue())) {
            throw new TorravioException("RES-001", "CAMPO DE CONTROL NO ENVIADO ({0})", null,
                    new Object[] {
                        fieldname
                    });
        }

        return field;
    }

    public static String getRandomString() {
        return new BigInteger(130, new SecureRandom()).toString(32);
    }

}
