// Stand-in for the host framework: a named value of the request message, loose or inside a record.
package com.torravio.dto.management;

import java.io.Serializable;
import java.math.BigDecimal;

import com.torravio.common.BeanManager;

public class Field implements Serializable {

    private static final long serialVersionUID = 1L;

    /** Alias of the table the field belongs to; null for loose fields. */
    private String alias;

    private String name;

    private Object value;

    /** The value before the user's edit, in maintenance records. */
    private Object oldValue;

    public Field(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public Field(String alias, String name, Object value) {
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

    public void setValue(Object value) {
        this.value = value;
    }

    public Object getOldValue() {
        return oldValue;
    }

    public void setOldValue(Object oldValue) {
        this.oldValue = oldValue;
    }

    public String getStringValue() {
        return (String) BeanManager.convertObject(value, String.class);
    }

    public Integer getIntegerValue() {
        return (Integer) BeanManager.convertObject(value, Integer.class);
    }

    public BigDecimal getBigDecimalValue() {
        return (BigDecimal) BeanManager.convertObject(value, BigDecimal.class);
    }

    /**
     * False for a null value; true for Boolean.TRUE, "1" and "true".
     */
    public boolean getBooleanValue() {
        if (value == null) {
            return false;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        String text = value.toString().trim();
        return "1".equals(text) || "true".equalsIgnoreCase(text);
    }

    /** A copy of this field; the values themselves are shared. */
    Field copy() {
        Field copy = new Field(alias, name, value);
        copy.oldValue = oldValue;
        return copy;
    }
}
