/*
 * Prepares comment queries for an account, a client person or both, and sets IDENTIFICACION from
 * the person record. For each, it adds a table to the Detail with its criteria and an empty
 * template record. execute stores CCUENTA in ccuenta and calls taccountComments when it is
 * present, then calls tpersonaComments when CPERSONACLIENTE is present. When both are present both
 * tables are added and IDENTIFICACION is set twice, with the person's value last. Both tables ask
 * for page 1 of up to 100 rows and keep comments whose fcaducidad is on or after the accounting
 * date.
 */
package com.torravio.security.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.acco.Taccount;
import com.torravio.hb.persistence.acco.TaccountKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.processor.query.QueryCommand;

import java.text.SimpleDateFormat;

public class QueryNotificatiosClients extends QueryCommand {

	private static final String CUENTACOM = "tcuentacomentarios";
	private static final String PERSONASCOM = "tpersonacomentarios";
	/**
	 * Set from the detail in execute and tpersonaComments and read back by the methods that
	 * follow, so they hold the last request's values.
	 */
	private String ccuenta;
	private Integer cpersona;

	public String getCcuenta() {
		return ccuenta;
	}

	public void setCcuenta(String ccuenta) {
		this.ccuenta = ccuenta;
	}

	public Integer getCpersona() {
		return cpersona;
	}

	public void setCpersona(Integer cpersona) {
		this.cpersona = cpersona;
	}

	@Override
	public Detail execute(Detail detail) throws Exception {
		setCcuenta(detail.findFieldByNameCreate("CCUENTA").getStringValue());
		if (getCcuenta() != null) {
			taccountComments(detail);
		}
		if (detail.findFieldByNameCreate("CPERSONACLIENTE").getStringValue() != null) {
			tpersonaComments(detail);
		}
		return detail;
	}

	public void taccountComments(Detail detail) {
		Table table = new Table("TCUENTACOMENTARIOS", CUENTACOM);
		table.getCriteria().clear();
		table.clearRecords();
		table.setRequestedRecords(100);
		table.setPageNumber(1);

		Criterion cuentaCriterio = new Criterion(CUENTACOM, "ccuenta", detail.findFieldByNameCreate("CCUENTA").getStringValue());
		cuentaCriterio.setCondition("=");
		table.addCriterion(cuentaCriterio);

		// The criterion carries the accounting date as dd-MM-yyyy text rather than as a date
		// object.
		SimpleDateFormat fechatexto = new SimpleDateFormat("dd-MM-yyyy");
		Criterion fcaducidad = new Criterion(CUENTACOM, "fcaducidad", fechatexto.format(detail.getAccountingDate()));
		fcaducidad.setCondition(">=");
		table.addCriterion(fcaducidad);

		// The key pairs the account code with the default expiry timestamp and the company,
		// selecting the row whose expiry is that default timestamp.
		TaccountKey taccountKey = new TaccountKey(getCcuenta(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, detail.getCompany());
		Taccount taccount = (Taccount) Helper.getBean(Taccount.class, taccountKey);

		detail.findFieldByNameCreate("IDENTIFICACION").setValue(getIdentificacion(taccount.getCpersona_cliente()));
		
		Record recordConsulta = table.findRecordByExample(new Record(0));
		// Each field is added with a null value, so it only names a column to return; filtering
		// comes from the criteria.
		recordConsulta.addField(new Field(CUENTACOM, "ccuenta", null));
		recordConsulta.addField(new Field(CUENTACOM, "comentario", null));
		recordConsulta.addField(new Field(CUENTACOM, "ctipocomentario", null));
		recordConsulta.addField(new Field(CUENTACOM, "cusuario", null));
		detail.addTable(table);
	}

	public void tpersonaComments(Detail detail) {
		this.cpersona = detail.findFieldByNameCreate("CPERSONACLIENTE").getIntegerValue();
		detail.findFieldByNameCreate("IDENTIFICACION").setValue(getIdentificacion(this.cpersona));
		// This local shadows the field: the string names the column, and this.cpersona holds the
		// client number.
		String cpersona = "cpersona";
		Table table = new Table("TPERSONACOMENTARIOS", PERSONASCOM);
		table.getCriteria().clear();
		table.clearRecords();
		table.setRequestedRecords(100);
		table.setPageNumber(1);

		Criterion personaCriterio = new Criterion(PERSONASCOM, cpersona, this.cpersona);
		personaCriterio.setCondition("=");
		table.addCriterion(personaCriterio);

		SimpleDateFormat fechatexto = new SimpleDateFormat("dd-MM-yyyy");
		Criterion fcaducidad = new Criterion(PERSONASCOM, "fcaducidad", fechatexto.format(detail.getAccountingDate()));
		fcaducidad.setCondition(">=");
		table.addCriterion(fcaducidad);

		Record recordConsulta = table.findRecordByExample(new Record(0));
		recordConsulta.addField(new Field(PERSONASCOM, cpersona, null));
		recordConsulta.addField(new Field(PERSONASCOM, "comentario", null));
		recordConsulta.addField(new Field(PERSONASCOM, "ctipocomentario", null));
		recordConsulta.addField(new Field(PERSONASCOM, "cusuario", null));
		detail.addTable(table);
	}

	public String getIdentificacion(Integer cpersona) {
		// Looks up the person's row by pairing the number with the default expiry timestamp.
		TpersonKey tpersonKey = new TpersonKey(cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tperson tperson = (Tperson) Helper.getBean(Tperson.class, tpersonKey);
		return tperson.getIdentificacion();
	}
}
