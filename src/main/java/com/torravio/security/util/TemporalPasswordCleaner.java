/*
 * Puts a user's earlier encrypted password and its expiry back in place of a temporary password,
 * as a Runnable task. run installs a new Hibernate session in Helper and wraps
 * clearTemporalPassword in a transaction. It commits on success, logs and rolls back on any
 * exception, and closes the session in finally. The record changes only while its stored password
 * still equals the temporary one.
 */
package com.torravio.security.util;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.hb.persistence.safe.Tpassworduser;
import com.torravio.hb.persistence.safe.TpassworduserKey;

import java.sql.Timestamp;

import org.apache.commons.lang.StringUtils;

public class TemporalPasswordCleaner implements Runnable
{
    private final String user;

    private final String temporalPassword;

    private final String currentPassword;

    private final Timestamp currentExpire;

    /**
     * Tarea programada para hacer caducar el password reseteado
     * 
     * @param user Usuario que se requiere hacer caducar su clave
     * @param temporalPassword Clave temporal generada por el sistema
     * @param currentPassword Clave encriptada del cliente
     * @param currentExpire Caducidad de la clave encriptada anterior
     */
    public TemporalPasswordCleaner(String user, String temporalPassword, String currentPassword, Timestamp currentExpire)
    {
        this.user = user;
        this.temporalPassword = temporalPassword;
        this.currentPassword = currentPassword;
        this.currentExpire = currentExpire;
    }

    public void run()
    {
        TorravioLogger.getLogger().info(
                "Inicio de la tarea programada para expirar el password temporal del usuario: " + this.user);
        // The session is installed before the transaction begins, and the finally block closes it
        // whether the commit path or the rollback path ran.
        Helper.setSession(HbSession.getInstance().openSession());
        try
        {
            Helper.beginTransaction();
            this.clearTemporalPassword();
            Helper.commitTransaction();

        }
        catch (Exception e)
        {
            TorravioLogger.getLogger().error("Problemas al caducar el password temporal", e);
            Helper.rollbackTransaction();
        }
        finally
        {
            Helper.closeSession();
        }
    }

    private void clearTemporalPassword() throws Exception
    {
        // Looks up the password row keyed by the user and the default expiry timestamp. A missing
        // row means there is nothing to do.
        final TpassworduserKey tpuKey = new TpassworduserKey(this.user, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        final Tpassworduser tpu = (Tpassworduser) Helper.getBean(Tpassworduser.class, tpuKey);
        if (tpu != null)
        {
            // Only a non-blank stored value equal to temporalPassword is replaced. If the password
            // was changed in the meantime, equals fails and the row stays untouched.
            if ( tpu.getPassword() != null && StringUtils.isNotBlank( tpu.getPassword())
             && tpu.getPassword().equals(this.temporalPassword))
            {
                tpu.setPassword(this.currentPassword);
                tpu.setFcaducidadpassword(this.currentExpire);
                Helper.saveOrUpdate(tpu);
                TorravioLogger.getLogger().info("Password temporal expirado con exito");
            }
        }
    }

}
