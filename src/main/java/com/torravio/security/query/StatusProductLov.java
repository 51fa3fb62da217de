/*
 * Lists account statuses (code and description) for the "vte0" table from a native SQL query. The
 * query joins company transaction schedules to subsystems, product groups, products, banking
 * types, statuses and company roles. execute clears the table, then getStructureField reads six
 * criteria, binds them and returns a scroll of at most ten rows. ScrollToPage copies those rows
 * into the status code and description columns. Status code and description act as LIKE patterns
 * that match everything when absent; subsystem, role, product group and product are exact filters.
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

public class StatusProductLov extends QueryCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Page number used only to compute the first-row offset in getStructureField.
     */
    private Integer npg = 1;
    
    /**
     * The inner select gathers distinct company, role, subsystem, product group, product, banking
     * type and status combinations, with descriptions matched on one language code per row. The
     * tables with fHasta conditions are restricted to the default expiry timestamp. The outer
     * select filters that set by the bound criteria and keeps only status code and description.
     */
    private static final String SQL_STATUS_PRODUCT_LOV = "select cEstatusCuenta, Descripcion_EstatusCuenta" 
    			+ " from ( select distinct a.cPersona_Compania, r.cRol, s.Descripcion Descripcion_Rol, b.cIdioma, a.cSubsistema, b.Descripcion Descripcion_Subsistema, a.cGrupoProducto, c.Descripcion Descripcion_GrupoProducto,                "
                + " a.cProducto, d.Descripcion Descripcion_Producto, a.cTipoBanca, e.Descripcion Descripcion_TipoBanca, a.cEstatusCuenta, f.Descripcion Descripcion_EstatusCuenta "
                + " from  tCompaniaTransaccionesHorario a, tSubsistema b, tGruposProducto c, tProducto d, tTiposBanca e, tEstatusCuenta f, tCompaniaRoles r, tRoles s "
                + " where a.cSubsistema        = b.cSubsistema "
                + " and a.cPersona_Compania  = c.cPersona_Compania "
                + " and a.cSubsistema        = c.cSubsistema "
                + " and a.cGrupoProducto     = c.cGrupoProducto "
                + " and a.cPersona_Compania  = d.cPersona_Compania "
                + " and a.cSubsistema        = d.cSubsistema "
                + " and a.cGrupoProducto     = d.cGrupoProducto "
                + " and a.cProducto          = d.cProducto "
                + " and a.cTipoBanca         = e.cTipoBanca "
                + " and a.cSubsistema        = f.cSubsistema "
                + " and a.cEstatusCuenta     = f.cEstatusCuenta "
                + " and a.cPersona_Compania  = r.cPersona_Compania "
                + " and a.cSubsistema        = r.cSubsistema "
                + " and a.cTransaccion       = r.cTransaccion "
                + " and a.versionTransaccion = r.versionTransaccion "
                + " and r.cRol               = s.cRol "
                + " and b.cIdioma            = c.cIdioma "
                + " and b.cIdioma            = d.cIdioma "
                + " and b.cIdioma            = e.cIdioma "
                + " and b.cIdioma            = f.cIdioma "
                + " and b.cIdioma            = s.cIdioma "
                + " and a.fHasta             = :fhasta  "
                + " and b.fHasta             = :fhasta "
                + " and c.fHasta             = :fhasta  "
                + " and d.fHasta             = :fhasta"
                + " and e.fHasta             = :fhasta  "
                + " and f.fHasta             = :fhasta "
                + " and s.fHasta             = :fhasta "
                + " ) where cSubsistema   = :csubsistema"
                + " and cRol          = :crol   "
                + " and cGrupoProducto = :cgrupoproducto"
                + " and cProducto = :cproducto\t"
                + " and cEstatusCuenta like :cestatuscuenta \t"
                + " and Descripcion_EstatusCuenta like :descripcion_estatuscuenta ";
    
    @SuppressWarnings("deprecation")
	public Detail execute(Detail pDetail) throws Exception {
    	Table table = pDetail.findTableByAlias("vte0");	
   
        ScrollableResults rs = getStructureField(table);
        String pColumns[] = { "CESTATUSCUENTA", "DESCRIPCION_ESTATUSCUENTA" };
        // Dropping any records already in the table first leaves only this query's rows after
        // ScrollToPage runs.
        table.clearRecords();
		new ScrollToPage(rs, table, pColumns);
    	
    	return pDetail;
    }
    
    
    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }
    
    
    
	@SuppressWarnings("deprecation")
	private ScrollableResults getStructureField(Table structurefield)
            throws Exception {
        String csubsistema = null;
        String cgrupoproducto = null;
        String cproducto = null;
        String crol = null;
        String cestatuscuenta = null;
        String descripcion_estatuscuenta = null;
        // A failed lookup is logged and leaves the remaining values null, which then take the
        // defaults or skips below.
        try {
            csubsistema = (String) structurefield.findCriterionByName("CSUBSISTEMA").getValue();
            cgrupoproducto = (String) structurefield.findCriterionByName("CGRUPOPRODUCTO").getValue();
            cproducto = (String) structurefield.findCriterionByName("CPRODUCTO").getValue();
            crol = (String) structurefield.findCriterionByName("CROL").getValue();
            cestatuscuenta = (String) structurefield.findCriterionByName("CESTATUSCUENTA").getValue();
            descripcion_estatuscuenta = (String) structurefield.findCriterionByName("DESCRIPCION_ESTATUSCUENTA").getValue();
        } catch (Exception e) {
            TorravioLogger.getLogger().error(e);
        }
        
        SQLQuery query = Helper.createSQLQuery(SQL_STATUS_PRODUCT_LOV);
        // Pages in fixed blocks of ten from offset (npg-1)*10; with npg at 1 the offset is 0, and
        // npg 2 would start at row 10.
        query.setMaxResults(10);
        query.setFirstResult((npg-1)*10);
		query.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		// Both LIKE parameters always receive a value; "%%" matches any string, so an absent
		// filter keeps every status code or description.
		if (cestatuscuenta != null )
			query.setString("cestatuscuenta", cestatuscuenta);
		else
			query.setString("cestatuscuenta", "%%");
		if (descripcion_estatuscuenta != null )
			query.setString("descripcion_estatuscuenta", descripcion_estatuscuenta);
		else
			query.setString("descripcion_estatuscuenta", "%%");
		// These four exact-match parameters are bound only when their criterion is non-null; each
		// appears in the outer where clause.
		if (cgrupoproducto != null)
			query.setString("cgrupoproducto", cgrupoproducto);
		if (cproducto != null)
			query.setString("cproducto", cproducto);
		if (crol != null)
			query.setString("crol", crol);
		if (csubsistema != null)
			query.setString("csubsistema", csubsistema);
		
        return query.scroll();
    }
   
    
}
