/*
 * Requires that the terminal a request comes from sits in the same branch and office as the user's
 * assignment in the request's company. execute looks up the terminal by IP address through
 * VerifyTerminal, reads the user's current Tusercompany record and compares both pairs.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Terminal;
import com.torravio.hb.persistence.safe.Tusercompany;
import com.torravio.hb.persistence.safe.TusercompanyKey;

public class ValidateBranchOffice extends SecurityCommand {

    private static final long serialVersionUID = 1L;

    public Detail execute(Detail detail) throws Exception {
        VerifyTerminal verifyTerminal = new VerifyTerminal();
        Terminal terminal = verifyTerminal.getTerminal(detail.getIpaddress());

        TusercompanyKey key = new TusercompanyKey(detail.getCompany(), detail.getUser(),
                ApplicationDates.getDefaultExpiryTimestamp());
        UtilHB utilhb = new UtilHB();
        Tusercompany datos = (Tusercompany) utilhb.getObjectByKey(Tusercompany.class, key);
        // A user without a current record in the company fails with SEC050, which names the user
        // and the company.
        if (datos == null) {
            throw new TorravioException("SEC050", "USUARIO {0} NO ASOCIADO A LA COMPANIA {1}", detail.getUser(),
                    detail.getCompany());
        }

        int terminalOffice = terminal.getCoficina();
        int userOffice = datos.getCoficina();
        int userBranch = datos.getCsucursal();
        int terminalBranch = terminal.getCsucursal();

        // Both values must match, so a terminal in office 5, branch 2 and a user in office 5,
        // branch 3 give SEC051.
        if (terminalOffice == userOffice && userBranch == terminalBranch) {
            return detail;
        }

        throw new TorravioException("SEC051", "USUARIO NO ASOCIADO A LA SUCURSAL - OFICINA");
    }

}
