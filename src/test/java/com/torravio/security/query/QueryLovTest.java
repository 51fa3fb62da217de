/*
 * Tests the list-of-values queries for company 39 against fixed catalog rows whose codes end in 9.
 * These cover subsystems with products (paged), banking types, product groups and products of a
 * role, account statuses, and company schedules combined with a role's schedules. Each request
 * names a query table, a page and a requested size, with criteria given as name-value pairs. rows
 * turns the returned table into one joined string per record, so a whole result can be compared as
 * one list.
 */
package com.torravio.security.query;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.security.SecurityTestBase;

class QueryLovTest extends SecurityTestBase {

    /**
     * This is the FHASTA of current catalog rows.
     */
    static final String EXP = "TIMESTAMP '2999-12-31 00:00:00'";

    @BeforeAll
    static void load() throws Exception {
        // Subsystem S9C has no product rows, and product P8 has no tproducto row. Role 902 has no
        // tcompaniaroles row. The company schedule covers days 1 and 2, but role 901 has a
        // schedule for day 1 only.
        sql("INSERT INTO tsubsistema(cidioma, csubsistema, fhasta, descripcion) VALUES ('ES','S9A'," + EXP
                + ",'CAJAS 9'), ('ES','S9B'," + EXP + ",'CREDITO 9'), ('ES','S9C'," + EXP + ",'SIN PRODUCTOS 9')",
                "INSERT INTO tcompaniaproductos(cpersona_compania, csubsistema, cgrupoproducto, cproducto, ctipobanca)"
                        + " VALUES (39,'S9A','G9','P9','B9'), (39,'S9A','G9','P8','B8'), (39,'S9B','G9','P9','B8')",
                "INSERT INTO ttiposbanca(ctipobanca, cidioma, fhasta, descripcion) VALUES ('B9','ES'," + EXP
                        + ",'PERSONAS 9'), ('B8','ES'," + EXP + ",'EMPRESAS 9')",
                "INSERT INTO tgruposproducto VALUES (39,'S9A','G9','ES'," + EXP + ",'AHORROS 9')",
                "INSERT INTO tproducto VALUES (39,'S9A','G9','P9','ES'," + EXP + ",'AHORRO NORMAL 9')",
                "INSERT INTO testatuscuenta VALUES ('S9A','ACT','ES'," + EXP + ",'ACTIVA 9')",
                "INSERT INTO tcompaniaroles(crol, cpersona_compania, csubsistema, ctransaccion, versiontransaccion)"
                        + " VALUES (901,39,'S9A','9001','01')",
                "INSERT INTO troles(cidioma, crol, fhasta, descripcion) VALUES ('ES',901," + EXP + ",'CAJERO 9'),"
                        + " ('ES',902," + EXP + ",'JEFE 9')",
                "INSERT INTO tcompaniatransaccioneshorario(cpersona_compania, csubsistema, cgrupoproducto, cproducto,"
                        + " ctipobanca, cestatuscuenta, csubsistema_transaccion, ctransaccion, versiontransaccion, cmoneda,"
                        + " ctipohorario, diasemana, fhasta, horadesde, horahasta, montomaximo) VALUES"
                        + " (39,'S9A','G9','P9','B9','ACT','S9A','9001','01','USD','N',1," + EXP + ",'0800','1700',1000),"
                        + " (39,'S9A','G9','P9','B9','ACT','S9A','9001','01','USD','N',2," + EXP + ",'0800','1700',1000)",
                "INSERT INTO troleshorario(crol, cpersona_compania, csubsistema, cgrupoproducto, cproducto, ctipobanca,"
                        + " cestatuscuenta, csubsistema_transaccion, ctransaccion, versiontransaccion, cmoneda, ctipohorario,"
                        + " diasemana, fhasta, horadesde, horahasta, montomaximo, codigoregistro, versioncontrol) VALUES"
                        + " (901,39,'S9A','G9','P9','B9','ACT','S9A','9001','01','USD','N',1," + EXP
                        + ",'0900','1200',500,'R1',0)");
    }

    /** A request of user U9L with one query table; criteria are name, value pairs. */
    static String request(String name, String alias, int requested, String... criteria) {
        // Passes user U9L to the full builder.
        return request("U9L", name, alias, requested, criteria);
    }

    static String request(String user, String name, String alias, int requested, String... criteria) {
        // The table starts on page 1. A test that needs another page rewrites the page attribute
        // in the returned text.
        StringBuilder sb = new StringBuilder("<detail user=\"" + user + "\" company=\"39\" language=\"ES\" type=\"CON\""
                + " accountingDate=\"2026-06-15\"><table name=\"" + name + "\" alias=\"" + alias
                + "\" page=\"1\" requested=\"" + requested + "\">");
        // Criteria are read in pairs. An odd count makes criteria[i + 1] go past the end of the
        // array and throw.
        for (int i = 0; i < criteria.length; i += 2) {
            sb.append("<criterion name=\"").append(criteria[i]).append("\" value=\"").append(criteria[i + 1])
                    .append("\"/>");
        }
        return sb.append("</table></detail>").toString();
    }

    /** The table's rows, each as its field values joined by '|'. */
    static List<String> rows(Detail detail, String alias) {
        List<String> rows = new ArrayList<String>();
        for (Record record : detail.findTableByAlias(alias).getRecords()) {
            StringBuilder sb = new StringBuilder();
            for (Field field : record.getFields()) {
                sb.append(sb.length() == 0 ? "" : "|").append(field.getValue());
            }
            rows.add(sb.toString());
        }
        return rows;
    }

    @Test
    void subsystemsWithProductsArePaged() throws Exception {
        Detail detail = run("query.QuerySubsystemsLovOfficialProducts",
                request("TSUBSISTEMA", "tcp1", 10, "CSUBSISTEMA", "S9%", "DESCRIPCION", "%"));
        assertEquals("0", code(detail));
        // The pattern S9% matches all three subsystems, but S9C has no products and is left out.
        assertEquals(List.of("S9A|CAJAS 9", "S9B|CREDITO 9"), rows(detail, "tcp1"));
        assertEquals("0", detail.findTableByAlias("tcp1").getHasMorePages());

        detail = run("query.QuerySubsystemsLovOfficialProducts",
                request("TSUBSISTEMA", "tcp1", 1, "CSUBSISTEMA", "S9%", "DESCRIPCION", "%"));
        // With requested 1, page 1 holds S9A and hasMorePages is 1.
        assertEquals(List.of("S9A|CAJAS 9"), rows(detail, "tcp1"));
        assertEquals("1", detail.findTableByAlias("tcp1").getHasMorePages());

        detail = run("query.QuerySubsystemsLovOfficialProducts", request("TSUBSISTEMA", "tcp1", 1,
                "CSUBSISTEMA", "S9%", "DESCRIPCION", "%").replace("page=\"1\"", "page=\"2\""));
        // Page 2 holds S9B, and since it is the last page hasMorePages is 0.
        assertEquals(List.of("S9B|CREDITO 9"), rows(detail, "tcp1"));
        assertEquals("0", detail.findTableByAlias("tcp1").getHasMorePages());

        detail = run("query.QuerySubsystemsLovOfficialProducts",
                request("TSUBSISTEMA", "tcp1", 10, "CSUBSISTEMA", "S9C", "DESCRIPCION", "%"));
        // S9C has no company products, so the list is empty even though the subsystem matches
        // exactly.
        assertEquals(List.of(), rows(detail, "tcp1"));
    }

    @Test
    void bankingTypesOfTheProduct() throws Exception {
        Detail detail = run("query.QueryBankingTypesLovOfficialProducts", request("TTIPOSBANCA", "tcp1", 10,
                "CSUBSISTEMA", "S9A", "CGRUPOPRODUCTO", "G9", "CPRODUCTO", "P9"));
        assertEquals("0", code(detail));
        // Of the product rows, only S9A/G9/P9 matches, and its banking type is B9. B8 belongs to
        // P8 or to subsystem S9B.
        assertEquals(List.of("B9|PERSONAS 9"), rows(detail, "tcp1"));

        detail = run("query.QueryBankingTypesLovOfficialProducts", request("TTIPOSBANCA", "tcp1", 10,
                "CSUBSISTEMA", "S9A", "CGRUPOPRODUCTO", "G9", "CPRODUCTO", "P7"));
        // Product P7 has no company product row, so no banking type is returned.
        assertEquals(List.of(), rows(detail, "tcp1"));
    }

    @Test
    void productGroupsOfTheRole() throws Exception {
        Detail detail = run("query.QueryGroupProductLov", request("TGRUPOSPRODUCTO", "tgrprod0", 10,
                "CGRUPOPRODUCTO", "G%", "DESCRIPCION_GRUPOPRODUCTO", "%", "CROL", "901", "CSUBSISTEMA", "S9A"));
        assertEquals("0", code(detail));
        // Role 901 has a transaction in S9A, so group G9 is listed.
        assertEquals(List.of("G9|AHORROS 9"), rows(detail, "tgrprod0"));

        detail = run("query.QueryGroupProductLov", request("TGRUPOSPRODUCTO", "tgrprod0", 10,
                "CGRUPOPRODUCTO", "G%", "DESCRIPCION_GRUPOPRODUCTO", "%", "CROL", "902", "CSUBSISTEMA", "S9A"));
        // Role 902 has no company role row, so no groups come back.
        assertEquals(List.of(), rows(detail, "tgrprod0"));
    }

    @Test
    void productsOfTheGroup() throws Exception {
        Detail detail = run("query.ProductLov", request("TPRODUCTO", "tprod0", 10, "CPRODUCTO", "P%",
                "DESCRIPCION_PRODUCTO", "%", "CGRUPOPRODUCTO", "G9", "CROL", "901", "CSUBSISTEMA", "S9A"));
        assertEquals("0", code(detail));
        // P8 matches P% but has no tproducto row, so only P9 is returned.
        assertEquals(List.of("P9|AHORRO NORMAL 9"), rows(detail, "tprod0"));
    }

    @Test
    void statusesOfTheProduct() throws Exception {
        Detail detail = run("query.StatusProductLov", request("TESTATUSCUENTA", "vte0", 10, "CSUBSISTEMA", "S9A",
                "CGRUPOPRODUCTO", "G9", "CPRODUCTO", "P9", "CROL", "901", "CESTATUSCUENTA", "%",
                "DESCRIPCION_ESTATUSCUENTA", "%"));
        assertEquals("0", code(detail));
        assertEquals(List.of("ACT|ACTIVA 9"), rows(detail, "vte0"));
    }

    @Test
    void companySchedulesWithTheRoleSchedules() throws Exception {
        String[] key = {"CROL", "901", "CSUBSISTEMA", "S9A", "CGRUPOPRODUCTO", "G9", "CPRODUCTO", "P9",
            "CESTATUSCUENTA", "ACT", "CTIPOBANCA", "B9", "CSUBSISTEMA_TRANSACCION", "S9A", "CTRANSACCION", "9001",
            "VERSIONTRANSACCION", "01" };
        Detail detail = run("query.TransactionScheduleQuery", request("TROLESHORARIO", "troleshorario", 10, key));
        assertEquals("0", code(detail));
        // Field order is currency, schedule type, day, role hours, role amount, record code, role,
        // key columns, version control. Day 1 takes 0900 to 1200 and 500 from the role row, not
        // the company's 0800 and 1000.
        assertEquals(List.of("USD|N|1|0900|1200|500|R1|901|S9A|G9|P9|ACT|B9|S9A|9001|01|0",
                "USD|N|2|null|null|null|null|null|S9A|G9|P9|ACT|B9|S9A|9001|01|null"), rows(detail, "troleshorario"));

        String[] day = Arrays.copyOf(key, key.length + 2);
        day[key.length] = "DIASEMANA";
        day[key.length + 1] = "2";
        detail = run("query.TransactionScheduleQuery", request("TROLESHORARIO", "troleshorario", 10, day));
        // The DIASEMANA criterion of 2 narrows the result to one row.
        assertEquals(1, rows(detail, "troleshorario").size());

        // Index 1 is the CROL value and index 15 is the CTRANSACCION value.
        key[1] = "902";
        key[15] = "9009";
        detail = run("query.TransactionScheduleQuery", request("TROLESHORARIO", "troleshorario", 10, key));
        // Transaction 9009 has no company schedule, so nothing is returned for role 902.
        assertEquals(List.of(), rows(detail, "troleshorario"));
    }
}
