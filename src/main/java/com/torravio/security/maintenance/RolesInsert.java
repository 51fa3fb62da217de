/*
 * Starts a ThreadRoles thread with the detail and, without waiting for it, always ends by throwing
 * a TorravioCommitableException carrying the SEC057 message, so executeNormal never returns
 * normally.
 */
package com.torravio.security.maintenance;

import com.torravio.common.exception.TorravioCommitableException;
import com.torravio.dto.management.Detail;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.security.helper.ThreadRoles;

public class RolesInsert extends MaintenanceCommand {
    private static final long serialVersionUID = 1L;

    @Override
    public Detail executeNormal(Detail pDetail) throws Exception {
        ThreadRoles tr = new ThreadRoles(pDetail);
        tr.start();
        throw new TorravioCommitableException("SEC057", "EL ROL SE HA CLONADO CORRECTAMENTE");
    }

 	@Override
 	public Detail executeReverse(Detail pDetail) throws Exception {
 		return pDetail;
 	}
}
