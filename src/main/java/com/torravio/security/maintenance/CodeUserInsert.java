/*
 * Generates user codes for new records in table tusuarios0 by calling the database function
 * CODIGO_USUARIO, and writes each code into both CUSUARIO and ALIAS. Each generated code is passed
 * into the next call, so several new users in one request get codes chained from one another.
 */
package com.torravio.security.maintenance;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.SQLException;

import org.hibernate.SQLQuery;

public class CodeUserInsert extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {

		Table table = pDetail.findTableByAlias("tusuarios0");
		Integer codeUser = 0;

		if (table != null) {
			for (Record rec : table.getRecords()) {
				// Only records that have a person but no user code get a code; records that
				// already carry CUSUARIO are left unchanged.
				if (rec.findFieldByNameCreate("CPERSONA").getValue() != null && rec.findFieldByNameCreate("CUSUARIO").getValue() == null) {
					// The first call passes 0; each later call passes the code just generated.
					codeUser = this.getFuntionData(codeUser);
					rec.findFieldByNameCreate("CUSUARIO").setValue(codeUser);
					rec.findFieldByNameCreate("ALIAS").setValue(codeUser);
				}
			}
		}
		return pDetail;
	}
	
	private Integer getFuntionData(Integer previousCode) throws SQLException {   
	    
		Integer cusuario = 0;
	    
		try {
			// The function is selected from dual, so the query returns a single row. Any failure
			// is printed and rethrown to the caller.
			SQLQuery qry = Helper.getSession().createSQLQuery("select CODIGO_USUARIO(?) from dual");
			qry.setInteger(0, previousCode);      
	    	cusuario = (Integer) BeanManager.convertObject(qry.uniqueResult(), Integer.class);
	    
	    } catch (Exception e) {
	    	e.printStackTrace();
	    	throw e;
	    }
	    
		TorravioLogger.getLogger().info("esto devuelve la funcion" + cusuario);
		
	    return cusuario;
	}
	
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

}
