/*
 * Deletes from Active Directory each user listed in the request's TCOMPANIAUSUARIOS table, with a
 * new client per record. A failure stops the loop; earlier deletions are not undone here, and
 * executeReverse returns the detail unchanged.
 */
package com.torravio.security.ad;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class InactiveUser extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		//Get List of Users in company
		Table tabla=pDetail.findTableByName("TCOMPANIAUSUARIOS");
		for(Record rec:tabla.getRecords()){
			String codigo=(String)rec.findFieldByName("CUSUARIO").getValue();
			//Delete_User_In_AD
			ADClient lclient=new ADClient();
			
			lclient.deleteUser(codigo);
		}
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
