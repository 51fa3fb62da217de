/*
 * Assigns roles to users from the TCOMPANIAUSUARIOS table of a maintenance request. Each record is
 * matched by record number with its previous role in TROLESANTERIORES. A VERSIONCONTROL of -1
 * deletes all of that user's role rows in the company. Otherwise bucle finds the previous role,
 * and rolesUserInsert decides whether to expire the old role row and add a new one valid until the
 * default expiry. executeNormal sets fechaHasta and fechaContable, and rolesUserInsert reads them,
 * so executeNormal must run first.
 */
package com.torravio.security.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.safe.Tusercompanyrole;
import com.torravio.hb.persistence.safe.TusercompanyroleKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.sql.Timestamp;
import java.util.List;

import org.hibernate.SQLQuery;

public class AssignmentRolesUser extends MaintenanceCommand {

	private static final long serialVersionUID = 1L;
	private Timestamp fechaHasta;
	private Integer grabar = 0;
	private Date fechaContable;

	private static final String SQL_TUSUARIOSROLES =
			"select crol from TCOMPANIAUSUARIOSROLES where fhasta=:fhasta and crol=:crol "
					+ "and cusuario=:cusuario and cpersona_compania=:cpersona_compania";

	public Detail executeNormal(Detail pDetail) throws Exception {
		String cusuario = "";
		this.fechaHasta = ApplicationDates.getDefaultExpiryTimestamp();
		this.fechaContable = pDetail.getAccountingDate();
		String user = pDetail.getUser();
		Integer compania = pDetail.getCompany();
		Table tbl = pDetail.findTableByName("TCOMPANIAUSUARIOS");
		if (tbl == null) {
			return pDetail;
		}
		Table especial = pDetail.findTableByName("TROLESANTERIORES");
		Iterable<Record> tcu0 = tbl.getRecords();
		Iterable<Record> tesp = especial.getRecords();

		for (Record r : tcu0) {
			Integer regroles = r.getNumber();
			Object rolNuevo = r.findFieldByNameCreate("CROL").getValue();
			// A missing CROL counts as role 0, as does a missing ROLANTERIOR below.
			rolNuevo = (rolNuevo != null) ? rolNuevo : 0;
			Integer rN = (Integer) BeanManager.convertObject(rolNuevo, Integer.class);
			cusuario = r.findFieldByName("CUSUARIO").getStringValue();
			Object eliminar = r.findFieldByNameCreate("VERSIONCONTROL").getValue();
			eliminar = (eliminar != null) ? eliminar : 0;
			// VERSIONCONTROL -1 marks the user for removal: every role row for that user and
			// company is deleted, and no new role is assigned.
			if (eliminar.toString().compareTo("-1") == 0) {
				deleteRoles(cusuario, compania);
				continue;
			}
			bucle(tesp, regroles, rN, cusuario, compania, user);
		}
		return pDetail;
	}

	public void bucle(Iterable<Record> tesp, Integer regroles, Integer rN, String cusuario, Integer compania, String user) throws Exception {
		for (Record r2 : tesp) {
			Integer regantroles = r2.getNumber();
			// Only the first TROLESANTERIORES record with the same number is used; if none
			// matches, this user's roles are not changed.
			if (regantroles.compareTo(regroles) == 0) {
				Object rolAnterior = r2.findFieldByNameCreate("ROLANTERIOR").getValue();
				rolAnterior = (rolAnterior != null) ? rolAnterior : 0;
				Integer rA = (Integer) BeanManager.convertObject(rolAnterior, Integer.class);
				this.rolesUserInsert(rN, cusuario, rA, compania, user);
				break;
			}
		}
	}

	/**
	 * grabar 0 means the new role is inserted. Previous role 0: insert. Previous role equal to the
	 * new one: skip. The roles differ and the new role is not yet active: expire the old row, then
	 * insert. The roles differ but the new role is already active: skip. For example, rolAnt 3 and
	 * rol 5 with no active role-5 row expires role 3 and inserts role 5.
	 */
	public void rolesUserInsert(Integer rol, String user, Integer rolAnt, Integer cia, String usr) throws Exception {
		this.grabar = 0;
		if (rolAnt.compareTo(0) != 0) {
			if (rolAnt.compareTo(rol) != 0) {
				Integer result = this.process(rol, user, cia);
				if (result.compareTo(0) == 0) {
					TusercompanyroleKey tUsrComRoleKey = new TusercompanyroleKey(cia, user, rolAnt, this.fechaHasta);
					Tusercompanyrole bean = (Tusercompanyrole) Helper.getBean(Tusercompanyrole.class, tUsrComRoleKey);
					if (bean != null) {
						Helper.expire(bean);
					}
				} else {
					this.grabar = 1;
				}
			} else {
				this.grabar = 1;
			}
		}
		if (this.grabar.compareTo(0) == 0) {
			TusercompanyroleKey nuevoRol = new TusercompanyroleKey(cia, user, rol, this.fechaHasta);
			Tusercompanyrole nuevoRegistro = new Tusercompanyrole(nuevoRol, ApplicationDates.getInstance().getDataBaseTimestamp(), this.fechaContable, ApplicationDates.getDefaultExpiryDate());
			// The new row is activated and tagged ROL INICIAL; user is the assigned user's code,
			// and usr is recorded as the creator.
			nuevoRegistro.setObservaciones("ROL INICIAL");
			nuevoRegistro.setActivado("1");
			nuevoRegistro.setCusuario_ingreso(usr);
			Helper.saveOrUpdate(nuevoRegistro);
		}
	}


	public void deleteRoles(String cusr, Integer company) throws Exception {
		String sql_UsRoles = "delete from tcompaniausuariosroles where cusuario=:cusr and CPERSONA_COMPANIA=:company";
		SQLQuery qry1 = Helper.createSQLQuery(sql_UsRoles);
		qry1.setString("cusr", cusr);
		qry1.setInteger("company", company);
		qry1.executeUpdate();
	}

	/**
	 * Counts active TCOMPANIAUSUARIOSROLES rows for the role, user and company; a count above zero
	 * means the role is already assigned.
	 */
	private Integer process(Integer crol, String cusuario, Integer cpersona_compania) {

		SQLQuery sql = Helper.getSession().createSQLQuery(SQL_TUSUARIOSROLES);
		sql.setInteger("crol", crol);
		sql.setString("cusuario", cusuario);
		sql.setInteger("cpersona_compania", cpersona_compania);
		sql.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
		List<Object[]> list = sql.list();

		return list.size();
	}

	/**
	 * Reversal makes no changes.
	 */
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}
}
