/*
 * Exercises MenuCommand, DynamicMenuCommand, GenerateStaticMenu and GetMenuTransaction on company
 * 36 menus. rows builds them once, for role 36 (user U6A) and role 38 (user U6B), through the
 * level, transaction and schedule helpers. On WEB, or when level fields are sent, results come
 * back as tables. Otherwise they come back as a JavaScript menu script in field MENU.
 * GenerateStaticMenu stores that script per role in trolesmenu.
 */
package com.torravio.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;

/**
 * The menu jobs on one menu: level 01 OPERACIONES over subsystem 06 (level 0601, transaction 4015)
 * and subsystem 03 (level 0302 with the direct transaction 6711, transactions 6711 and 6706), all
 * scheduled every day for role 36 of company 36.
 */
class MenuCommandsTest extends SecurityTestBase {

    /**
     * Far-future FHASTA for every row in force.
     */
    static final String EXP = "TIMESTAMP '2999-12-31 00:00:00'";

    @BeforeAll
    static void rows() throws Exception {
        // In tnivelesmenuid, the third value is the parent level and the last two are a direct
        // transaction and its version. Levels 0601 and 0302 hang under 01, and 0302 opens 6711
        // directly.
        sql("MERGE INTO tsubsistemaid VALUES ('06')", "MERGE INTO tsubsistemaid VALUES ('03')",
                "MERGE INTO tsubsistema (cidioma, csubsistema, fhasta, descripcion) VALUES ('ES', '06', " + EXP + ", 'CUENTAS')",
                "MERGE INTO tsubsistema (cidioma, csubsistema, fhasta, descripcion) VALUES ('ES', '03', " + EXP + ", 'PRESTAMOS')",
                "MERGE INTO tnivelesmenuid VALUES ('06', '01', NULL, NULL, NULL)",
                "MERGE INTO tnivelesmenuid VALUES ('06', '0601', '01', NULL, NULL)",
                "MERGE INTO tnivelesmenuid VALUES ('03', '0302', '01', '6711', '01')");
        level("06", "01", "OPERACIONES");
        level("06", "0601", "CONSULTAS");
        level("03", "0302", "CREDITOS");
        transaction("06", "4015", "0601", "SALDOS");
        transaction("03", "6711", "0302", "DESEMBOLSO");
        transaction("03", "6706", "0302", "PAGO");
        // The EN description DISBURSEMENT must not show in the ES menus. tcompaniaroles gives role
        // 36 transactions 4015 and 6711, and gives 6706 to role 37.
        sql("MERGE INTO tsubsistematransacciones (cidioma, csubsistema, ctransaccion, versiontransaccion, fhasta, descripcion)"
                + " VALUES ('EN', '03', '6711', '01', " + EXP + ", 'DISBURSEMENT')",
                schedule(36, "('06', '4015'), ('03', '6711'), ('03', '6706')"),
                "INSERT INTO tsubsistematransaccionescanal VALUES ('WEB', 36, '06', '4015', " + EXP + ", '01')",
                "INSERT INTO tcompaniausuarios (cpersona_compania, cusuario, fhasta, crol) VALUES (36, 'U6A', " + EXP + ", 36)",
                "INSERT INTO tcompaniaroles (crol, cpersona_compania, csubsistema, ctransaccion, versiontransaccion)"
                        + " VALUES (36, 36, '06', '4015', '01'), (36, 36, '03', '6711', '01'), (37, 36, '03', '6706', '01')");
        // Role 38: level 09 with an apostrophe, over level 0901 of subsystem 03 (6720, 6721) and of 06 (4020).
        sql("MERGE INTO tnivelesmenuid VALUES ('03', '09', NULL, NULL, NULL)",
                "MERGE INTO tnivelesmenuid VALUES ('03', '0901', '09', NULL, NULL)",
                "MERGE INTO tnivelesmenuid VALUES ('06', '0901', '09', NULL, NULL)");
        // The doubled apostrophe is SQL escaping, so the stored names are PAGOS D'IA and D'EBITO.
        // The scripts must then show them as \'.
        level("03", "09", "PAGOS D''IA");
        level("03", "0901", "CUOTAS");
        level("06", "0901", "DEBITOS");
        transaction("03", "6720", "0901", "CUOTA");
        transaction("03", "6721", "0901", "MORA");
        transaction("06", "4020", "0901", "D''EBITO");
        sql(schedule(38, "('03', '6720'), ('03', '6721'), ('06', '4020')"),
                "INSERT INTO tcompaniausuarios (cpersona_compania, cusuario, fhasta, crol) VALUES (36, 'U6B', " + EXP + ", 38)");
    }

    /** Schedules the role's (subsystem, transaction) pairs in company 36 all day, every day. */
    static String schedule(int role, String transactions) {
        // The cross join with SYSTEM_RANGE(1, 7) writes one row per pair per weekday, from 0000 to
        // 2359. Three pairs make 21 rows.
        return "INSERT INTO troleshorario (crol, cpersona_compania, csubsistema, cgrupoproducto, cproducto, ctipobanca,"
                + " cestatuscuenta, csubsistema_transaccion, ctransaccion, versiontransaccion, cmoneda, fhasta,"
                + " ctipohorario, diasemana, horadesde, horahasta) SELECT " + role + ", 36, s, '-', '-', '-', '-', s, t, '01', '-', "
                + EXP + ", 'N', x, '0000', '2359' FROM (VALUES " + transactions + ") v(s, t), SYSTEM_RANGE(1, 7)";
    }

    static void level(String subsystem, String level, String name) throws Exception {
        // Positional values: subsystem, level, language ES, FHASTA and name.
        sql("MERGE INTO tnivelesmenu VALUES ('" + subsystem + "', '" + level + "', 'ES', " + EXP + ", '" + name + "')");
    }

    static void transaction(String subsystem, String transaction, String level, String name) throws Exception {
        // Each transaction is shown in the menu with order 1 under the given level, and its page
        // is P plus the code. For example, 6711 gets P6711, which the toolbar tests read back.
        sql("MERGE INTO tsubsistematransaccionesid (csubsistema, ctransaccion, versiontransaccion, pagina, presentarenmenu,"
                + " formulariobase, cnivelmenu, ordenmenu) VALUES ('" + subsystem + "', '" + transaction + "', '01', 'P"
                + transaction + "', '1', '1', '" + level + "', 1)",
                "MERGE INTO tsubsistematransacciones (cidioma, csubsistema, ctransaccion, versiontransaccion, fhasta, descripcion)"
                        + " VALUES ('ES', '" + subsystem + "', '" + transaction + "', '01', " + EXP + ", '" + name + "')");
    }

    static String request(String channel, String fields) {
        // The password X is sent so the tests can check that the menu commands return none.
        return "<detail user=\"U6A\" company=\"36\" role=\"36\" channel=\"" + channel
                + "\" language=\"ES\" type=\"SIG\" password=\"X\">" + fields + "</detail>";
    }

    static String field(String name, String value) {
        return "<field name=\"" + name + "\" value=\"" + value + "\"/>";
    }

    static String cell(Table table, int row, String name) {
        return table.getRecords().get(row).findFieldByName(name).getStringValue();
    }

    @Test
    void menuCommandGivesToolbarOnWebAndScriptElsewhere() throws Exception {
        // On WEB with SUBSISTEMA 06 and NIVEL 0601, the menu table holds 4015: C2 is the code, C3
        // the description and C4 is 1.
        Detail web = run("MenuCommand", request("WEB", field("SUBSISTEMA", "06") + field("NIVEL", "0601")));
        Table menu = web.findTableByAlias("menu");
        assertEquals(1, menu.getRecordCount());
        assertEquals("4015", cell(menu, 0, "C2"));
        assertEquals("SALDOS", cell(menu, 0, "C3"));
        assertEquals("1", cell(menu, 0, "C4"));
        assertNull(web.getPassword());
        // NIVEL % on subsystem 03 lists level 0302 by its direct transaction 6711 and its name
        // CREDITOS.
        Table levels = run("MenuCommand", request("WEB", field("SUBSISTEMA", "03") + field("NIVEL", "%"))).findTableByAlias("menu");
        assertEquals("6711", cell(levels, 0, "C2"));
        assertEquals("CREDITOS", cell(levels, 0, "C3"));

        // Off WEB, MENU holds a script. Menu1 is OPERACIONES, and subsystem 03 is numbered before
        // 06. Level CREDITOS links straight to 03:6711, and 4015 sits under 06's level.
        Detail other = run("MenuCommand", request("BRC", ""));
        String script = other.findFieldByName("MENU").getStringValue();
        assertTrue(script.startsWith("NoOffFirstLineMenus=1;Menu1=new Array('OPERACIONES','','',2,20,100);"), script);
        assertTrue(script.contains("Menu1_1_1=new Array('CREDITOS','JavaScript:pt(\"03:6711\");CloseMenu();'"), script);
        assertTrue(script.contains("Menu1_2_1_1=new Array('4015 SALDOS','JavaScript:pt(\"06:4015\");CloseMenu();'"), script);
        assertNull(other.getPassword());
    }

    @Test
    void dynamicMenuCommandGivesMenuItemsOffWeb() throws Exception {
        Detail detail = run("DynamicMenuCommand", request("BRC", ""));
        // With no field, only the top level 01 is listed, linking to jsp/menu.jsp?menuitem=01.
        assertEquals("\nvar menuItems = [\n[\"OPERACIONES\",\"\",,,,,,,\"jsp/menu.jsp?menuitem=01\",],\n];\ndm_init();\n",
                detail.findFieldByName("MENU").getStringValue());
    }

    @Test
    void dynamicMenuCommandGoesOneLevelDeeperPerField() throws Exception {
        // With MENUITEM and _SUBMENU_, the toolbar lists the subsystems, 03 first, then 06
        // CUENTAS.
        Detail subsystems = run("DynamicMenuCommand", request("BRC", field("MENUITEM", "01") + field("_SUBMENU_", "1")));
        Table toolbar = subsystems.findTableByAlias("TOOLBAR");
        assertEquals("03", cell(toolbar, 0, "CODE"));
        assertEquals("CUENTAS", cell(toolbar, 1, "NAME"));
        // Filled by one DynamicMenuThread per subsystem: its levels, each with its transactions.
        String data = subsystems.findFieldByName("SUBMENUDATA").getStringValue();
        assertTrue(data.contains("CODE=0302") && data.contains("CODE=6706") && data.contains("CODE=4015"), data);

        // Adding SUBSISTEMA 03 gives its single level CREDITOS, whose page is P6711, the page of
        // its direct transaction.
        Detail levels = run("DynamicMenuCommand", request("BRC", field("MENUITEM", "01") + field("SUBSISTEMA", "03")));
        toolbar = levels.findTableByAlias("TOOLBAR");
        assertEquals(1, toolbar.getRecordCount());
        assertEquals("CREDITOS", cell(toolbar, 0, "NAME"));
        assertEquals("P6711", cell(toolbar, 0, "PAGE"));

        // Adding NIVEL 0302 lists the level's transactions, with 6706 before 6711 (DESEMBOLSO).
        Detail transactions = run("DynamicMenuCommand",
                request("BRC", field("MENUITEM", "01") + field("SUBSISTEMA", "03") + field("NIVEL", "0302")));
        toolbar = transactions.findTableByAlias("TOOLBAR");
        assertEquals("6706", cell(toolbar, 0, "CODE"));
        assertEquals("DESEMBOLSO", cell(toolbar, 1, "NAME"));

        // On WEB, NIVEL % for subsystem 06 puts level 0601 in C1.
        Detail web = run("DynamicMenuCommand", request("WEB", field("SUBSISTEMA", "06") + field("NIVEL", "%")));
        assertEquals("0601", cell(web.findTableByAlias("menu"), 0, "C1"));
    }

    @Test
    void generateStaticMenuStoresTheScript() throws Exception {
        Detail detail = run("GenerateStaticMenu", "<detail company=\"36\" language=\"ES\"/>");
        assertEquals("0", code(detail));
        assertEquals("MENU GENERADO CORRECTAMENTE", detail.getResponse().getUserMessage());
        String script = (String) value("SELECT CAST(menudata AS VARCHAR) FROM trolesmenu WHERE crol = 36 AND cpersona_compania = 36 AND cidioma = 'ES'");
        // The stored script puts each entry on its own line, and the first width is 118 rather
        // than the 100 MenuCommand gives. Level CREDITOS is expanded, and 6706 PAGO is its second
        // entry.
        assertTrue(script.startsWith("NoOffFirstLineMenus=1;\nMenu1=new Array('OPERACIONES','','',2,20,118);"), script);
        assertTrue(script.contains("\nMenu1_1_1_2=new Array('6706 PAGO','JavaScript:pt(\"03:6706\");CloseMenu();','',0,20,280);"), script);
    }

    @Test
    void scriptsEscapeDescriptionsAndKeepEachSubsystemOfALevelCode() throws Exception {
        // Role 38's level code 0901 exists under both subsystem 03 (CUOTAS) and subsystem 06
        // (DEBITOS), and each must stay under its own subsystem.
        String role38 = "<detail user=\"U6B\" company=\"36\" role=\"38\" channel=\"BRC\" language=\"ES\" type=\"SIG\"/>";
        String script = run("MenuCommand", role38).findFieldByName("MENU").getStringValue();
        assertTrue(script.startsWith("NoOffFirstLineMenus=1;Menu1=new Array('PAGOS D\\'IA','','',2,20,100);"), script);
        assertTrue(script.contains("Menu1_1_1=new Array('CUOTAS','','',2,20,180);"), script);
        assertTrue(script.contains("Menu1_2_1_1=new Array('4020 D\\'EBITO','JavaScript:pt(\"06:4020\");"), script);

        assertTrue(run("DynamicMenuCommand", role38).findFieldByName("MENU").getStringValue().contains("[\"PAGOS D\\'IA\","));

        // Generation is rerun here so the role 38 row exists whatever order the tests run in.
        run("GenerateStaticMenu", "<detail company=\"36\" language=\"ES\"/>");
        script = (String) value("SELECT CAST(menudata AS VARCHAR) FROM trolesmenu WHERE crol = 38 AND cpersona_compania = 36 AND cidioma = 'ES'");
        assertTrue(script.startsWith("NoOffFirstLineMenus=1;\nMenu1=new Array('PAGOS D\\'IA',"), script);
        assertTrue(script.contains("\nMenu1_2_1_1=new Array('4020 D\\'EBITO',"), script);
    }

    @Test
    void getMenuTransactionPagesTheRoleTransactions() throws Exception {
        // The requested attribute is left open, so each caller closes it with a record count and
        // ends the table.
        String table = "<table name=\"TCONSULTAREPORTEPARAMETROS\" alias=\"tconsultareporteparametros1\" page=\"1\" requested=\"";
        Table all = run("GetMenuTransaction", request("WEB", table + "10\"/>")).findTableByAlias("tconsultareporteparametros1");
        // Asking for 10 records gives role 36's two transactions. 6711 of subsystem 03 comes first
        // and 4015 of 06 second, and there are no more pages.
        assertEquals(2, all.getRecordCount());
        assertEquals("6711", cell(all, 0, "PARAMETRO2"));
        assertEquals("DESEMBOLSO", cell(all, 0, "PARAMETRO4"));
        assertEquals("06", cell(all, 1, "PARAMETRO1"));
        assertEquals("0", all.getHasMorePages());

        Table page = run("GetMenuTransaction", request("WEB", table + "1\"><criterion name=\"PARAMETRO4\" value=\"o\"/></table>"))
                .findTableByAlias("tconsultareporteparametros1");
        // Asking for one record, with a criterion on PARAMETRO4, returns one record and flags that
        // more pages remain.
        assertEquals(1, page.getRecordCount());
        assertEquals("1", page.getHasMorePages());
    }
}
