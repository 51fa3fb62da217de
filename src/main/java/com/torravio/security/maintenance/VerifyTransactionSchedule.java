/*
 * Checks each role schedule row in the detail against the company's transaction schedules. Rows
 * from the TROLESHORARIO table are skipped when their VERSIONCONTROL is "-1". Every other row must
 * match at least one current company schedule row on all key columns, and its time window and
 * maximum amount must fit within that row's. Otherwise SEC068 is thrown and the rest of the rows
 * are not checked.
 */
package com.torravio.security.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.KnownCommonFields;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;

import org.hibernate.SQLQuery;
import org.hibernate.type.IntegerType;

public class VerifyTransactionSchedule extends MaintenanceCommand {
	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		Table t = pDetail.findTableByName("TROLESHORARIO");
		// Without a TROLESHORARIO table there is nothing to check, and the detail comes back
		// unchanged.
		if (t == null)
			return pDetail;
		for (Record r : t.getRecords()) {
			Field f = r.findFieldByNameCreate(KnownCommonFields.VERSIONCONTROL
					.name());
			// The string comparison matches the text "-1" exactly, so the row is skipped only when
			// its version field holds that value.
			if (f != null && f.getValue() != null
					&& f.getStringValue().compareTo("-1") == 0) {
				continue;
			}
			this.validate(r, pDetail.getCompany());
		}
		return pDetail;
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	private void validate(Record pRecord, Integer cpersona_compania)
			throws Exception
	{
		String sql = "select count(*) c "
			+ "from TCOMPANIATRANSACCIONESHORARIO a "
			+ "where a.csubsistema=:sub and a.ctransaccion=:trn "
			+ "and a.cgrupoproducto=:grp and a.cproducto=:prod "
			+ "and a.ctipobanca=:tban and a.versiontransaccion=:ver "
			+ "and a.cmoneda=:mon "
            + "and a.CSUBSISTEMA_TRANSACCION=:subTRN "
            + "and a.CTIPOHORARIO=:tHor "
            + "and a.DIASEMANA=:dia "
            + "and a.horadesde<=:hdesde "
            + "and a.horahasta>=:hhasta "
            + "and a.MONTOMAXIMO>=:monto "
			+ "and a.FHASTA=:fhasta " 
			+ "and a.CESTATUSCUENTA=:status and a.cpersona_compania=:cia";
		
		SQLQuery q = Helper.createSQLQuery(sql);
		q.addScalar("c", new IntegerType());
		q.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		q.setString("sub", pRecord.findFieldByNameCreate("CSUBSISTEMA").getStringValue());
		q.setString("trn", pRecord.findFieldByNameCreate("CTRANSACCION").getStringValue());
		q.setString("grp", pRecord.findFieldByNameCreate("CGRUPOPRODUCTO").getStringValue());
		q.setString("prod", pRecord.findFieldByNameCreate("CPRODUCTO").getStringValue());
		q.setString("tban", pRecord.findFieldByNameCreate("CTIPOBANCA").getStringValue());
		q.setString("ver", pRecord.findFieldByNameCreate("VERSIONTRANSACCION").getStringValue());
		q.setString("mon", pRecord.findFieldByNameCreate("CMONEDA").getStringValue());
            q.setString("subTRN", pRecord.findFieldByNameCreate("CSUBSISTEMA_TRANSACCION").getStringValue());
            q.setString("tHor", pRecord.findFieldByNameCreate("CTIPOHORARIO").getStringValue());
            // DIASEMANA must be present, because intValue on a null integer value throws
            // NullPointerException.
            q.setInteger("dia", pRecord.findFieldByNameCreate("DIASEMANA").getIntegerValue().intValue());
            q.setString("hdesde", pRecord.findFieldByNameCreate("HORADESDE").getStringValue());
            q.setString("hhasta", pRecord.findFieldByNameCreate("HORAHASTA").getStringValue());
            q.setString("status", pRecord.findFieldByNameCreate("CESTATUSCUENTA").getStringValue());
            q.setBigDecimal("monto", pRecord.findFieldByNameCreate("MONTOMAXIMO").getBigDecimalValue());
		q.setInteger("cia", cpersona_compania.intValue());
		// The scalar declared as IntegerType makes uniqueResult an Integer, so the cast and
		// unboxing hold for the single count row.
		int count = (Integer) q.uniqueResult();
		
		if (count <= 0) {
			throw new TorravioException("SEC068","TRANSACCION NO PERMITIDA PARA ESE HORARIO ",new Object[] {});
		}

	}
}
