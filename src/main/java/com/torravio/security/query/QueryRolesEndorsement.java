/*
 * Lists the roles a user holds in the request's company that can be endorsed, and returns that
 * user's alias. execute reads the user code from the CUSUARIO criterion of the "tcur0" table. It
 * runs a paged, read-only HQL query through getStructureField, and ScrollToPage copies role code,
 * description and endorsed flag into that table. It then loads the user row keyed by the default
 * expiry timestamp and writes its alias into an ALIAS field. A blank request user raises PER073
 * instead.
 */
package com.torravio.security.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.processor.query.QueryCommand;

import org.apache.commons.lang.StringUtils;
import org.hibernate.ScrollableResults;

public class QueryRolesEndorsement extends QueryCommand {

	private static final long serialVersionUID = 1L;
	/**
	 * A role qualifies only if it is activated, allows endorsement and is within its validity
	 * window on the accounting date, with all three tables read at the default expiry date. The
	 * subquery drops roles the user has already delegated to someone else. A null endorsed flag
	 * comes back as 0.
	 */
	private static final String HQL_USER_COMPANY_ROLE = "select a.pk.crol, c.descripcion, " +
	   "coalesce(a.endosado,0) " +
	   "from Tusercompanyrole a, Tactivationrole b, com.torravio.hb.persistence.safe.Trole c " +
	   "where a.pk.fhasta=:fhasta and a.pk.cusuario=:user and a.pk.cpersona_compania=:cia and a.pk.crol=b.pk.crol and b.pk.crol=c.pk.crol and b.activado= '1' and b.permiteendoso= '1' " +
	   "and :fcontable>=b.fvigenciadesde and :fcontable<=b.fvigenciahasta " +
	   "and b.pk.fhasta=:fhasta and c.pk.fhasta=:fhasta " +
	   "and a.pk.crol not in " +
	   "(select d.pk.crol from Tusercompanyrole d where d.cusuario_delegador=:user and d.pk.fhasta=:fhasta)";
	   
	@Override
	public Detail execute(Detail pDetail) throws Exception{
		String usuario = "";
        if (StringUtils.isNotBlank(pDetail.getUser())) {
            Table structurefield = pDetail.findTableByAlias("tcur0");
	        // Whose roles and alias are loaded is decided by the table's CUSUARIO criterion, not
	        // by the request's own user, which is only tested for blankness.
	        usuario = (String)structurefield.findCriterionByName("CUSUARIO").getValue();
			if (structurefield != null) {
				ScrollableResults rs = getStructureField(pDetail, structurefield);
				String pColumns[] = { "CROL", "DESCRIPCION", "ENDOSADO" };
				new ScrollToPage(rs, structurefield, pColumns);
				
			}
            // Pairing the user code with the default expiry timestamp selects the current row of
            // that user.
            TuserKey key = new TuserKey(usuario, ApplicationDates.getDefaultExpiryTimestamp());
            Tuser tuser = (Tuser) Helper.getBean(Tuser.class, key);
            String alias = tuser.getAlias();
            Helper.saveOrUpdate(tuser);
            pDetail.findFieldByNameCreate("ALIAS").setValue(alias);
            return pDetail;
          } else {
              throw new TorravioException("PER073","EL USUARIO NO DEBE SER NULO");
            }
	}
	
	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		
		return pDetail;
	}
	
	private ScrollableResults getStructureField(Detail detail,
			Table structurefield) throws Exception {
		String user = null;

		try {
			// A failed lookup is only logged, so user stays null when bound below.
			user = (String) structurefield.findCriterionByName("CUSUARIO").getValue();
		} catch (Exception e) {
			TorravioLogger.getLogger().error(e);
		}

		UtilHB util = new UtilHB(HQL_USER_COMPANY_ROLE);
		// Reads one row beyond the requested count; for example, 10 requested records give a page
		// size of 11.
		util.setRecordperpage(structurefield.getRequestedRecords().intValue() + 1);
	    util.setPage(structurefield.getPageNumber());
	    util.setString("user", user);
	    util.setDate("fhasta", ApplicationDates.getDefaultExpiryDate());
	    util.setInteger("cia", detail.getCompany());
	    util.setDate("fcontable", detail.getAccountingDate());
		util.setReadonly(true);
		return util.getScroll();
	}
}
