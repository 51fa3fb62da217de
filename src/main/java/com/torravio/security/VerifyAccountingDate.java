/*
 * Looks up the current accounting date of the request's company and origin branch and stores it on
 * the Detail for later steps, failing with SEC005 when none is defined.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.loc.Taccountingdatebranch;

/**
 * Verifica la fecha contable. Establece FCONTABLE en el detalle de peticion.
 */
public class VerifyAccountingDate extends SecurityCommand
{
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * Binding fhasta to the default expiry timestamp selects only the current row of the branch's
	 * accounting date history.
	 */
	private static final String HQL_FECHACONTABLE="SELECT o " +
			"FROM com.torravio.hb.persistence.loc.Taccountingdatebranch o " +
			"WHERE  o.pk.cpersona_compania = :cpersona_compania AND " +
			"   o.pk.csucursal = :csucursal AND " +
			"   o.pk.fhasta = :fhasta ";

	@Override
	public Detail execute(Detail detail) throws Exception {
		
		Taccountingdatebranch taccountingdate = getFechaContable(
				detail.getCompany(), detail.getOriginBranch());
		if (taccountingdate == null)
			throw new TorravioException("SEC005", "FECHA CONTABLE NO DEFINIDA. COMPANIA:{0} SUCURSAL:{1}", 
					new Object[]{detail.getCompany(), detail.getOriginBranch()});
		detail.setAccountingDate(taccountingdate.getFcontable());
		return detail;
	}
	
	/**
	 * Obtiene la fecha contable
	 */
	private Taccountingdatebranch getFechaContable(Integer cpersona_compania,
			Integer csucursal) throws Exception 
	{
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_FECHACONTABLE);
		utilHB.setInteger("cpersona_compania", cpersona_compania);
		utilHB.setInteger("csucursal", csucursal);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		// getObject yields null when no row matches, which execute turns into SEC005 naming the
		// company and branch.
		return (Taccountingdatebranch) utilHB.getObject();
	}

}
