package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.List;

/**
 * Este comando se encargará de obtener los datos de una lista de transacciones,
 * según la compañía, el rol, el idioma y los filtros de subsistema, transacción y descripción
 */
public class GetMenuTransaction extends QueryCommand  {

	private static final long serialVersionUID = 1L;
	   
	/**
	 * Every filter parameter is used with LIKE, so llenarParametros must always bind a value, "%"
	 * when there is no filter. fhasta is bound to the default expiry timestamp, so only current
	 * transaction rows match.
	 */
	private static final String HQL_TRANSROLE = "SELECT st.pk.csubsistema, st.pk.ctransaccion, st.pk.versiontransaccion, st.descripcion " +
	 	                                              "FROM com.torravio.hb.persistence.trans.Transaction st, com.torravio.hb.persistence.safe.Trolecompany cr " +
	 	                                              "WHERE st.pk.csubsistema = cr.pk.csubsistema " +
	 	                                              "AND st.pk.ctransaccion = cr.pk.ctransaccion " +
	 	                                              "AND st.pk.versiontransaccion = cr.pk.versiontransaccion " +
	 	                                              "AND st.pk.csubsistema LIKE :csubsystem " +
	 	                                              "AND st.pk.ctransaccion LIKE :ctransaction " +
	 	                                              "AND UPPER (st.descripcion) LIKE UPPER (:cdescription) " +
	 	                                              "AND st.pk.cidioma = :language " +
            										  "AND cr.pk.cpersona_compania = :company " +
            										  "AND cr.pk.crol = :role " +
            										  "AND st.pk.fhasta= :fhasta " +
            										  "AND ((st.pk.csubsistema ='00' and st.pk.ctransaccion in ('2008','2010','2012')) " +
	 	 	    							                           "or (st.pk.csubsistema ='06' and st.pk.ctransaccion in ('4015')) " +
	 	 	                                        "or (st.pk.csubsistema = '04' AND st.pk.ctransaccion in ('2002','2005','2073','2070','2076')) " +
	 	 	                                        "or (st.pk.csubsistema = '04' AND st.pk.ctransaccion in ('4036','4038')) " +
	 	 	                                        "or (st.pk.csubsistema = '04' AND st.pk.ctransaccion in ('6050','6018','6071','6019','6073','6077','6021','6072','6039' ,'6041','6049','6078','6052','6074','6075','6063')) " +
	 	 	                                        "or (st.pk.csubsistema = '03' AND st.pk.ctransaccion in ('4300','4005','4006','4012','4700','4701')) " +
	 	 	                                        "or (st.pk.csubsistema = '03' AND st.pk.ctransaccion in ('5003','5004')) " +
	 					                              "or (st.pk.csubsistema = '03' AND st.pk.ctransaccion in ('6002', '6034', '6026', '6032','6031', " +
			                                        						                                        "'6015', '6012', '6025', '6007','6011','6033','6009','6027','6028','6010','6014', '6021', '6013'," +
			                                      						                                         "'6022','6041'," + "'6042'" + ",'6040','6045', "+
                                                                                   "'6416','6412','6420','6403','6405','6407'"  + ", '6400','6421','6408','6411', '6501', '6606','6602','6604', " +
                                                                                   "'6711','6701','6702','6710','6703','6704','6705','6706')))" +
																					                                                                                    " group by st.pk.csubsistema , st.pk.ctransaccion, st.pk.versiontransaccion, st.descripcion" +
 	 	                                              " ORDER BY st.pk.csubsistema, st.pk.ctransaccion, st.pk.versiontransaccion "; 
	
	/**
	 * Only runs the query when the request carries the parameters table. On any failure the
	 * auxiliary session is closed before the exception is rethrown.
	 */
	@Override
	public Detail execute(Detail pDetail) throws Exception {
		Table table = null;
		try {
			table = pDetail.findTableByName("TCONSULTAREPORTEPARAMETROS");

			if (table != null) {
				getTransaction(pDetail);
			}
		} catch (Exception e) {
			Helper.closeAuxiliarSession();
			throw e;
		}// try-catch
		return pDetail;
	}
	
	/**
	 * Consulta, de forma paginada, las transacciones del menú asignadas al rol de la compañía.
	 * @param pDetail Detalle con la tabla de parámetros de consulta
	 * @return Detalle con los registros encontrados
	 * @throws Exception
	 */
	public Detail getTransaction(Detail pDetail) throws Exception {
		Integer cpersona_compania = pDetail.getCompany();
		Integer crol = pDetail.getRole();
		String idioma = pDetail.getLanguage();
		UtilHB utilHB = new UtilHB();
		utilHB.setSentence(HQL_TRANSROLE);
		Table table = pDetail.findTableByAlias("tconsultareporteparametros1");
		// Page number and page size come from the request table and go straight into the paged
		// query.
		Integer page = table.getPageNumber();
		Integer recordperpage = table.getRequestedRecords();
		Criterion Csubsystem = table.findCriterionByName("PARAMETRO1");
		Criterion Ctransaction = table.findCriterionByName("PARAMETRO2");
		Criterion Cdescription = table.findCriterionByName("PARAMETRO4");
		utilHB = llenarParametros(utilHB, Csubsystem, Ctransaction,Cdescription);
		utilHB.setString("language", idioma);
		utilHB.setInteger("company", cpersona_compania);
		utilHB.setInteger("role", crol);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		utilHB.setPage(page);
		utilHB.setRecordperpage(recordperpage);
		List<Object[]> list = utilHB.getList(false);
		// Old records are cleared before the new page is loaded, so the table holds only this
		// page.
		table.clearRecords();
		table = llenarTabla(table,list);
		// Se consulta un registro adicional para saber si existen más páginas
		utilHB.setRecordperpage(recordperpage + 1);
		// Runs the same query a second time, so the rows of this page are read twice.
		Integer tamanio = utilHB.getList(false).size();
		if(tamanio > list.size())
			table.setHasMorePages("1");
		else
			table.setHasMorePages("0");
		return pDetail;

	}
	
	/**
	 * Método que llena la tabla de una lista con la respectiva información requerida.
	 * @param table Tabla a llenar
	 * @param list Resultados de la consulta
	 * @return Tabla con los registros agregados
	 */
	public Table llenarTabla(Table table,List<Object[]> list){
		Field field = null;
		Record record = null;
		for (Object[] objects : list) {
			record = new Record();
			field = new Field("PARAMETRO1",(String)BeanManager.convertObject(objects[0],String.class));
			record.addField(field);
			field = new Field("PARAMETRO2",(String)BeanManager.convertObject(objects[1],String.class));
			record.addField(field);
			field = new Field("PARAMETRO3",(String)BeanManager.convertObject(objects[2],String.class));
			record.addField(field);
			field = new Field("PARAMETRO4",(String)BeanManager.convertObject(objects[3],String.class));
			record.addField(field);
			table.addRecord(record);
		}
		return table;
	}

	/**
	 * Método que se encarga de llenar los parametros que se filtran en un objeto Utilhb, para de ahí se pueda realizar la búsqueda.
	 * @param utilHB Objeto de consulta
	 * @param Csubsystem Criterio de subsistema
	 * @param Ctransaction Criterio de transacción
	 * @param Cdescription Criterio de descripción
	 * @return Objeto de consulta con los parámetros asignados
	 */
	public UtilHB llenarParametros(UtilHB utilHB,Criterion Csubsystem,Criterion Ctransaction,Criterion Cdescription) {
		String csubsistema = null;
		String ctransaccion = null;
		String cdescripcion = null;
		if (Csubsystem != null){
			csubsistema = (String) BeanManager.convertObject(Csubsystem.getValue(), String.class);
			if (csubsistema != null) {
				// The subsystem is bound as given, without added wildcards, so it matches exactly
				// unless the value itself contains "%".
				utilHB.setString("csubsystem",csubsistema);
			}else
				utilHB.setString("csubsystem", "%");
		} else
			utilHB.setString("csubsystem", "%");	
		if (Ctransaction != null){
			ctransaccion = (String) BeanManager.convertObject(Ctransaction.getValue(), String.class);
			if (ctransaccion != null) {
				// Transaction and description are wrapped as a contains search. For example "40"
				// becomes "%40%" and matches "4036" as well as "6040".
				utilHB.setString("ctransaction","%"+ctransaccion+"%");
			}else
				utilHB.setString("ctransaction", "%");
		} else
			utilHB.setString("ctransaction", "%");	
		if (Cdescription != null){
			cdescripcion = (String) BeanManager.convertObject(Cdescription.getValue(), String.class);
			if (cdescripcion != null) {
				utilHB.setString("cdescription","%"+cdescripcion+"%");
			}else
				utilHB.setString("cdescription", "%");
		} else
			utilHB.setString("cdescription", "%");	
		return utilHB;
	}
	
}
