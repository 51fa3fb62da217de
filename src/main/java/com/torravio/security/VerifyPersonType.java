/*
 * Checks that a legal-entity person ("JUR") tied to the request comes with a company
 * identification equal to the one on record. execute takes the person from CPERSONA_USUARIO, else
 * from CPERSONA, else through the user mapping of the RUC value. When none of the three has a
 * value it returns untouched. verifyRuc then does the comparison, and persons of any other type
 * pass without a check.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.uci.Tusermapping;
import com.torravio.hb.persistence.uci.TusermappingKey;

import org.apache.commons.lang.StringUtils;

public class VerifyPersonType extends SecurityCommand {

    private static final long	serialVersionUID	= 1L;

    @Override
    public Detail execute(Detail detail) throws Exception {
	String userParameter = detail.getUser();
	// A CUSUARIOREAL value replaces the user in the mapping lookup and in the error messages.
	if (detail.findFieldByNameCreate("CUSUARIOREAL").getValue() != null) {
	    userParameter = (String) detail.findFieldByNameCreate("CUSUARIOREAL").getValue();
	}
	Tperson tperson = null;
	Field fCpersonaUsuario = detail.findFieldByName("CPERSONA_USUARIO");
	Field fCpersona = detail.findFieldByName("CPERSONA");
	Field fRuc = detail.findFieldByName("RUC");


	// Precedence matters here. If both CPERSONA_USUARIO and RUC are sent, the person comes from
	// CPERSONA_USUARIO, and RUC is only compared against that person afterwards.
	if (fCpersonaUsuario != null && fCpersonaUsuario.getValue() != null) {
		tperson = getPerson(fCpersonaUsuario.getIntegerValue(), userParameter);
	} else if (fCpersona != null && fCpersona.getValue() != null) {
		tperson = getPerson(fCpersona.getIntegerValue(), userParameter);
	} else if (fRuc != null && fRuc.getValue() != null) {
	    // Obtiene la mapeo de identificacion de la empresa - parametro
	    TusermappingKey tumKey = new TusermappingKey(userParameter, fRuc.getStringValue(), "2", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	    // The mapping is keyed by user, RUC, mapping type "2" and the default expiry. Without a
	    // mapping, the RUC is rejected before any person is read.
	    Tusermapping tum = (Tusermapping) Helper.getBean(Tusermapping.class, tumKey);
	    if (tum == null) {
		    throw new TorravioException("SEC0XX", "IDENTIFICACION DE EMPRESA INVALIDO PARA USUARIO {0} ", new Object[] {
			userParameter });
	    }
	    tperson = getPerson(tum.getCpersona_empresa(), userParameter);
	} else {
	    return detail; // No necesita validacion
	}
	verifyRuc(tperson, fRuc, userParameter);
	return detail;
    }

	/**
	 * Returns the active person record, or throws the same SEC0XX error used for a wrong
	 * identification.
	 */
	private Tperson getPerson(Integer cpersona, String userParameter) throws Exception {
		TpersonKey tpKey = new TpersonKey(cpersona, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
		Tperson tp = (Tperson) Helper.getBean(Tperson.class, tpKey);
		// Debe existir la persona
		if (tp == null) {
		    throw new TorravioException("SEC0XX", "IDENTIFICACION DE EMPRESA INVALIDO PARA USUARIO {0} ",
			    new Object[] { userParameter });
		}
		return tp;	
    }


    /**
     * For a JUR person, both a missing or blank RUC and a RUC that differs from identificacion
     * throw SEC0XX. A person of any other type returns with no check.
     */
    private void verifyRuc(Tperson tperson, Field fRuc, String userParameter) {
	// Consulta la compania (RUC)
	if ("JUR".equals(tperson.getCtipopersona())) {
	    if (fRuc == null || fRuc.getValue() == null || StringUtils.isBlank(fRuc.getStringValue())) {
		throw new TorravioException("SEC0XX", "IDENTIFICACION DE EMPRESA NO ENVIADO USUARIO DE OFFICE BANKING {0} ",
			new Object[] { userParameter });
	    }
	    String ruc = fRuc.getStringValue();
	    if (ruc == null) {
		throw new TorravioException("SEC0XX", "IDENTIFICACION DE EMPRESA INVALIDO PARA USUARIO {0} ",
			new Object[] { userParameter });
	    }
	    if (!ruc.equals(tperson.getIdentificacion())) {
		throw new TorravioException("SEC0XX", "IDENTIFICACION DE EMPRESA INVALIDO PARA USUARIO {0} ",
			new Object[] { userParameter });
	    }
	}
    }
}
