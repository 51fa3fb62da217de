/*
 * Lists a subsystem's transactions that are not disabled for the requesting company, pages them
 * into the TTRANSACCIONESDESHABILITADAS table and stores the subsystem's description in the
 * DESCRIPCIONLV field. execute saves the company, then getStructureField builds the SQL through
 * armarSentencia, binds the criteria and returns a scroll that ScrollToPage copies into the table
 * by the given column names. company must be set before getStructureField runs, since it is bound
 * as :cia.
 */
package com.torravio.security.query.transaction;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Tsubsystem;
import com.torravio.hb.persistence.gene.TsubsystemKey;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class TransactionsDisabled extends QueryCommand 
{
	/**
	 * The left join keeps every transaction of the subsystem; a row is dropped only when a
	 * matching disabled row for this company and the same fhasta has deshabilitada equal to 1, and
	 * coalesce reports a missing match as '0'.
	 */
	private static final String SQL_TRANSACTIONS = "SELECT a.ctransaccion,a.descripcion,coalesce(b.deshabilitada,'0'),b.observaciones"
			+ ",a.versiontransaccion,b.fhasta,b.versioncontrol, b.cpersona_compania"
			+ " FROM TSUBSISTEMATRANSACCIONES a LEFT OUTER JOIN TTRANSACCIONESDESHABILITADAS b"
			+ " ON a.ctransaccion = b.ctransaccion"
			+ " AND a.versiontransaccion = b.versiontransaccion"
			+ " AND a.csubsistema = b.csubsistema"
			+ " AND b.fhasta = a.fhasta"
			+ " and b.cpersona_compania= :cia"
			+ " WHERE a.csubsistema LIKE :subsistema"
			+ " AND a.fhasta = :fhasta"
			+ " AND (b.deshabilitada <>1"
			+ " OR b.deshabilitada IS NULL)";

	private Integer company;
	
	@Override
	public Detail execute(Detail pDetail) throws Exception 
	{
		company = pDetail.getCompany();
		
		Table structurefield = pDetail.findTableByName("TTRANSACCIONESDESHABILITADAS");
        if (structurefield != null) 
        {
		    		    
			ScrollableResults rs=getStructureField(structurefield);
	        // Names follow the SELECT column order, one per selected column.
	        final String[] pColumns = new String[] {"CTRANSACCION", "DESCRIPCION","DESHABILITADA","OBSERVACIONES","VERSIONTRANSACCION","FHASTA","VERSIONCONTROL", "CPERSONA_COMPANIA"};
	        new ScrollToPage(rs,structurefield,pColumns);

	        TorravioLogger.getLogger().debug(pDetail.toErrorXml());

        }
        
        String subsistemalv = "";
        Table tbl = pDetail.findTableByName("TTRANSACCIONESDESHABILITADAS");
        if (tbl == null)
        	return pDetail;
        // The CSUBSISTEMA value is the LIKE pattern in the query and also the exact key for the
        // subsystem lookup, together with the language and default expiry timestamp; when no
        // subsystem is found DESCRIPCIONLV is set to null.
        subsistemalv = (String) tbl.findCriterionByName("CSUBSISTEMA").getValue();
        TorravioLogger.getLogger().debug(subsistemalv);
        TsubsystemKey key = new TsubsystemKey(pDetail.getLanguage(),subsistemalv,ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tsubsystem tsubsystem =(Tsubsystem)Helper.getBean(Tsubsystem.class, key);
        String descripcionlv = tsubsystem == null ? null : tsubsystem.getDescripcion();
        TorravioLogger.getLogger().debug(descripcionlv);
        pDetail.findFieldByNameCreate("DESCRIPCIONLV").setValue(descripcionlv);
	        
		return pDetail;
	}

	private ScrollableResults getStructureField(Table structurefield) throws Exception
	{
    	String subsistema = null;
    	String descripcion = null;
    	String ctransaccion = null;
    	// A failure reading the criteria is only logged, so the query still runs with the values
    	// read before it, the rest staying null.
    	try
    	{
    		subsistema=(String)structurefield.findCriterionByName("CSUBSISTEMA").getValue();
    		descripcion = structurefield.findCriterionByName("DESCRIPCION") == null ? null : (String)structurefield.findCriterionByName("DESCRIPCION").getValue();
    		ctransaccion = structurefield.findCriterionByName("CTRANSACCION") == null ? null : (String)structurefield.findCriterionByName("CTRANSACCION").getValue();
	    	}
	    	catch(Exception ex)
	    	{
	    		TorravioLogger.getLogger().error(ex);
	    	}
			
		SQLQuery util=Helper.createSQLQuery(armarSentencia(descripcion,ctransaccion));
		
		util.setString("subsistema",subsistema);
		if(descripcion != null)
    	{
    		util.setString("descripcion",descripcion);
    	}
		if(ctransaccion != null)
    	{
    		util.setString("ctransaccion",ctransaccion);
    	}
		
		
		util.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
		util.setInteger("cia", company);
		util.setReadOnly(true);
		
		// Offset is (page - 1) * requested, e.g. page 3 with 20 per page starts at row 40; page 1
		// or lower starts at the first row. setMaxResults applies on every page.
		if(structurefield.getPageNumber()>1)
				util.setFirstResult(((structurefield.getPageNumber()-1)*structurefield.getRequestedRecords()));
			// Un registro adicional permite saber si existe una pagina siguiente
			util.setMaxResults(structurefield.getRequestedRecords()+1);
		
			return util.scroll();
	}
	private String armarSentencia(final String pdescripcion, String pctransaccion) 
	{
    	final String orden=" order by a.csubsistema,a.ctransaccion,a.versiontransaccion ";
    	final String condicion=" and a.descripcion like :descripcion ";
    	final String condicion2=" and a.ctransaccion like :ctransaccion ";
    	
    	StringBuilder sql_final=new StringBuilder(SQL_TRANSACTIONS);
    	// Each filter is appended on its own after the closing parenthesis of the base WHERE, and
    	// ORDER BY always comes last; getStructureField binds a parameter only for the clauses
    	// added here.
    	if(pdescripcion!=null)
    		sql_final.append(condicion);
    		if(pctransaccion!=null)
    		sql_final.append(condicion2);
		
    	sql_final.append(orden);
		return sql_final.toString();
    	
	}

}
