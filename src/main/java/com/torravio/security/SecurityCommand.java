package com.torravio.security;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;

import com.torravio.dto.management.Detail;

/**
 * Base of the security commands: a check the processor runs for every request of type SIG.
 * The processor hands in the parameter configured for the command.
 */
public abstract class SecurityCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Value configured for this command; the processor sets it before execute.
     */
    private String parameter;

    /**
     * Runs the check on the request and returns the detail the processor carries on with.
     */
    public abstract Detail execute(Detail detail) throws Exception;

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }

    /**
     * An internal request is raised by the system itself and arrives through no channel.
     */
    protected boolean validateInternal(Detail detail) {
        // A null, empty or whitespace-only channel all count as internal. Checks that skip
        // internal requests rely on this.
        return StringUtils.isBlank(detail.getChannel());
    }
}
