/*
 * Builds a technical listing of the commands configured for one transaction and returns it as
 * tables inside the request detail. execute reads the subsystem, transaction and version from the
 * detail. listCommands then loads the basic, transaction and item command rows with HQL and groups
 * each kind by command type into the three maps. The add*Tables methods turn every group into a
 * Table of records. Each record carries its event or validation stage, a running order, the
 * command and a description looked up in the request language.
 */
package com.torravio.security.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.trans.Tcommand;
import com.torravio.hb.persistence.trans.TcommandKey;
import com.torravio.hb.persistence.trans.Tcommanditem;
import com.torravio.hb.persistence.trans.Tcommandmanagement;
import com.torravio.hb.persistence.trans.Tcommandtransaction;
import com.torravio.processor.RequestTypes;
import com.torravio.security.SecurityCommand;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang.StringUtils;

public class TechManualInformation extends SecurityCommand {

	/**
	 * Only basic command rows are filtered to activado='1', while the transaction and item queries
	 * take every row for the key. None of the three strings has an ORDER BY, because
	 * getCommandsList appends one.
	 */
	private static final String BASIC_COMMANDS_HQL = "from com.torravio.hb.persistence.trans.Tcommandmanagement o where o.pk.csubsistema=:csubsistema and o.pk.ctransaccion=:ctransaccion and o.pk.versiontransaccion=:versiontransaccion and o.activado='1'";

	private static final String TRANSACTION_COMMANDS_HQL = "from com.torravio.hb.persistence.trans.Tcommandtransaction o where o.pk.csubsistema=:csubsistema and o.pk.ctransaccion=:ctransaccion and o.pk.versiontransaccion=:versiontransaccion ";

	private static final String ITEM_COMMANDS_HQL = "from com.torravio.hb.persistence.trans.Tcommanditem o where o.pk.csubsistema=:csubsistema and o.pk.ctransaccion=:ctransaccion and o.pk.versiontransaccion=:versiontransaccion ";

	private String csubsistema;

	private String ctransaccion;

	private String versionTran;

	private String cidioma;

	/**
	 * Keyed by command type. Each list keeps its rows in query order, and the running ORDER
	 * numbers in the table builders depend on that order.
	 */
	private ConcurrentHashMap<String, List<Tcommandmanagement>> basicCommandsByType = new ConcurrentHashMap<String, List<Tcommandmanagement>>();

	private ConcurrentHashMap<String, List<Tcommandtransaction>> transactionCommandsByType = new ConcurrentHashMap<String, List<Tcommandtransaction>>();

	private ConcurrentHashMap<String, List<Tcommanditem>> itemCommandsByType = new ConcurrentHashMap<String, List<Tcommanditem>>();

	@Override
	public Detail execute(Detail pDetail) {
		// Each key field must be present and non-blank, otherwise getDetailValue throws before any
		// query runs.
		this.csubsistema = getDetailValue(pDetail, "_CSUBSISTEMA");
		this.ctransaccion = getDetailValue(pDetail, "_CTRANSACCION");

		this.versionTran = getDetailValue(pDetail, "_VERSIONTRANSACCION");
		this.cidioma = pDetail.getLanguage();
		// Must run before the table builders, which only read the grouped maps.
		this.listCommands();
		pDetail = this.addBasicCommandsTables(pDetail);
		pDetail = this.addTransactionCommandsTables(pDetail);
		pDetail = this.addItemCommandsTables(pDetail);
		return pDetail;
	}

	private void listCommands() {

		// comandos básicos
		List<Tcommandmanagement> lTcm = this.getCommandsList(
				TechManualInformation.BASIC_COMMANDS_HQL, false);
		if (!lTcm.isEmpty()) {
			this.listBasicCommands(lTcm);
		}
		// comandos de transaccion
		List<Tcommandtransaction> lTct = this.getCommandsList(
				TechManualInformation.TRANSACTION_COMMANDS_HQL, false);
		if (!lTct.isEmpty()) {
			this.listTransactionCommands(lTct);
		}
		// comandos de rubro
		List<Tcommanditem> lTci = this.getCommandsList(
				TechManualInformation.ITEM_COMMANDS_HQL, true);
		if (!lTci.isEmpty()) {
			this.listItemCommands(lTci);
		}
	}

	/**
	 * Returns a raw list so one method can serve all three entity types. The caller's generic
	 * assignment picks the element type.
	 */
	private List getCommandsList(String hql, boolean rubro) {

		// Item rows sort by validacion and then orden, the others by evento descending and then
		// orden. For basic rows this puts every "I" row before every "F" row and keeps rows of one
		// event together, which the sequence counters rely on.
		hql += " order by " + (rubro ? "o.validacion asc" : "o.evento desc")
				+ ", o.orden asc";
		UtilHB util = new UtilHB(hql);
		util.setString("csubsistema", this.csubsistema);
		util.setString("ctransaccion", this.ctransaccion);
		util.setString("versiontransaccion", this.versionTran);
		return util.getList(false);
	}

	private void listBasicCommands(List<Tcommandmanagement> lTcm) {

		for (Tcommandmanagement tcm : lTcm) {
			// Creates the list the first time a type is seen. The put stores a new list and
			// re-puts the same reference for an existing one.
			List<Tcommandmanagement> lTcmMap = this.basicCommandsByType
					.get(tcm.getTipocomando());
			if (lTcmMap == null) {
				lTcmMap = new LinkedList<Tcommandmanagement>();
			}
			lTcmMap.add(tcm);
			this.basicCommandsByType.put(tcm.getTipocomando(), lTcmMap);
		}
	}

	private void listTransactionCommands(List<Tcommandtransaction> lTct) {
		for (Tcommandtransaction tct : lTct) {
			List<Tcommandtransaction> lTctMap = this.transactionCommandsByType
					.get(tct.getTipocomando());
			if (lTctMap == null) {
				lTctMap = new LinkedList<Tcommandtransaction>();
			}
			lTctMap.add(tct);
			this.transactionCommandsByType.put(tct.getTipocomando(), lTctMap);
		}
	}

	private void listItemCommands(List<Tcommanditem> lTci) {
		for (Tcommanditem tci : lTci) {
			List<Tcommanditem> lTciMap = this.itemCommandsByType.get(tci
					.getTipocomando());
			if (lTciMap == null) {
				lTciMap = new LinkedList<Tcommanditem>();
			}
			lTciMap.add(tci);
			this.itemCommandsByType.put(tci.getTipocomando(), lTciMap);
		}
	}

	private Detail addBasicCommandsTables(Detail pDetail) {

		// One table per command type. An entry whose type can't be resolved to a processor class
		// is logged and left out of the detail.
		for (Map.Entry<String, List<Tcommandmanagement>> maps : this.basicCommandsByType
				.entrySet()) {
			String processName;
			try {
				processName = RequestTypes.getRequestTypes(maps.getKey())
						.getClassname();
			} catch (Exception e) {
				TorravioLogger.getLogger().warn(
						"Excepcion al obtener el nombre del proceso", e);
				continue;
			}
			// Keeps the simple class name and drops "Processor", so "a.b.QueryProcessor" becomes
			// "Query". That string serves as both the table name and its alias.
			processName = processName.substring(processName
					.lastIndexOf('.') + 1);
			processName = processName.replace("Processor", "");

			// Starting at "I" with 0 gives a leading initial row order 1. A leading "F" row also
			// resets the count to 1.
			String lastEvent = "I";
			Integer currentSequence = 0;
			Table table = new Table(processName, processName);
			for (Tcommandmanagement tcm : maps.getValue()) {
				// The order restarts at 1 whenever the event changes, so events I, I, F give
				// orders 1, 2, 1.
				if (lastEvent.equals(tcm.getEvento())) {
					currentSequence++;
				} else {
					currentSequence = 1;
					lastEvent = tcm.getEvento();
				}
				Record record = new Record(table.getRecordCount());
				Field fEvento = new Field(table.getAlias(), "EVENTO",
						"I".equals(tcm
								.getEvento()) ? "Inicial" : "Final");
				record.addField(fEvento);
				Field fOrden = new Field(table.getAlias(), "ORDEN",
						currentSequence);
				record.addField(fOrden);
				Field fComando = new Field(table.getAlias(), "COMANDO",
						tcm.getComando());
				record.addField(fComando);

				// The description is read from the command catalogue under the default expiry
				// timestamp and the request language.
				TcommandKey tcKey = new TcommandKey(tcm.getComando(),
						tcm.getTipocomando(),
						ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, this.cidioma);
				Tcommand tc = (Tcommand) Helper.getBean(Tcommand.class, tcKey);
				// A missing catalogue entry, a blank text or the literal "0" all show as "Sin
				// Descripción".
				String descComando = tc == null
						|| StringUtils.isBlank(tc.getDescripcion())
						|| "0".equals(tc.getDescripcion()) ? "Sin Descripci\u00f3n"
						: tc.getDescripcion();
				Field fDescComando = new Field(table.getAlias(), "DESCRIPCION",
						descComando);
				record.addField(fDescComando);

				Field fEjecutadoPor = new Field(table.getAlias(),
						"EJECUTADO_POR",
						this.getEjecutadoPorDescription(tcm.getEjecutadopor()));
				record.addField(fEjecutadoPor);

				table.addRecord(record);
			}
			pDetail.addTable(table);

		}

		return pDetail;
	}

	private Detail addTransactionCommandsTables(Detail pDetail) {
		String tableNameBase = "COMANDOS-TRANSACCION_";
		// Suffix counter: tables are named COMANDOS-TRANSACCION_0, _1 and so on in the map's
		// iteration order. A suffix therefore does not identify a particular command type.
		Integer sequence = 0;
		String lastEvent;
		Integer currentSequence;
		Table table;
		for (Map.Entry<String, List<Tcommandtransaction>> maps : this.transactionCommandsByType
				.entrySet()) {
			lastEvent = "I";
			currentSequence = 0;
			table = new Table(tableNameBase + sequence, tableNameBase + sequence);
			
			for (Tcommandtransaction tct : maps.getValue()) {
				if (lastEvent.equals(tct.getEvento())) {
					currentSequence++;
				} else {
					currentSequence = 1;
					lastEvent = tct.getEvento();
				}
				Record record = new Record(table.getRecordCount());
				// Three labels are produced: "I" gives Inicial, "P" gives Proceso, and any other
				// event gives Final.
				Field fEvento = new Field(table.getAlias(), "EVENTO",
						"I".equals(tct
								.getEvento()) ? "Inicial"
								: "P".equals(tct
										.getEvento()) ? "Proceso" : "Final");
				record.addField(fEvento);
				Field fOrden = new Field(table.getAlias(), "ORDEN",
						currentSequence);
				record.addField(fOrden);
				Field fComando = new Field(table.getAlias(), "COMANDO",
						tct.getComando());
				record.addField(fComando);

				TcommandKey tcKey = new TcommandKey(tct.getComando(),
						tct.getTipocomando(),
						ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, this.cidioma);
				Tcommand tc = (Tcommand) Helper.getBean(Tcommand.class, tcKey);
				String descComando = tc == null
						|| StringUtils.isBlank(tc.getDescripcion())
						|| "0".equals(tc.getDescripcion()) ? "Sin Descripci\u00f3n"
						: tc.getDescripcion();
				Field fDescComando = new Field(table.getAlias(), "DESCRIPCION",
						descComando);
				record.addField(fDescComando);

				table.addRecord(record);
			}
			pDetail.addTable(table);
			sequence++;
		}

		return pDetail;
	}

	private Detail addItemCommandsTables(Detail pDetail) {
		String tableNameBase = "COMANDOS-RUBRO_";
		Integer sequence = 0;
		String lastEvent;
		Integer currentSequence;
		Table table;
		for (Map.Entry<String, List<Tcommanditem>> maps : this.itemCommandsByType
				.entrySet()) {
			// Item rows are counted by validacion instead of by event. Starting at "0" gives the
			// first "0" row order 1, so validacion 0, 0, 1 yields orders 1, 2, 1.
			lastEvent = "0";
			currentSequence = 0;
			table = new Table(tableNameBase + sequence, tableNameBase + sequence);

			
			for (Tcommanditem tci : maps.getValue()) {
				if (lastEvent.equals(tci.getValidacion())) {
					currentSequence++;
				} else {
					currentSequence = 1;
					lastEvent = tci.getValidacion();
				}
				Record record = new Record(table.getRecordCount());
				// Only validacion "1" is labelled Validacion; every other value is labelled
				// Proceso.
				Field fEvento = new Field(table.getAlias(), "EVENTO",
						"1".equals(tci.getValidacion()) ? "Validacion"
								: "Proceso");
				record.addField(fEvento);
				Field fOrden = new Field(table.getAlias(), "ORDEN",
						currentSequence);
				record.addField(fOrden);
				// Item tables add the rubro taken from the primary key, a column the other two
				// kinds don't have.
				Field fRubro = new Field(table.getAlias(), "RUBRO", tci.getPk()
						.getRubro());
				record.addField(fRubro);
				Field fComando = new Field(table.getAlias(), "COMANDO",
						tci.getComando());
				record.addField(fComando);

				TcommandKey tcKey = new TcommandKey(tci.getComando(),
						tci.getTipocomando(),
						ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP, this.cidioma);
				Tcommand tc = (Tcommand) Helper.getBean(Tcommand.class, tcKey);
				String descComando = tc == null
						|| StringUtils.isBlank(tc.getDescripcion())
						|| "0".equals(tc.getDescripcion()) ? "Sin Descripci\u00f3n"
						: tc.getDescripcion();
				Field fDescComando = new Field(table.getAlias(), "DESCRIPCION",
						descComando);
				record.addField(fDescComando);

				table.addRecord(record);

			}
			pDetail.addTable(table);
			sequence++;

		}

		return pDetail;
	}

	/**
	 * Maps the executor code to a label: null, blank and "F" give Formulario, "B" gives BPM, "C"
	 * gives FitClassLoader, and any other code gives Desconocido.
	 */
	private String getEjecutadoPorDescription(String ejecutadoPor) {
		if (ejecutadoPor == null || StringUtils.isBlank(ejecutadoPor)) {
			return "Formulario";
		}
		return "F".equals(ejecutadoPor) ? "Formulario"
				: "B".equals(ejecutadoPor) ? "BPM"
						: "C".equals(ejecutadoPor) ? "FitClassLoader"
								: "Desconocido";
	}

	private String getDetailValue(Detail pDetail, String fieldName) {

		Field field = pDetail.findFieldByName(fieldName);
		// A field with a blank string value is treated like a missing one. The exception names the
		// field through the {0} placeholder.
		if (field == null || field.getValue() == null
				|| StringUtils.isBlank(field.getStringValue())) {
			throw new TorravioException("MAN001",
					"CAMPO NO ENCONTRADO: {0}", new Object[] { fieldName });
		}
		return field.getStringValue();
	}

}
