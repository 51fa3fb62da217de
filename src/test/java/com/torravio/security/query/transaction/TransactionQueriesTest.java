/*
 * Checks two transaction queries against one seeded subsystem, S9T, whose four transactions 9101
 * to 9104 are set up for company 39. The first query lists the transactions not disabled in the
 * company. The second lists the transactions not yet linked to a given subsystem, with paging.
 * Each request carries one table with criteria, a page and a requested size. For the linking
 * query, a template record naming the output fields is also sent. Results are read back column by
 * column, so the expected lists also fix the order of the rows.
 */
package com.torravio.security.query.transaction;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.security.SecurityTestBase;

class TransactionQueriesTest extends SecurityTestBase {

    /**
     * Far-future fhasta given to every seeded row.
     */
    static final String EXP = "TIMESTAMP '2999-12-31 00:00:00'";

    /**
     * Record the linking query copies for each result row; with no template, no records come back,
     * as the last case of the linking test shows.
     */
    static final String TEMPLATE = "<record number=\"0\"><field name=\"CSUBSISTEMA\"/><field name=\"CTRANSACCION\"/>"
            + "<field name=\"VERSIONTRANSACCION\"/><field name=\"DESCRIPCION\"/><field name=\"SELECCIONADO\"/>"
            + "<field name=\"SUBSISTEMAS\"/></record>";

    @BeforeAll
    static void load() throws Exception {
        // 9102 is disabled in company 39, 9103 has a row that is not disabled, 9104 has no row at
        // all, and 9101 is linked to subsystem S9U.
        sql("INSERT INTO tsubsistema(cidioma, csubsistema, fhasta, descripcion) VALUES ('ES','S9T'," + EXP
                + ",'TRANSFERENCIAS 9')",
                "INSERT INTO tsubsistematransacciones(cidioma, csubsistema, ctransaccion, versiontransaccion, fhasta,"
                        + " descripcion) VALUES ('ES','S9T','9101','01'," + EXP + ",'ENVIO 9'), ('ES','S9T','9102','01',"
                        + EXP + ",'RECEPCION 9'), ('ES','S9T','9103','01'," + EXP + ",'ANULACION 9'), ('ES','S9T','9104','01'," + EXP + ",'REVERSO 9')",
                "INSERT INTO ttransaccionesdeshabilitadas(cpersona_compania, csubsistema, ctransaccion, versiontransaccion,"
                        + " fhasta, deshabilitada, observaciones) VALUES (39,'S9T','9102','01'," + EXP + ",'1','CERRADA'),"
                        + " (39,'S9T','9103','01'," + EXP + ",'0','ABIERTA')",
                "INSERT INTO vcompaniasubsistematransacciones(csubsistema, csubsistema_transaccion, ctransaccion,"
                        + " versiontransaccion) VALUES ('S9U','S9T','9101','01')");
    }

    static String request(String name, int requested, String body) {
        // The page and requested size sit on the table element; the paging case swaps page 1 for
        // page 2 in the finished string.
        return "<detail user=\"U9T\" company=\"39\" language=\"ES\" type=\"CON\" accountingDate=\"2026-06-15\">"
                + "<table name=\"" + name + "\" alias=\"t0\" page=\"1\" requested=\"" + requested + "\">" + body
                + "</table></detail>";
    }

    static String criterion(String name, String value) {
        // An empty value is still written, so the criterion is sent with an empty value rather
        // than left out.
        return "<criterion name=\"" + name + "\" value=\"" + value + "\"/>";
    }

    /** The values of one column, one per record. */
    static List<Object> column(Table table, String name) {
        List<Object> values = new ArrayList<Object>();
        for (Record record : table.getRecords()) {
            // Values are added in record order, so comparing with a list also checks the order of
            // the rows.
            values.add(record.findFieldByName(name).getValue());
        }
        return values;
    }

    @Test
    void transactionsNotDisabledInTheCompany() throws Exception {
        Detail detail = run("query.transaction.TransactionsDisabled",
                request("TTRANSACCIONESDESHABILITADAS", 10, criterion("CSUBSISTEMA", "S9T")));
        assertEquals("0", code(detail));
        Table table = detail.findTableByAlias("t0");
        // 9102 is missing because it is disabled in company 39. 9101 and 9104, which have no row,
        // come back with DESHABILITADA 0, just like 9103.
        assertEquals(List.of("9101", "9103", "9104"), column(table, "CTRANSACCION"));
        assertEquals(List.of("0", "0", "0"), column(table, "DESHABILITADA"));
        // The second record is 9103, and its stored observation is returned with it.
        assertEquals("ABIERTA", table.getRecords().get(1).findFieldByName("OBSERVACIONES").getValue());
        // The subsystem's description comes back as a separate field.
        assertEquals("TRANSFERENCIAS 9", detail.findFieldByName("DESCRIPCIONLV").getValue());

        // Asking for the disabled 9102 directly still yields nothing, even with a catch-all
        // description pattern.
        detail = run("query.transaction.TransactionsDisabled", request("TTRANSACCIONESDESHABILITADAS", 10,
                criterion("CSUBSISTEMA", "S9T") + criterion("DESCRIPCION", "%") + criterion("CTRANSACCION", "9102")));
        assertEquals(List.of(), column(detail.findTableByAlias("t0"), "CTRANSACCION"));

        // A subsystem pattern lists its transactions though it names no one subsystem.
        assertEquals("0", code(run("query.transaction.TransactionsDisabled",
                request("TTRANSACCIONESDESHABILITADAS", 10, criterion("CSUBSISTEMA", "S9%")))));
        // A request without the table has nothing to list.
        assertEquals("0", code(run("query.transaction.TransactionsDisabled", request("TSUBSISTEMA", 10, ""))));
    }

    @Test
    void transactionsNotLinkedToTheSubsystem() throws Exception {
        // S9U is left out as a subsystem; of the optional filters only the subsystem is given.
        String selected = criterion("TSUBSISTEMA+CSUBSISTEMA", "S9U") + criterion("TSUBSISTEMAID+CSUBSISTEMA", "S9U");
        // Adds the subsystem filter S9T on top of the two S9U keys.
        String ofS9T = selected + criterion("CSUBSISTEMA", "S9T");
        Detail detail = run("query.transaction.ObtainRelatedTransaction",
                request("TSUBSISTEMATRANSACCIONES", 10, ofS9T + TEMPLATE));
        assertEquals("0", code(detail));
        Table table = detail.findTableByAlias("t0");
        // 9101 is left out because it is already linked to S9U, and each remaining row has S9U in
        // SELECCIONADO.
        assertEquals(List.of("9102", "9103", "9104"), column(table, "CTRANSACCION"));
        assertEquals(List.of("S9U", "S9U", "S9U"), column(table, "SELECCIONADO"));
        // Three rows fit in a page of ten, so the flag says there are no more pages.
        assertEquals("0", table.getHasMorePages());

        // With a page size of one, page one holds only 9102, and the flag reports more pages.
        detail = run("query.transaction.ObtainRelatedTransaction",
                request("TSUBSISTEMATRANSACCIONES", 1, ofS9T + TEMPLATE));
        assertEquals(List.of("9102"), column(detail.findTableByAlias("t0"), "CTRANSACCION"));
        assertEquals("1", detail.findTableByAlias("t0").getHasMorePages());

        detail = run("query.transaction.ObtainRelatedTransaction",
                request("TSUBSISTEMATRANSACCIONES", 1, ofS9T + TEMPLATE).replace("page=\"1\"", "page=\"2\""));
        assertEquals(List.of("9103"), column(detail.findTableByAlias("t0"), "CTRANSACCION"));
        assertEquals("1", detail.findTableByAlias("t0").getHasMorePages());

        // Only 9101 is asked for, and it is the transaction already linked to S9U, so nothing
        // comes back even though the other filters are sent empty.
        String filters = criterion("CSUBSISTEMA", "") + criterion("CTRANSACCION", "9101")
                + criterion("VERSIONTRANSACCION", "") + criterion("DESCRIPCION", "");
        detail = run("query.transaction.ObtainRelatedTransaction",
                request("TSUBSISTEMATRANSACCIONES", 10, selected + filters + TEMPLATE));
        assertEquals(List.of(), column(detail.findTableByAlias("t0"), "CTRANSACCION"));

        // A description filter alone narrows the unlinked transactions to 9103.
        detail = run("query.transaction.ObtainRelatedTransaction", request("TSUBSISTEMATRANSACCIONES", 10,
                selected + criterion("DESCRIPCION", "ANULACION 9") + TEMPLATE));
        assertEquals(List.of("9103"), column(detail.findTableByAlias("t0"), "CTRANSACCION"));

        // When the two keys name different subsystems, S9U and S9T, nothing is listed.
        detail = run("query.transaction.ObtainRelatedTransaction", request("TSUBSISTEMATRANSACCIONES", 10,
                criterion("TSUBSISTEMA+CSUBSISTEMA", "S9U") + criterion("TSUBSISTEMAID+CSUBSISTEMA", "S9T")
                        + criterion("CSUBSISTEMA", "S9T") + TEMPLATE));
        assertEquals(List.of(), column(detail.findTableByAlias("t0"), "CTRANSACCION"));

        // Without a record to copy, no records come back.
        detail = run("query.transaction.ObtainRelatedTransaction",
                request("TSUBSISTEMATRANSACCIONES", 10, ofS9T));
        assertEquals("0", code(detail));
        assertEquals(List.of(), detail.findTableByAlias("t0").getRecords());
    }
}
