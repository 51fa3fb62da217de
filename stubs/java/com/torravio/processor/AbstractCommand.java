// Stand-in for the host framework: base of the generic commands the processor runs on a request.
package com.torravio.processor;

import java.io.Serializable;

import com.torravio.dto.management.Detail;

public abstract class AbstractCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The parameter configured for the command. */
    private String parameter;

    public abstract Detail executeCommand(Detail detail) throws Exception;

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
