package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;

import org.apache.commons.lang.StringUtils;

/**
 * Implements the verification of the user against the tuser table for
 * Internet Banking users on the web channel.
 *
 */
public class VerifyUserIBanking extends SecurityCommand {

    /**
     * Only requests whose real channel is WEB are checked; other channels return unchanged.
     */
    @Override
    public Detail execute(Detail pDetail) throws Exception {
        /**
         * Buscar si el channel real es el de Web Source
         */
        String realChannel = pDetail.getChannel();
        Field fChannel = pDetail.findFieldByName("_REAL_CHANNEL");
        // A non-blank _REAL_CHANNEL overrides the detail channel.
        if (fChannel != null && StringUtils.isNotBlank(fChannel.getStringValue()))
            realChannel = fChannel.getStringValue();

        if ("WEB".equals(realChannel)) {
            TuserKey tuKey = new TuserKey(pDetail.getUser(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tuser tu = (Tuser) Helper.getBean(Tuser.class, tuKey);

            // A true result means tu is not null, so its cpersona is read safely below.
            if (checkIBannkingUser(tu, pDetail)) {
                TpersonKey tpKey = new TpersonKey(tu.getCpersona(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

                Tperson tp = (Tperson) Helper.getBean(Tperson.class, tpKey);

                String clientName;

                // A missing person or a blank legal name falls back to the fixed text "Cliente sin
                // nombre".
                if (tp != null && !StringUtils.isBlank(tp.getNombrelegal()))
                    clientName = tp.getNombrelegal();
                else
                    clientName = "Cliente sin nombre";

                pDetail.findFieldByNameCreate("_ClientName").setValue(clientName);
            }
        }
        return pDetail;

    }

    /**
     * Returns true for a user of an Internet Banking type, false for a missing user, and throws
     * IBKXXX for an existing user of any other type.
     */
    private boolean checkIBannkingUser(Tuser tu, Detail pDetail) throws TorravioException {
        if (tu != null) {

            for (UserTypes ut : UserTypes.getIBankingUserTypes())
                /**
                 * Si es un usuario de clase Internet Banking deja verificarlo
                 */
                if (ut.getCode().equals(tu.getCtipousuario()))
                    return true;

            String realUser = pDetail.getUser();
            /**
             * Si el usuario real no es el mismo que el web source, verificar que el mismo tambien sea un usuario de iBanking
             */
            Field fRealUser = pDetail.findFieldByName("CUSUARIOREAL");
            // The error message names CUSUARIOREAL when present and not blank, otherwise the
            // detail user.
            if (fRealUser != null && StringUtils.isNotBlank(fRealUser.getStringValue()))
                realUser = fRealUser.getStringValue();

            throw new TorravioException("IBKXXX", "USUARIO {0} NO EXISTE PARA INTERNET BANKING", new Object[] { realUser });
        }
        /**
         * Si el usuario es nulo = significa que el user no existe y lo debe verificar la validacion general
         */
        return false;
    }
}
