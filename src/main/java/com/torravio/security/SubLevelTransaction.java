/*
 * Publishes the sub-level menu to transaction mapping for the request's language as one SUBMENU
 * field on the Detail. execute hands the Detail to getSubLevelTransaction, which runs an HQL
 * query, flattens every row into one string, adds that string as a field and returns the same
 * Detail.
 */
package com.torravio.security;

import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;

import java.util.List;

public class SubLevelTransaction extends SecurityCommand {

	private static final long	serialVersionUID = 1L;
	
	/**
	 * Joins each sub-level/transaction link to its sub-level and its transaction, keeping only
	 * rows whose fhasta equals the bound expiry date in all three entities. The language filter
	 * sits on the sub-level and reaches the transaction through the cidioma join. Each row has six
	 * columns.
	 */
	private static final String	HQL_SUBNIVELES	= "SELECT a.pk.csubnivelmenu, " +
    	"    a.pk.codigoalternotransaccion, a.csubsistema, a.ctransaccion, " +
    	"    a.versiontransaccion, c.descripcion " +
    	"FROM  " +
    	"    com.torravio.hb.persistence.trans.Tsublevelmenutransaction a, " +
    	"    com.torravio.hb.persistence.trans.Tsublevelmenu b, " +
    	"    com.torravio.hb.persistence.trans.Transaction c " +
    	"WHERE  " +
    	"    a.pk.csubnivelmenu = b.pk.csubnivelmenu and a.csubsistema  = c.pk.csubsistema " +
    	"    and a.ctransaccion = c.pk.ctransaccion and b.pk.cidioma   = c.pk.cidioma " +
    	"    and a.versiontransaccion = c.pk.versiontransaccion and a.pk.fhasta    = :fhasta " +
    	"    and b.pk.fhasta    = :fhasta and c.pk.fhasta    = :fhasta " +
    	"    and b.pk.cidioma   = :cidioma order by a.pk.codigoalternotransaccion ";

	public SubLevelTransaction() {
		super();
	}

	public Detail execute(Detail detail) throws Exception {

		return this.getSubLevelTransaction(detail);
	}

	private Detail getSubLevelTransaction(Detail detail) throws Exception {
		
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(SubLevelTransaction.HQL_SUBNIVELES);
		utilHB.setDate("fhasta", FormatDates.getDefaultExpiryDate());
		utilHB.setString("cidioma", detail.getLanguage());
		Object[] data = new Object[5];
		List lista = utilHB.getList();
		StringBuilder subniveles = new StringBuilder();
		char punto='.';
		// Each row adds its six columns joined by dots and then a comma, so a row of 3, 10, 01,
		// 100, 1 and PAGOS appends 3.10.01.100.1.PAGOS, to the builder.
		for (Object row:lista) {
			data = (Object[]) row;
			subniveles.append(data[0]).append(punto); 
		    subniveles.append(data[1]).append(punto); 
		    subniveles.append(data[2]).append(punto); 
		    subniveles.append(data[3]).append(punto); 
		    subniveles.append(data[4]).append(punto); 
		    subniveles.append(data[5]).append(','); 
		}
		// Drop the trailing comma, if any row was appended
		String submenu = subniveles.length() > 0 ? subniveles.substring(0, subniveles.lastIndexOf(",")) : "";
        // An empty result still adds SUBMENU, with an empty string as its value.
        detail.addField(new Field("SUBMENU", submenu));
		return detail;
	}
}
