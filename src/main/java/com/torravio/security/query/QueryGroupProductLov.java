/*
 * Fills the table aliased tgrprod0 with the product group codes and descriptions available to a
 * role within a subsystem, read by native SQL. execute gets a scroll from getStructureField,
 * clears the table's records and has ScrollToPage copy the CGRUPOPRODUCTO and
 * DESCRIPCION_GRUPOPRODUCTO columns. getStructureField reads the criteria and binds LIKE defaults
 * for the optional group filters. It returns at most one page of ten rows.
 */
package com.torravio.security.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Grupo de productos validos para el rol
 *
 */
public class QueryGroupProductLov extends QueryCommand{

	private static final long serialVersionUID = 1L;
	/**
	 * Never changes here, so every call reads the first page: offset (1-1)*10 = 0.
	 */
	private Integer npg=1;
	
    /**
     * The inner select joins schedule, subsystem, product group, company-role and role rows. It
     * matches roles by company, subsystem, transaction and version, and requires fhasta to equal
     * the bound timestamp in all tables but tCompaniaRoles. Distinct removes repeats, and the
     * outer select fixes subsystem and role and filters group code and description by LIKE.
     */
    private static final String SQL_GROUPPRODUCT_LOV = "select a.cGrupoProducto, a.Descripcion_GrupoProducto  from ( " + 
     " select distinct " +
     " a.cPersona_Compania, " +
     " r.cRol, " +
     " s.Descripcion Descripcion_Rol, " +
     " b.cIdioma, " +
     " a.cSubsistema, " + 
     " b.Descripcion Descripcion_Subsistema, " +
     " a.cGrupoProducto, " +
     " c.Descripcion Descripcion_GrupoProducto " +
     " from " + 
     " tCompaniaTransaccionesHorario a, tSubsistema b, tGruposProducto c, tCompaniaRoles r, tRoles s " + 
     " where " + 
     " a.cSubsistema = b.cSubsistema " +
     " and a.cPersona_Compania = c.cPersona_Compania " +
     " and a.cSubsistema       = c.cSubsistema " + 
     " and a.cGrupoProducto    = c.cGrupoProducto " +
     " and a.cPersona_Compania = r.cPersona_Compania " +
     " and a.cSubsistema       = r.cSubsistema " + 
     " and a.cTransaccion       = r.cTransaccion " + 
     " and a.versionTransaccion = r.versionTransaccion " + 
     " and r.cRol               = s.cRol " + 
     " and b.cIdioma            = c.cIdioma " + 
     " and b.cIdioma            = s.cIdioma " + 
     " and a.fHasta             = :fhasta" +
     " and b.fHasta             = :fhasta " + 
     " and c.fHasta             = :fhasta" + 
     " and s.fHasta             = :fhasta)  a  " + 
     " where  a.cSubsistema   = :csubsistema" + 
     " and a.cRol = :crol" + 
     " and a.cGrupoProducto like :cgrupoproducto " +
     " and a.Descripcion_GrupoProducto like :descripcion_grupoproducto ";
     
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		Table tbl = pDetail.findTableByAlias("tgrprod0");
		ScrollableResults rs= getStructureField(tbl);
        String[] pColumns={"CGRUPOPRODUCTO","DESCRIPCION_GRUPOPRODUCTO"};
        // Clearing first stops rows from an earlier call mixing with the new page.
        tbl.clearRecords();
        new ScrollToPage(rs,tbl,pColumns);
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	  private ScrollableResults getStructureField(Table structurefield) throws Exception {
	        String cgrupoproducto=null;
	        String descripcion_grupoproducto=null;
	        String crol=null;
	        String csubsistema=null;
	        // An absent group code or description stays null; a missing role or subsystem stays
	        // unbound and the query fails when it runs.
	        try {
	        	// Checking for the criterion first lets an absent group filter stay null without
	        	// throwing, so the role and subsystem reads still run.
	        	cgrupoproducto=structurefield.findCriterionByName("CGRUPOPRODUCTO")==null?null:(String) structurefield.findCriterionByName("CGRUPOPRODUCTO").getValue();
	        	descripcion_grupoproducto=structurefield.findCriterionByName("DESCRIPCION_GRUPOPRODUCTO")==null?null:(String) structurefield.findCriterionByName("DESCRIPCION_GRUPOPRODUCTO").getValue();
	        	crol=(String) structurefield.findCriterionByName("CROL").getValue();
	        	csubsistema=(String) structurefield.findCriterionByName("CSUBSISTEMA").getValue();
	        } catch (Exception e) {
	       		TorravioLogger.getLogger().error(e);
	        }
	        SQLQuery query = Helper.createSQLQuery(SQL_GROUPPRODUCT_LOV);
	        query.setMaxResults(10);
	        query.setFirstResult(((npg)-1)*10);
	        query.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
	        if (cgrupoproducto!=null){
	        	// Used as a LIKE pattern as given; without wildcards only the exact code matches.
	        	query.setString("cgrupoproducto", cgrupoproducto);
	        
	        }else{
	        	query.setString("cgrupoproducto", "%%");
	        }
	        if (descripcion_grupoproducto!=null)
	        {
	        	query.setString("descripcion_grupoproducto", descripcion_grupoproducto);
	        	
	        }else{
	        	// %% matches any non-null description, so no group is dropped by this filter.
	        	query.setString("descripcion_grupoproducto", "%%");
	        }
	        if (crol!=null)
    			{
    	        	query.setString("crol",crol);
    			}
	        
        	if (csubsistema!=null)
	    	{
	        	query.setString("csubsistema",csubsistema);
	    	}
	        
	        return query.scroll();
	    }
	
}
