/*
 * Loads the user record for the request's user code and rejects unknown, blocked or otherwise
 * inactive users. For a valid user it copies language, alias, validity days and person code onto
 * the detail. The lookup always uses detail.getUser(); a CUSUARIOREAL field only changes the name
 * shown in error messages.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.security.util.UserStatus;

/**
 * Implements the verification of the user against the tuser table
 */
public class VerifyUser extends SecurityCommand {
    private static final long serialVersionUID = 1L;

    @Override
    public Detail execute(Detail detail) throws Exception {

        String userParameter = detail.getUser();

        Tuser user = getUsuario(userParameter);
        // If exists a real user send this user related
        if (detail.findFieldByNameCreate("CUSUARIOREAL").getValue() != null)
            userParameter = (String) detail.findFieldByNameCreate("CUSUARIOREAL").getValue();

        // The key of the loaded row must equal the requested code exactly under String.compareTo.
        if (user == null || !(user.getPk().getCusuario().compareTo(detail.getUser()) == 0)) {
            throw new TorravioException("SEC001", "USUARIO {0} NO EXISTE", new Object[] { userParameter });
        }

        // Blocked status is tested first so it gets SEC014 rather than the generic inactive error.
        // Any status other than ACTIVO or ENDOSADO then fails with SEC015.
        if (user.getCestatususuario().compareTo(UserStatus.BLOQUEADO.getValue()) == 0) {
            throw new TorravioException("SEC014", "EL USUARIO {0} ESTA BLOQUEADO", new Object[] { userParameter });
        }

        if ((user.getCestatususuario().compareTo(UserStatus.ACTIVO.getValue()) != 0)
                && (user.getCestatususuario().compareTo(UserStatus.ENDOSADO.getValue()) != 0)) {
            throw new TorravioException("SEC015", "EL USUARIO {0} NO ESTA ACTIVO", new Object[] { userParameter });
        }

        detail.setLanguage(user.getCidioma());
        detail.addField(new Field("USR", user.getAlias()));
        detail.addField(new Field("DIASVIGENCIA", user.getNumerodiasvigencia()));
        detail.addField(new Field("CPERSONA_USUARIO", user.getCpersona()));

        return detail;
    }

    public Tuser getUsuario(String cusuario) {
        // Keyed by user code and the default expiry timestamp. A null result is treated by execute
        // as a missing user.
        TuserKey tuKey = new TuserKey(cusuario, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        return (Tuser) Helper.getBean(Tuser.class, tuKey);
    }
}
