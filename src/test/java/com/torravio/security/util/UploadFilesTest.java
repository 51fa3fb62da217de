/*
 * Checks the upload utility. It takes a file of a given type, sent Base64-encoded in an UPLOAD
 * record for company 40, and stores it. Forms go to tformularios, report sources and compiled
 * reports to treportesjasper, and command classes to tcomandosformato; a zip is handled entry by
 * entry. Setup seeds four transactions of subsystem 10 and the rows for the reports and for one
 * command. It also compiles two small maintenance command classes with the system Java compiler,
 * so real class bytes can be uploaded. The tests check the stored rows with SQL, the cache table
 * returned for forms, forms in a zip that depend on later entries, round trips between forms that
 * attach each other, and the codes given for malformed or unregistered files.
 */
package com.torravio.security.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.tools.ToolProvider;

import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.xml.JRXmlLoader;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.maintenance.MaintenanceCommand;
import com.torravio.security.SecurityTestBase;

class UploadFilesTest extends SecurityTestBase {

    static final String EXPIRY = "TIMESTAMP '2999-12-31 00:00:00'";

    /**
     * Minimal report with one string parameter, TITULO, printed in the title band; its name REP10
     * matches the seeded report rows.
     */
    static final String REPORT = "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"REP10\""
            + " pageWidth=\"595\" pageHeight=\"842\" columnWidth=\"555\"><parameter name=\"TITULO\" class=\"java.lang.String\"/>"
            + "<title><band height=\"30\"><textField><reportElement x=\"0\" y=\"0\" width=\"555\" height=\"30\"/>"
            + "<textFieldExpression><![CDATA[$P{TITULO}]]></textFieldExpression></textField></band></title></jasperReport>";

    /**
     * Uploaded as TPL10, this report is expected to get UploadFiles.TEMPLATE_REPORT as its report
     * path, unlike the plain reports.
     */
    static final String TEMPLATE = "<jasperReport xmlns=\"http://jasperreports.sourceforge.net/jasperreports\" name=\"TPL10\" columnWidth=\"555\">"
            + "<columnHeader><band height=\"20\"><staticText><reportElement key=\"_torravio_template\" x=\"0\" y=\"0\" width=\"90\" height=\"20\"/>"
            + "<text><![CDATA[T]]></text></staticText></band></columnHeader></jasperReport>";

    /**
     * Class bytes of u10.Cmd10A, which has a tcomandosid row for type MAN, so the upload stores
     * it.
     */
    static byte[] cmdA;

    /**
     * Class bytes of u10.Cmd10B, which has no tcomandosid row; uploading it alone is refused with
     * SEG-012.
     */
    static byte[] cmdB;

    @BeforeAll
    static void setUp() throws Exception {
        // Only 1001 has a page, and the cache table returns it as the URL. Transaction 1009 is
        // never seeded, so forms that refer to it are refused.
        transaction("1001", "/p/101001.html");
        transaction("1002", null);
        transaction("1003", null);
        transaction("1004", null);
        // REP10, TPL10 and REP11 each get an id row and an ES row for company 40, and the command
        // u10.Cmd10A is registered as MAN.
        sql("INSERT INTO tformatoreportesid (cpersona_compania, creporte) VALUES (40, 'REP10')",
                "INSERT INTO tformatoreportes (cidioma, cpersona_compania, creporte, fhasta) VALUES ('ES', 40, 'REP10', " + EXPIRY + ")",
                "INSERT INTO tformatoreportesid (cpersona_compania, creporte) SELECT 40, creporte FROM (VALUES 'TPL10', 'REP11') r(creporte)",
                "INSERT INTO tformatoreportes (cidioma, cpersona_compania, creporte, fhasta) SELECT 'ES', 40, creporte, " + EXPIRY + " FROM (VALUES 'TPL10', 'REP11') r(creporte)",
                "INSERT INTO tcomandosid (comando, tipocomando) VALUES ('u10.Cmd10A', 'MAN')");
        // Both sources are written to a temporary directory and compiled against the location
        // MaintenanceCommand was loaded from, so the subclasses resolve their parent.
        Path dir = Files.createTempDirectory("u10");
        for (String name : new String[] { "Cmd10A", "Cmd10B" }) {
            Path source = dir.resolve(name + ".java");
            Files.write(source, ("package u10; public class " + name + " extends com.torravio.processor.maintenance.MaintenanceCommand {"
                    + " public com.torravio.dto.management.Detail executeNormal(com.torravio.dto.management.Detail d) { return d; }"
                    + " public com.torravio.dto.management.Detail executeReverse(com.torravio.dto.management.Detail d) { return d; } }")
                    .getBytes(StandardCharsets.UTF_8));
            String classes = Path.of(MaintenanceCommand.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
            // The compiler returns 0 on success; any other result fails the setup before a test
            // runs.
            assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-cp", classes, "-d", dir.toString(), source.toString()));
        }
        // With -d, the compiler places each class under its package directory, u10.
        cmdA = Files.readAllBytes(dir.resolve("u10/Cmd10A.class"));
        cmdB = Files.readAllBytes(dir.resolve("u10/Cmd10B.class"));
    }

    static void transaction(String ctransaccion, String pagina) throws Exception {
        // Each transaction gets an id row with an optional page, an ES description row and a link
        // to company 40.
        sql("INSERT INTO tsubsistematransaccionesid (csubsistema, ctransaccion, versiontransaccion, pagina) VALUES ('10', '" + ctransaccion + "', '01', "
                + (pagina == null ? "NULL" : "'" + pagina + "'") + ")",
                "INSERT INTO tsubsistematransacciones (cidioma, csubsistema, ctransaccion, versiontransaccion, fhasta) VALUES ('ES', '10', '" + ctransaccion + "', '01', " + EXPIRY + ")",
                "INSERT INTO tcompaniatransacciones (cpersona_compania, csubsistema, ctransaccion, versiontransaccion) VALUES (40, '10', '" + ctransaccion + "', '01')");
    }

    /** A form of 10-tra; attached: the transaction of an attached form; lov: the transaction of a list of values. */
    static byte[] form(String tra, String attached, String lov) {
        // The attached form and the list-of-values transaction are optional, and each is left out
        // of the XML when null.
        return ("<webPage><properties sub=\"10\" tra=\"" + tra + "\" lang=\"ES\"><title>Forma " + tra + "</title>"
                + (attached == null ? "" : "<attached><webPage subsystem=\"10\" transaction=\"" + attached + "\"/></attached>")
                + "</properties><containers><container><widget>"
                + (lov == null ? "" : "<assistant class=\"com.torravio.webpages.assistants.ListOfValues\" subsystem=\"10\" transaction=\"" + lov + "\"/>")
                + "</widget></container></containers></webPage>").getBytes(StandardCharsets.UTF_8);
    }

    static Detail upload(String tipo, byte[] file) throws Exception {
        // Only the file is Base64-encoded; the type, language and report name go as plain fields.
        return run("util.UploadFiles", "<detail user=\"U10A\" company=\"40\" language=\"ES\"><table name=\"UPLOAD\"><record>"
                + "<field name=\"CIDIOMA\" value=\"ES\"/><field name=\"TIPO\" value=\"" + tipo + "\"/><field name=\"NOMBRE_REP\" value=\"ARCHIVO10\"/>"
                + "<field name=\"ARCHIVO\" value=\"" + Base64.getEncoder().encodeToString(file) + "\"/></record></table></detail>");
    }

    @Test
    void uploadsEachFileOfAZip() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // The first form attaches the second one, which comes later: it is retried at the end.
            String[] names = { "101001.wpx", "101002.wpx", "REP10.jrxml", "u10/Cmd10A.class" };
            byte[][] contents = { form("1001", "1002", "1002"), form("1002", null, null), REPORT.getBytes(StandardCharsets.UTF_8), cmdA };
            for (int i = 0; i < names.length; i++) {
                out.putNextEntry(new ZipEntry(names[i]));
                out.write(contents[i]);
            }
        }
        // Four entries: two forms, a report source, and a class stored under its package path.
        Detail detail = upload("zip", zip.toByteArray());

        assertEquals("0", code(detail));
        // Both forms of the zip are stored, even though 1001 refers to 1002, which comes after it.
        assertEquals(2L, value("SELECT count(*) FROM tformularios WHERE cpersona_compania = 40 AND csubsistema = '10'"));
        assertEquals("com.torravio.webpages.WebPage", value("SELECT tipoformato FROM tformularios WHERE ctransaccion = '1001'"));
        assertNotNull(value("SELECT formatoreporte FROM treportesjasper WHERE creporte = 'REP10' AND cpersona_compania = 40"));
        // The report source is kept beside the compiled format; it is cast to text so the
        // parameter reference can be searched for.
        assertTrue(((String) value("SELECT CAST(fuentereporte AS VARCHAR) FROM treportesjasper WHERE creporte = 'REP10'")).contains("$P{TITULO}"));
        assertEquals("Loaded from Client", value("SELECT rutareporte FROM tformatoreportesid WHERE creporte = 'REP10'"));
        assertNotNull(value("SELECT clase FROM tcomandosformato WHERE comando = 'u10.Cmd10A' AND tipocomando = 'MAN'"));
        Table cache = detail.findTableByName("CACHEWEBPAGES");
        assertTrue(cache.isSpecial());
        // 1002 is stored first and 1001 only after its retry, so the page of 1001 shows in the
        // second cache record.
        assertEquals("/p/101001.html", cache.getRecords().get(1).findFieldByName("URL").getStringValue());
    }

    @Test
    void recordsACompiledReportOfAZipAfterATemplateAsLoadedFromClient() throws Exception {
        ByteArrayOutputStream compiled = new ByteArrayOutputStream();
        // Compiling a copy renamed REP11 gives a ready compiled report to put in the zip.
        JasperCompileManager.compileReportToStream(JRXmlLoader.load(new ByteArrayInputStream(REPORT.replace("REP10", "REP11").getBytes(StandardCharsets.UTF_8))), compiled);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("TPL10.jrxml"));
            out.write(TEMPLATE.getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("REP11.jasper"));
            out.write(compiled.toByteArray());
        }
        // The template comes first in the zip, followed by the compiled report.
        assertEquals("0", code(upload("zip", zip.toByteArray())));
        assertEquals(UploadFiles.TEMPLATE_REPORT, value("SELECT rutareporte FROM tformatoreportesid WHERE creporte = 'TPL10'"));
        // Only the template gets the template path; the compiled report is still recorded as
        // loaded from the client.
        assertEquals("Loaded from Client", value("SELECT rutareporte FROM tformatoreportesid WHERE creporte = 'REP11'"));
        assertNotNull(value("SELECT formatoreporte FROM treportesjasper WHERE creporte = 'REP11'"));
    }

    @Test
    void uploadsAFormWhoseStoredAttachedFormAttachesItBack() throws Exception {
        // 1003 and 1004 end up attaching each other across uploads. Each upload must succeed even
        // when the stored attached form already points back at the form being uploaded.
        assertEquals("0", code(upload("wpx", form("1004", null, null))));
        assertEquals("0", code(upload("wpx", form("1003", "1004", null))));
        assertEquals("0", code(upload("wpx", form("1004", "1003", null))));
        assertEquals("0", code(upload("wpx", form("1003", "1004", null))));
    }

    @Test
    void refusesBadOrUnparameterizedFiles() throws Exception {
        // 1009 has no transaction rows. The 1002 form is itself valid, but its list of values
        // points to 1009. The jrxml is not well-formed, the Cmd10B class has no command row, and
        // txt is a type with its own refusal code.
        assertEquals("FIT025", code(upload("wpx", form("1009", null, null))));
        assertEquals("FIT026", code(upload("wpx", form("1002", null, "1009"))));
        assertEquals("FIT028", code(upload("jrxml", "<jasperReport name=\"X\">".getBytes(StandardCharsets.UTF_8))));
        assertEquals("SEG-012", code(upload("class", cmdB)));
        assertEquals("FIT005", code(upload("txt", new byte[] { 1 })));
        // The refused upload leaves no form row for 1009.
        assertEquals(0L, value("SELECT count(*) FROM tformularios WHERE ctransaccion = '1009'"));
    }

    @Test
    void createsTheTransactionOfAnXmlFormWithItsWholeTitle() throws Exception {
        // Turns on the missing-parameters switch in the uploadfiles config, then sets it back to
        // false in finally so later tests see the switch off even if this one fails.
        String key = UploadFiles.class.getName() + ".ignore.missing.parameters";
        PropertiesHandler.getConfig("uploadfiles").setProperty(key, "true");
        try {
            // Transaction 1050 has no seeded rows. With the switch on, the upload creates it and
            // stores the whole title text as its description.
            Detail detail = upload("xml", "<forma><sub>10</sub><tra>1050</tra><ver>01</ver><idi>ES</idi><tit>Consulta de saldos</tit></forma>"
                    .getBytes(StandardCharsets.UTF_8));
            assertEquals("0", code(detail));
        } finally {
            PropertiesHandler.getConfig("uploadfiles").setProperty(key, "false");
        }
        assertEquals("Consulta de saldos", value("SELECT descripcion FROM tsubsistematransacciones WHERE ctransaccion = '1050'"));
    }
}
