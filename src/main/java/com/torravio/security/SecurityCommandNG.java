package com.torravio.security;

import java.io.Serializable;

/**
 * Base of the security commands whose input the processor injects into the fields marked
 * {@link com.torravio.processor.bijection.In} before calling {@link #execute()}.
 */
public abstract class SecurityCommandNG implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Configured value the processor sets before execute.
     */
    private String parameter;

    /**
     * Takes and returns nothing: the processor must inject every input field before this is
     * called.
     */
    public abstract void execute() throws Exception;

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
