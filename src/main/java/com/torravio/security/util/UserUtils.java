package com.torravio.security.util;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.hb.persistence.safe.Tusercompany;
import com.torravio.hb.persistence.safe.TusercompanyKey;
import com.torravio.security.UserTypes;

import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Static helpers that read user, person and office banking mapping rows, always filtering on the
 * default expiry timestamp so only the current version of each row is used.
 */
public final class UserUtils {

    private UserUtils(){}

    public static String getUserEmail(String user) {
        return getUserEmail(user, false);
    }

    /**
     * Returns the first non-blank address, or null when no row matches or every address found is
     * blank. Office banking users read the mapping table; others read type 'CE' person addresses
     * in address-number order.
     */
    public static String getUserEmail(String user, boolean isOfficeBanking) {
        String mailAddress = null;
        if (isOfficeBanking) {
            UtilHB util = new UtilHB(
                    "select o.email from Tusermapping o where o.cusuario=:user and o.pk.fhasta =:expirydate");
            util.setString("user", user);
            util.setTimestamp("expirydate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            List<String> mails = util.getList(false);
            // A row can hold a null or blank email, so blanks are skipped instead of taking the
            // first row.
            for (String mail : mails) {
                if (StringUtils.isNotBlank(mail)) {
                    mailAddress = mail;
                    break;
                }
            }
        } else {
            UtilHB util = new UtilHB(
                    "select ta.direccion from Taddressperson ta, Tuser user "
                            + "where ta.pk.cpersona = user.cpersona "
                            + "and ta.pk.fhasta=:expirydate "
                            + "and ta.ctipodireccion = 'CE' "
                            + "and user.pk.cusuario = :user "
                            + "and user.pk.fhasta = :expirydate "
                            + "order by ta.pk.numerodireccion");
            util.setString("user", user);
            util.setTimestamp("expirydate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            List<String> mails = util.getList(false);
            // Ordering by address number makes the choice repeatable when a person has several
            // 'CE' addresses.
            for (String addr : mails) {
                if (StringUtils.isNotBlank(addr)) {
                    mailAddress = addr;
                    break;
                }
            }
        }
        return mailAddress;
    }

    /**
     * getBean is not checked for null here, so an unknown user fails on the status update rather
     * than being skipped.
     */
    public static void blockUser(String user) throws Exception {
        TuserKey userkey = new TuserKey(user, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tuser userBean = (Tuser) Helper.getBean(Tuser.class, userkey);
        userBean.setCestatususuario(UserStatus.BLOQUEADO.getValue());
        Helper.saveOrUpdate(userBean);
    }

    /**
     * Obtiene la persona asociada a un usuario del sistema.
     * @param username nombre de usuario
     * @return Persona del usuario o nulo si {@code username} no existe.
     */
    public static Tperson getUserPerson(String username) {
        UtilHB util = new UtilHB(
                "select person from Tperson person, Tuser user "
                        + "where person.pk.cpersona = user.cpersona "
                        + "and person.pk.fhasta = :fhasta "
                        + "and user.pk.cusuario = :usuario "
                        + "and user.pk.fhasta = :fhasta");
        util.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        util.setString("usuario", username);
        List<Tperson> persons = util.getList(false);
        // Several rows can match; only the first is returned, and an empty result maps to null
        // instead of an exception.
        if (persons.isEmpty()) {
            return null;
        } else {
            return persons.get(0);
        }
    }

    /**
     * Obtiene el nombre del usuario de office banking desde un nombre de usuario
     * de TorraVio. Lanza una excepcion si el usuario de TorraVio no tiene nombre de
     * usuario de office banking.
     * @param user nombre de usuario de TorraVio
     * @return nombre de usuario de Office banking
     */
    public static String getOfficeBankingUsername(String user) {
        UtilHB util = new UtilHB("select o.pk.codigousuario from Tusermapping o "
                + "where o.cusuario=:user and o.pk.fhasta =:expirydate");
        util.setString("user", user);
        util.setTimestamp("expirydate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        List<String> userCodes = util.getList(false);
        // The loop only returns the first code, if there is one; an empty list falls through to
        // the UU-001 exception.
        for (String oUserCode : userCodes) {
            return oUserCode;
        }
        throw new TorravioException("UU-001", "CODIGO DE USUARIO {0} NO REGISTRADO EN EL SISTEMA OFFICE BANKING",
                new Object[] { user });
    }

    /**
     * Obtiene el nombre del usuario de TorraVio desde el nombre de usuario de office
     * banking. Lanza una excepcion si el usuario de office banking no esta
     * registrado.
     * @param userCode nombre de usuario de OFFICE BANKING
     * @param cashCode codigo de caja
     * @return nombre de usuario de TorraVio
     */
    public static String getOfficeBankingUserCode(String userCode, String cashCode) {
        UtilHB util = new UtilHB("select o.cusuario from Tusermapping o "
                + "where o.pk.codigousuario=:codigoUsuario and o.pk.codigocaja=:cashCode and o.pk.fhasta =:expirydate");
        util.setString("codigoUsuario", userCode);
        util.setString("cashCode", cashCode);
        util.setTimestamp("expirydate", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        List<String> users = util.getList(false);
        // Same pattern: the first mapped user is returned, and no match raises UU-002 with both
        // codes as message arguments.
        for (String user : users) {
            return user;
        }
        throw new TorravioException("UU-002",
                "USUARIO {0}, CON RUC {1} NO REGISTRADO EN EL SISTEMA OFFICE BANKING PARA", new Object[] { userCode,
                        cashCode });
    }

    /**
     * True only for a current user of type OBA whose company 2 link has role 17 or 18; a missing
     * user or link gives false.
     */
    public static boolean isOfficeBankingUser(String user) {
        TuserKey tuKey = new TuserKey(user, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tuser tu = (Tuser) Helper.getBean(Tuser.class, tuKey);
        if (tu != null && UserTypes.OBA.getCode().equals(tu.getCtipousuario())) {
            TusercompanyKey tucKey = new TusercompanyKey(2, tu.getPk().getCusuario(),
                    ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

            Tusercompany tuc = (Tusercompany) Helper.getBean(Tusercompany.class, tucKey);
            return tuc != null && (tuc.getCrol() == 17 || tuc.getCrol() == 18);
        }
        return false;
    }

}
