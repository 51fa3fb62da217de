/*
 * Runs the util.UploadUserFiles process through SecurityTestBase with an XML detail of UPLOAD
 * records and a folder path under a fresh temporary directory. It checks both the returned code
 * and what lands on disk: a normal write, a record without contents that is skipped, and a name
 * that climbs out of the folder.
 */
package com.torravio.security.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.torravio.security.SecurityTestBase;

class UploadUserFilesTest extends SecurityTestBase {

    @TempDir
    Path dir;

    /**
     * Builds one record with TIPO txt, the given NOMBRE_REP and ARCHIVO as the Base64 of "hola".
     * The folder argument ends in a separator so the name is appended directly.
     */
    String upload(String nombre) throws Exception {
        String archivo = Base64.getEncoder().encodeToString("hola".getBytes(StandardCharsets.UTF_8));
        return code(run("util.UploadUserFiles", "<detail user=\"U10A\" company=\"40\"><table name=\"UPLOAD\" alias=\"upload\"><record>"
                + "<field name=\"TIPO\" value=\"txt\"/><field name=\"NOMBRE_REP\" value=\"" + nombre + "\"/><field name=\"ARCHIVO\" value=\""
                + archivo + "\"/></record></table></detail>", dir.resolve("in").toString() + File.separator));
    }

    @Test
    void writesTheFileIntoTheFolder() throws Exception {
        // The target folder must exist before the run.
        Files.createDirectory(dir.resolve("in"));
        assertEquals("0", upload("nota"));
        // The written file is NOMBRE_REP, a dot and TIPO: "nota" and "txt" give in/nota.txt.
        assertEquals("hola", Files.readString(dir.resolve("in/nota.txt")));
    }

    @Test
    void skipsARecordWithoutContentsAndWritesTheNext() throws Exception {
        Files.createDirectory(dir.resolve("in"));
        String record = "<record><field name=\"TIPO\" value=\"txt\"/><field name=\"NOMBRE_REP\" value=\"";
        // The first record has an ARCHIVO field with no value attribute. The run must still answer
        // "0" and write the second record, whose value "aG9sYQ==" the last assert shows becomes
        // "hola".
        assertEquals("0", code(run("util.UploadUserFiles", "<detail user=\"U10A\" company=\"40\"><table name=\"UPLOAD\" alias=\"upload\">"
                + record + "vacio\"/><field name=\"ARCHIVO\"/></record>" + record + "nota\"/><field name=\"ARCHIVO\" value=\"aG9sYQ==\"/></record>"
                + "</table></detail>", dir.resolve("in").toString() + File.separator)));
        assertEquals("hola", Files.readString(dir.resolve("in/nota.txt")));
    }

    @Test
    void refusesAPathOutsideTheFolder() throws Exception {
        Files.createDirectory(dir.resolve("in"));
        // "../fuera" would resolve to dir/fuera.txt, one level above in. The run answers GEN999,
        // and the next line checks that nothing was written there.
        assertEquals("GEN999", upload("../fuera"));
        assertFalse(Files.exists(dir.resolve("fuera.txt")));
    }
}
