/*
 * Fills the table aliased tprod0 with the product codes and descriptions available to a role
 * within a subsystem and product group, read by native SQL. execute asks getStructureField for a
 * scroll over the query, clears the table's records and lets ScrollToPage copy the CPRODUCTO and
 * DESCRIPCION_PRODUCTO columns into it. getStructureField reads the table's criteria and binds
 * them, using LIKE defaults for the optional product filters. It limits the result to one page of
 * ten rows.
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
 * Obtener los productos válidos para el rol y subsistema y el rol en el caso de estar activo sin caducidad
 *
 */
public class ProductLov extends QueryCommand{
	
	/**
	 * Stays 1 in this class, so the offset computed from it is always 0 and only the first ten
	 * rows are returned.
	 */
	private Integer npg=1;

    /**
     * The inner select joins schedule, subsystem, product group, product, company-role and role
     * rows by company, subsystem, group, product, transaction and language. It keeps rows whose
     * fhasta equals the bound timestamp in every table but tCompaniaRoles. The outer select
     * matches subsystem, role and group exactly, and product code and description by LIKE.
     */
    private static final String SQL_PRODUCT_LOV =
            "select a.cProducto, a.Descripcion_Producto from ( " +
            "select distinct a.cPersona_Compania, r.cRol, s.Descripcion Descripcion_Rol, b.cIdioma, a.cSubsistema, " +
	        "b.Descripcion Descripcion_Subsistema, a.cGrupoProducto, c.Descripcion Descripcion_GrupoProducto, a.cProducto, " +
	        "d.Descripcion Descripcion_Producto from " + 
	        " tCompaniaTransaccionesHorario a, tSubsistema b, tGruposProducto c, tProducto d, tCompaniaRoles r, tRoles s " +
	        "where a.cSubsistema = b.cSubsistema " +
	        "and a.cPersona_Compania = c.cPersona_Compania " +
	        "and a.cSubsistema  = c.cSubsistema " +
	        "and a.cGrupoProducto = c.cGrupoProducto " +
	        "and a.cPersona_Compania = d.cPersona_Compania " +
	        "and a.cSubsistema  = d.cSubsistema " +
	        "and a.cGrupoProducto = d.cGrupoProducto " +
	        "and a.cProducto = d.cProducto " +
	        "and a.cPersona_Compania = r.cPersona_Compania " +
	        "and a.cSubsistema_transaccion  = r.cSubsistema " +
	        "and a.cTransaccion  = r.cTransaccion " +
	        "and a.versionTransaccion = r.versionTransaccion " +
	        "and r.cRol = s.cRol " +
	        "and b.cIdioma = c.cIdioma " +
	        "and b.cIdioma = d.cIdioma " +
            "and b.cIdioma = s.cIdioma " +
            "and a.fHasta = :fhasta " +
            "and b.fHasta = :fhasta " +
            "and c.fHasta = :fhasta " +
            "and d.fHasta = :fhasta " +
            "and s.fHasta = :fhasta) a " +
            "where  a.cSubsistema = :csubsistema " + 
            "and a.cRol = :crol " +
            "and a.cGrupoProducto = :cgrupoproducto " + 
            "and a.cProducto like :cproducto " + 
            "and a.Descripcion_Producto like :descripcion_producto ";

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		Table tbl = pDetail.findTableByAlias("tprod0");
		ScrollableResults rs= getStructureField(tbl);
        String[] pColumns={"CPRODUCTO","DESCRIPCION_PRODUCTO"};
        // Clearing first keeps rows from an earlier call out of the new result.
        tbl.clearRecords();
        new ScrollToPage(rs,tbl,pColumns);
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	
    private ScrollableResults getStructureField(Table structurefield) throws Exception {
        String cproducto=null,cgrupoproducto=null,descripcion_producto=null,crol=null,csubsistema=null;
        // An absent product or description stays null; a missing group, role or subsystem stops
        // the remaining reads and leaves the rest null.
        try {
        	cproducto=structurefield.findCriterionByName("CPRODUCTO")==null?null:(String) structurefield.findCriterionByName("CPRODUCTO").getValue();
        	descripcion_producto=structurefield.findCriterionByName("DESCRIPCION_PRODUCTO")==null?null:(String) structurefield.findCriterionByName("DESCRIPCION_PRODUCTO").getValue();
        	cgrupoproducto=(String) structurefield.findCriterionByName("CGRUPOPRODUCTO").getValue();
        	crol=(String) structurefield.findCriterionByName("CROL").getValue();
        	csubsistema=(String) structurefield.findCriterionByName("CSUBSISTEMA").getValue();
        } catch (Exception e) {
       		TorravioLogger.getLogger().error(e);
        }
        SQLQuery query = Helper.createSQLQuery(SQL_PRODUCT_LOV);
        query.setMaxResults(10);
        // With npg at 1 the offset is (1-1)*10 = 0.
        query.setFirstResult(((npg)-1)*10);
        query.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
        if (cproducto!=null)
        {
            // The value is used as a LIKE pattern as given, so a code without wildcards matches
            // only that exact code.
            query.setString("cproducto", cproducto);
        	
        }else{
        	// The pattern %% matches any non-null value, so without a filter no product is
        	// excluded by this column.
        	query.setString("cproducto", "%%");
        }
        if (descripcion_producto!=null){
        	query.setString("descripcion_producto", descripcion_producto);
        
        }else
        {
        	query.setString("descripcion_producto", "%%");
        }
        // Role, subsystem and group have no default; when one is null its parameter stays unbound
        // and running the query fails.
        if (crol!=null)
        	{
        	query.setString("crol",crol);
        	}
        
        if (csubsistema!=null)
    	{
        query.setString("csubsistema",csubsistema);
    	}
        if (cgrupoproducto!=null)
    	{
        query.setString("cgrupoproducto",cgrupoproducto);
    	}
        return query.scroll();
    }
}
