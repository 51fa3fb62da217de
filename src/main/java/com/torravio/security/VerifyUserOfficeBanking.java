/*
 * Decides which user an office-banking request runs as, using the user's company link, an optional
 * RUC mapping and the person's identification. execute first loads the company link for the
 * request's company and user. verifyCompanyUser then either ends the request, possibly after
 * swapping in a mapped user, or lets it go on. On the continuing path verifyRucOfficeBanking
 * checks the RUC against the person record, USERHB is set for some role codes and CUSUARIOREAL is
 * set to the request user. Each failed check throws TorravioException with code IBKXXX.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.hb.persistence.safe.Tusercompany;
import com.torravio.hb.persistence.safe.TusercompanyKey;
import com.torravio.hb.persistence.uci.Tusermapping;
import com.torravio.hb.persistence.uci.TusermappingKey;

public class VerifyUserOfficeBanking extends SecurityCommand {
	private static final long serialVersionUID = 1L;

	/**
	 * Execute method for command.
	 * 
	 * @param pDetail
	 *            the input detail
	 * @return the detail
	 */
	@Override
	public Detail execute(Detail pDetail) throws Exception {
        
        TusercompanyKey tucKey = new TusercompanyKey(pDetail.getCompany(), pDetail.getUser(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tusercompany tuc = (Tusercompany) Helper.getBean(Tusercompany.class, tucKey);
        
        // When this returns true the detail goes back as is, or with its user already replaced;
        // past this point tuc and its role are non-null, so the role comparisons below cannot
        // unbox null.
        if (this.verifyCompanyUser(tuc, pDetail))
            return pDetail;

        this.verifyRucOfficeBanking(pDetail);
        
        // Only roles 10, 17, 18 and 19 get USERHB set to 1; any other role leaves that field as it
        // was.
        if(tuc.getCrol() == 10 || tuc.getCrol()==17 || tuc.getCrol()==18 || tuc.getCrol()==19 ){
            pDetail.findFieldByNameCreate("USERHB").setValue("1");
        }
        pDetail.findFieldByNameCreate("CUSUARIOREAL").setValue(pDetail.getUser());

        return pDetail;
	}
    
    /**
     * Returns false only when the company link exists and has a role. Otherwise, with a non-null
     * RUC, it looks up a mapping of type "2" for the request user and RUC, stores the request user
     * as CUSUARIOREAL, sets USERHB to 1 and switches the detail's user to the mapped one; a
     * missing mapping throws. With no link and no RUC it returns true and leaves the detail
     * unchanged.
     */
    private boolean verifyCompanyUser(Tusercompany tuc, Detail pDetail) {
        if (tuc != null && tuc.getCrol() != null)
            return false;
        Field fRuc = pDetail.findFieldByName("RUC");
        if (fRuc != null && fRuc.getValue() != null) {
            String ruc = fRuc.getStringValue();
            TusermappingKey tumKey = new TusermappingKey(pDetail.getUser(), ruc, "2",
                    ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tusermapping tum = (Tusermapping) Helper.getBean(Tusermapping.class, tumKey);
            if (tum != null) {
                pDetail.findFieldByNameCreate("CUSUARIOREAL").setValue(pDetail.getUser());
                pDetail.findFieldByNameCreate("USERHB").setValue("1");
                pDetail.setUser(tum.getCusuario());
                return true;
            } else
                throw new TorravioException("IBKXXX", "USUARIO {0} NO EXISTE PARA OFFICEBANKING",
                        new Object[] { pDetail.getUser() });
        }
        return true;
    }

    /**
     * Applies only to users of type OBA whose request carries a non-null RUC; for them the
     * person's identification must equal the RUC text exactly, otherwise it throws.
     */
    private void verifyRucOfficeBanking(Detail pDetail) {
        TuserKey tuKey = new TuserKey(pDetail.getUser(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tuser tu = (Tuser) Helper.getBean(Tuser.class, tuKey);
        if (tu == null || !UserTypes.OBA.getCode().equals(tu.getCtipousuario()))
            return;
        Field fRuc = pDetail.findFieldByName("RUC");
        if (fRuc == null || fRuc.getValue() == null)
            return;
        // A user of that type with no person code cannot be matched against the RUC, so it is
        // rejected with the same error as a mismatch.
        if (tu.getCpersona() == null)
            throw new TorravioException("IBKXXX", "USUARIO {0} NO EXISTE PARA OFFICEBANKING",
                    new Object[] { pDetail.getUser() });
        TpersonKey tpKey = new TpersonKey(tu.getCpersona(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tperson tp = (Tperson) Helper.getBean(Tperson.class, tpKey);
        if (tp == null || tp.getIdentificacion() == null || !tp.getIdentificacion().equals(fRuc.getStringValue()))
            throw new TorravioException("IBKXXX", "USUARIO {0} NO EXISTE PARA OFFICEBANKING",
                    new Object[] { pDetail.getUser() });
    }
    
}
