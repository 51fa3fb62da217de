// Stand-in for the host framework: one numbered row of a table in the request message.
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Record implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer number;

    private List<Field> fields = new ArrayList<Field>();

    public Record() {
        this(0);
    }

    public Record(int number) {
        this.number = number;
    }

    public Integer getNumber() {
        return number;
    }

    public void setNumber(Integer number) {
        this.number = number;
    }

    /** The fields in insertion order. */
    public List<Field> getFields() {
        return fields;
    }

    public void addField(Field field) {
        fields.add(field);
    }

    public Field findFieldByName(String name) {
        for (Field field : fields) {
            if (field.getName() != null && field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    /** The field of that name, added with a null value when absent. */
    public Field findFieldByNameCreate(String name) {
        Field field = findFieldByName(name);
        if (field == null) {
            field = new Field(name, null);
            addField(field);
        }
        return field;
    }

    public Record cloneMe() {
        Record copy = new Record();
        copy.number = number;
        for (Field field : fields) {
            copy.addField(field.copy());
        }
        return copy;
    }
}
