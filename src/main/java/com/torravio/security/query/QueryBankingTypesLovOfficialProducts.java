/*
 * Lists the banking type codes and descriptions linked to one product, given by subsystem, product
 * group and product code, into the table aliased tcp1. getStructureField reads the optional code
 * and description filters. addCondition appends a LIKE clause for each filter present, plus
 * ordering by code. UtilHB then binds the parameters, paging and expiry date and returns a
 * read-only scroll, which ScrollToPage copies into the table.
 */
package com.torravio.security.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import org.hibernate.ScrollableResults;

/**
 * Consulta para obtener los {@link Tbanktype} de acuerdo al producto consultado
 * 
 * @see QueryCommand
 */
public class QueryBankingTypesLovOfficialProducts extends QueryCommand {

	private static final long serialVersionUID = 1L;

	//Realizar la busqueda de tipo de bancas por producto
	private static final String HQL_BANKINGTYPES_LOV =  "select a.pk.ctipobanca, a.descripcion"
	+ " from com.torravio.hb.persistence.gene.Tbanktype a, com.torravio.hb.persistence.prod.Tproductcompany b"
	+ " where a.pk.fhasta=:fhasta"
	+ " and a.pk.ctipobanca=b.pk.ctipobanca"
	+ " and b.pk.csubsistema=:subsistema"
	+ " and b.pk.cgrupoproducto=:grupo_producto"
	+ " and b.pk.cproducto=:producto";

	@Override
	public Detail execute(Detail pDetail) throws Exception {
		
		Table tbl = pDetail.findTableByAlias("tcp1");
		ScrollableResults rs = getStructureField(tbl);
		//Columnas necesarias
		String[] pColumns = { "CTIPOBANCA", "DESCRIPCION" };
		new ScrollToPage(rs, tbl, pColumns);
		return pDetail;
	}


	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	private ScrollableResults getStructureField(Table structurefield) throws Exception {
		String tipob = null, descripcion = null;
		try {
			tipob = (String) structurefield.findCriterionByName("CTIPOBANCA").getValue();
			// If the CTIPOBANCA criterion is missing, the exception skips this read and both
			// filters stay null.
			descripcion = (String) structurefield.findCriterionByName("DESCRIPCION").getValue();
		} catch (Exception e) {
			TorravioLogger.getLogger().error(e);
		}
		
		UtilHB util = new UtilHB(addCondition(tipob,descripcion));
		if (tipob != null)
			util.setString("ptipob", tipob);
		if (descripcion != null)
			util.setString("descripcion", descripcion);
		
		// These reads sit outside the try, so a missing subsystem, group or product criterion
		// throws out of execute.
		String subsistema = (String) structurefield.findCriterionByName("CSUBSISTEMA").getValue();
		String grupo_producto = (String) structurefield.findCriterionByName("CGRUPOPRODUCTO").getValue();
		String producto = (String) structurefield.findCriterionByName("CPRODUCTO").getValue();
		
		// One more row than requested is fetched: 10 requested gives pages of 11.
		util.setRecordperpage(structurefield.getRequestedRecords() + 1);
		util.setPage(structurefield.getPageNumber());
		
		util.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
		
		util.setString("subsistema", subsistema);
		util.setString("grupo_producto", grupo_producto);
		util.setString("producto", producto);
		
		util.setReadonly(true);
		return util.getScroll();
	}

	private String addCondition(String ptipob,String pdescripcion) {
		String condicion1 = " and a.pk.ctipobanca like :ptipob";
		String condicion2 = " and a.descripcion like :descripcion";

		StringBuilder hql_final=new StringBuilder(HQL_BANKINGTYPES_LOV);

		// With a code of A% and no description, the query ends with and a.pk.ctipobanca like
		// :ptipob order by a.pk.ctipobanca.
		if(ptipob!=null)
			hql_final.append(condicion1);
		
		if (pdescripcion != null)
			hql_final.append(condicion2);

		//Se ordena por el codigo de tipo de banca
		hql_final.append(" order by a.pk.ctipobanca");
		return hql_final.toString();
	}
}
