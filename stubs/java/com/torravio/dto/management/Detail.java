// Stand-in for the host framework: the request/response message (header, loose fields, tables).
package com.torravio.dto.management;

import java.io.Serializable;
import java.math.BigDecimal;
import java.sql.Date;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import com.torravio.dto.GeneralResponse;
import com.torravio.dto.financial.FinancialRequest;
import com.torravio.dto.financial.ItemRequest;

public class Detail implements Serializable {

    private static final long serialVersionUID = 1L;

    private String user;
    private Integer company;
    private String channel;
    private String language;
    private Integer role;
    private String terminal;
    private String ipaddress;
    private String macAddress;
    private String sessionid;
    private Date accountingDate;
    private Integer originBranch;
    private Integer originOffice;
    private Integer area;
    private Integer securitylevel;
    private String subsystem;
    private String transaction;
    private String version;
    private String type;
    private String messageid;
    private String password;
    private String newpassword;
    private GeneralResponse response;

    private List<Field> fields = new ArrayList<Field>();

    private List<Table> tables = new ArrayList<Table>();

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public Integer getCompany() {
        return company;
    }

    public void setCompany(Integer company) {
        this.company = company;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public Integer getRole() {
        return role;
    }

    public void setRole(Integer role) {
        this.role = role;
    }

    public String getTerminal() {
        return terminal;
    }

    public void setTerminal(String terminal) {
        this.terminal = terminal;
    }

    public String getIpaddress() {
        return ipaddress;
    }

    public void setIpaddress(String ipaddress) {
        this.ipaddress = ipaddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getSessionid() {
        return sessionid;
    }

    public void setSessionid(String sessionid) {
        this.sessionid = sessionid;
    }

    public Date getAccountingDate() {
        return accountingDate;
    }

    public void setAccountingDate(Date accountingDate) {
        this.accountingDate = accountingDate;
    }

    public Integer getOriginBranch() {
        return originBranch;
    }

    public void setOriginBranch(Integer originBranch) {
        this.originBranch = originBranch;
    }

    public Integer getOriginOffice() {
        return originOffice;
    }

    public void setOriginOffice(Integer originOffice) {
        this.originOffice = originOffice;
    }

    public Integer getArea() {
        return area;
    }

    public void setArea(Integer area) {
        this.area = area;
    }

    public Integer getSecuritylevel() {
        return securitylevel;
    }

    public void setSecuritylevel(Integer securitylevel) {
        this.securitylevel = securitylevel;
    }

    public String getSubsystem() {
        return subsystem;
    }

    public void setSubsystem(String subsystem) {
        this.subsystem = subsystem;
    }

    public String getTransaction() {
        return transaction;
    }

    public void setTransaction(String transaction) {
        this.transaction = transaction;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMessageid() {
        return messageid;
    }

    public void setMessageid(String messageid) {
        this.messageid = messageid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getNewpassword() {
        return newpassword;
    }

    public void setNewpassword(String newpassword) {
        this.newpassword = newpassword;
    }

    public GeneralResponse getResponse() {
        return response;
    }

    public void setResponse(GeneralResponse response) {
        this.response = response;
    }

    /** The loose fields in insertion order. */
    public List<Field> getFields() {
        return fields;
    }

    public void addField(Field field) {
        fields.add(field);
    }

    public Field findFieldByName(String name) {
        for (Field field : fields) {
            if (field.getName() != null && field.getName().equals(name)) {
                return field;
            }
        }
        return null;
    }

    /** The field of that name, added with a null value when absent. */
    public Field findFieldByNameCreate(String name) {
        Field field = findFieldByName(name);
        if (field == null) {
            field = new Field(name, null);
            addField(field);
        }
        return field;
    }

    public void removeField(String name) {
        for (Iterator<Field> it = fields.iterator(); it.hasNext();) {
            Field field = it.next();
            if (field.getName() != null && field.getName().equals(name)) {
                it.remove();
            }
        }
    }

    /** The tables in insertion order. */
    public List<Table> getTables() {
        return tables;
    }

    public void addTable(Table table) {
        tables.add(table);
    }

    public Table findTableByName(String name) {
        for (Table table : tables) {
            if (table.getName() != null && table.getName().equals(name)) {
                return table;
            }
        }
        return null;
    }

    public Table findTableByAlias(String alias) {
        for (Table table : tables) {
            if (table.getAlias() != null && table.getAlias().equals(alias)) {
                return table;
            }
        }
        return null;
    }

    /** Removes the tables with that alias. */
    public void removeTable(String alias) {
        for (Iterator<Table> it = tables.iterator(); it.hasNext();) {
            Table table = it.next();
            if (table.getAlias() != null && table.getAlias().equals(alias)) {
                it.remove();
            }
        }
    }

    public void removeTables() {
        tables.clear();
    }

    /**
     * A deep copy of the header, fields, tables, records and criteria; the field values themselves
     * are shared.
     */
    public Detail cloneMe() {
        Detail copy = new Detail();
        copy.user = user;
        copy.company = company;
        copy.channel = channel;
        copy.language = language;
        copy.role = role;
        copy.terminal = terminal;
        copy.ipaddress = ipaddress;
        copy.macAddress = macAddress;
        copy.sessionid = sessionid;
        copy.accountingDate = accountingDate == null ? null : new Date(accountingDate.getTime());
        copy.originBranch = originBranch;
        copy.originOffice = originOffice;
        copy.area = area;
        copy.securitylevel = securitylevel;
        copy.subsystem = subsystem;
        copy.transaction = transaction;
        copy.version = version;
        copy.type = type;
        copy.messageid = messageid;
        copy.password = password;
        copy.newpassword = newpassword;
        if (response != null) {
            copy.response = new GeneralResponse(response.getCode(), response.getUserMessage());
        }
        for (Field field : fields) {
            copy.addField(field.copy());
        }
        for (Table table : tables) {
            copy.addTable(table.copy());
        }
        return copy;
    }

    /**
     * The financial view of this request. Besides the header, it reads:
     * the description from the field DESCRIPCION, the beneficiary from the field BENEFICIARIO,
     * and one item per record of the table named (or aliased) ITEMS, with the item code in the
     * field CODIGO and the amount in the field VALOR.
     */
    public FinancialRequest toFinancialRequest() {
        FinancialRequest fr = new FinancialRequest();
        fr.setUser(user);
        fr.setCompany(company);
        fr.setChannel(channel);
        fr.setLanguage(language);
        fr.setRole(role);
        fr.setSubsystem(subsystem);
        fr.setTransaction(transaction);
        fr.setVersion(version);
        Field description = findFieldByName("DESCRIPCION");
        fr.setDescription(description == null ? null : description.getStringValue());
        Field beneficiary = findFieldByName("BENEFICIARIO");
        fr.setBeneficiaryname(beneficiary == null ? null : beneficiary.getStringValue());
        Table items = findTableByName("ITEMS");
        if (items == null) {
            items = findTableByAlias("ITEMS");
        }
        if (items != null) {
            for (Record record : items.getRecords()) {
                Field code = record.findFieldByName("CODIGO");
                Field amount = record.findFieldByName("VALOR");
                BigDecimal value = amount == null ? null : amount.getBigDecimalValue();
                fr.getItems().add(new ItemRequest(code == null ? null : code.getIntegerValue(),
                        value == null ? BigDecimal.ZERO : value));
            }
        }
        return fr;
    }

    /**
     * The message as XML, in the request format:
     * {@code <detail header-attributes><field/>..<table><criterion/>..<record><field/>..</record></table>
     * <response code message/></detail>}. byte[] values are written in Base64; a special table has special="1".
     */
    public String toErrorXml() {
        StringBuilder sb = new StringBuilder("<detail");
        attribute(sb, "user", user);
        attribute(sb, "company", company);
        attribute(sb, "channel", channel);
        attribute(sb, "language", language);
        attribute(sb, "role", role);
        attribute(sb, "terminal", terminal);
        attribute(sb, "ipaddress", ipaddress);
        attribute(sb, "macAddress", macAddress);
        attribute(sb, "sessionid", sessionid);
        attribute(sb, "accountingDate", accountingDate);
        attribute(sb, "originBranch", originBranch);
        attribute(sb, "originOffice", originOffice);
        attribute(sb, "area", area);
        attribute(sb, "securitylevel", securitylevel);
        attribute(sb, "subsystem", subsystem);
        attribute(sb, "transaction", transaction);
        attribute(sb, "version", version);
        attribute(sb, "type", type);
        attribute(sb, "messageid", messageid);
        attribute(sb, "password", password);
        attribute(sb, "newpassword", newpassword);
        sb.append(">\n");
        for (Field field : fields) {
            fieldXml(sb, "  ", field);
        }
        for (Table table : tables) {
            sb.append("  <table");
            attribute(sb, "name", table.getName());
            attribute(sb, "alias", table.getAlias());
            attribute(sb, "page", table.getPageNumber());
            attribute(sb, "requested", table.getRequestedRecords());
            attribute(sb, "hasMorePages", table.getHasMorePages());
            attribute(sb, "special", table.isSpecial() ? "1" : null);
            sb.append(">\n");
            for (Criterion criterion : table.getCriteria()) {
                sb.append("    <criterion");
                attribute(sb, "name", criterion.getName());
                attribute(sb, "value", criterion.getValue());
                attribute(sb, "condition", criterion.getCondition());
                attribute(sb, "order", criterion.getOrder());
                sb.append("/>\n");
            }
            for (Record record : table.getRecords()) {
                sb.append("    <record");
                attribute(sb, "number", record.getNumber());
                sb.append(">\n");
                for (Field field : record.getFields()) {
                    fieldXml(sb, "      ", field);
                }
                sb.append("    </record>\n");
            }
            sb.append("  </table>\n");
        }
        if (response != null) {
            sb.append("  <response");
            attribute(sb, "code", response.getCode());
            attribute(sb, "message", response.getUserMessage() == null ? "" : response.getUserMessage());
            sb.append("/>\n");
        }
        sb.append("</detail>");
        return sb.toString();
    }

    private static void fieldXml(StringBuilder sb, String indent, Field field) {
        sb.append(indent).append("<field");
        attribute(sb, "name", field.getName());
        attribute(sb, "value", field.getValue());
        attribute(sb, "oldValue", field.getOldValue());
        sb.append("/>\n");
    }

    /** Appends name="value", escaped; a null value writes nothing. */
    private static void attribute(StringBuilder sb, String name, Object value) {
        if (value == null) {
            return;
        }
        String text = value instanceof byte[] ? Base64.getEncoder().encodeToString((byte[]) value) : value.toString();
        sb.append(' ').append(name).append("=\"");
        for (char c : text.toCharArray()) {
            switch (c) {
            case '&':
                sb.append("&amp;");
                break;
            case '<':
                sb.append("&lt;");
                break;
            case '>':
                sb.append("&gt;");
                break;
            case '"':
                sb.append("&quot;");
                break;
            case '\n':
                sb.append("&#10;");
                break;
            case '\r':
                sb.append("&#13;");
                break;
            case '\t':
                sb.append("&#9;");
                break;
            default:
                sb.append(c);
            }
        }
        sb.append('"');
    }
}
