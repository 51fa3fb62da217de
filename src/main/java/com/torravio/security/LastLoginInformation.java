package com.torravio.security;

import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Busca la última fecha de login del usuario y la retorna en los _PreviousLogin. En el _CurrentLogin retorna la fecha
 * del login actual
 * 
 */
public class LastLoginInformation extends SecurityCommand {

    /**
     * The subquery limits each row to one session IP through rownum=1.
     */
    private static final String HQL_USER_LOGINS = "select tlm.freal, (select tus.ipadress from com.torravio.hb.persistence.safe.Tusersesion tus where "
            + "tus.pk.sesion=tlm.sesion and "
            + "tus.pk.cusuario=tlm.cusuario and "
            + "tus.cterminal=tlm.cterminal and "
            + "rownum=1) from com.torravio.hb.persistence.uci.Tmessagelog tlm where "
            + "tlm.cusuario=:cusuario and "
            + "tlm.csubsistema=:csubsistema and "
            + "tlm.ctransaccion=:ctransaccion and "
            + "tlm.versiontransaccion=:versiontransaccion and "
            + "tlm.tipomensaje=:tipomensaje order by tlm.freal desc";

    public Detail execute(Detail pDetail) {
        //Obtenemos el último login:
        UtilHB uHb = new UtilHB(HQL_USER_LOGINS);
        uHb.setString("cusuario", pDetail.getUser());
        // Only logins are counted: subsystem 01, transaction 0001, version 01, with the detail's
        // message type.
        uHb.setString("csubsistema", "01");
        uHb.setString("ctransaccion", "0001");
        uHb.setString("versiontransaccion", "01");
        uHb.setString("tipomensaje", pDetail.getType());
        uHb.setReadonly(true);
        // Page 1 with one record per page plus the descending order keep only the latest login.
        uHb.setPage(1);//Forzado a 1 la paginación
        uHb.setRecordperpage(1);

        List<Object[]> results = uHb.getList(false);
        //Preguntamos si hay datos:
        if (!results.isEmpty()) {
            Object[] record = results.get(0);
            Timestamp freal = (Timestamp) record[0];
            Date frealDate = new Date(freal.getTime());
            String ipadress = (String) record[1];
            pDetail.findFieldByNameCreate("_PreviousLogin").setValue(getFormattedDate(frealDate, ipadress));
        }
        else {
            //Esto pasa cuando es la primera vez que el usuario va a entrar al sistema.
            pDetail.findFieldByNameCreate("_PreviousLogin").setValue("Primera visita");
        }
        // The current login always uses the present time and the request IP.
        pDetail.findFieldByNameCreate("_CurrentLogin").setValue(getFormattedDate(new Date(), pDetail.getIpaddress()));
        return pDetail;
    }

    private String getFormattedDate(Date date, String ipadress) {
        // Output looks like "dd-MM-yyyy HH:mm:ss, IP: <address>".
        SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        return StringUtils.capitalize(sdf.format(date).concat(", IP: "+ipadress));
    }
}
