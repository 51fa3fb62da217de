/*
 * Seeds the permission data that lets a role run a transaction on every product of a subsystem.
 * executeNormal reads the subsystem, transaction, role and currency from the detail, then lists
 * the company's product status rows for that subsystem. For each product it creates four kinds of
 * records: a product-transaction link, seven transaction schedule rows, a role-company link and
 * seven role schedule rows. Each helper looks its key up first and creates the record only when
 * none is found, so a repeated run adds only what is missing. The reverse step does nothing.
 */
package com.torravio.security.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Trolecompany;
import com.torravio.hb.persistence.safe.TrolecompanyKey;
import com.torravio.hb.persistence.safe.Tschedulerole;
import com.torravio.hb.persistence.safe.TscheduleroleKey;
import com.torravio.hb.persistence.safe.Tscheduletransactioncompany;
import com.torravio.hb.persistence.safe.TscheduletransactioncompanyKey;
import com.torravio.hb.persistence.trans.Tproducttransactioncompany;
import com.torravio.hb.persistence.trans.TproducttransactioncompanyKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class TransactionRoleAssignment extends MaintenanceCommand {
	/**
	 * The select order (product group, product, banking type, account status) is the order the
	 * helpers read as product[0] to product[3].
	 */
	private static final String HQL_PRODUCTS = "SELECT t.pk.cgrupoproducto, t.pk.cproducto, t.pk.ctipobanca, t.pk.cestatuscuenta "
			+ "FROM com.torravio.hb.persistence.prod.Tstatusproduct t "
			+ "WHERE t.pk.cpersona_compania=:compania " + "AND t.pk.csubsistema=:csubsistema";

	public Detail executeNormal(Detail detail) throws Exception {
		String subsystem = detail.findFieldByNameCreate("CSUBSISTEMA")
				.getStringValue();
		String transaction = detail.findFieldByNameCreate("CTRANSACCION")
				.getStringValue();
		String role = detail.findFieldByNameCreate("CROL").getStringValue();
		String currency = detail.findFieldByNameCreate("CMONEDA").getStringValue();

		// With a null or empty subsystem nothing is queried or written, and the detail comes back
		// unchanged.
		if (subsystem != null && !StringUtils.isEmpty(subsystem)) {
			UtilHB util = new UtilHB(HQL_PRODUCTS);
			util.setInteger("compania", detail.getCompany());
			util.setString("csubsistema", subsystem);

			List<Object[]> products = util.getList(false);

			if (products != null && !products.isEmpty()) {
				for (Object[] product : products) {
					insertTproducttransactioncompany(detail.getCompany(),
							subsystem, product, transaction);
					insertTscheduletransactioncompany(detail.getCompany(),
							subsystem, product, transaction, currency);
					// The role-company key has no product part, so the same key is built on every
					// pass and only the first missing one is created.
					insertTrolecompany(role, detail.getCompany(), subsystem,
							transaction);
					insertTschedulerole(role, detail.getCompany(), subsystem,
							product, transaction, currency);
				}
			}
		}

		return detail;
	}

	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

	/**
	 * The subsystem goes into the key twice, once as the product's subsystem and once as the
	 * transaction's, followed by the fixed version "01".
	 */
	private void insertTproducttransactioncompany(Integer company,
			String subsystem, Object[] product, String transaction)
			throws Exception {
		
		TproducttransactioncompanyKey tpctKey = new TproducttransactioncompanyKey(
				company, subsystem, (String) product[0], (String) product[1],
				(String) product[2], (String) product[3], subsystem,
				transaction, "01");

		Tproducttransactioncompany tptc = (Tproducttransactioncompany) Helper.getBean(
				Tproducttransactioncompany.class, tpctKey);

		if (tptc == null) {
			tptc = new Tproducttransactioncompany(tpctKey);
			Helper.saveOrUpdate(tptc);
		}
	}

	private void insertTscheduletransactioncompany(Integer company,
			String subsystem, Object[] product, String transaction,
			String currency) throws Exception {
		
		// Builds seven keys, with i running from 1 to 7, that share every other part, including
		// the currency, the fixed "N" and the default expiry timestamp.
		for (int i = 1; i < 8; i++) {
			TscheduletransactioncompanyKey tstcKey = new TscheduletransactioncompanyKey(
					company, subsystem, (String) product[0],
					(String) product[1], (String) product[2],
					(String) product[3], subsystem, transaction, "01",
					currency, "N", i, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

			Tscheduletransactioncompany tstc = (Tscheduletransactioncompany) Helper.getBean(
					Tscheduletransactioncompany.class, tstcKey);

			if (tstc == null) {
				// The last argument joins the key parts as text: company 5, subsystem "04",
				// product "A","B","C","D", transaction "10", currency "USD" and i 3 give
				// "504ABCD041001USDN3".
				tstc = new Tscheduletransactioncompany(tstcKey, ApplicationDates.getDBTimestamp(),
						"0000", "2359",
						company + subsystem + product[0] + product[1]
								+ product[2] + product[3] + subsystem
								+ transaction + "01" + currency + "N" + i);
				
				tstc.setMontomaximo(BigDecimal.valueOf(99999999999L));
				
				Helper.saveOrUpdate(tstc);
			}
		}
	}

	private void insertTrolecompany(String role, Integer company,
			String subsystem, String transaction) throws Exception,
			NumberFormatException {
		
		// Integer.valueOf throws NumberFormatException for a null or non-numeric role, which stops
		// the run after this product's earlier inserts.
		TrolecompanyKey trcKey = new TrolecompanyKey(
				Integer.valueOf(role), company, subsystem, transaction, "01");

		Trolecompany trc = (Trolecompany) Helper.getBean(Trolecompany.class,
				trcKey);

		if (trc == null) {
			trc = new Trolecompany(trcKey);
			Helper.saveOrUpdate(trc);
		}
	}

	private void insertTschedulerole(String role, Integer company,
			String subsystem, Object[] product, String transaction,
			String currency) throws Exception {
		
		for (int i = 1; i < 8; i++) {
			// Mirrors the company schedule rows, prefixed with the numeric role, so each product
			// gets seven role schedule keys.
			TscheduleroleKey tsrKey = new TscheduleroleKey(
					Integer.valueOf(role), company, subsystem,
					(String) product[0], (String) product[1],
					(String) product[2], (String) product[3], subsystem,
					transaction, "01", currency,
					ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, "N",
					i);

			Tschedulerole tsr = (Tschedulerole) Helper.getBean(Tschedulerole.class,
					tsrKey);

			if (tsr == null) {
				tsr = new Tschedulerole(tsrKey, ApplicationDates.getDBTimestamp(),
						"0000", "2359", role
								+ company
								+ subsystem
								+ product[0]
								+ product[1]
								+ product[2]
								+ product[3]
								+ subsystem
								+ transaction
								+ "01"
								+ currency
								+ "N"
								+ i);
				
				tsr.setMontomaximo(BigDecimal.valueOf(99999999999L));
				
				Helper.saveOrUpdate(tsr);
			}
		}
	}
}
