package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Vcompanysubsistemtransaction;
import com.torravio.hb.persistence.safe.Tchannelrole;
import com.torravio.hb.persistence.safe.TchannelroleKey;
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
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds one request's values in instance fields, so a single instance carries state between
 * executeNormal and its helpers. Field values from one call stay in place until the next
 * getInfCommon overwrites them.
 */
public class DefineParametersRol extends MaintenanceCommand  {

	private static final long serialVersionUID = 1L;
	 private Integer ccomp;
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
      * Weekday numbers from 1 to 7 whose DIAn field converted to 1. This list is rebuilt on every
      * getInfCommon call.
      */
     private List<Integer> listanumdias;
     private String hdesde;
     private String hhasta;
     private BigDecimal monto;
     private Date fingreso;
     private String cusuario;
     /**
      * Database timestamp taken at the start of executeNormal. It is stored as the start date of
      * new channel-role and role-schedule rows, and it overwrites the start date of existing
      * role-schedule rows.
      */
     private Timestamp fdesde;
     /**
      * Default expiry timestamp. It is part of the channel-role and both schedule keys, and it is
      * also bound in their lookups, so only rows carrying this exact expiry are found and updated.
      */
     private Timestamp fhasta;
     private String subseleccionado; 
     /**
      * listtrx, listsubtrx and listvertrx are read by the same index, so position i of each list
      * describes one transaction. They are assigned only when all three TRANSEL fields are
      * non-null.
      */
     private List<String> listtrx;
     private List<String> listsubtrx;
     private List<String> listvertrx; 
     private String ccanal;
     
     
     public static final String HQL_SUBSISTEMA_TRANSACCIONES= "from com.torravio.hb.persistence.gene.Vcompanysubsistemtransaction vcst " +
             " where vcst.pk.csubsistema=:csubsistema ";
     
     /**
      * Finds the channel-role link for the current role, channel and expiry timestamp.
      * saveRolCanal inserts a row only when this finds nothing.
      */
     public static final String HQL_TROLCANALES = " from com.torravio.hb.persistence.safe.Tchannelrole tcr where tcr.pk.crol=:crol and" +
             " tcr.pk.ccanal=:ccanal and tcr.pk.fhasta=:fhasta ";
     
     /**
      * Matches a role schedule row on its full key, which includes the weekday and the expiry
      * timestamp. The csub parameter receives the product subsystem, while csubtrans receives the
      * transaction's subsystem.
      */
     public static final String HQL_TROLESHORARIO=" from com.torravio.hb.persistence.safe.Tschedulerole tsr " +
             " where tsr.pk.cpersona_compania=:ccompania " +
             " and tsr.pk.csubsistema=:csub " +
             " and tsr.pk.cgrupoproducto=:cgrupoprod " +
             " and tsr.pk.cproducto=:cprod " +
             " and tsr.pk.ctipobanca=:ctipob " +
             " and tsr.pk.cestatuscuenta=:cestatusc " +
             " and tsr.pk.csubsistema_transaccion=:csubtrans " +
             " and tsr.pk.ctransaccion=:ctran " +
             " and tsr.pk.versiontransaccion=:vertran" +
             " and tsr.pk.cmoneda=:cmone " +
             " and tsr.pk.ctipohorario=:ctipohor " +
             " and tsr.pk.diasemana=:diasem " +
             " and tsr.pk.crol=:crol " +
             " and tsr.pk.fhasta=:fhasta ";
             

     /**
      * Same key as the role schedule query but without crol. This row holds the company-level
      * hours and maximum amount for one weekday.
      */
     public static final String HQL_TCOMPANIATRANSACCIONESHORARIO=" from com.torravio.hb.persistence.safe.Tscheduletransactioncompany tstc " +
    	" where tstc.pk.cpersona_compania=:ccompania" +
    	" and tstc.pk.csubsistema=:csub " +
    	" and tstc.pk.cgrupoproducto=:cgrupoprod" + 
    	" and tstc.pk.cproducto=:cprod " +
    	" and tstc.pk.ctipobanca=:ctipob" +
    	" and tstc.pk.cestatuscuenta=:cestatusc " +
    	" and tstc.pk.csubsistema_transaccion=:csubtrans" +
    	" and tstc.pk.ctransaccion=:ctran " + 
    	" and tstc.pk.versiontransaccion=:vertran" +
    	" and tstc.pk.cmoneda=:cmone " + 
    	" and tstc.pk.ctipohorario=:ctipohor"+
    	" and tstc.pk.diasemana=:diasem " +
    	" and tstc.pk.fhasta=:fhasta ";
    	
     
     /**
      * Unlike the other queries, csub here receives the transaction subsystem, because
      * getTcompaniaroles passes csubtran in the subsystem position of
      * setUtilHBTransactionCommonFields.
      */
     public static final String HQL_TCOMPANIAROLES=" from com.torravio.hb.persistence.safe.Trolecompany trc " +
    	" where trc.pk.csubsistema=:csub " +
    	" and trc.pk.cpersona_compania=:ccompania " +
    	" and trc.pk.ctransaccion=:ctran " +
    	" and trc.pk.versiontransaccion=:vertran " +
    	" and trc.pk.crol=:crol ";
     
     /**
      * Finds the company product-transaction link. saveEntities with three arguments only inserts
      * this row when it is missing and never updates it.
      */
     public static final String HQL_TCOMPANIATRANSACCIONESPRODUCTO="from com.torravio.hb.persistence.trans.Tproducttransactioncompany tprod" +
    	" where tprod.pk.cpersona_compania=:ccompania" +
    	" and tprod.pk.csubsistema=:csub" +
    	" and tprod.pk.cgrupoproducto=:cgrupoprod" +
    	" and tprod.pk.cproducto=:cprod" +
    	" and tprod.pk.ctipobanca=:ctipob" +
    	" and tprod.pk.cestatuscuenta=:cestatusc" +
    	" and tprod.pk.csubsistema_transaccion=:csubtrans" +
    	" and tprod.pk.ctransaccion=:ctran" +
    	" and tprod.pk.versiontransaccion=:vertran ";
    	          
	    
	  
	@Override
	public Detail executeNormal(Detail detail) throws Exception {
	
		 fingreso = ApplicationDates.getInstance().getDataBaseDate();
		 ccomp=detail.getCompany();
		 cusuario=detail.getUser();
		 fdesde=ApplicationDates.getInstance().getDataBaseTimestamp();
		 // Expiry must be set before getTrolcanales runs, because the channel lookup and all the
		 // schedule keys bind fhasta.
		 fhasta=ApplicationDates.getDefaultExpiryTimestamp();
	     
		 // Fills crol, ccanal and the other fields that the next channel lookup and every later
		 // save depend on.
		 getInfCommon(detail);
	    
		 Tchannelrole tcanalrol=getTrolcanales();
		 
		 saveRolCanal(tcanalrol);
		 
		if (this.csubtran==null && this.ctransaccion==null && this.version==null ){
			 if (this.subseleccionado==null){
				useTrxSeleccionadas();
		     }else{
				processUnselected();  
			 }
		} else
			if (!this.listanumdias.isEmpty()){
				// The company and role link rows are written once per transaction, before the
				// per-day schedule rows for that same transaction.
				saveEntities(this.ctransaccion,this.csubtran,this.version);					
					for (Integer numdiasem:this.listanumdias){
						saveEntities(numdiasem,this.ctransaccion,this.csubtran,this.version);
					}//Fin for dias
			    }		
	
		   return detail;
	}	
	
	private void processUnselected() throws Exception {
		
		 // The query is filtered by subseleccionado, not by csubsistema. The product subsystem
		 // stored in the keys still comes from CSUBSISTEMA.
		 List listtransaccion=getTransacciones(this.subseleccionado);
		      for (int i=0;i<listtransaccion.size();i++){
		         Vcompanysubsistemtransaction transaccionrel=(Vcompanysubsistemtransaction)listtransaccion.get(i);     	    
		          if (!this.listanumdias.isEmpty()){
		         	saveEntities(transaccionrel.getPk().getCtransaccion(),transaccionrel.getPk().getCsubsistema_transaccion(),transaccionrel.getPk().getVersiontransaccion());
		         		for (Integer numdiasem:this.listanumdias){
		     		        saveEntities(numdiasem,transaccionrel.getPk().getCtransaccion(),transaccionrel.getPk().getCsubsistema_transaccion(),transaccionrel.getPk().getVersiontransaccion());
		     		        
		     		   }//fin for dia
		           }
		       }
	}
	

	/**
	 * Insert-only: an existing channel-role row is left unchanged, so its start date keeps its
	 * earlier value.
	 */
	private void saveRolCanal(Tchannelrole tcanalrol) throws Exception {
		if (tcanalrol==null){
		   TchannelroleKey trolescanalesKey=new TchannelroleKey(this.crol,this.ccanal,this.fhasta);
		   Tchannelrole trolescanales=new Tchannelrole(trolescanalesKey,this.fdesde);
		   Helper.save(trolescanales);
		}
	}

	private void getInfCommon(Detail detail) throws Exception {
		// CROL is converted to Integer because it is bound with setInteger and used in
		// Integer-typed keys.
		this.crol=(Integer) BeanManager.convertObject(detail.findFieldByName("CROL").getValue(), Integer.class);
	    this.csubsistema=(String)detail.findFieldByName("CSUBSISTEMA").getValue();
	    this.cgrupoproducto=(String)detail.findFieldByName("CGPRODUCTO").getValue();
	    this.cproducto =(String)detail.findFieldByName("CPRODUCTO").getValue();	    
	    this.cestatus=(String)detail.findFieldByName("CESTATUS").getValue();
	    this.ctipobanca=(String)detail.findFieldByName("CTIPOBANCA").getValue();
	    this.cmoneda=(String)detail.findFieldByName("CMONEDA").getValue();
	    this.ctipohorario=(String)detail.findFieldByName("CTIPOHORARIO").getValue();
	    this.hdesde=(String)detail.findFieldByName("HDESDE").getValue();
	    this.hhasta=(String)detail.findFieldByName("HHASTA").getValue();
	    // The string form of MONTO is parsed with the BigDecimal constructor, which throws
	    // NumberFormatException for text that is not a number.
	    this.monto=new BigDecimal(detail.findFieldByName("MONTO").getStringValue());
	    this.csubtran=(String)detail.findFieldByName("SUBTRAN").getValue();
	    this.ctransaccion=detail.findFieldByName("CTRANSACCION").getStringValue();
	    this.version=detail.findFieldByName("VERSION").getStringValue();
	    this.listanumdias=new ArrayList<Integer>();
	    // Reads DIA1 to DIA7 and keeps each index whose value is 1. For example, DIA2=1 and DIA5=1
	    // with the rest 0 give listanumdias [2, 5].
	    for (int i=1;i<8;i++){
	        String etiquetadia="DIA"+i;
	        Integer diaescogido=(Integer)BeanManager.convertObject(detail.findFieldByName(etiquetadia).getValue(), Integer.class);
	             if (diaescogido.compareTo(1)==0){
	                this.listanumdias.add(i);
	             }
	    }
	    
	    String trxseleccionadas =(String)detail.findFieldByName("TRANSEL").getValue();
	    String subtrxseleccionado=(String)detail.findFieldByName("SUBTRANSEL").getValue();
	    String vertrxseleccionado=(String)detail.findFieldByName("VERTRANSEL").getValue();
	    if (trxseleccionadas!=null && subtrxseleccionado!=null && vertrxseleccionado!=null){	    	
	    	Integer tamanio=trxseleccionadas.length();
	    	trxseleccionadas=trxseleccionadas.substring(0, tamanio);
	    	this.listtrx=changeStringList(trxseleccionadas);
	    	
	    	Integer tamanio1=subtrxseleccionado.length();
	    	subtrxseleccionado=subtrxseleccionado.substring(0, tamanio1);
	    	this.listsubtrx=changeStringList(subtrxseleccionado);
	    	
	    	Integer tamanio2=vertrxseleccionado.length();
	    	vertrxseleccionado=vertrxseleccionado.substring(0, tamanio2);
	    	this.listvertrx=changeStringList(vertrxseleccionado);
	      }
	    // Read after the lists, and checked in executeNormal only when the explicit transaction
	    // fields are null.
	    this.subseleccionado=(String)detail.findFieldByName("TODOTRX").getValue();
	    this.ccanal=(String)detail.findFieldByName("CCANAL").getValue();
		
	}
	
	/**
	 * Splits on commas with no trimming, so "101,102" gives ["101","102"] and "101, 102" keeps the
	 * leading space in " 102". A null input yields an empty list.
	 */
	private List<String> changeStringList(String cadena) throws Exception {
		List<String> list=new ArrayList<String>();
		if (cadena==null){
			return list;
		}
		String[] st=cadena.split(",");
		for(String string:st){
			list.add(string);
		}
		 
		return list;
	}

	/**
	 * Pairs entries by index, with the loop length taken from listtrx. For example, TRANSEL
	 * "101,102", SUBTRANSEL "04,04" and VERTRANSEL "01,01" save (101,04,01) and then (102,04,01).
	 */
	private void useTrxSeleccionadas() throws Exception {
		if (!this.listtrx.isEmpty() && !this.listsubtrx.isEmpty() && !this.listvertrx.isEmpty()){
		   for (int i=0;i<this.listtrx.size();i++){
		       String transaccion=this.listtrx.get(i);
		       String subtransaccion=this.listsubtrx.get(i);
		       String vertransaccion=this.listvertrx.get(i);
		       saveTrxSeleccionadas(transaccion,subtransaccion,vertransaccion);
		    }
		}
		
	}

	private void saveTrxSeleccionadas(String transaccion, String subtransaccion,String versiontrx) throws Exception {
		
		if (!this.listanumdias.isEmpty()){
			saveEntities(transaccion,subtransaccion,versiontrx);
			for (Integer numdiasem:this.listanumdias){
				saveEntities(numdiasem,transaccion,subtransaccion,versiontrx);
		    }//Fin for dia
		}
	}

	/**
	 * Returns raw view rows, which processUnselected casts to Vcompanysubsistemtransaction.
	 */
	public List getTransacciones(String subsistema) throws Exception{
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(DefineParametersRol.HQL_SUBSISTEMA_TRANSACCIONES);
		utilHB.setString("csubsistema", subsistema);
        return utilHB.getList(false);
	   }

	/**
	 * Links one transaction to the company product and to the role. The product row is only
	 * inserted if missing. The role-company row is inserted, or has its entry date and user
	 * refreshed to this request's values.
	 */
	private void saveEntities(String ctransaccion, String csubtran,String version) throws Exception {
		
		Tproducttransactioncompany tprodtranscomp=getTcompaniatransaccionesproducto(ctransaccion,csubtran,version);
		if (tprodtranscomp==null){
			   TproducttransactioncompanyKey tcomptranprodkey=new TproducttransactioncompanyKey(this.ccomp,this.csubsistema,
					this.cgrupoproducto,this.cproducto,this.ctipobanca,this.cestatus,csubtran,ctransaccion,version);
			   Tproducttransactioncompany tcomptranprod=new Tproducttransactioncompany(tcomptranprodkey);
			   Helper.save(tcomptranprod); 
	        }
		
		
		Trolecompany tcomprol=getTcompaniaroles(ctransaccion,csubtran,version);
			if (tcomprol==null){
			   TrolecompanyKey tcomproleskey=new TrolecompanyKey(this.crol,this.ccomp,csubtran,ctransaccion,version);
			   Trolecompany tcomproles=new Trolecompany(tcomproleskey);
			   tcomproles.setFingreso(this.fingreso);
			   tcomproles.setCusuario_ingreso(this.cusuario);
			   Helper.save(tcomproles);
			}else{
				tcomprol.setFingreso(this.fingreso);
				tcomprol.setCusuario_ingreso(this.cusuario);
				Helper.saveOrUpdate(tcomprol);
			}
	}
	
	/**
	 * Writes the company schedule and the role schedule for one weekday of one transaction. When a
	 * row exists, only amount and hours are refreshed, and for the role row also the start date.
	 * The stored register code is never changed after insert.
	 */
	private void saveEntities(Integer numdiasem, String ctransaccion, String csubtran,String version) throws Exception {
	   	String codigoregistro=null;
		Tscheduletransactioncompany tcomptranhora=getTcompaniatransaccioneshorario(numdiasem,ctransaccion,csubtran,version);
		// Concatenates the key values with no separators, and null parts become "null". For
		// example, company 2, "04", "01", "10", "P", "ACT", "04", "101", "01", "USD", "N" and day
		// 3 give "2040110PACT0410101USDN3".
		codigoregistro = this.ccomp + this.csubsistema+this.cgrupoproducto+ this.cproducto +this.ctipobanca+ this.cestatus+
							csubtran+ctransaccion+version+this.cmoneda+this.ctipohorario+numdiasem;
		
		if (tcomptranhora==null){		  
					TscheduletransactioncompanyKey tcomptranhorariokey= new TscheduletransactioncompanyKey(this.ccomp,this.csubsistema,this.cgrupoproducto,this.cproducto,
																										this.ctipobanca,this.cestatus,csubtran,ctransaccion,version,
																										this.cmoneda,this.ctipohorario,numdiasem,this.fhasta);
					
					Tscheduletransactioncompany tcomptranhorario=new Tscheduletransactioncompany(tcomptranhorariokey, ApplicationDates.getInstance().getDataBaseTimestamp(),
																								this.hdesde, this.hhasta, codigoregistro);
					tcomptranhorario.setMontomaximo(this.monto);
					Helper.save(tcomptranhorario);
			} else {
				tcomptranhora.setMontomaximo(monto);
		    	tcomptranhora.setHoradesde(hdesde);
				tcomptranhora.setHorahasta(hhasta);
				Helper.saveOrUpdate(tcomptranhora);
			}
		
		Tschedulerole trolhorario=getTroleshorario(numdiasem,ctransaccion,csubtran,version);
		
		// Prefixes the role to the company code. For example, role 7 turns the code above into
		// "72040110PACT0410101USDN3".
		String codregistro=this.crol+codigoregistro;
		if (trolhorario==null){
				TscheduleroleKey troleshorariokey=new TscheduleroleKey(this.crol,this.ccomp,this.csubsistema,
																					this.cgrupoproducto, this.cproducto,
																					this.ctipobanca, this.cestatus,
																					csubtran,ctransaccion, version,
																					this.cmoneda,this.fhasta,
																					this.ctipohorario,numdiasem);
				
				Tschedulerole troleshorario=new Tschedulerole(troleshorariokey,
																this.fdesde, this.hdesde,
																this.hhasta, codregistro);
				troleshorario.setMontomaximo(this.monto);
				Helper.save(troleshorario);
				
			}else{
				trolhorario.setMontomaximo(this.monto);
				trolhorario.setHoradesde(this.hdesde);
				trolhorario.setHorahasta(this.hhasta);
				// Only the role schedule update moves its start date to this request's timestamp.
				// The company schedule keeps its original start date.
				trolhorario.setFdesde(fdesde);
				Helper.saveOrUpdate(trolhorario);
					
			}

	}

	public Tproducttransactioncompany getTcompaniatransaccionesproducto(String ctransaccion, String csubtran, String version) throws Exception{
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(DefineParametersRol.HQL_TCOMPANIATRANSACCIONESPRODUCTO);
		// Here csub receives the product subsystem, while the transaction subsystem goes to
		// csubtrans.
		setUtilHBTransactionCommonFields(utilHB, ccomp, ctransaccion, this.csubsistema, version);
		utilHB.setString("cgrupoprod", this.cgrupoproducto);
		utilHB.setString("cprod",this.cproducto);
		utilHB.setString("ctipob", this.ctipobanca);
		utilHB.setString("cestatusc", this.cestatus);
		utilHB.setString("csubtrans", csubtran);
        return (Tproducttransactioncompany)utilHB.getObject();
	   }
	
	public Trolecompany getTcompaniaroles(String ctransaccion, String csubtran, String version) throws Exception{
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(DefineParametersRol.HQL_TCOMPANIAROLES);
		// csubtran is passed where the helper expects csubsistema, so the csub parameter carries
		// the transaction subsystem for the role-company query.
		setUtilHBTransactionCommonFields(utilHB, ccomp, ctransaccion, csubtran, version);
		utilHB.setInteger("crol", this.crol);
        return (Trolecompany)utilHB.getObject();	
	   }
	
	public Tscheduletransactioncompany getTcompaniatransaccioneshorario(Integer numdiasem, String ctransaccion, String csubtran, String version) throws Exception{
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(DefineParametersRol.HQL_TCOMPANIATRANSACCIONESHORARIO);
		setUtilHBTransactionCommonFields(utilHB, ccomp, ctransaccion, this.csubsistema, version);
		utilHB.setString("csubtrans", csubtran);
		utilHB.setString("cgrupoprod",this.cgrupoproducto);
		utilHB.setString("cprod",this.cproducto);
		utilHB.setString("ctipob", this.ctipobanca);
		utilHB.setString("cestatusc", this.cestatus);
		utilHB.setString("cmone", this.cmoneda);
		utilHB.setString("ctipohor", this.ctipohorario);
		// The weekday and the expiry timestamp narrow the lookup to the single schedule row that
		// saveEntities would insert for that day.
		utilHB.setInteger("diasem", numdiasem);
		utilHB.setTimestamp("fhasta", this.fhasta);
        return (Tscheduletransactioncompany)utilHB.getObject();
	   }

	public Tschedulerole getTroleshorario(Integer numdiasem, String ctransaccion, String csubtran,String version) throws Exception{
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(DefineParametersRol.HQL_TROLESHORARIO);
		setUtilHBTransactionCommonFields(utilHB, ccomp, ctransaccion, this.csubsistema, version);
		utilHB.setString("csubtrans", csubtran);
		utilHB.setString("cgrupoprod",this.cgrupoproducto);
		utilHB.setString("cprod",this.cproducto);
		utilHB.setString("ctipob", this.ctipobanca);
		utilHB.setString("cestatusc", this.cestatus);
		utilHB.setString("cmone", this.cmoneda);
		utilHB.setString("ctipohor", this.ctipohorario);
		utilHB.setInteger("diasem", numdiasem);
		utilHB.setInteger("crol", this.crol);
		utilHB.setTimestamp("fhasta", this.fhasta);
        return (Tschedulerole)utilHB.getObject();	
	   }

	/**
	 * Depends on crol and ccanal set by getInfCommon. Callers treat a null result as no existing
	 * link.
	 */
	public Tchannelrole getTrolcanales() throws Exception{
		UtilHB utilHB=new UtilHB();
		utilHB.setSentence(DefineParametersRol.HQL_TROLCANALES);
		utilHB.setInteger("crol", this.crol);
		utilHB.setString("ccanal", this.ccanal);
		utilHB.setTimestamp("fhasta", this.fhasta);
        return (Tchannelrole)utilHB.getObject();	
	   }
	
	
	/**
	 * Reversal returns the Detail unchanged and removes none of the rows written by executeNormal.
	 */
	@Override
	public Detail executeReverse(Detail detail) throws Exception {
		return detail;
	}

	/**
	 * Sets the company, subsystem, transaction and version parameters shared by the queries.
	 */
	private UtilHB setUtilHBTransactionCommonFields(UtilHB utilHB,Integer ccomp,String ctransaccion, String csubsistema, String version) {
		utilHB.setInteger("ccompania",ccomp);
		utilHB.setString("csub", csubsistema);
		utilHB.setString("ctran", ctransaccion);
		utilHB.setString("vertran", version);
		return utilHB;
	}

}
