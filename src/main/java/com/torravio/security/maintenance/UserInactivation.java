/*
 * Sets a user's status to the ENDOSADO value; the maintenance hooks themselves return the detail
 * untouched.
 */
package com.torravio.security.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.security.util.UserStatus;

import java.sql.Timestamp;

public class UserInactivation extends MaintenanceCommand
{
    private static final long serialVersionUID = 1L;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception
    {
        return pDetail;
    }

    @Override
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

	/**
	 * Looks up only the user row whose fhasta is the default expiry timestamp, changes its status
	 * and saves it; the maintenance hooks do not call it.
	 */
	public void changeEstatus(String pusuario) throws Exception{
		Timestamp fhasta=ApplicationDates.getDefaultExpiryTimestamp();
		TuserKey k= new TuserKey(pusuario,fhasta);
		Tuser tabla_u=(Tuser)Helper.getBean(Tuser.class,k);
		tabla_u.setCestatususuario(UserStatus.ENDOSADO.getValue());
		Helper.saveOrUpdate(tabla_u);
	}   
}
