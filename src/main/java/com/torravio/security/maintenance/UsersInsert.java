/*
 * Creates a new user by copying an existing one. The new user code comes from table tusuarios0 and
 * the source code from tusuarios1. executeNormal first fills the shared fields (company, start
 * timestamp, default expiry and a new numeric code from UserSecuence), and the private steps read
 * them, so the steps must run after that setup. The steps then copy, in order: the user id, the
 * user attributes, the password, the company id entry, the company-user row and the role
 * assignments. The copied rows start at the current database timestamp.
 */
package com.torravio.security.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.safe.Tpassworduser;
import com.torravio.hb.persistence.safe.TpassworduserKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.security.UserSecuence;

import java.sql.Timestamp;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

public class UsersInsert extends MaintenanceCommand {
	/**
	 * Source of the numeric user code that is written into both company tables for the new user.
	 */
	private UserSecuence secuencia = new UserSecuence();
	private int nuevoCodigo;
	private Timestamp fechaDesde;
	private Timestamp fechaHasta;
	private final static String FDESDE = "FDESDE";
	private final static String FHASTA = "FHASTA";
	/**
	 * Set from the detail at the start of executeNormal; the company-scoped inserts filter and
	 * write with it.
	 */
	private Integer company;

	public Detail executeNormal(Detail pDetail) throws Exception {

		company = pDetail.getCompany();
		
		Table tbl = pDetail.findTableByAlias("tusuarios0");
		Iterable<Record> tu0 = tbl.getRecords();

		Table tbl1 = pDetail.findTableByAlias("tusuarios1");
		Iterable<Record> tu1 = tbl1.getRecords();

		String cusuario0 = "";
		String cusuario1 = "";
		String alias = "";
		Integer cpersona = 0;
		String user = pDetail.getUser();
		
		// Each pass overwrites the values, so when a table holds several records the last one
		// wins.
		for (Record r : tu0) {
			cusuario0 = r.findFieldByNameCreate("CUSUARIO").getStringValue();
			alias = r.findFieldByNameCreate("ALIAS").getStringValue();
			cpersona = r.findFieldByNameCreate("CPERSONA").getIntegerValue();

		}
		for (Record r : tu1) {
			cusuario1 = r.findFieldByNameCreate("CUSUARIO").getStringValue();

		}

		fechaDesde = ApplicationDates.getDBTimestamp();
		fechaHasta = ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP;
		nuevoCodigo = secuencia.obtenerNuevoCodigo();
		
		// The id row is inserted only when the source user has one, because the insert selects
		// from tusuariosid filtered by the source code.
		insertarUsuariosPrincipal(cusuario0, cusuario1);
		insertarUsuario(cusuario0, alias, cusuario1, cpersona);
		passwordUsuarios(cusuario0, cusuario1);
		beanUsuariosCompania(cusuario0, cusuario1);
		tablaCompaniaUsuarios(cusuario0, cusuario1);
		companiaUsuarioRoles(cusuario0, cusuario1, user);
		return pDetail;

	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {

		return pDetail;
	}
    private void insertarUsuariosPrincipal(String cu0,String codigo1) throws Exception
    {
    	String sql="insert into TUSUARIOSid(cusuario) select :cu1 from tusuariosid where cusuario=:codigo1";
    	SQLQuery qry = Helper.createSQLQuery(sql);
    	qry.setString("cu1",cu0);
    	qry.setString("codigo1",codigo1);
    	qry.executeUpdate();
    	
             		Helper.flushTransaction();        				    	
	 	
    	       
    }

	/**
	 * Reads only the first matching row of the source user's current record, the one whose fhasta
	 * is the default expiry. When no row matches, nothing is saved.
	 */
	private void insertarUsuario(String cu1, String alias,String codigo1,int cper)
			throws Exception {          


			String sql=" select ctipousuario,"
                    +"cestatususuario, "+
					"cidioma,"
					+"esoficial,"
					+"escajero,"
					+"numerodiasvigencia,"
					+"permitecambio,"
					+"aceptado,"
					+"esboveda, "
					+"observaciones,"
					+"cimagen_login,"
					+"frasesecreta,"
					+"versioncontrol "+
					"from tusuarios where cusuario=:codigo1 and fhasta=:FHASTA";
			SQLQuery qry = Helper.createSQLQuery(sql);
			qry.setString("codigo1",codigo1);
			qry.setTimestamp("FHASTA",fechaHasta);
			ScrollableResults rs = qry.scroll();
			if (rs.next()) {
			    Object result[] = rs.get();
			    
				TuserKey userkey=new TuserKey(cu1,fechaHasta);
				// The first three columns are converted with toString without a null default,
				// unlike the columns that follow.
				Tuser user=new Tuser(userkey,fechaDesde,result[0].toString(),alias,result[1].toString(),result[2].toString());
				
				user.setCpersona(cper);
				// Null flags fall back to fixed defaults: "0" for the official, cashier and vault
				// flags, "1" for permitecambio and aceptado, and an empty string for text.
				user.setEsoficial(result[3]==null?"0":result[3].toString());
				user.setEscajero(result[4]==null?"0":result[4].toString());
				user.setNumerodiasvigencia((Integer) BeanManager.convertObject(result[5], Integer.class));
				user.setPermitecambio(result[6]==null?"1":result[6].toString());
				user.setAceptado(result[7]==null?"1":result[7].toString());
				user.setEsboveda(result[8]==null?"0":result[8].toString());
				user.setObservaciones(result[9]==null?"":result[9].toString());
				user.setCimagen_login((Long) BeanManager.convertObject(result[10], Long.class));
				user.setFrasesecreta(result[11]==null?"":result[11].toString());
				
				Helper.saveOrUpdate(user);
			}
			rs.close();
		
}    
	/**
	 * Copies the password, its expiry and the transactional password from the source's current row
	 * into a new row that starts now.
	 */
	private void passwordUsuarios(String cu2,String codigo2)throws Exception
	{
		String sql="select password,fcaducidadpassword,passwordtransaccional,versioncontrol from TUSUARIOPASSWORD where cusuario=:codigo2 and fhasta=:FHASTA";
		SQLQuery qry = Helper.createSQLQuery(sql);
		qry.setString("codigo2",codigo2);
		qry.setTimestamp("FHASTA",fechaHasta);
		ScrollableResults rs = qry.scroll();
		if (rs.next()) {
		    Object result[] = rs.get();
		    TpassworduserKey passkey=new TpassworduserKey(cu2,fechaHasta);
		    Tpassworduser pas=new Tpassworduser(passkey,fechaDesde,result[0].toString());
		  
		    pas.setFcaducidadpassword((Timestamp) BeanManager.convertObject(result[1], Timestamp.class));
		    pas.setPasswordtransaccional(result[2]==null?"":result[2].toString());
		   
		    
		    Helper.saveOrUpdate(pas);
		    
		    
		}
		rs.close();

	}
	
	/**
	 * Adds the new user to the id table for this company only, under the new numeric code, and
	 * only if the source user has an entry there.
	 */
	private void beanUsuariosCompania(String cu3,String codigo3)throws Exception
	{
		String sql="insert into TCOMPANIAUSUARIOSid(cpersona_compania,cusuario,CCODIGOUSUARIO) select cpersona_compania,:cu3,:nuevoCod  from TCOMPANIAUSUARIOSID where cusuario=:codigo3 and cpersona_compania =:cia ";
		SQLQuery qry = Helper.createSQLQuery(sql);
		qry.setString("cu3",cu3);
		qry.setString("codigo3",codigo3);
		qry.setInteger("nuevoCod",nuevoCodigo);
		qry.setInteger("cia", this.company);
		qry.executeUpdate();
		Helper.flushTransaction();
		
	}
	
	/**
	 * Copies the source's current company row as it is, including branch, office, role and
	 * authority levels, replacing only the user, start date and code.
	 */
	private void tablaCompaniaUsuarios(String cu3,String codigo3)throws Exception
			{
				String sql="insert into TCOMPANIAUSUARIOS(cpersona_compania,cusuario,fhasta,fdesde,csucursal,coficina,cdepartamento,cregion,carea,crol,cpais,cprovincia,cciudad,nivelautoridad,nivelseguridad,CCODIGOUSUARIO,versioncontrol,observaciones) select cpersona_compania,:cu3,:FHASTA,:FDESDE,csucursal,coficina,cdepartamento,cregion,carea,crol,cpais,cprovincia,cciudad,nivelautoridad,nivelseguridad,:nuevoCod,versioncontrol,observaciones from TCOMPANIAUSUARIOS where cusuario=:codigo3 and cpersona_compania =:cia and fhasta=:FHASTA";
				SQLQuery qry = Helper.createSQLQuery(sql);
				qry.setString("cu3",cu3);
				qry.setString("codigo3",codigo3);
				qry.setTimestamp("FDESDE",fechaDesde);
				qry.setTimestamp("FHASTA",fechaHasta);
				qry.setInteger("nuevoCod",nuevoCodigo);
				qry.setInteger("cia", this.company);
				qry.executeUpdate();
				Helper.flushTransaction();
			}
	/**
	 * Copies the source's current role assignments for this company except endorsed ones (endosado
	 * null or '0' is copied). The acting user is recorded as both the creator and the modifier.
	 */
	private void companiaUsuarioRoles(String cu4,String codigo4,String usuario)throws Exception 
			{
				String sql="insert into TCOMPANIAUSUARIOSROLES(CPERSONA_COMPANIA,CUSUARIO,CROL,FHASTA,VERSIONCONTROL,FDESDE,FVIGENCIADESDE,FVIGENCIAHASTA,ENDOSADO,ACTIVADO,OBSERVACIONES,CUSUARIO_MODIFICACION,CUSUARIO_INGRESO,CUSUARIO_DELEGADOR)   select cpersona_compania,:cu4,crol,:FHASTA,versioncontrol,:FDESDE,fvigenciadesde,fvigenciahasta,endosado,activado,observaciones,:usr,:usr,cusuario_delegador from TCOMPANIAUSUARIOSROLES where cusuario=:codigo4 and fhasta=:FHASTA and cpersona_compania = :cia and (endosado is null or endosado='0')";
			    SQLQuery qry = Helper.createSQLQuery(sql);
			    qry.setString("cu4",cu4);
			    qry.setString("codigo4",codigo4);
			    qry.setTimestamp("FDESDE",fechaDesde);
			    qry.setTimestamp("FHASTA",fechaHasta);
			    qry.setString("usr",usuario);
			    qry.setInteger("cia", this.company);
			    qry.executeUpdate();
			    Helper.flushTransaction();
			    }
	}
