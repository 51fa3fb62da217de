/*
 * Fills the "tcp1" table with subsystems that have at least one product-company row, optionally
 * filtered by code and description patterns. execute passes the table to getStructureField, which
 * reads both criteria and builds the HQL with addCondition. It binds only the parameters whose
 * clauses were added, then returns a read-only scroll that ScrollToPage copies into code and
 * description columns.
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


public class QuerySubsystemsLovOfficialProducts extends QueryCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Joining to product-company rows can return one subsystem once per matching product, which is
     * why addCondition always ends with a group by.
     */
    private static final String HQL_SUBSYSTEMS_LOV = "select a.pk.csubsistema, a.descripcion "
            + "from com.torravio.hb.persistence.gene.Tsubsystem a, com.torravio.hb.persistence.prod.Tproductcompany b "
            + "where a.pk.fhasta=:fhasta and a.pk.csubsistema=b.pk.csubsistema";

    @Override
	public Detail execute(Detail pDetail) throws Exception {
        Table tbl = pDetail.findTableByAlias("tcp1");

        ScrollableResults rs = getStructureField(tbl);
        String pColumns[] = { "CSUBSISTEMA", "DESCRIPCION" };
        new ScrollToPage(rs, tbl, pColumns);

        return pDetail;
    }

    @Override
	public Detail executeReverse(Detail pDetail) throws Exception{
        return pDetail;
    }

    private ScrollableResults getStructureField(Table structurefield)
            throws Exception {
        String subsistema = null;
        String descripcion = null;

        try {
            subsistema = (String) structurefield.findCriterionByName("CSUBSISTEMA").getValue();
            descripcion = (String) structurefield.findCriterionByName("DESCRIPCION").getValue();           
        } catch (Exception e) {
            TorravioLogger.getLogger().error(e);
        }

        // Named parameters bound here must match the clauses addCondition appended; each pattern
        // is bound only when non-null, just as its clause is added only then.
        UtilHB util = new UtilHB(addCondition(subsistema, descripcion));
        if (subsistema != null) {
        	util.setString("subsistema", subsistema);
        }
        if (descripcion != null) {
        	util.setString("descripcion", descripcion);
        }
        util.setRecordperpage(structurefield.getRequestedRecords().intValue() + 1);
        util.setPage(structurefield.getPageNumber());
        util.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
        util.setReadonly(true);
        return util.getScroll();
    }

    /**
     * Appends a LIKE clause for each non-null argument, then grouping and ordering. With only a
     * description given, the text ends "... and a.descripcion like :descripcion group by
     * a.pk.csubsistema, a.descripcion order by a.pk.csubsistema".
     */
    private String addCondition(String psubsistema, String pdescripcion) {
        String condicion1 = " and a.pk.csubsistema like :subsistema";
        String condicion2 = " and a.descripcion like :descripcion";
        
        StringBuilder hql_final = new StringBuilder(HQL_SUBSYSTEMS_LOV);

        if (psubsistema != null) {
            hql_final.append(condicion1);
        }

        if (pdescripcion != null) {
        	hql_final.append(condicion2);
        }
        
        hql_final.append(" group by a.pk.csubsistema, a.descripcion order by a.pk.csubsistema");
        
        return hql_final.toString();
    }

}
