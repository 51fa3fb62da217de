/*
 * Returns a paged list of users in the request's company whose authority level does not exceed
 * that of a delegating user, excluding that user, for the "tusuarios1" table. execute does nothing
 * when the table is absent. Otherwise getStructureField reads optional code, alias and legal-name
 * patterns plus the CUSUARIO_DEL criterion, and builds the HQL with addCondition. It binds the
 * parameters and returns a read-only scroll that ScrollToPage maps into code, alias and legal-name
 * columns.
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

public class QueryUsersLovRolesEndorsement extends QueryCommand {
	
    /**
     * Each user is joined to its person row for the legal name and to its company membership. The
     * subquery fetches the delegating user's authority level in the same company, so a user at
     * level 3 is listed only when the delegator's level is 3 or more.
     */
    private static final String HQL_USERS_LOV = "select a.pk.cusuario, a.alias, b.nombrelegal"
           + " from com.torravio.hb.persistence.safe.Tuser a, com.torravio.hb.persistence.person.Tperson b, com.torravio.hb.persistence.safe.Tusercompany c"
           + " where a.pk.fhasta=:fhasta and b.pk.fhasta=:fhasta and c.pk.fhasta=:fhasta and a.pk.cusuario=c.pk.cusuario"
           + " and a.cpersona=b.pk.cpersona and a.pk.cusuario!=:usuario_del and c.pk.cpersona_compania=:cia"
           + " and c.nivelautoridad<=(select d.nivelautoridad from com.torravio.hb.persistence.safe.Tusercompany d"
           + " where d.pk.cusuario=:usuario_del and d.pk.cpersona_compania=:cia and d.pk.fhasta=:fhasta)";

    public Detail execute(Detail pDetail) throws Exception {
        Table tbl = pDetail.findTableByAlias("tusuarios1");
        
        if (tbl != null) {
            ScrollableResults rs = getStructureField(pDetail, tbl);
            String pColumns[] = { "CUSUARIO", "ALIAS", "NOMBRELEGAL" };
            new ScrollToPage(rs, tbl, pColumns);
        }
        
        return pDetail;
    }

    public Detail executeReverse(Detail pDetail) throws Exception {
        return pDetail;
    }

    private ScrollableResults getStructureField(Detail detail,
            Table structurefield) throws Exception {
        String usuario = null;
        String alias = null;
        String nombrelegal = null;

        // A failing lookup is logged and skips the reads after it, so those filters stay null and
        // their clauses are left out of the query.
        try {
            usuario = (String) structurefield.findCriterionByName("CUSUARIO").getValue();
            alias = (String) structurefield.findCriterionByName("ALIAS").getValue();
            nombrelegal = (String) structurefield
                    .findCriterionByName("NOMBRELEGAL").getValue();
        } catch (Exception e) {
            TorravioLogger.getLogger().error(e);
        }
        
        UtilHB util = new UtilHB(addCondition(usuario, alias, nombrelegal));
        
        if (usuario != null) {
            util.setString("usuario", usuario);
        }
        
        if (alias != null) {
            util.setString("alias", alias);
        }
        
        if (nombrelegal != null) {
            util.setString("nombrelegal", nombrelegal);
        }
        // This lookup sits outside the try block, so a failure here reaches the caller instead of
        // being logged.
        String usuario_del = (String) structurefield
                .findCriterionByName("CUSUARIO_DEL").getValue();
        // Page size is the requested count plus one; for example, 20 requested records read 21
        // rows.
        util.setRecordperpage(structurefield.getRequestedRecords().intValue() + 1);
        util.setPage(structurefield.getPageNumber());
        util.setDate("fhasta", ApplicationDates.DEFAULT_EXPIRY_DATE);
        util.setString("usuario_del", usuario_del);
        util.setInteger("cia", detail.getCompany());
        util.setReadonly(true);
        return util.getScroll();
    }

    /**
     * Clauses are appended in code, alias, legal-name order, each with a trailing space so the
     * next clause stays separated. No ordering clause is added.
     */
    private String addCondition(String pusuario, String palias,
            String pnombrelegal) {
        
        String condicion1 = " and a.pk.cusuario like :usuario ";
        String condicion2 = " and a.alias like :alias ";
        String condicion3 = " and b.nombrelegal like :nombrelegal ";
        StringBuilder hql_final = new StringBuilder(HQL_USERS_LOV);

        if (pusuario != null) {
            hql_final.append(condicion1);
        }
        if (palias != null) {
        	hql_final.append(condicion2);
        }
        if (pnombrelegal != null) {
        	hql_final.append(condicion3);
        }
        return hql_final.toString();
    }
}
