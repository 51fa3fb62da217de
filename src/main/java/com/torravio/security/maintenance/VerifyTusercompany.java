/*
 * Finds the roles being expired for a user in the incoming TCOMPANIAUSUARIOSROLES table and, when
 * there are any, points the user's company record at one of the roles that stays active.
 * executeNormal collects roles from rows marked with VERSIONCONTROL "-1". process then reads the
 * user's current roles for the company, meaning rows whose fhasta equals the default expiry
 * timestamp. verifyExpire tests whether a role is in the expiring list, and update writes the
 * chosen role into tcompaniausuarios. executeReverse returns the detail unchanged.
 */
package com.torravio.security.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.SQLQuery;
import org.hibernate.type.IntegerType;

public class VerifyTusercompany extends MaintenanceCommand{

	private static final long serialVersionUID = 1L;
	
	private static final String SQL_TCOMPANIAUSUARIOSROLES="select crol from tcompaniausuariosroles where cusuario=:cusuario and cpersona_compania=:cia and fhasta=:fhasta";
	private static final String SQL_UPDATETCOMPANIAUSUARIOS="update tcompaniausuarios set crol=:crol where cusuario=:cusuario and cpersona_compania=:cia and fhasta=:fhasta";

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		List<Integer> roles=new ArrayList<Integer>();
		String cusuario="";
		Table tusrcompanyrole=pDetail.findTableByName("TCOMPANIAUSUARIOSROLES");
		if(tusrcompanyrole!=null){
			for(Record r: tusrcompanyrole.getRecords()){
				Object objusr=r.findFieldByNameCreate("CUSUARIO").getValue();
				Object objrol=r.findFieldByNameCreate("CROL").getValue();
				Object objvcontrol=r.findFieldByNameCreate("VERSIONCONTROL").getValue();
				// A missing VERSIONCONTROL becomes an empty string, so the "-1" test fails instead
				// of throwing.
				String versioncontrol=objvcontrol!=null?objvcontrol.toString():"";
				//colocar condicion de validado o aprobado mientras
				if(objusr!=null && objrol!=null && "-1".equals(versioncontrol) )
				{
					Integer crol=(Integer)BeanManager.convertObject(objrol, Integer.class);
					// Each matching row overwrites cusuario, so process receives the last matching
					// user together with every collected role.
					cusuario=objusr.toString();
					roles.add(crol);
				}
			}
		}
		// With no qualifying rows nothing is queried or updated.
		if(!roles.isEmpty())
			process(pDetail.getCompany(), cusuario, roles);
		return pDetail;
	}
	
	/**
	 * Compares the user's active roles in the company with the roles being expired; with three
	 * active roles and two being expired, the first active role not in the list becomes the user's
	 * company role.
	 */
	public void process(Integer cia, String cusuario, List<Integer> roles)
	{
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_TCOMPANIAUSUARIOSROLES);
		sql.addScalar("crol",new IntegerType());
		sql.setString("cusuario", cusuario);
		sql.setInteger("cia", cia);
		sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		List<Integer> list = sql.list();
		if(!list.isEmpty()){
			for(Integer objrol:list)
			{
				Integer rol=Integer.parseInt(objrol.toString());
				// Only the counts are compared, and this happens on the first pass, so the call
				// either throws at once or never: three active roles and three expiring roles
				// throw PER034 whatever their values.
				if(list.size()==roles.size())
				{
					 //caso para dar de baja todo
					 throw new TorravioException("PER034", "DEBE EXISTIR POR LO MENOS UN ROL");
				}
				else if(!verifyExpire(roles,rol))
				{
					update(cia, cusuario, rol);
					// The break keeps the first active role that is not expiring; later ones are
					// never written.
					break;
				}
		    }
		}
	}
	
	public boolean verifyExpire(List<Integer> roles,Integer crol)
	{
		boolean find=false;
		for(Integer rol:roles)
		{
			// compareTo compares numeric values, so equal roles match even when they are different
			// Integer objects.
			if(rol.compareTo(crol)==0)
				{
				find=true;
				break;
				}
		}
		return find;
	}
	
	public void update(Integer cia, String cusuario, Integer crol)
	{
		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_UPDATETCOMPANIAUSUARIOS);
		sql.setInteger("crol", crol);
		sql.setString("cusuario", cusuario);
		sql.setInteger("cia", cia);
		sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		sql.executeUpdate();
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
