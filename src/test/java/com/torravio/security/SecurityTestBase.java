package com.torravio.security;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import com.torravio.common.conectivity.HbSession;
import com.torravio.dto.management.Detail;
import com.torravio.processor.CommandRunner;

/**
 * Runs commands through the start, as the host does, on an in-memory database.
 */
public abstract class SecurityTestBase {

    /**
     * Named in-memory H2 in Oracle mode; DB_CLOSE_DELAY=-1 keeps it for the whole JVM, so rows
     * outlive connections and test classes and every test uses its own keys.
     */
    static final String URL = "jdbc:h2:mem:security;MODE=Oracle;DB_CLOSE_DELAY=-1";

    static {
        // Set in the static initializer so it is in place before the first HbSession, and commands
        // use this same database.
        System.setProperty("hibernate.connection.url", URL);
    }

    /** Runs SQL statements on the test database, after the tables exist. */
    protected static void sql(String... statements) throws Exception {
        // Called first so the tables exist before the statements run.
        HbSession.getInstance();
        try (Connection c = DriverManager.getConnection(URL, "", ""); Statement s = c.createStatement()) {
            for (String statement : statements) {
                s.execute(statement);
            }
        }
    }

    /** The first column of the first row of a query, or null. */
    protected static Object value(String query) throws Exception {
        HbSession.getInstance();
        try (Connection c = DriverManager.getConnection(URL, "", "");
                Statement s = c.createStatement();
                ResultSet rs = s.executeQuery(query)) {
            // H2 gives count(*) as a Long, hence the 1L and 4L in the asserts.
            return rs.next() ? rs.getObject(1) : null;
        }
    }

    /** Runs a command on a request and returns the printed Detail, response included. */
    protected static Detail run(String command, String request) throws Exception {
        return run(command, request, null);
    }

    protected static Detail run(String command, String request, String parameter) throws Exception {
        // The runner takes a file path, so the request goes through a temporary UTF-8 file.
        Path file = Files.createTempFile("request", ".xml");
        Files.write(file, request.getBytes(StandardCharsets.UTF_8));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The printed output is captured and parsed back into a Detail.
        CommandRunner.run(command, file.toString(), parameter, new PrintStream(out, true, "UTF-8"));
        Files.delete(file);
        return CommandRunner.parse(new ByteArrayInputStream(out.toByteArray()));
    }

    protected static String code(Detail detail) {
        return detail.getResponse().getCode();
    }
}
