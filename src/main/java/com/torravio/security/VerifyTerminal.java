/*
 * Identifies the workstation behind a request from its IP address and stamps its terminal code,
 * MAC address, channel, branch, office, company and area onto the detail. It refuses requests from
 * unknown terminals and terminals with blank attributes. Lookup first tries an exact IP match,
 * then falls back to rows carrying a network mask and tests subnet membership with 32-bit
 * arithmetic. Branch and office names are added when found. When the command parameter is "1", the
 * terminal must not hold a session of another user.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.hb.UtilHB;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.gene.Terminal;
import com.torravio.hb.persistence.loc.Tbranch;
import com.torravio.hb.persistence.loc.TbranchKey;
import com.torravio.hb.persistence.loc.Toffice;
import com.torravio.hb.persistence.loc.TofficeKey;

import java.sql.Timestamp;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class VerifyTerminal extends SecurityCommand {
    private static final long   serialVersionUID     = 1L;

    private static final String HQL_TERMINAL         = "SELECT o " + "FROM com.torravio.hb.persistence.gene.Terminal o "
            + "WHERE  o.ipaddress = :ipaddress " + "AND o.pk.fhasta = :fhasta ";

    private static final String HQL_TERMINAL_RANGE   = "SELECT o FROM com.torravio.hb.persistence.gene.Terminal o "
            + "WHERE o.mascarared is not null " + "AND o.pk.fhasta = :fhasta";

    /**
     * Set in execute before the attribute checks so the getValueCheckNull overloads can name the
     * terminal in SEC070 messages; the value stays on the command instance between calls.
     */
    private String              cterminal            = "";

    /**
     * Counts session rows at the default expiry timestamp on this terminal for any other user,
     * ignoring rows whose session value is INGRESOERRADO.
     */
    private static final String HQL_TERMINAL_BY_USER = "SELECT count(*) FROM   com.torravio.hb.persistence.safe.Tusersesion t "
            + "WHERE  t.pk.fhasta = :fhasta " + "AND    t.pk.cusuario <> :user "
            + "AND t.cterminal IN(:cterminal) and t.pk.sesion<>'INGRESOERRADO' ";

    @Override
    public Detail execute(Detail detail) throws Exception {
        Terminal terminal = getTerminal(detail.getIpaddress());

        if (terminal == null) {
            throw new TorravioException("SEC012", "TERMINAL NO DEFINIDO PARA LA IP {0}",
                    new Object[] { detail.getIpaddress() });
        }

        cterminal = terminal.getPk().getCterminal();
        detail.setTerminal(cterminal);
        // Each attribute is mandatory. The first blank or null one aborts with SEC070, and the
        // setters before it have already been applied to the detail.
        detail.setMacAddress(getValueCheckNull("MACADDRESS", terminal.getMacaddress()));
        detail.setChannel(getValueCheckNull("CCANAL", terminal.getCcanal()));
        detail.setOriginBranch(getValueCheckNull("CSUCURSAL", terminal.getCsucursal()));
        detail.setOriginOffice(getValueCheckNull("COFICINA", terminal.getCoficina()));
        detail.setCompany(getValueCheckNull("CPERSONA_COMPANIA", terminal.getCpersona_compania()));
        detail.setArea(getValueCheckNull("CAREA", terminal.getCarea()));
        prepareAditionaldata(detail);
        if ((getParameter() != null) && (getParameter().compareTo("1") == 0)) {
            verifyOneUserByTerminal(detail);
        }
        return detail;
    }

    /**
     * Branch and office are keyed by code, company and the default expiry timestamp. A missing row
     * simply leaves its name field unset.
     */
    private void prepareAditionaldata(Detail pDetail) throws Exception {
        Timestamp fhasta = ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP;
        TbranchKey bk = new TbranchKey(pDetail.getOriginBranch(), pDetail.getCompany(), fhasta);
        Tbranch branch = Helper.getSession().get(Tbranch.class, bk);

        if (branch != null) {
            pDetail.findFieldByNameCreate("_BranchName").setValue(branch.getNombre());
        }

        TofficeKey ok = new TofficeKey(pDetail.getOriginOffice(), pDetail.getCompany(), fhasta);
        Toffice office = Helper.getSession().get(Toffice.class, ok);

        if (office != null) {
            pDetail.findFieldByNameCreate("_OfficeName").setValue(office.getNombre());
        }
    }

    private void verifyOneUserByTerminal(Detail pDetail) throws Exception {

        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_TERMINAL_BY_USER);
        utilHB.setString("user", pDetail.getUser());
        utilHB.setString("cterminal", pDetail.getTerminal());
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);

        // The raw count is passed through BeanManager.convertObject to get an Integer before it is
        // compared with zero.
        Integer val = (Integer) BeanManager.convertObject(utilHB.getObject(), Integer.class);

        if (val.intValue() != 0) {
            throw new TorravioException("SEC067", "LA TERMINAL {0} YA ESTÁ SIENDO UTILIZADA POR OTRO USUARIO", new Object[] {pDetail.getTerminal() });
        }
    }

    /**
     * @param ipaddress
     *            - IP address of the terminal Unique key for the Terminal
     * @return The terminal according to the ip address
     * @throws Exception
     */
    public static Terminal getTerminal(String ipaddress) throws Exception {
        UtilHB utilHB = new UtilHB();
        utilHB.setSentence(HQL_TERMINAL);
        utilHB.setString("ipaddress", ipaddress);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        List<Terminal> ter = utilHB.getList(false);

        // Get normal terminal
        if (!ter.isEmpty()) {
            // If several rows share the IP, the first one the query returns is used.
            return ter.iterator().next();
        }

        // If null, then get the terminal from the range
        utilHB = new UtilHB();
        utilHB.setSentence(HQL_TERMINAL_RANGE);
        utilHB.setTimestamp("fhasta", ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        ter = utilHB.getList(false);

        if (ter.isEmpty())
            return null;

        // Ranges are tried in query order, and the first containing subnet wins. A row with an
        // invalid mask throws and stops the scan.
        for (Terminal t : ter) {
            if (checkIpAddressInRange(ipaddress, t))
                return t;
        }

        return null;
    }

    private static boolean checkIpAddressInRange(String ip, Terminal terminal) {
        int ipAddress = toBinaryIp(ip);
        int mask = toBinaryIp(terminal.getMascarared());
        int network = toBinaryIp(terminal.getIpaddress());
        if (!isValidMask(mask)) {
            throw new TorravioException("SEC016", "MÁSCARA DE RED ''{0}'' ES INVÁLIDA", new Object[] {terminal.getIdredlocal() });
        }

        network &= mask;
        return (ipAddress & mask) == network;
    }

    private static boolean isValidMask(int mask) {
        // Initialize
        int validMask = 0;

        // Loop trough bits and check if all is good
        for (int i = 31; i >= 0; i--) {
            // Check if bit is true
            if ((mask & (1 << i)) != 0) {
                // Save 1 if bit is true
                validMask |= (1 << i);
            }
            // If not, end part
            else {
                break;
            }
        }
        // Compares XOR the previously saved validMask
        return (mask ^ validMask) == 0;
    }

    private static int toBinaryIp(String ip) {
        // String.split drops trailing empty pieces, so "1.2.3." yields three parts and fails the
        // length check.
        String octets[] = ip.split("\\.");

        if (octets.length != 4)
            throw new TorravioException("SEC013", "DIRECCIÓN IP ''{0}'' ES INVÁLIDA: NO TIENE 4 OCTETOS O TIENE UN FORMATO INCORRECTO.", new Object[] { ip });

        int binaryIp = 0;

        for (int i = 0; i < octets.length; i++) {
            int byteValue = 0;
            try {
                byteValue = Integer.parseInt(octets[i], 10);
            } catch (NumberFormatException ex) {
                throw new TorravioException("SEC014", "DIRECCIÓN IP ''{0}'' TIENE CARACTERES NO NUMÉRICOS", ex, new Object[] { ip });
            }
            // Negative octets such as "-1" parse successfully and are rejected here.
            if ((byteValue < 0) || (byteValue > 255))
                throw new TorravioException("SEC015", "DIRECCIÓN IP ''{0}'' ES INVÁLIDA: OCTETO FUERA DE RANGO [0-255]",
                        new Object[] { ip });
            binaryIp |= (byteValue << (((3 - i) * 8)));
        }

        return binaryIp;
    }

    private String getValueCheckNull(String field, String value) {
        if (StringUtils.isBlank(value)) {
            throw new TorravioException("SEC070", "CAMPO {0} NO DEFINIDO PARA LA TERMINAL {1}", new Object[] { field, cterminal });
        }
        return value;
    }

    private Integer getValueCheckNull(String field, Integer value) {
        if (value == null) {
            throw new TorravioException("SEC070", "CAMPO {0} NO DEFINIDO PARA LA TERMINAL {1}", new Object[] { field, cterminal });
        }
        return value;
    }
}
