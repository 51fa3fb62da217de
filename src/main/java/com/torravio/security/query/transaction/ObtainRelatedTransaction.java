/*
 * Lists the current transactions, those whose pk.fhasta equals the default expiry timestamp, that
 * are not linked to the selected subsystem and whose subsystem differs from a second given code,
 * and loads them into the TSUBSISTEMATRANSACCIONES table. execute calls getTrxRelacionadas, which
 * completes the HQL held in hqlTrxRelacionadas, adds optional LIKE filters, runs one page and sets
 * the table's more-pages flag. execute then rebuilds the table's records from its first record as
 * a template.
 */
package com.torravio.security.query.transaction;

import com.torravio.common.ApplicationDates;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.trans.Transaction;
import com.torravio.processor.query.QueryCommand;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ObtainRelatedTransaction extends QueryCommand
{

	private static final long serialVersionUID = 1L;

	/**
	 * Ends with an open "o.pk.csubsistema " fragment, so an operator and parameter must be
	 * appended before the query runs; getTrxRelacionadas appends "<> :nosubsistemas".
	 */
	private String hqlTrxRelacionadas="from com.torravio.hb.persistence.trans.Transaction o" +
										" where o.pk.fhasta=:fhasta and o.pk.ctransaccion not in(select p.pk.ctransaccion from" +
											" com.torravio.hb.persistence.gene.Vcompanysubsistemtransaction p where p.pk.csubsistema=:subseleccionado ) " +
										  "and o.pk.csubsistema ";

	public Detail execute(Detail pDetail) throws Exception
	{
		Table tsubtran=pDetail.findTableByName("TSUBSISTEMATRANSACCIONES");
		String subseleccionado=tsubtran.findCriterionByName("TSUBSISTEMA+CSUBSISTEMA").getValue().toString();
		String nosubsistemas=tsubtran.findCriterionByName("TSUBSISTEMAID+CSUBSISTEMA").getValue().toString();
		List<Transaction> vtrxrelacionadas=(ArrayList<Transaction>)getTrxRelacionadas(tsubtran);
		int counter=0;
		if (vtrxrelacionadas!=null)
		{
			// Only the first incoming record is kept, as a template whose clones already have the
			// right field layout; if the table had no records it stays empty after clearRecords.
			Iterator<Record> iterator=tsubtran.getRecords().iterator();
			Record r=null;
			if (iterator.hasNext())
				r=iterator.next();
			tsubtran.clearRecords();
			if (r!=null)
			for (Transaction trx:vtrxrelacionadas)
			{
				// Fields are filled by position: 0 subsystem, 1 transaction code, 2 version, 3
				// description, 4 selected subsystem, 5 excluded subsystem code, so the template
				// needs at least six fields. Record numbers run 0, 1, 2 in query order.
				Record registro=r.cloneMe();
				registro.setNumber(counter++);
				registro.getFields().get(0).setValue(trx.getPk().getCsubsistema());
				registro.getFields().get(1).setValue(trx.getPk().getCtransaccion());
				registro.getFields().get(2).setValue(trx.getPk().getVersiontransaccion());
				registro.getFields().get(3).setValue(trx.getDescripcion());
				registro.getFields().get(4).setValue(subseleccionado);
				registro.getFields().get(5).setValue(nosubsistemas);
				tsubtran.addRecord(registro);
			}
		}
		return pDetail;
	}

	/**
	 * Obtiene, paginadas, las transacciones vigentes que no estan asociadas al subsistema seleccionado,
	 * aplicando los filtros adicionales enviados como criterios.
	 */
	public List<Transaction> getTrxRelacionadas(Table tsubtran) throws Exception
	{
		// Both criteria must be present with values, since getValue and toString are called on
		// them directly.
		String subseleccionado=tsubtran.findCriterionByName("TSUBSISTEMA+CSUBSISTEMA").getValue().toString();
		String nosubsistemas=tsubtran.findCriterionByName("TSUBSISTEMAID+CSUBSISTEMA").getValue().toString();
		this.hqlTrxRelacionadas+="<> :nosubsistemas ";
		Integer page=tsubtran.getPageNumber();
		Integer recordperpage=tsubtran.getRequestedRecords();
		UtilHB utilHB=new UtilHB();
		Criterion adicional1=null;
		Criterion adicional2=null;
		Criterion adicional3=null;
		Criterion adicional4=null;
		// More than two criteria means optional filters may have been sent besides the two
		// required ones; each is looked up by name and may still be null.
		if (tsubtran.getCriteria().size()>2)
		{
			adicional1=tsubtran.findCriterionByName("CSUBSISTEMA");
			adicional2=tsubtran.findCriterionByName("CTRANSACCION");
			adicional3=tsubtran.findCriterionByName("VERSIONTRANSACCION");
			adicional4=tsubtran.findCriterionByName("DESCRIPCION");
		}
		if(adicional1!=null || adicional2!=null || adicional3!=null || adicional4!=null)
		{
			// A filter applies only when its value is non-blank after trimming; the clause here
			// and its binding below use the same test, so every named parameter in the sentence
			// gets a value. The bound value is not trimmed and is used as the LIKE pattern as
			// given.
			if(adicional1!=null && adicional1.getValue().toString().trim().compareTo("")!=0)
			{
				hqlTrxRelacionadas+=" and o.pk.csubsistema like :osubsistema ";				
			}
			if(adicional2!=null && adicional2.getValue().toString().trim().compareTo("")!=0)
			{
				hqlTrxRelacionadas+=" and o.pk.ctransaccion like :otransaccion ";				
			}
			if(adicional3!=null && adicional3.getValue().toString().trim().compareTo("")!=0)
			{
				hqlTrxRelacionadas+=" and o.pk.versiontransaccion like :oversiontrx ";				
			}
			if(adicional4!=null && adicional4.getValue().toString().trim().compareTo("")!=0)
			{
				hqlTrxRelacionadas+=" and o.descripcion like :odescripcion ";				
			}
		}			
		utilHB.setSentence(hqlTrxRelacionadas);
		utilHB.setString("subseleccionado",subseleccionado );
		utilHB.setString("nosubsistemas",nosubsistemas);
		utilHB.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		if(adicional1!=null || adicional2!=null || adicional3!=null || adicional4!=null)
		{	
			if(adicional1!=null && adicional1.getValue().toString().trim().compareTo("")!=0)
				utilHB.setString("osubsistema",adicional1.getValue().toString());
			if(adicional2!=null && adicional2.getValue().toString().trim().compareTo("")!=0)
				utilHB.setString("otransaccion",adicional2.getValue().toString());
			if(adicional3!=null && adicional3.getValue().toString().trim().compareTo("")!=0)
				utilHB.setString("oversiontrx",adicional3.getValue().toString());
			if(adicional4!=null && adicional4.getValue().toString().trim().compareTo("")!=0)
				utilHB.setString("odescripcion",adicional4.getValue().toString());
		}
		utilHB.setReadonly(true);
		utilHB.setPage(page);
		utilHB.setRecordperpage(recordperpage);
		List<Transaction> listtrxrelacionadas=utilHB.getList(false);
		// Se consulta un registro adicional para saber si existe una pagina siguiente
		utilHB.setRecordperpage(recordperpage+1);
		// Running the same page with one extra row tells whether more exist: with 10 per page, 11
		// rows back means at least one row lies beyond this page, so the flag becomes "1".
		Integer recnextpage=(utilHB.getList(false)).size();
        if(recnextpage>listtrxrelacionadas.size()){
        	tsubtran.setHasMorePages("1");
        }
        else{
        	tsubtran.setHasMorePages("0");
        }
		return listtrxrelacionadas;
	}
}
