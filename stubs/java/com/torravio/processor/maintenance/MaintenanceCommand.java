// Stand-in for the host framework: base of the maintenance (MAN) commands, with their reversal.
package com.torravio.processor.maintenance;

import java.io.Serializable;

import com.torravio.dto.management.Detail;

public abstract class MaintenanceCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The parameter configured for the command. */
    private String parameter;

    /** Performs the change. */
    public abstract Detail executeNormal(Detail detail) throws Exception;

    /** Undoes the change. */
    public abstract Detail executeReverse(Detail detail) throws Exception;

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
