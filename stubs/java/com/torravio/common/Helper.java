// Stand-in for the host framework: the Hibernate session and transaction of the current thread.
package com.torravio.common;

import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.hibernate.Hibernate;
import org.hibernate.SQLQuery;
import org.hibernate.Session;
import org.hibernate.Transaction;

import com.torravio.common.logger.TorravioLogger;

public final class Helper {

    private static final ThreadLocal<Session> SESSION = new ThreadLocal<Session>();

    private Helper() {
    }

    /** Binds the session to the current thread. */
    public static void setSession(Session session) {
        SESSION.set(session);
    }

    /** The session bound to the current thread. */
    public static Session getSession() {
        Session session = SESSION.get();
        if (session == null) {
            throw new IllegalStateException("No hay una sesion de base de datos asociada al hilo");
        }
        return session;
    }

    /** True when an open session is bound to the current thread. */
    static boolean hasSession() {
        Session session = SESSION.get();
        return session != null && session.isOpen();
    }

    /** Starts a transaction on the thread's session; when one is already active, work goes on in it. */
    public static void beginTransaction() {
        if (!getSession().getTransaction().isActive()) {
            getSession().beginTransaction();
        }
    }

    public static void commitTransaction() {
        getSession().getTransaction().commit();
    }

    /** Rolls back the thread's transaction, if one is open; a failure is only logged. */
    public static void rollbackTransaction() {
        Session session = SESSION.get();
        if (session == null || !session.isOpen()) {
            return;
        }
        try {
            Transaction tx = session.getTransaction();
            if (tx.getStatus().canRollback()) {
                tx.rollback();
            }
        } catch (RuntimeException e) {
            TorravioLogger.getLogger().warn("No se pudo reversar la transaccion", e);
        }
    }

    /** Sends the pending changes to the database without committing. */
    public static void flushTransaction() {
        getSession().flush();
    }

    /** Closes and unbinds the thread's session; an open transaction is rolled back first. */
    public static void closeSession() {
        Session session = SESSION.get();
        SESSION.remove();
        if (session == null || !session.isOpen()) {
            return;
        }
        try {
            Transaction tx = session.getTransaction();
            if (tx.getStatus().canRollback()) {
                tx.rollback();
            }
            session.close();
        } catch (RuntimeException e) {
            TorravioLogger.getLogger().warn("No se pudo cerrar la sesion", e);
        }
    }

    /**
     * This stand-in never opens an auxiliary session (nothing in the module asks for one), so there
     * is nothing to close.
     */
    public static void closeAuxiliarSession() {
        TorravioLogger.getLogger().debug("Sin sesion auxiliar que cerrar");
    }

    @SuppressWarnings("deprecation")
    public static SQLQuery createSQLQuery(String sql) {
        return getSession().createSQLQuery(sql);
    }

    /** The entity with that key, or null when absent. */
    @SuppressWarnings("unchecked")
    public static Object getBean(Class type, Object key) {
        return getSession().get(type, (Serializable) key);
    }

    public static void save(Object bean) {
        getSession().save(bean);
    }

    public static void save(String entityName, Object bean) {
        getSession().save(entityName, bean);
    }

    public static void saveOrUpdate(Object bean) {
        getSession().saveOrUpdate(bean);
    }

    public static void delete(String entityName, Object bean) {
        getSession().delete(entityName, bean);
    }

    /**
     * The session's JDBC connection, wrapped so that close() leaves it open: the session still
     * owns it and releases it when the transaction or the session ends.
     */
    public static Connection getConnection() {
        final Connection connection = getSession().doReturningWork(cn -> cn);
        return (Connection) Proxy.newProxyInstance(Helper.class.getClassLoader(), new Class[] {Connection.class },
                (proxy, method, args) -> {
                    if ("close".equals(method.getName())) {
                        return null;
                    }
                    try {
                        return method.invoke(connection, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                });
    }

    /**
     * Closes the current version of a versioned row. A key cannot change through an update, so
     * the row is deleted and a copy is saved whose pk.fhasta is the database 'now'.
     */
    public static void expire(Object bean) {
        Session session = getSession();
        Object current = Hibernate.unproxy(bean);
        try {
            Object copy = copyOf(current);
            Object pk = copy.getClass().getMethod("getPk").invoke(copy);
            Object newPk = copyOf(pk);
            for (Field field : fieldsOf(copy.getClass())) {
                if (field.get(copy) == pk) {
                    field.set(copy, newPk);
                }
            }
            Timestamp now = ApplicationDates.getDBTimestamp();
            for (Method method : newPk.getClass().getMethods()) {
                if ("setFhasta".equals(method.getName()) && method.getParameterCount() == 1) {
                    method.invoke(newPk, BeanManager.convertObject(now, method.getParameterTypes()[0]));
                }
            }
            session.delete(current);
            session.save(copy);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("No se pudo caducar el registro " + current, e);
        }
    }

    /** A new instance of the object's class with the same field values. */
    private static Object copyOf(Object source) throws ReflectiveOperationException {
        Constructor<?> constructor = source.getClass().getDeclaredConstructor();
        constructor.setAccessible(true);
        Object copy = constructor.newInstance();
        for (Field field : fieldsOf(source.getClass())) {
            field.set(copy, field.get(source));
        }
        return copy;
    }

    /** The non-static fields of the class and its superclasses, made accessible. */
    private static List<Field> fieldsOf(Class<?> type) {
        List<Field> fields = new ArrayList<Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers())) {
                    field.setAccessible(true);
                    fields.add(field);
                }
            }
        }
        return fields;
    }
}
