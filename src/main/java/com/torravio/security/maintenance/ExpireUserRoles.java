/*
 * Closes every open company membership and company role of the users linked to one person,
 * identified by the identification number and type in the detail. Open rows are those whose fhasta
 * equals the default expiry timestamp, and closing a row means rewriting its fhasta to the current
 * database timestamp. The person is found first, then that person's open user codes, and then both
 * update statements run for each user. A missing person aborts with an exception, while a person
 * with no users returns the detail unchanged.
 */
package com.torravio.security.maintenance;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;

import java.util.List;

import org.hibernate.SQLQuery;

public class ExpireUserRoles extends MaintenanceCommand {
    private static final long serialVersionUID = 1L;
    private static final String SQL_UPDATEUSUARIO = "update TCOMPANIAUSUARIOS tu SET tu.fhasta=:fcaducar where tu.cusuario=:cusuario AND tu.fhasta=:fhasta ";

    private static final String SQL_UPDATEUSUARIOROL = "update TCOMPANIAUSUARIOSROLES tuc SET tuc.fhasta=:fcaducar where tuc.cusuario=:cusuario AND tuc.fhasta=:fhasta";

    private static final String SQL_PERSONA="SELECT cpersona FROM tpersona WHERE identificacion=:identificacion and ctipoidentificacion=:tipoidentificacion and fhasta=:fhasta";
    private static final String SQL_USUARIOS="SELECT cusuario FROM tusuarios WHERE cpersona=:cpersona and fhasta=:fhasta";

    public Detail executeNormal(Detail pDetail) throws Exception
     {

           String identificacion=pDetail.findFieldByName("IDENTIFICACION").getStringValue();
           String tipoidentificacion=pDetail.findFieldByName("CTIPOIDENTIFICACION").getStringValue();

           SQLQuery sqlpersona=Helper.createSQLQuery(SQL_PERSONA);

           sqlpersona.setString("tipoidentificacion",tipoidentificacion);
           sqlpersona.setString("identificacion",identificacion);
           sqlpersona.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());

           // uniqueResult yields null when no open person matches, which leads to the exception
           // below; Hibernate throws instead if more than one row matches.
           String cpersona=(String)BeanManager.convertObject(sqlpersona.uniqueResult(),String.class);

           if (cpersona!=null){
        	   SQLQuery sqlusuario=Helper.createSQLQuery(SQL_USUARIOS);
               sqlusuario.setString("cpersona",cpersona);
               sqlusuario.setTimestamp("fhasta",ApplicationDates.getDefaultExpiryTimestamp());
               List<String> usuarios=(List<String>)sqlusuario.list();

               // Membership and role rows are closed per user code, so a person with two users
               // gets four update statements; a user without matching rows simply updates zero
               // rows.
               for (String usr:usuarios){
                  SQLQuery qry = Helper.createSQLQuery(SQL_UPDATEUSUARIO);
                  qry.setString("cusuario", usr);
                  qry.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
                  qry.setTimestamp("fcaducar", ApplicationDates.getInstance().getDataBaseTimestamp());
                  qry.executeUpdate();
                  SQLQuery qry1 = Helper.createSQLQuery(SQL_UPDATEUSUARIOROL);
                  qry1.setString("cusuario", usr);
                  qry1.setTimestamp("fhasta", ApplicationDates.getDefaultExpiryTimestamp());
                  qry1.setTimestamp("fcaducar", ApplicationDates.getInstance().getDataBaseTimestamp());
                  qry1.executeUpdate();
               }

        	   return pDetail;

           }
           else{
            throw new TorravioException("PER079","USUARIO NO ENCONTRADO");
                 }

       }

	@Override
	public Detail executeReverse(Detail pDetail) throws Exception
       {
		// Nothing is undone on reversal; the detail is passed back as it came in.
		return pDetail;
	}

}
