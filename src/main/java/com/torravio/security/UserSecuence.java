/*
 * Fills in missing user codes on the TCOMPANIAUSUARIOS rows of a maintenance request. Rows that
 * already carry CCODIGOUSUARIO are left alone. For the rest, executeNormal first asks
 * verificaCodigo for the code the user already holds in the request's company, and when that gives
 * 0 it takes a new one from obtenerNuevoCodigo. executeReverse returns the Detail unchanged.
 */
package com.torravio.security;

import com.torravio.common.BeanManager;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

public class UserSecuence extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	private static final String HQL_USUARIO = "SELECT max(t.ccodigousuario) FROM com.torravio.hb.persistence.safe.Tusercompanyid t";
	private static final String HQLCODIGOUSUARIO ="SELECT  t.ccodigousuario FROM com.torravio.hb.persistence.safe.Tusercompany t where " +
	"t.pk.cpersona_compania = :company AND " +
	"t.pk.cusuario = :user " +
	"GROUP BY t.ccodigousuario";
	
	public UserSecuence(){
		
	}
		
	public Detail executeNormal(Detail pDetail)throws Exception{
		Table tabla=pDetail.findTableByName("TCOMPANIAUSUARIOS");
		Integer company= pDetail.getCompany();
		// Holds the last new code given out in this request, so later rows count up in memory
		// instead of querying again. With a stored maximum of 17, two new users get 18 and 19.
		Integer ultimoCod=null;
		if (tabla!=null){
			for(Record rec:tabla.getRecords()){
				Integer codigo=(Integer)BeanManager.convertObject(rec.findFieldByName("CCODIGOUSUARIO").getValue(),Integer.class);
				String user=rec.findFieldByName("CUSUARIO").getStringValue();
				Integer nuevoCod=null;
				if (codigo==null){
						nuevoCod=verificaCodigo(company, user);//validar si un usuario ya tiene asignado un codigo de usuario con otra compania
						if (nuevoCod==0){
							nuevoCod=ultimoCod==null?obtenerNuevoCodigo():ultimoCod+1;
							ultimoCod=nuevoCod;
							rec.findFieldByName("CCODIGOUSUARIO").setValue(nuevoCod);
						}else {
							rec.findFieldByName("CCODIGOUSUARIO").setValue(nuevoCod);
						}
	
				}				
			}		
		}
		return pDetail;
	}
	
	public int verificaCodigo(Integer company,String user) throws Exception {
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(UserSecuence.HQLCODIGOUSUARIO);
		utilHB.setInteger("company",company);
		utilHB.setString("user", user);
		utilHB.setReadonly(true);
		Integer resultado=(Integer)utilHB.getObject();
		// No matching row yields 0, which executeNormal reads as no existing code.
		if (resultado==null){
			resultado=0;
		}
		 
		return resultado;
	}
	
	/**
	 * The new code is the highest code in Tusercompanyid plus 1, or 1 when the table is empty. For
	 * example, a maximum of 41 gives 42.
	 */
	public int obtenerNuevoCodigo() throws Exception {
		UtilHB utilHB = new UtilHB();

		utilHB.setSentence(UserSecuence.HQL_USUARIO);
		utilHB.setReadonly(true);
		Object resultado= utilHB.getObject();
		return resultado==null?1:1+(Integer)resultado;
	}

	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}
	
}
