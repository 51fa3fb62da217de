// Stand-in for the host framework: a filter (or ordering) of a query table in the request message.
package com.torravio.dto.management;

import java.io.Serializable;

public class Criterion implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Alias of the table the column belongs to. */
    private String alias;

    private String name;

    private Object value;

    /** Comparison operator, e.g. "=" or ">=". */
    private String condition;

    /** Not null when the criterion orders the results instead of filtering them. */
    private String order;

    public Criterion(String alias, String name, Object value) {
        this.alias = alias;
        this.name = name;
        this.value = value;
    }

    public String getAlias() {
        return alias;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    public String getCondition() {
        return condition;
    }

    public void setCondition(String condition) {
        this.condition = condition;
    }

    public String getOrder() {
        return order;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    Criterion copy() {
        Criterion copy = new Criterion(alias, name, value);
        copy.condition = condition;
        copy.order = order;
        return copy;
    }
}
