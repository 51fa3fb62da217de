/*
 * Checks the notifications-clients query against a seeded account and two persons. Given only an
 * account code, the query returns the identification of the account's client and an account
 * comments table. Given a client person as well, it returns that person's identification and adds
 * a person comments table. The two helpers turn a table's criteria and its record fields into
 * strings, so each can be checked with a single assertion.
 */
package com.torravio.security.query;

import static com.torravio.security.query.QueryLovTest.EXP;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.security.SecurityTestBase;

class QueryNotificatiosClientsTest extends SecurityTestBase {

    /**
     * Wraps the given field elements in a request for company 39 with accounting date 2026-06-15,
     * the date the fcaducidad criteria below are expected to compare against.
     */
    static String request(String fields) {
        return "<detail user=\"U9N\" company=\"39\" language=\"ES\" type=\"CON\" accountingDate=\"2026-06-15\">" + fields
                + "</detail>";
    }

    static String criteria(Table table) {
        StringBuilder sb = new StringBuilder();
        for (Criterion criterion : table.getCriteria()) {
            // Each criterion is written as name, condition and value with nothing between them,
            // then a semicolon; for example, ccuenta, = and C9101 give ccuenta=C9101;.
            sb.append(criterion.getName()).append(criterion.getCondition()).append(criterion.getValue()).append(';');
        }
        return sb.toString();
    }

    /** The field names of each record: the columns the host's query is to fill. */
    static String columns(Table table) {
        StringBuilder sb = new StringBuilder();
        for (Record record : table.getRecords()) {
            for (Field field : record.getFields()) {
                sb.append(field.getName()).append('|');
            }
            // A semicolon closes each record, so one record with the four fields ccuenta,
            // comentario, ctipocomentario and cusuario reads
            // ccuenta|comentario|ctipocomentario|cusuario|;.
            sb.append(';');
        }
        return sb.toString();
    }

    @Test
    void commentTablesOfTheAccountAndTheClient() throws Exception {
        // Account C9101 belongs to company 39 and has person 9102 as its client. An account-only
        // request should therefore answer with 9102's identification, 0102.
        sql("INSERT INTO tpersona(cpersona, fhasta, identificacion) VALUES (9101," + EXP + ",'0101'), (9102," + EXP
                + ",'0102')",
                "INSERT INTO tcuenta(ccuenta, fhasta, cpersona_compania, cpersona_cliente) VALUES ('C9101'," + EXP
                        + ",39,9102)");
        Detail detail = run("query.QueryNotificatiosClients", request("<field name=\"CCUENTA\" value=\"C9101\"/>"));
        assertEquals("0", code(detail));
        assertEquals("0102", detail.findFieldByName("IDENTIFICACION").getValue());
        assertEquals("ccuenta=C9101;fcaducidad>=15-06-2026;", criteria(detail.findTableByAlias("tcuentacomentarios")));
        assertEquals("ccuenta|comentario|ctipocomentario|cusuario|;",
                columns(detail.findTableByAlias("tcuentacomentarios")));
        // With no client person in the request, no person comments table is added.
        assertNull(detail.findTableByAlias("tpersonacomentarios"));

        detail = run("query.QueryNotificatiosClients",
                request("<field name=\"CCUENTA\" value=\"C9101\"/><field name=\"CPERSONACLIENTE\" value=\"9101\"/>"));
        // Passing CPERSONACLIENTE 9101 makes the identification come from person 9101 instead of
        // the account's client 9102. It also adds the person comments table, keyed by cpersona.
        assertEquals("0101", detail.findFieldByName("IDENTIFICACION").getValue());
        Table persons = detail.findTableByName("TPERSONACOMENTARIOS");
        assertEquals("cpersona=9101;fcaducidad>=15-06-2026;", criteria(persons));
        assertEquals("cpersona|comentario|ctipocomentario|cusuario|;", columns(persons));
    }
}
