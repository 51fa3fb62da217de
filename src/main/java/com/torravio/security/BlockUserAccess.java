/*
 * Rejects the request while any batch-control row for the request's accounting date and company
 * still has no real finish time, unless the requesting user is named in the comma-separated
 * parameter. Otherwise it returns the detail unchanged.
 */
package com.torravio.security;

import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.batch.Tcontrolbatchprocess;

import java.util.Arrays;
import java.util.List;

public class BlockUserAccess extends SecurityCommand {

	@Override
	public Detail execute(Detail detail) throws Exception {
		// A null parameter becomes an empty string, which splits into one empty entry, so no real
		// user is exempt.
		String allowedUsers = getParameter()==null?"":getParameter();
		List<String> lusers = Arrays.asList(allowedUsers.split(","));
		UtilHB util = new UtilHB("from Tcontrolbatchprocess o where o.pk.fcontable=:accountingDate and o.pk.cpersona_compania=:cia and o.frealfinalizaproceso is null");		
		util.setDate("accountingDate",detail.getAccountingDate());
		util.setInteger("cia", detail.getCompany());
		List<Tcontrolbatchprocess> ltcbp = util.getList(false);
		if(!ltcbp.isEmpty() && !lusers.contains(detail.getUser()))
			throw new TorravioException("SIG098", "ACCESO DENEGADO. SE ESTA EJECUTANDO UN PROCESO DE FIN DE DIA",new Object[] {});
		return detail;
	}
	
}
