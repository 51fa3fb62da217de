/*
 * Assigns selected roles to another user as endorsements within the detail's company. The target
 * user, validity dates and remarks come from the tcur1 table, and each tcur0 row marked
 * SELECCIONADO = 1 names a role and its current holder. For each such row, saveRecord refuses a
 * role the target already holds, may expire the holder's own assignment, and saves a new open role
 * row that records the delegator. A blank session user is rejected before any of this happens.
 */
package com.torravio.security.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.dtoutils.RecordUtil;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.safe.Tusercompanyrole;
import com.torravio.hb.persistence.safe.TusercompanyroleKey;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.sql.Date;
import java.sql.Timestamp;

import org.apache.commons.lang.StringUtils;

public class InsertRolesEndorsement extends MaintenanceCommand {
	private static final long serialVersionUID = 1L;

	@Override
	public Detail executeNormal(Detail pDetail) throws Exception {
		 if (StringUtils.isNotBlank(pDetail.getUser())){
			 Table tbl = pDetail.findTableByAlias("tcur0");
			 Iterable<Record> it = tbl.getRecords();
			 Table tbl1 = pDetail.findTableByAlias("tcur1");
			 Iterable<Record> it1 = tbl1.getRecords();
			 String usuario="";
			 Date fvdesde = null;
			 Date fvhasta = null;
			 String observaciones="";
			 // Each tcur1 record overwrites these values, so only the last one counts; with an
			 // empty tcur1 the target user stays empty and both dates stay null.
			 for(Record r : it1){
				 usuario = r.findFieldByNameCreate("CUSUARIO").getStringValue();
				 fvdesde = (Date) BeanManager.convertObject(r.findFieldByNameCreate("FVIGENCIADESDE").getValue(),Date.class);
				 fvhasta = (Date) BeanManager.convertObject(r.findFieldByNameCreate("FVIGENCIAHASTA").getValue(),Date.class);
				 observaciones = r.findFieldByNameCreate("OBSERVACIONES").getStringValue();
			 }
			 Timestamp fhasta = ApplicationDates.getDefaultExpiryTimestamp();
			 for (Record r : it) {
				 int seleccion = r.findFieldByNameCreate("SELECCIONADO").getIntegerValue();
				 String usuario_c = r.findFieldByNameCreate("CUSUARIO").getStringValue();
				 if (seleccion==1){
					 int rol = r.findFieldByNameCreate("CROL").getIntegerValue();
					 int endosado = r.findFieldByNameCreate("ENDOSADO").getIntegerValue();
					 saveRecord(r, pDetail.getCompany(),usuario, rol, fhasta, ApplicationDates.getInstance().getDataBaseTimestamp(), fvdesde, fvhasta, observaciones,
							 pDetail.getUser(),usuario_c,pDetail.getAccountingDate(),endosado);
				 }
			 }
			 return pDetail;
		 }
		 else
		 {
			 throw new TorravioException("PER073", "EL USUARIO NO DEBE SER NULO");
		 }
	}

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception {
		return pDetail;
	}

	/**
	 * Parameter fhasta is the open-row marker and fdesde receives the database timestamp; usuario
	 * is the endorsed user and usuario_c the current holder from the tcur0 row.
	 */
	private void saveRecord(Record r, int cia,String usuario, int rol, Timestamp fhasta,Timestamp fdesde, Date fvdesde, Date fvhasta, String observaciones,
			String usr, String usuario_c, Date fecha_cont,int endosado) throws Exception {

		 //BUSCAR SI EXISTE EL REGISTRO TUSERCOMPANYROLE
		 TusercompanyroleKey k3 = new TusercompanyroleKey(cia,usuario,rol,fhasta);
		 Tusercompanyrole tabla_ua = (Tusercompanyrole)Helper.getBean(Tusercompanyrole.class,k3);
		 if (tabla_ua==null){
		 //CASO SELECCIONADO SE HA USADO ENDOSO SI DESEA
			 if (endosado==1){
				 // For an endorsed role, the holder's open row for the same role is expired, and
				 // the delegator stored on that row replaces usuario_c, so the new row points at
				 // that same delegator.
				 usuario_c = expireRecord(cia,usuario_c, rol, fhasta);
			 }
			 //CASO REGISTRO AL USUARIO SELECCIONADO DESDE LA TABLA ENDOSOS
			 RecordUtil registro = new RecordUtil(r,"TCOMPANIAUSUARIOSROLES");
			 Tusercompanyrole tabla = (Tusercompanyrole)registro.getBean();
			 TusercompanyroleKey k = new TusercompanyroleKey(cia,usuario,rol,fhasta);
			 tabla.setPk(k);
			 tabla.setVersioncontrol(0);
			 tabla.setFdesde(fdesde);
			 tabla.setFvigenciadesde(fvdesde);
			 tabla.setFvigenciahasta(fvhasta);
			 // A validity start equal to the accounting date activates the role at once and
			 // changes the delegator's status through UserInactivation; any other start date saves
			 // the role with Activado set to 0.
			 if (fvdesde.equals(fecha_cont)) {
				 UserInactivation u = new UserInactivation();
				 u.changeEstatus(usuario_c);
				 tabla.setActivado("1");
			 }
			 else{
				 tabla.setActivado("0");
			 }
			 tabla.setEndosado("1");
			 tabla.setObservaciones(observaciones);
			 tabla.setCusuario_modificacion(usr);
			 tabla.setCusuario_ingreso(usr);
			 tabla.setCusuario_delegador(usuario_c);
			 Helper.saveOrUpdate(tabla);
		 }
		 else {
			 throw new TorravioException("PER098", "EL ROL YA HA SIDO ASIGNADO AL USUARIO SELECCIONADO");
		 }
	}

    private String expireRecord(int cia,String usuario,int rol,Timestamp fhasta) throws Exception {
    	 //BUSCAR Y DESACTIVAR USUARIO ANTERIOR
        TusercompanyroleKey k3 = new TusercompanyroleKey(cia,usuario,rol,fhasta);
        Tusercompanyrole tabla_cur = (Tusercompanyrole)Helper.getBean(Tusercompanyrole.class,k3);
        String usuario_c = tabla_cur.getCusuario_delegador();
        Helper.expire(tabla_cur);
        return usuario_c;
    }
}
