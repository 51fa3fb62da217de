/*
 * Runs the first login checks against a company 20 branch set-up inserted once by rows. It has
 * terminals T2A and T2B and branch 1 with office 10. Users U2A to U2D are in statuses ACT, BLQ,
 * INA and END, and only U2A has a company role. The accounting date 2026-12-11 is under a
 * batch-control row. header builds a BRN request for subsystem 01, transaction 0001, version 01,
 * and other attributes can be added.
 */
package com.torravio.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.torravio.dto.management.Detail;

/** The first login checks: terminal, channel, user, role, company, branch, accounting date, batch lock, endorsement. */
class LoginChecksTest extends SecurityTestBase {

    /**
     * Far-future FHASTA written on every row here.
     */
    static final String NOW = "timestamp '2999-12-31 00:00:00'";

    /**
     * extra is placed raw before the closing "/>", so it must be empty or well-formed attributes.
     */
    static String header(String user, String extra) {
        return "<detail user=\"" + user + "\" company=\"20\" channel=\"BRN\" language=\"ES\" subsystem=\"01\""
                + " transaction=\"0001\" version=\"01\" " + extra + "/>";
    }

    @BeforeAll
    static void rows() throws Exception {
        sql("insert into tterminales (cterminal,fhasta,carea,ccanal,coficina,cpersona_compania,csucursal,ipaddress,macaddress)"
                + " values ('T2A'," + NOW + ",1,'BRN',10,20,1,'10.2.0.5','AA')",
            "insert into tterminales (cterminal,fhasta,carea,ccanal,coficina,cpersona_compania,csucursal,ipaddress,macaddress,mascarared)"
                + " values ('T2B'," + NOW + ",1,'BRN',11,20,1,'10.2.1.0','BB','255.255.255.0')",
            "insert into tsucursales values (20,1," + NOW + ",'MATRIZ')",
            "insert into toficinas values (10,20," + NOW + ",'CENTRO')",
            "insert into tusuarios (cusuario,fhasta,alias,cestatususuario,cidioma,cpersona,numerodiasvigencia) values ('U2A'," + NOW + ",'Ana','ACT','ES',200,30)",
            "insert into tusuarios (cusuario,fhasta,alias,cestatususuario,cidioma,cpersona) values ('U2B'," + NOW + ",'Blo','BLQ','ES',201)",
            "insert into tusuarios (cusuario,fhasta,alias,cestatususuario,cidioma,cpersona) values ('U2C'," + NOW + ",'Ina','INA','ES',202)",
            "insert into tusuarios (cusuario,fhasta,alias,cestatususuario,cidioma,cpersona) values ('U2D'," + NOW + ",'End','END','ES',203)",
            "insert into tcompaniausuarios (cpersona_compania,cusuario,fhasta,carea,coficina,csucursal,crol,nivelseguridad)"
                + " values (20,'U2A'," + NOW + ",1,10,1,5,3)",
            "insert into tpersona (cpersona,fhasta,nombrelegal) values (20," + NOW + ",'BANCO VEINTE')",
            "insert into troles (cidioma,crol,fhasta,descripcion) values ('ES',5," + NOW + ",'CAJERO')",
            "insert into tareas (carea,cidioma,cpersona_compania,fhasta,nombre) values (1,'ES',20," + NOW + ",'OPERACIONES')",
            "insert into tsucursalesfechacontable values (20,1," + NOW + ",date '2026-12-11')",
            "insert into tcontrolprocesosbatch values (20,date '2026-12-11',null)",
            "insert into tsubsistematransaccionescanal values ('MOV',20,'01','0001'," + NOW + ",'01')");
    }

    @Test
    void verifyTerminal() throws Exception {
        // The terminal found supplies the request's terminal, its company 20 and the office name
        // CENTRO.
        Detail d = run("VerifyTerminal", "<detail user=\"U2A\" ipaddress=\"10.2.0.5\"/>");
        assertEquals("0", code(d));
        assertEquals("T2A", d.getTerminal());
        assertEquals(Integer.valueOf(20), d.getCompany());
        assertEquals("CENTRO", d.findFieldByName("_OfficeName").getValue());
        // by mask, and the one-user-per-terminal check on an unused terminal
        assertEquals("T2B", run("VerifyTerminal", "<detail user=\"U2A\" ipaddress=\"10.2.1.77\"/>", "1").getTerminal());
        assertEquals("SEC012", code(run("VerifyTerminal", "<detail user=\"U2A\" ipaddress=\"10.2.9.9\"/>")));
        Detail bad = run("VerifyTerminal", "<detail user=\"U2A\" ipaddress=\"10.2.x.5\"/>");
        assertEquals("SEC014", code(bad));
        assertEquals("DIRECCIÓN IP '10.2.x.5' TIENE CARACTERES NO NUMÉRICOS", bad.getResponse().getUserMessage());
    }

    @Test
    void verifyTerminalOneUser() throws Exception {
        // U2B's open session on T2A passes without the argument. With "1" it gives SEC067.
        sql("insert into tusuariosesiones (cusuario,fhasta,sesion,cterminal) values ('U2B'," + NOW + ",'S2','T2A')");
        String request = "<detail user=\"U2A\" ipaddress=\"10.2.0.5\"/>";
        assertEquals("0", code(run("VerifyTerminal", request)));
        assertEquals("SEC067", code(run("VerifyTerminal", request, "1")));
    }

    @Test
    void verifyChannel() throws Exception {
        assertEquals("0", code(run("VerifyChannel", header("U2A", ""))));
        // BRN passes, while MOV, the channel of this transaction's tsubsistematransaccionescanal
        // row, gives GEN037.
        assertEquals("GEN037", code(run("VerifyChannel", header("U2A", "").replace("BRN", "MOV"))));
    }

    @Test
    void verifyUser() throws Exception {
        Detail d = run("VerifyUser", header("U2A", ""));
        assertEquals("0", code(d));
        // The user's alias, validity days and person are copied into fields. An unknown user gives
        // SEC001, BLQ gives SEC014 and INA gives SEC015.
        assertEquals("Ana", d.findFieldByName("USR").getValue());
        assertEquals("30", d.findFieldByName("DIASVIGENCIA").getValue());
        assertEquals("200", d.findFieldByName("CPERSONA_USUARIO").getValue());
        assertEquals("SEC001", code(run("VerifyUser", header("U2X", ""))));
        assertEquals("SEC014", code(run("VerifyUser", header("U2B", ""))));
        assertEquals("SEC015", code(run("VerifyUser", header("U2C", ""))));
    }

    @Test
    void verifyRol() throws Exception {
        Detail d = run("VerifyRol", header("U2A", ""));
        assertEquals("0", code(d));
        // The role and security level come from U2A's company row, and the names come from troles
        // and tareas in ES. U2B has no company row and gets SEC004.
        assertEquals(Integer.valueOf(5), d.getRole());
        assertEquals(Integer.valueOf(3), d.getSecuritylevel());
        assertEquals("CAJERO", d.findFieldByName("_RoleName").getValue());
        assertEquals("OPERACIONES", d.findFieldByName("_AreaName").getValue());
        assertEquals("SEC004", code(run("VerifyRol", header("U2B", ""))));
    }

    @Test
    void companyCommand() throws Exception {
        Detail d = run("CompanyCommand", header("U2A", ""));
        assertEquals("BANCO VEINTE", d.findFieldByName("CIA").getValue());
        // CIA is the legal name of person 20, and the user's company row comes back as table
        // TCOMPANIAUSUARIOS.
        assertEquals("5", d.findTableByName("TCOMPANIAUSUARIOS").getRecords().get(0).findFieldByName("CROL").getValue());
    }

    @Test
    void branchOffice() throws Exception {
        Detail d = run("CompanyBranchOffice", header("U2A", ""));
        assertEquals(Integer.valueOf(10), d.getOriginOffice());
        assertEquals("MATRIZ", d.findFieldByName("_BranchName").getValue());
        assertEquals("0", code(run("ValidateBranchOffice", header("U2A", "ipaddress=\"10.2.0.5\""))));
        assertEquals("SEC051", code(run("ValidateBranchOffice", header("U2A", "ipaddress=\"10.2.1.5\""))));
        assertEquals("SEC050", code(run("ValidateBranchOffice", header("U2B", "ipaddress=\"10.2.0.5\""))));
    }

    @Test
    void verifyAccountingDate() throws Exception {
        Detail d = run("VerifyAccountingDate", header("U2A", "originBranch=\"1\""));
        assertEquals("2026-12-11", d.getAccountingDate().toString());
        // Branch 7 has no accounting-date row, so it gives SEC005.
        assertEquals("SEC005", code(run("VerifyAccountingDate", header("U2A", "originBranch=\"7\""))));
    }

    @Test
    void blockUserAccess() throws Exception {
        String during = header("U2A", "accountingDate=\"2026-12-11\"");
        // On 2026-12-11, which has a batch-control row, access is refused with SIG098. When
        // ADMIN,U2A is passed as the third argument, U2A is let through. 2026-12-12 has no batch
        // row.
        assertEquals("SIG098", code(run("BlockUserAccess", during)));
        assertEquals("0", code(run("BlockUserAccess", during, "ADMIN,U2A")));
        assertEquals("0", code(run("BlockUserAccess", header("U2A", "accountingDate=\"2026-12-12\""))));
    }

    @Test
    void endorsementValidation() throws Exception {
        assertEquals("0", code(run("EndorsementValidation", header("U2A", ""))));
        assertEquals("SEC001", code(run("EndorsementValidation", header("U2X", ""))));
        assertEquals("SEC044", code(run("EndorsementValidation", header("U2B", ""))));
        assertEquals("SEC029", code(run("EndorsementValidation", header("U2C", ""))));
        // U2B (BLQ) gives SEC044, U2C (INA) gives SEC029 and U2D (END) gives SEC028.
        assertEquals("SEC028", code(run("EndorsementValidation", header("U2D", ""))));
        // an internal request, with no channel, is not checked
        assertNull(run("EndorsementValidation", header("U2X", "").replace("channel=\"BRN\" ", "")).getChannel());
        // With the channel attribute removed, validateInternal sees a blank channel, so even the
        // unknown U2X passes.
        assertEquals("0", code(run("EndorsementValidation", header("U2X", "").replace("channel=\"BRN\" ", ""))));
    }
}
