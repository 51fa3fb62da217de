/*
 * Marks every user listed in the request's TCOMPANIAUSUARIOS table as inactive. Each record's
 * CUSUARIO value keys the current Tuser version at the default expiry timestamp, its status is
 * changed, and the row is saved; reversal changes nothing.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.security.util.UserStatus;

import java.sql.Timestamp;

public class InactiveUser extends MaintenanceCommand
{

    private static final long serialVersionUID = 1L;

    public Detail executeNormal(Detail pDetail) throws Exception
    {
        Table tabla = pDetail.findTableByName("TCOMPANIAUSUARIOS");
        for (Record rec : tabla.getRecords())
        {
            String codigo = (String) rec.findFieldByName("CUSUARIO").getValue();
            
            Timestamp fhasta = ApplicationDates.getDefaultExpiryTimestamp();
            TuserKey clave = new TuserKey(codigo, fhasta);            
            Tuser tusuario = Helper.getSession().get(Tuser.class,
                                                              clave);
            // Only the status is changed; every other loaded user field is saved as it was read.
            tusuario.setCestatususuario(UserStatus.INACTIVO.getValue());
            Helper.saveOrUpdate(tusuario);
        }        
        return pDetail;
    }
    /**
     * Reversal is a no-op that returns the Detail unchanged, so deactivated users stay inactive.
     */
    @Override
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }
}
