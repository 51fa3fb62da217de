// Stand-in for the host framework: the Hibernate SessionFactory over H2 (Oracle mode) with every entity of com.torravio.hb.persistence.
package com.torravio.common.conectivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import javax.persistence.Entity;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.AvailableSettings;
import org.hibernate.cfg.Configuration;
import org.hibernate.dialect.H2Dialect;
import org.hibernate.dialect.pagination.LimitHandler;
import org.hibernate.dialect.pagination.SQL2008StandardLimitHandler;

import com.torravio.common.logger.TorravioLogger;

public final class HbSession {

    private static final String DEFAULT_URL = "jdbc:h2:./data/security;MODE=Oracle";

    private static final String ENTITY_PACKAGE = "com.torravio.hb.persistence";

    private static HbSession instance;

    private final SessionFactory factory;

    /**
     * Builds the factory (H2Dialect with standard paging, hbm2ddl update, native '?' parameters from 0, URL from the
     * system property hibernate.connection.url) and then runs the classpath resource schema.sql.
     */
    private HbSession() {
        Configuration cfg = new Configuration();
        cfg.getProperties().put(AvailableSettings.DIALECT, new OracleModeH2Dialect());
        cfg.setProperty(AvailableSettings.DRIVER, "org.h2.Driver");
        cfg.setProperty(AvailableSettings.URL, System.getProperty(AvailableSettings.URL, DEFAULT_URL));
        cfg.setProperty(AvailableSettings.USER, "");
        cfg.setProperty(AvailableSettings.PASS, "");
        cfg.setProperty(AvailableSettings.HBM2DDL_AUTO, "update");
        cfg.setProperty("hibernate.query.sql.jdbc_style_params_base", "true");
        for (Class<?> entity : findEntities()) {
            cfg.addAnnotatedClass(entity);
        }
        factory = cfg.buildSessionFactory();
        runSchema();
    }

    /**
     * H2Dialect pages with "limit ?", which H2 2.x refuses in Oracle mode; this one pages with the
     * standard "offset ? rows fetch next ? rows only" that H2 accepts in every mode.
     */
    private static final class OracleModeH2Dialect extends H2Dialect {

        @Override
        public LimitHandler getLimitHandler() {
            return SQL2008StandardLimitHandler.INSTANCE;
        }
    }

    public static synchronized HbSession getInstance() {
        if (instance == null) {
            instance = new HbSession();
        }
        return instance;
    }

    /** A new session. */
    public Session getSession() {
        return factory.openSession();
    }

    /** A new session. */
    public Session openSession() {
        return factory.openSession();
    }

    private static ClassLoader loader() {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : HbSession.class.getClassLoader();
    }

    /** The classes annotated @Entity under ENTITY_PACKAGE, in class folders and in jars. */
    private static List<Class<?>> findEntities() {
        String path = ENTITY_PACKAGE.replace('.', '/');
        TreeSet<String> names = new TreeSet<String>();
        try {
            Enumeration<URL> urls = loader().getResources(path);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                if ("file".equals(url.getProtocol())) {
                    Path root = Paths.get(url.toURI());
                    try (Stream<Path> files = Files.walk(root)) {
                        files.filter(f -> f.toString().endsWith(".class")).forEach(f -> {
                            String relative = root.relativize(f).toString().replace(File.separatorChar, '.');
                            names.add(ENTITY_PACKAGE + "." + relative.substring(0, relative.length() - ".class".length()));
                        });
                    }
                } else if ("jar".equals(url.getProtocol())) {
                    JarURLConnection connection = (JarURLConnection) url.openConnection();
                    connection.setUseCaches(false);
                    try (JarFile jar = connection.getJarFile()) {
                        for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements();) {
                            String name = entries.nextElement().getName();
                            if (name.startsWith(path + "/") && name.endsWith(".class")) {
                                names.add(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
                            }
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("No se pudieron buscar las entidades", e);
        }
        List<Class<?>> entities = new ArrayList<Class<?>>();
        for (String name : names) {
            try {
                Class<?> type = Class.forName(name, false, loader());
                if (type.isAnnotationPresent(Entity.class)) {
                    entities.add(type);
                }
            } catch (ClassNotFoundException | LinkageError e) {
                TorravioLogger.getLogger().warn("Clase no cargada: " + name, e);
            }
        }
        return entities;
    }

    /** Runs schema.sql, if present, in one transaction. */
    private void runSchema() {
        final List<String> statements;
        try (InputStream in = loader().getResourceAsStream("schema.sql")) {
            if (in == null) {
                return;
            }
            statements = splitStatements(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new IllegalStateException("No se pudo leer schema.sql", e);
        }
        try (Session session = factory.openSession()) {
            Transaction tx = session.beginTransaction();
            session.doWork(cn -> {
                try (Statement st = cn.createStatement()) {
                    for (String sql : statements) {
                        try {
                            st.execute(sql);
                        } catch (SQLException e) {
                            throw new SQLException("schema.sql: " + sql, e);
                        }
                    }
                }
            });
            tx.commit();
        }
    }

    /**
     * Statements end with ';' at the end of a line, except inside $$ .. $$ (Java source of
     * CREATE ALIAS). Lines starting with "--" are comments.
     */
    private static List<String> splitStatements(String script) {
        List<String> statements = new ArrayList<String>();
        StringBuilder current = new StringBuilder();
        boolean inSource = false;
        for (String line : script.split("\r?\n")) {
            String trimmed = line.trim();
            if (!inSource && trimmed.startsWith("--")) {
                continue;
            }
            if ((line.split("\\$\\$", -1).length - 1) % 2 == 1) {
                inSource = !inSource;
            }
            current.append(line).append('\n');
            if (!inSource && trimmed.endsWith(";")) {
                String sql = current.toString().trim();
                sql = sql.substring(0, sql.length() - 1).trim();
                if (!sql.isEmpty()) {
                    statements.add(sql);
                }
                current.setLength(0);
            }
        }
        if (current.toString().trim().length() > 0) {
            statements.add(current.toString().trim());
        }
        return statements;
    }
}
