/*
 * Blocks a level change for menus that already have children. For each record in the tmenuest0
 * table that has a menu code, it counts the open menu-structure rows naming that code as parent.
 * If any exist while LONGITUDMENU differs between its old and new value, it throws; otherwise the
 * detail passes through.
 */
package com.torravio.security.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.apache.commons.lang.ObjectUtils;

public class MenuVerify extends MaintenanceCommand {
    private static final long serialVersionUID = 1L;

	private static final String HQL_MENUPADRE = "SELECT count(*) FROM Tmenustructure t where t.cmenu_padre=:menupadre and t.pk.fhasta=:fhasta";
	
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		 Table tbl = pDetail.findTableByAlias("tmenuest0");
		 for (Record r : tbl.getRecords()) {
             String menupadre = r.findFieldByNameCreate("CMENU").getStringValue();
             if (menupadre!=null) {
            	 UtilHB util = new UtilHB(HQL_MENUPADRE);
            	 util.setString("menupadre", menupadre);
            	 util.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
            	 util.setReadonly(true);
            	 int hijos = (Integer) BeanManager.convertObject(util.getObject(),Integer.class);
            	 // ObjectUtils.equals treats two nulls as equal, so a field with no old and no new
            	 // value counts as unchanged; a menu with zero children may change level freely.
            	 if ((hijos>0) && !ObjectUtils.equals(r.findFieldByNameCreate("LONGITUDMENU").getOldValue(), r.findFieldByNameCreate("LONGITUDMENU").getValue())) {
            		 throw new TorravioException("SEC069","EL MENU NO PUEDE CAMBIAR DE NIVEL DEBIDO A QUE YA TIENE HIJOS");
            	 }
             }
		 }
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception
	{
		return pDetail;
	}

}
