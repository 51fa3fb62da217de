/*
 * Collects the roles that a user can act under and stores them as a comma-separated list in the
 * FIT_PROFILES field. The query keeps assignments for the detail's user and company where the
 * assignment and the role activation are both flagged '1' and valid on the accounting date. When
 * the command parameter is ADD_DETAIL_ROLE, the detail's own role is appended if it is missing. A
 * blank user or an empty final list raises an error.
 */
package com.torravio.security.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.security.SecurityCommand;

import java.sql.Date;

import org.apache.commons.lang.StringUtils;
import org.hibernate.ScrollableResults;

public class ValidationRoles extends SecurityCommand {
	private static final long serialVersionUID = 1L;
	
	private static final String HQL_USER_COMPANY_ROLE=
	"select a.pk.crol from Tusercompanyrole a, Tactivationrole b, " +
	"com.torravio.hb.persistence.safe.Trole c " +
	"where a.pk.cusuario=:user  and a.pk.cpersona_compania=:cia and a.pk.fhasta=:fhasta " +
	"and b.pk.fhasta=:fhasta and c.pk.fhasta=:fhasta and a.pk.crol=b.pk.crol " +
	" and b.pk.crol=c.pk.crol and b.activado= '1' and a.activado='1' "+"AND a.fvigenciadesde <=:fcontable AND a.fvigenciahasta >=:fcontable AND b.fvigenciadesde <=:fcontable AND b.fvigenciahasta >=:fcontable";

	private static final String ADD_DETAIL_ROLE = "ADD_DETAIL_ROLE";


	public Detail execute(Detail pDetail) throws Exception {
		if (StringUtils.isNotBlank(pDetail.getUser())) {
			ScrollableResults rs = getStructureField(pDetail);
			// first stays true until something is appended, and it later tells whether the list is
			// empty.
			StringBuilder data = new StringBuilder();
			boolean first;
			try {
				first = true;
				while (rs.next()) {

					data.append(first ? "" : ",").append(rs.get(0));
					first = false;
				}
			} finally {
				rs.close();
			}
			String parameter = getParameter();
			if (ADD_DETAIL_ROLE.equals(parameter)) {
				// Match whole entries of the comma-separated list
				if (pDetail.getRole() != null
						&& ("," + data + ",").indexOf("," + String.valueOf(pDetail.getRole()) + ",") == -1) {
					data.append(first ? "" : ",").append(pDetail.getRole());
					first = false;
				}
			}

			// The field is written before the empty check, so it is set to "" even when PER074 is
			// then thrown.
			pDetail.findFieldByNameCreate("FIT_PROFILES").setValue(data.toString());

			if (first) {
				throw new TorravioException("PER074",
						"EL USUARIO NO TIENE ROLES ASIGNADOS", new Object[0]);
			}
			
			return pDetail;
		} else {
			throw new TorravioException("PER073",
					"EL USUARIO NO DEBE SER NULO", new Object[0]);
		}
	}

	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
	private ScrollableResults getStructureField(Detail detail)
			throws Exception {
		
			String user=detail.getUser();
			UtilHB util = new UtilHB(HQL_USER_COMPANY_ROLE);
			util.setString("user", user);
			util.setDate("fhasta",ApplicationDates.DEFAULT_EXPIRY_DATE);
			util.setInteger("cia",detail.getCompany());
			// Without an accounting date on the detail, the database's current date is used for
			// the validity window.
			Date date = detail.getAccountingDate();
			if (date == null) {
					date = ApplicationDates.getDBDate();
			}
			util.setDate("fcontable", date);
			util.setReadonly(true);
			return util.getScroll();
	}
	
}
