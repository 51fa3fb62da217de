// Stand-in for the host framework: builds the entity of a table from a request record.
package com.torravio.common.dtoutils;

import java.lang.reflect.Method;

import javax.persistence.Table;
import javax.persistence.metamodel.EntityType;

import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;

public class RecordUtil {

    private final Record record;

    private final String tableName;

    public RecordUtil(Record record, String tableName) {
        this.record = record;
        this.tableName = tableName;
    }

    /**
     * A new entity of the class mapped (@Table) to the table, with each record field set through
     * the setter of the same name (case-insensitive, value converted to the setter's type).
     * Fields without a setter are skipped; the key is left to the caller.
     */
    public Object getBean() {
        Class<?> type = entityOf(tableName);
        try {
            Object bean = type.getDeclaredConstructor().newInstance();
            for (Field field : record.getFields()) {
                Method setter = setterOf(type, field.getName());
                if (setter == null) {
                    continue;
                }
                Class<?> target = wrapper(setter.getParameterTypes()[0]);
                Object value = BeanManager.convertObject(field.getValue(), target);
                if (value != null || !setter.getParameterTypes()[0].isPrimitive()) {
                    setter.invoke(bean, value);
                }
            }
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No se pudo crear la entidad de " + tableName, e);
        }
    }

    private static Class<?> entityOf(String tableName) {
        for (EntityType<?> entity : Helper.getSession().getSessionFactory().getMetamodel().getEntities()) {
            Table table = entity.getJavaType().getAnnotation(Table.class);
            if (table != null && table.name().equalsIgnoreCase(tableName)) {
                return entity.getJavaType();
            }
        }
        throw new IllegalArgumentException("No hay entidad para la tabla " + tableName);
    }

    private static Method setterOf(Class<?> type, String name) {
        for (Method method : type.getMethods()) {
            if (method.getParameterCount() == 1 && method.getName().equalsIgnoreCase("set" + name)) {
                return method;
            }
        }
        return null;
    }

    private static Class<?> wrapper(Class<?> type) {
        if (type == int.class) {
            return Integer.class;
        }
        if (type == long.class) {
            return Long.class;
        }
        return type;
    }
}
