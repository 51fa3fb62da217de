/*
 * Builds and sends notification emails for security events such as password recovery, wrong or
 * successful logins, user blocking and financial transactions. Subjects, message templates, the
 * disclaimer and the list of channels to notify all come from the "notifications" configuration.
 * Most senders first call isReportableChannel and return silently when the request's channel is
 * not listed. Messages are filled with MessageFormat, usually from the person's legal name given
 * by getPersonNameByUser plus a timestamp, and handed to a new MailSender for the address given by
 * getUserEmail. Both lookups throw TorravioException when the user or email is missing, which
 * stops the send.
 */
package com.torravio.security.common;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.MailSender;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.person.Taddressperson;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.security.VerifyChannel;
import com.torravio.security.VerifyExpiredPassword;

import java.math.BigDecimal;
import java.sql.Date;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

public final class NotificationsHelper {

    private static final Configuration CONFIG = PropertiesHandler.getConfig( "notifications" );

    private static NotificationsHelper instance = new NotificationsHelper();

    /**
     * Matches person address rows of type 'CE' whose fhasta equals the default expiry timestamp.
     * Ordering by numerodireccion makes getUserEmail take the lowest-numbered non-blank address.
     */
    private static final String HQL_EMAIL = "FROM com.torravio.hb.persistence.person.Taddressperson o "
            + "WHERE o.pk.cpersona=:cpersona and o.pk.fhasta=:fhasta and o.ctipodireccion='CE' order by o.pk.numerodireccion asc";

    private NotificationsHelper() {
    }

    /**
     * Every other member is static, so the methods use no state held by this instance.
     */
    public static synchronized NotificationsHelper getInstance() {
        if ( instance == null ) {
            instance = new NotificationsHelper();
        }
        return instance;
    }

    public static boolean isReportableChannel(Detail pDetail) {
        // VerifyChannel resolves the real channel from the Detail. A channel that is absent from
        // channel.to.notify suppresses the mail.
        List channelsToNotify = CONFIG.getList( "channel.to.notify" );
        String realChannel = VerifyChannel.getRealChannel( pDetail );
        return channelsToNotify.contains( realChannel );
    }

    public static void sendEmailForgotPassword(Detail pDetail,  String newPassword, Integer minutosVigencia, Date accountingDate ) {
        sendEmailForgotPassword( pDetail, newPassword, minutosVigencia, accountingDate, "forgotPassword" );
    }

    /**
     * mailPurpose selects the configuration keys. For example, "forgotPassword" reads
     * forgotPassword.subject and forgotPassword.message.
     */
    public static void sendEmailForgotPassword(Detail pDetail, String newPassword, Integer minutosVigencia, Date accountingDate, String mailPurpose ) {
        
        if ( !isReportableChannel( pDetail ) ) {
            return;
        }
        String user = pDetail.getUser();
        // Both lookups throw TorravioException when the user is missing or has no email, which
        // stops the send after the channel check.
        String name = getPersonNameByUser( user );
        String email = getUserEmail( user );
        
        
        TorravioLogger.getLogger().info("Enviando mail de recuperacion al correo: "+email+" ...");
        
        
        // Expiry is measured from the accounting date-time, not from the wall clock.
        Long accountindDateTimeInMillis = VerifyExpiredPassword.getAccountingDateTime( accountingDate ).getTime();//fecha contable en milisegundos
        Calendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis( accountindDateTimeInMillis );
   
        // minutosVigencia is unboxed here, so it must not be null. For example, an accounting time
        // of 10:00 with 30 minutes gives an expiry of 10:30.
        calendar.add( Calendar.MINUTE, minutosVigencia );
        Date expireDate = new Date( calendar.getTimeInMillis() );

        String subject = CONFIG.getString( mailPurpose.concat(".subject") );
        String plainMessage = CONFIG.getString( mailPurpose.concat(".message"));
        String disclaimer = CONFIG.getString( "default.disclaimer" );
        // Quoted text in the pattern is written literally between the date and the time.
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd 'a las' HH:mm:ss" );
        
        // Template placeholders are {0} name, {1} new password, {2} validity minutes and {3}
        // formatted expiry.
        String message = MessageFormat.format( plainMessage, name, newPassword, minutosVigencia, sdf.format( expireDate ) );
        message = message.concat( "<br><br>" ).concat( disclaimer );
        
        new MailSender( subject, message, email ).start();
      
    }   
    
    public static void sendEmailTemporalPassword(Detail detail, String user, String password)
    {
       // Unlike the other senders, this one does no channel check and adds no disclaimer. Its
       // placeholders are {0} name, {1} user and {2} password.
       String name = getPersonNameByUser(user) , 
              email = getUserEmail(user);       
       String subject =CONFIG.getString( "temporalPassword.subject"),
              messageTemplate=CONFIG.getString( "temporalPassword.message");
       
      new MailSender(subject, MessageFormat.format(messageTemplate, name,user, password), email).start();
        
    }

    public static void sendEmailWrongLogin(Detail pDetail) {
        sendDefaultEmail( pDetail, CONFIG.getString( "wrongLogin.subject" ), CONFIG.getString( "wrongLogin.message" ) );
    }

    public static void sendEmailLoginSuccessful(Detail pDetail) {
        sendDefaultEmail( pDetail, CONFIG.getString( "loginSuccessful.subject" ), CONFIG.getString( "loginSuccessful.message" ) );
    }
    
    /*
     *  Enviar mensaje correo indicando que el usuario ha sido bloqueado
     */
    public static void sendEmailBlockedUser(Detail pDetail) {
        sendDefaultEmail( pDetail, CONFIG.getString( "blockedUser.subject" ), CONFIG.getString( "blockedUser.message" ) );
    }
    /*
     *  Enviar mensaje correo indicando que la clave transaccional ha sido erronea
     */
    public static void sendEmailWrongTransactionalPassword(Detail pDetail) {
        sendDefaultEmail( pDetail, CONFIG.getString( "wrongTransPassword.subject" ), CONFIG.getString( "wrongTransPassword.message" ) );
    }
    /*
     *  Enviar mensaje correo indicando que se excedieron los intentos de clave transaccional
     *  y que el usuario ha sido bloqueado
     */
    public static void sendEmailBlockedUserWrongTransPass(Detail pDetail) {
        sendDefaultEmail( pDetail, CONFIG.getString( "wrongTransPasswordExceeded.subject" ), CONFIG.getString( "wrongTransPasswordExceeded.message" ) );
    }

    /**
     * Envia un email detallando los siguientes datos de la transaccion realizada:
     * NOMBRE, FECHA, MONTO, DESCRIPCION, BENEFICIARIO
     * Solo si el CANAL pertenece al grupo de canales a notificar
    */
    
    public static void sendEmailFinancialTransaction(String user, String channel, String beneficiary, String description, BigDecimal ammount){
        
     // A throwaway Detail carries only the user and channel, so that the shared channel check can
     // be reused.
     Detail detail = new Detail();
     detail.setUser(user);
     detail.setChannel(channel);
     
     //verificar si el canal pertenece al grupo de canales a notificar
     
     if( !isReportableChannel(detail) ) return;
     
     String 
     subject = CONFIG.getString( "financialTransaction.subject"),
     plainMessage = CONFIG.getString( "financialTransaction.message" ), 
     disclaimer = CONFIG.getString( "default.disclaimer" );
     
     SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd 'a las' HH:mm:ss" );
     String name = getPersonNameByUser(user);

     // Placeholders are {0} name, {1} current time, {2} amount, {3} description and {4}
     // beneficiary. toPlainString avoids scientific notation, so 1E+3 prints as 1000. ammount must
     // not be null.
     String message = MessageFormat.format( plainMessage, name, sdf.format( new Date( System.currentTimeMillis() ) ), ammount.toPlainString(), description, 
                                                    beneficiary );
     message = message.concat( "<br><br>" ).concat( disclaimer );

     new MailSender( subject, message, getUserEmail( detail.getUser() ) ).start();
     
        
    }
    
    
    /**
     * Templates get {0} the person's name and {1} the current time. The name is resolved before
     * the address, so an unknown user fails on the name lookup.
     */
    private static void sendDefaultEmail(Detail pDetail, String subject, String plainMessage) {
        if ( !isReportableChannel( pDetail ) ) {
            return;
        }

        String disclaimer = CONFIG.getString( "default.disclaimer" );
        SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd 'a las' HH:mm:ss" );
        String name = getPersonNameByUser( pDetail.getUser() );

        String message = MessageFormat.format( plainMessage, name, sdf.format( new Date( System.currentTimeMillis() ) ) );
        message = message.concat( "<br><br>" ).concat( disclaimer );

        new MailSender( subject, message, getUserEmail( pDetail.getUser() ) ).start();
    }
    
    public static void sendCustomEmail(Detail pDetail, String mail, String subject, String plainMessage) {
        if ( !isReportableChannel( pDetail ) ) {
            return;
        }

        String disclaimer = CONFIG.getString( "default.disclaimer" );
        // plainMessage is not passed through MessageFormat, so any braces in it reach the mail
        // unchanged. The address is used exactly as given, with no lookup.
        String message = plainMessage.concat( "<br><br>" ).concat( disclaimer );

        new MailSender( subject, message, mail ).start();
    }

    public static String getUserEmail(String user) {
        return getUserEmail( user, false );
    }

    /**
     * isOfficeBankingUser picks the source of the address. False resolves the user's person and
     * searches its address rows, while true reads the email column of the user mapping. In both
     * cases the first non-blank candidate wins, and a blank result ends in IB-501.
     */
    public static String getUserEmail(String user, boolean isOfficeBankingUser) {

        String email = "";

        if ( !isOfficeBankingUser ) {
            TuserKey tuKey = new TuserKey( user, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP );
            Tuser tu = (Tuser) Helper.getBean( Tuser.class, tuKey );

            if ( tu == null || tu.getCpersona() == null ) {
                // Raised only on the non-office-banking path. On the mapping path an unknown user
                // yields no rows, which leads to IB-501 instead.
                throw new TorravioException( "IB-500", "USUARIO NO REGISTRADO EN EL SISTEMA" );
            }

            Integer cperson = tu.getCpersona();
            UtilHB uHb = new UtilHB( HQL_EMAIL );
            uHb.setInteger( "cpersona", cperson );
            uHb.setTimestamp( "fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP );
            List<Taddressperson> addresses = uHb.getList( false );
            for ( Taddressperson tap : addresses ) {
                if ( StringUtils.isNotBlank( tap.getDireccion() ) ) {
                    email = tap.getDireccion();
                    break;
                }
            }
        } else {
            UtilHB util = new UtilHB( "select o.email from Tusermapping o where o.cusuario=:user and o.pk.fhasta =:expirydate" );
            util.setString( "user", user );
            util.setTimestamp( "expirydate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP );
            List<String> mails = util.getList( false );
            for ( String provisionalEmail : mails ) {
                if ( StringUtils.isNotBlank( provisionalEmail ) ) {
                    email = provisionalEmail;
                    break;
                }
            }
        }

        if ( StringUtils.isBlank( email ) ) {
            throw new TorravioException( "IB-501", "USUARIO NO TIENE UN CORREO ELECTRONICO REGISTRADO" );
        }

        return email;
    }

    public static String getPersonNameByUser(String user) {
        // Fetches the user row keyed at the default expiry timestamp, then the person row by its
        // cpersona under the same timestamp.
        TuserKey tuKey = new TuserKey( user, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP );
        Tuser tu = (Tuser) Helper.getBean( Tuser.class, tuKey );

        if ( tu == null || tu.getCpersona() == null ) {
            throw new TorravioException( "IB-500", "USUARIO NO REGISTRADO EN EL SISTEMA" );
        }

        Integer cpersona = tu.getCpersona();
        TpersonKey tpKey = new TpersonKey( cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP );
        Tperson tp = (Tperson) Helper.getBean( Tperson.class, tpKey );

        // A missing person row also falls back to the login, so only a missing user makes this
        // method throw.
        if ( tp == null || StringUtils.isBlank( tp.getNombrelegal() ) ) {
            //assign user as name if there is no legal name registered
            return user;
        }

        return tp.getNombrelegal();
    }

}
