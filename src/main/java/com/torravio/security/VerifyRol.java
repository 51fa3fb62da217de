/*
 * Loads the user's company assignment for the requested company, active at the default expiry
 * date, and rejects the request with SEC004 when there is none. On success, the detail receives
 * the company, security level and role from that row. It also gets _RoleName and _AreaName when
 * the role and the area exist in the request language; missing ones are skipped.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Tarea;
import com.torravio.hb.persistence.gene.TareaKey;
import com.torravio.hb.persistence.safe.Trole;
import com.torravio.hb.persistence.safe.TroleKey;
import com.torravio.hb.persistence.safe.Tusercompany;

/**
 * Verifica Rol del Usuario logeado
 */
public class VerifyRol extends SecurityCommand {

    private static final String HQL_USUARIOCOMPANIA = "SELECT o "
	    + "FROM com.torravio.hb.persistence.safe.Tusercompany o "
	    + "WHERE  o.pk.cpersona_compania = :cpersona_compania "
	    + "AND    o.pk.cusuario = :cusuario " 
	    + "AND    o.pk.fhasta = :fhasta ";

    /**
     * Metodo que Configura los parametros en el detalle
     */
    @Override
    public Detail execute(Detail detail) throws Exception {
	String userParameter = detail.getUser();
	if (detail.findFieldByNameCreate("CUSUARIOREAL").getValue() != null) {
	    userParameter = (String) detail.findFieldByNameCreate("CUSUARIOREAL").getValue();
	}
	// The lookup uses the user from the detail. CUSUARIOREAL only changes the name shown in the
	// SEC004 message.
	Tusercompany tusercompany = getUsuarioCompania(detail.getCompany(), detail.getUser());

	// Que el usuario tenga el rol asignado para la company solicitada
	if (tusercompany == null) {
	    throw new TorravioException("SEC004", "USUARIO {0} NO DEFINIDO PARA LA COMPANIA {1}", new Object[] {
		    userParameter, detail.getCompany() });
	}

	// These are the company and role values that VerifySchedule later reads from the detail to
	// look up schedule rows.
	detail.setCompany(tusercompany.getPk().getCpersona_compania());
	detail.setSecuritylevel(tusercompany.getNivelseguridad());
	detail.setRole(tusercompany.getCrol());
	
	// Role Name
	TroleKey rk = new TroleKey(detail.getLanguage(), tusercompany.getCrol(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	Trole role = Helper.getSession().get(Trole.class,rk);
	if (role != null) {
	    detail.findFieldByNameCreate("_RoleName").setValue(role.getDescripcion());		
	}
	//Nombre del area 
	TareaKey ak = new TareaKey(detail.getLanguage(), detail.getCompany(), tusercompany.getCarea(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	// The area is keyed by the company just copied from the assignment row and by its carea. A
	// missing area leaves _AreaName unset.
	Tarea area = Helper.getSession().get(Tarea.class,ak);
	if (area != null) {
	    detail.findFieldByNameCreate("_AreaName").setValue(area.getNombre());		
	}

	return detail;
    }

    @SuppressWarnings("unchecked")
    private Tusercompany getUsuarioCompania(Integer cpersona_compania, String cusuario) throws Exception {
	UtilHB utilHB = new UtilHB();
	utilHB.setSentence(HQL_USUARIOCOMPANIA);
	utilHB.setInteger("cpersona_compania", cpersona_compania);
	utilHB.setString("cusuario", cusuario);
	utilHB.setDate("fhasta", FormatDates.getDefaultExpiryDate());

	return (Tusercompany) utilHB.getObject();
    }
}
