/*
 * Builds the menu for the requesting user from their role in the company, the request language and
 * the current weekday. WEB requests get a toolbar table filtered by the SUBSISTEMA and NIVEL
 * fields; other channels get the whole menu as a script in a MENU field. Both paths clear the
 * password before returning the Detail.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.safe.Tusercompany;
import com.torravio.hb.persistence.safe.TusercompanyKey;
import com.torravio.security.util.Menu;

import java.util.GregorianCalendar;

public class MenuCommand extends SecurityCommand
{
	private static final long serialVersionUID = 1L;

	public Detail execute(Detail pDetail) throws Exception
	{
		boolean dynamicMenu = true;
		String idm = pDetail.getLanguage();
		Integer cia = pDetail.getCompany();
		Integer rol = getRole(pDetail.getUser(),cia);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, taken in the default time zone.
		Integer dia = new GregorianCalendar().get(GregorianCalendar.DAY_OF_WEEK);

		if (dynamicMenu)
		{
			Menu menu = new Menu();
       		// The channel must be non-null here, unlike in HomeBankingUser, where a null channel
       		// is accepted.
       		if (pDetail.getChannel().compareTo("WEB") == 0)
            {
       			Field sub = pDetail.findFieldByName("SUBSISTEMA");
       			Field niv = pDetail.findFieldByName("NIVEL");
       			pDetail.addTable(menu.getToolbar(idm, rol, cia, dia, (String)sub.getValue(), (String)niv.getValue()));
       			pDetail.setPassword(null);
       			return pDetail;
            }
			Field script = new Field("MENU", menu.toScript(idm, rol, cia, dia));
			pDetail.addField(script);
		}
		pDetail.setPassword(null);
		return pDetail;

	}
	
	private Integer getRole(String cuser, Integer cia)
	{
		// Rol del usuario en la compania; 1 si no tiene uno definido
        TusercompanyKey tucKey = new TusercompanyKey(cia, cuser, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tusercompany tuc = (Tusercompany) Helper.getBean(Tusercompany.class, tucKey);
        return (tuc.getCrol() != null ? tuc.getCrol() : 1);
	}
}
