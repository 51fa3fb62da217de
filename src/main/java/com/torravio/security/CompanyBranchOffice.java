/*
 * Reads the user's company assignment, keyed by company, user and the default expiry timestamp,
 * and copies its branch and office codes onto the detail. It then fetches those branch and office
 * records under the same company and timestamp to add their names as fields.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.hb.persistence.loc.Tbranch;
import com.torravio.hb.persistence.loc.TbranchKey;
import com.torravio.hb.persistence.loc.Toffice;
import com.torravio.hb.persistence.loc.TofficeKey;
import com.torravio.hb.persistence.safe.Tusercompany;
import com.torravio.hb.persistence.safe.TusercompanyKey;

/**
 * Asigna al detalle la sucursal y oficina del usuario en la compañia, junto con sus nombres.
 * 
 */
public class CompanyBranchOffice extends SecurityCommand {

    @Override
    public Detail execute(final Detail pDetail) throws Exception {
        TusercompanyKey pk = new TusercompanyKey(pDetail.getCompany(), pDetail.getUser(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tusercompany tusercompany = (Tusercompany) Helper.getBean(Tusercompany.class, pk);
        pDetail.setOriginBranch(tusercompany.getCsucursal());
        pDetail.setOriginOffice(tusercompany.getCoficina());
        // This must follow the two setters, because the name lookups read the origin branch and
        // office back from the detail.
        this.setBranchOfficeNames(pDetail);
        return pDetail;
    }

    private void setBranchOfficeNames(Detail pDetail) throws Exception {
        TbranchKey pk = new TbranchKey(pDetail.getOriginBranch(), pDetail.getCompany(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tbranch tbranch = (Tbranch) Helper.getBean(Tbranch.class, pk);
        TofficeKey pko = new TofficeKey(pDetail.getOriginOffice(), pDetail.getCompany(), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Toffice toffice = (Toffice) Helper.getBean(Toffice.class, pko);
        // A missing branch or office record yields an empty name, so _BranchName and _OfficeName
        // are always added.
        pDetail.addField(new Field("_BranchName", tbranch!=null?tbranch.getNombre():""));
        pDetail.addField(new Field("_OfficeName", toffice!=null?toffice.getNombre():""));
    }
}
