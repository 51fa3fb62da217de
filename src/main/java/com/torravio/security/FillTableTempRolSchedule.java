/*
 * Rebuilds the GTROLESHORARIO work table from a role schedule form. It deletes every row, reads
 * the common form fields into instance fields (including the chosen weekdays, hours and amount),
 * then inserts one row per transaction per selected weekday. Transactions come from the records of
 * alias tconsultareporteparametros1. When the first record of tconsultareporteparametros2 names a
 * subsystem in PARAMETRO4, they come instead from the Vcompanysubsistemtransaction view for that
 * subsystem. createSql reads whatever the getInf methods last stored in the fields, so those
 * methods must run first.
 */
package com.torravio.security;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Vcompanysubsistemtransaction;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.SQLQuery;

public class FillTableTempRolSchedule extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;

	private Integer cia;

	private Integer crol;

	private String csubsistema;

	private String cgrupoproducto;

	private String cproducto;

	private String cestatus;

	private String ctransaccion;

	private String version;

	private String csubtran;

	private String ctipobanca;

	private String cmoneda;

	private String ctipohorario;

	/**
	 * Weekday numbers from 1 to 7 whose DIAn form field equals 1.
	 */
	private List<Integer> listanumdias;

	private String hdesde;

	private String hhasta;

	private java.math.BigDecimal monto;

	private String sql;

	private SQLQuery qry;

	public static final String HQL_SUBSISTEMA_TRANSACCIONES = "from com.torravio.hb.persistence.gene.Vcompanysubsistemtransaction vcst where vcst.pk.csubsistema=:csubsistema ";

	public Detail executeNormal(Detail detail) throws Exception {

		this.cia = detail.getCompany();

		// The whole table is cleared, not only this company's or role's rows, before refilling.
		this.sql = "DELETE FROM GTROLESHORARIO";

		this.qry = Helper.getSession().createSQLQuery(this.sql);

		this.qry.executeUpdate();

		// ************* INFORMACION COMUN ********************//

		this.getInfCommon(detail);

		// ********* FIN INFORMACION COMUN ************//

		// Tabla con transacciones relacionadas

		Table ttrxrelacionadas = detail.findTableByAlias("tconsultareporteparametros1");

		// Tabla con subsistema de las transacciones relacionadas

		Table tsubsistema = detail.findTableByAlias("tconsultareporteparametros2");

		// Only the first record of this table is read; its PARAMETRO4 chooses the transaction
		// source.
		Iterator<Record> iterator = tsubsistema.getRecords().iterator();

		Record rec = null;

		if (iterator.hasNext())
			rec = iterator.next();

		String subsistema = (String) rec.findFieldByName("PARAMETRO4").getValue();

		// Without a subsystem, transactions are taken one by one from the first table, with
		// PARAMETRO1 to 3 giving subsystem, code and version.
		if (subsistema == null) {
			for (Record rec1 : ttrxrelacionadas.getRecords()) {

				// ************* INFORMACION DE TRANSACCION ********************//

				if (!listanumdias.isEmpty()) {
					// For example, with DIA1 and DIA3 set and two transaction records, four rows
					// are inserted; the transaction fields are reloaded on each day pass even
					// though they change only per record.
					for (int j = 0; j < listanumdias.size(); j++) {

						this.getInfTransaction(rec1);

						this.createSql(listanumdias.get(j));
					}
				}

			}
		}

		// The two branches are exclusive because subsistema does not change between the checks.
		if (subsistema != null) {
			List<Vcompanysubsistemtransaction> listtransaccion = this.getTransacciones(subsistema);
			for (Vcompanysubsistemtransaction transaccionrel : listtransaccion) {

				// ************* INFORMACION DE TRANSACCION ********************//
				if (!listanumdias.isEmpty()) {
					for (int j = 0; j < listanumdias.size(); j++) {
						this.getInfTransactionConsult(transaccionrel);

						this.createSql(listanumdias.get(j));
					}
				}
			}
		}

		return detail;

	}

	/**
	 * Binds all sixteen values by position in the table's column order, so any change to
	 * GTROLESHORARIO's columns must be mirrored here. csubsistema comes from the form and csubtran
	 * is the transaction's own subsystem; they fill separate columns.
	 */
	private void createSql(Integer numdiasem) throws Exception {

		// Insertar datos

		this.sql = "INSERT INTO GTROLESHORARIO VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

		this.qry = Helper.getSession().createSQLQuery(this.sql);

		this.qry.setInteger(0, this.crol);
		this.qry.setInteger(1, this.cia);
		this.qry.setString(2, this.csubsistema);
		this.qry.setString(3, this.cgrupoproducto);
		this.qry.setString(4, this.cproducto);
		this.qry.setString(5, this.ctipobanca);
		this.qry.setString(6, this.cestatus);
		this.qry.setString(7, this.csubtran);
		this.qry.setString(8, this.ctransaccion);
		this.qry.setString(9, this.version);
		this.qry.setString(10, this.cmoneda);
		this.qry.setString(11, this.ctipohorario);
		this.qry.setInteger(12, numdiasem);
		this.qry.setString(13, this.hdesde);
		this.qry.setString(14, this.hhasta);
		this.qry.setBigDecimal(15, this.monto);

		this.qry.executeUpdate();

		// Flushing and clearing after each insert keep the session's first-level cache from
		// growing across many inserts.
		Helper.getSession().flush();

		Helper.getSession().clear();

	}

	private void getInfCommon(Detail detail) throws Exception {

		// Rol
		this.crol = (Integer) BeanManager.convertObject(detail.findFieldByName("CROL").getValue(), Integer.class);

		// Sub Sistema
		this.csubsistema = (String) detail.findFieldByName("CSUBSISTEMA").getValue();

		// Grupo de Producto
		this.cgrupoproducto = (String) detail.findFieldByName("CGPRODUCTO").getValue();

		// Producto
		this.cproducto = (String) detail.findFieldByName("CPRODUCTO").getValue();

		// Estatus
		this.cestatus = (String) detail.findFieldByName("CESTATUS").getValue();

		// Tipo de Banca
		this.ctipobanca = (String) detail.findFieldByName("CTIPOBANCA").getValue();

		// Moneda
		this.cmoneda = (String) detail.findFieldByName("CMONEDA").getValue();

		// Tipo de Horario
		this.ctipohorario = (String) detail.findFieldByName("CTIPOHORARIO").getValue();

		// Dia de la semana

		this.listanumdias = new ArrayList<Integer>();

		// i runs from 1 to 7 and reads DIA1 through DIA7.
		for (int i = 1; i < 8; i++) {
			String etiquetadia = "DIA" + i;

			Integer diaescogido = (Integer) BeanManager.convertObject(detail.findFieldByName(etiquetadia).getValue(),
					Integer.class);

			if (diaescogido.compareTo(1) == 0)
				this.listanumdias.add(i);

		}

		// Hora Desde
		this.hdesde = (String) detail.findFieldByName("HDESDE").getValue();

		// Hora Hasta
		this.hhasta = (String) detail.findFieldByName("HHASTA").getValue();

		// MONTO is parsed from its string form, so "1500.50" becomes 1500.50 and non-numeric text
		// throws NumberFormatException.
		this.monto = new BigDecimal(detail.findFieldByName("MONTO").getStringValue());

	}

	private void getInfTransaction(Record rec) {

		// Codigo Sub Sistema de transaccion
		this.csubtran = (String) rec.findFieldByName("PARAMETRO1").getValue();

		// Codigo de transaccion
		this.ctransaccion = (String) rec.findFieldByName("PARAMETRO2").getValue();

		// Version de transaccion
		this.version = (String) rec.findFieldByName("PARAMETRO3").getValue();
	}

	private void getInfTransactionConsult(Vcompanysubsistemtransaction vtransaccionrel) {

		// Codigo Sub Sistema de transaccion
		this.csubtran = vtransaccionrel.getPk().getCsubsistema_transaccion();

		// Codigo de transaccion
		this.ctransaccion = vtransaccionrel.getPk().getCtransaccion();

		// Version de transaccion
		this.version = vtransaccionrel.getPk().getVersiontransaccion();

	}

	/**
	 * Returns every view row whose pk.csubsistema matches; the HQL applies no company filter.
	 */
	@SuppressWarnings("unchecked")
	public List<Vcompanysubsistemtransaction> getTransacciones(String subsistema) throws Exception {

		UtilHB utilHB = new UtilHB();

		utilHB.setSentence(HQL_SUBSISTEMA_TRANSACCIONES);

		utilHB.setString("csubsistema", subsistema);

		return utilHB.getList();
	}

	/**
	 * There is no undo: the rows inserted by executeNormal remain in the table.
	 */
	public Detail executeReverse(Detail detail) throws Exception {

		return detail;
	}
}
