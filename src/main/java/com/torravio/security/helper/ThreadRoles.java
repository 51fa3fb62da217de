/*
 * Clones an existing role into a new role code on a background thread, using INSERT ... SELECT
 * statements to copy the role's session time, role rows, company grants, schedules and activation.
 * run opens its own Hibernate session and transaction, calls executeNormal, and commits only after
 * all five inserts succeed. Any exception rolls back every copy together and is recorded through
 * the ThreadLogger. executeNormal reads the new role code and description from table troles0 and
 * the source role code from troles1, then calls the inserts in order. Every step shares the detail
 * given to the constructor and uses its company.
 */
package com.torravio.security.helper;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.ThreadLogger;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.hibernate.SQLQuery;

public class ThreadRoles extends Thread {

	private Detail detail;
	private ThreadLogger tl;

	public ThreadRoles(Detail pDetail) {
		detail = pDetail;
	}

	@Override
	public void run() {
		TorravioLogger.getLogger().debug("INICIANDO LA CLONACIÓN DEL ROL");
		try {
			Helper.setSession(HbSession.getInstance().openSession());
			Helper.beginTransaction();
			tl = new ThreadLogger(detail, 6);
			executeNormal(detail);
			// The commit comes before tl.finish, so the process is reported finished only after
			// the cloned rows are persisted.
			Helper.commitTransaction();
			tl.finish("Proceso finalizado");
		} catch (Exception e) {
			TorravioLogger.getLogger().error(e, e);
			try {
				// Rolling back undoes the inserts already executed, so a failure part way leaves
				// no partly cloned role. Errors during the rollback are only logged, so the
				// finally block still closes the session.
				Helper.rollbackTransaction();
				tl.finish(e.getMessage());
			} catch (Exception ex) {
				Logger.getLogger(ThreadRoles.class.getName()).log(Level.SEVERE, null, ex);
			}
		} finally {
			// The session opened at the start of run is closed on both the success and the failure
			// path.
			Helper.closeSession();
		}
		TorravioLogger.getLogger().debug("EL ROL SE HA CREADO");
	}

	private void executeNormal(Detail pDetail) throws Exception {
		TorravioLogger.getLogger().debug("EMPIEZA A CLONAR");
		Table tbl = pDetail.findTableByAlias("troles0");
		Iterable<Record> it = tbl.getRecords();
		Table tbl1 = pDetail.findTableByAlias("troles1");
		Iterable<Record> it1 = tbl1.getRecords();
		int rol = 0;
		int rol2 = 0;
		String usuario = "";
		String descripcion = "";

		// With several troles0 records, only the last one's CROL, DESCRIPCION and the user survive
		// the loop; with none, rol stays 0, and the description and user stay empty.
		for (Record r1 : it) {

			rol = r1.findFieldByNameCreate("CROL").getIntegerValue();
			descripcion = r1.findFieldByNameCreate("DESCRIPCION").getStringValue();
			usuario = pDetail.getUser();
		}
		// Likewise, the last troles1 record supplies the source role; with none, rol2 stays 0.
		for (Record r3 : it1) {
			rol2 = r3.findFieldByNameCreate("CROL").getIntegerValue();
		}
		// One database timestamp is taken here and reused as FINGRESO and FDESDE in the inserts,
		// so the cloned rows share the same start time.
		Timestamp fecha = ApplicationDates.getDBTimestamp();
		// The trolesid row is inserted first, then troles, company roles, schedules and
		// activation, all in the one transaction opened by run.
		this.insertarTablaPrincipalRoles(rol, usuario, rol2, fecha);
		this.insertarTablaRoles(rol, descripcion, fecha, rol2);
		this.insertarTablaCompaniaRoles(rol, usuario, rol2);
		TorravioLogger.getLogger().debug("ROL A GUARDAR " + rol);
		TorravioLogger.getLogger().debug("FECHA A GUARDAR " + fecha);
		TorravioLogger.getLogger().debug("ROL A CLONAR " + rol2);
		this.insertarTablaHorarioRoles(rol, fecha, rol2);
		this.insertarTablaActivacionRol(rol, usuario, rol2);
		tl.checkpoint();
		TorravioLogger.getLogger().debug("TERMINO DE CLONAR");
	}

	/**
	 * Copies the source role's session time into a new trolesid row under codrol1, stamping the
	 * given user and timestamp as creator and entry date; rol1 is the source role, bound to
	 * :codigo.
	 */
	private void insertarTablaPrincipalRoles(int codrol1, String user, int rol1, Timestamp fecha) throws Exception {
		TorravioLogger.getLogger().debug("TABLA PRINCIPAL ROLES");
		String sql = "insert into trolesid (CROL, TIEMPOSESION, CUSUARIO_INGRESO, FINGRESO) select :codrolt1,"
				+ "tiemposesion,:user,:fecha from trolesid "
				+ " where crol=:codigo";
		SQLQuery qry = Helper.createSQLQuery(sql);
		qry.setInteger("codigo", rol1);
		qry.setInteger("codrolt1", codrol1);
		qry.setString("user", user);
		qry.setTimestamp("fecha", fecha);
		qry.executeUpdate();
		// Every insert method calls tl.checkpoint after its update to record progress in the
		// thread log.
		tl.checkpoint();
	}

	/**
	 * Copies every troles row of the source role whose fhasta is the default expiry, which may be
	 * one per language, under the new code. It replaces the description with the one from troles0
	 * and FDESDE with fecha, and keeps fhasta and versioncontrol.
	 */
	private void insertarTablaRoles(int codrol2, String descripcion, Timestamp fecha, int rol1) throws Exception {
		TorravioLogger.getLogger().debug("ROL ESCOGIDO EN LA TRANSACCION");
		String sql = "insert into troles (CIDIOMA, CROL, FHASTA, FDESDE, DESCRIPCION, VERSIONCONTROL) "
				+ "select cidioma,:codrolt2,fhasta,:fecha,:descripcion,versioncontrol "
				+ "from troles where crol=:rolt2 and fhasta=:fhasta";
		SQLQuery qry = Helper.createSQLQuery(sql);
		qry.setInteger("codrolt2", codrol2);
		qry.setString("descripcion", descripcion);
		qry.setTimestamp("fecha", fecha);
		qry.setInteger("rolt2", rol1);
		qry.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		qry.executeUpdate();
		tl.checkpoint();
	}

	/**
	 * Copies the source role's transaction grants for the detail's company only, with the new role
	 * code and the user as creator, but keeps the original fingreso.
	 */
	private void insertarTablaCompaniaRoles(int codrol3, String user, int rol1) throws Exception {
		TorravioLogger.getLogger().debug("TABLA TCOMPANIAROLES");
		String sql = "insert into tcompaniaroles (CROL,CPERSONA_COMPANIA,CSUBSISTEMA,"
				+ "CTRANSACCION,VERSIONTRANSACCION,CUSUARIO_INGRESO,FINGRESO,VERSIONCONTROL"
				+ ") select :codrolt3,cpersona_compania,csubsistema,ctransaccion,versiontransaccion,:user,fingreso,versioncontrol"
				+ " from tcompaniaroles where crol=:rolt3 and cpersona_compania=:cia";
		SQLQuery qry = Helper.createSQLQuery(sql);
		qry.setInteger("codrolt3", codrol3);
		qry.setString("user", user);
		qry.setInteger("rolt3", rol1);
		qry.setInteger("cia", detail.getCompany());
		qry.executeUpdate();
		tl.checkpoint();
	}

	private void insertarTablaHorarioRoles(int codrol4, Timestamp fecha, int rol1) throws Exception {
		TorravioLogger.getLogger().debug("EMPIEZA CLONACIÓN DE HORARIOS POR ROL");
		// CODIGOREGISTRO is rebuilt by concatenating the new role code with the row's other key
		// columns, so each cloned schedule gets its own code; new role 15 with company 1 gives a
		// code starting "151". Only rows currently valid for the detail's company are copied.
		String sql =
				"insert into troleshorario (CROL, CPERSONA_COMPANIA, CSUBSISTEMA, "
						+ "CGRUPOPRODUCTO, CPRODUCTO, CTIPOBANCA, CESTATUSCUENTA, CSUBSISTEMA_TRANSACCION, "
						+ "CTRANSACCION, VERSIONTRANSACCION, CMONEDA, CTIPOHORARIO, DIASEMANA, FHASTA, "
						+ "FDESDE, HORADESDE, HORAHASTA, MONTOMAXIMO, CODIGOREGISTRO, VERSIONCONTROL) select "
						+ ":codrolt4,"
						+ "cpersona_compania,csubsistema,cgrupoproducto, "
						+ "cproducto,ctipobanca,cestatuscuenta, csubsistema_transaccion,"
						+ "ctransaccion,versiontransaccion, cmoneda,ctipohorario,diasemana,"
						+ "fhasta,:fecha,horadesde,horahasta, montomaximo,  :codrolt4||cpersona_compania"
						+ "||csubsistema||cgrupoproducto||cproducto||ctipobanca ||cestatuscuenta"
						+ "||csubsistema_transaccion||ctransaccion||versiontransaccion||cmoneda|| "
						+ "ctipohorario||diasemana ,versioncontrol from troleshorario where crol=:rolt4 "
						+ "and  fhasta=:fhasta and cpersona_compania=:cia";
		SQLQuery qry = Helper.createSQLQuery(sql);
		qry.setInteger("codrolt4", codrol4);
		qry.setTimestamp("fecha", fecha);
		qry.setInteger("rolt4", rol1);
		qry.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		qry.setInteger("cia", detail.getCompany());
		qry.executeUpdate();
		tl.checkpoint();
		TorravioLogger.getLogger().debug("TERMINA CLONACIÓN DE HORARIOS POR ROL ");
	}

	private void insertarTablaActivacionRol(int codrol5, String user, int rol1) throws Exception {
		TorravioLogger.getLogger().debug("TABLA DE ACTIVAR ROL");
		// Copies the source role's currently valid activation row, keeping its fdesde, validity
		// dates, activation flag and endorsement flag, and records the user as both creator and
		// modifier.
		String sql =
				"insert into TROLESACTIVACION (CROL, FHASTA, VERSIONCONTROL, FDESDE, CUSUARIO_INGRESO, "
						+ "CUSUARIO_MODIFICACION, FVIGENCIADESDE, FVIGENCIAHASTA, ACTIVADO, PERMITEENDOSO) "
						+ "select :codrolt5,fhasta,versioncontrol,fdesde,:user,:user,"
						+ "fvigenciadesde,fvigenciahasta,activado,permiteendoso from TROLESACTIVACION where "
						+ "crol=:rolt5 and fhasta=:fhasta";
		SQLQuery qry = Helper.createSQLQuery(sql);
		qry.setInteger("codrolt5", codrol5);
		qry.setString("user", user);
		qry.setInteger("rolt5", rol1);
		qry.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		qry.executeUpdate();
		tl.checkpoint();
	}

}
