// Stand-in for the host framework: base of the query (CON) commands.
package com.torravio.processor.query;

import java.io.Serializable;

import com.torravio.dto.management.Detail;

public abstract class QueryCommand implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The parameter configured for the command. */
    private String parameter;

    /** Fills the request's tables with the query results. */
    public abstract Detail execute(Detail detail) throws Exception;

    /** A query changes nothing, so there is nothing to undo. */
    public Detail executeReverse(Detail detail) throws Exception {
        return detail;
    }

    public String getParameter() {
        return parameter;
    }

    public void setParameter(String parameter) {
        this.parameter = parameter;
    }
}
