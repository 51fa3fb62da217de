/*
 * Loads the menu for a language, role, company and weekday from the database and renders it either
 * as a nested JavaScript menu definition or, for one subsystem, as a toolbar table. getNiveles
 * fetches the names of the root levels and getMenu fetches the transactions the role may open at
 * the current database time. toScript groups those ordered rows into a tree of Item objects four
 * levels deep and prints it, using getNivelName to caption each top level. getToolbar runs a
 * narrower form of the same query and marks each row through getAvailableTransaction. Each query
 * opens and closes its own connection from Helper, and every fhasta column is matched against the
 * default expiry timestamp from ApplicationDates.
 */
package com.torravio.security.util;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

import org.apache.commons.lang.StringEscapeUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class Menu {

    /**
     * Returns one Item per root level in code order, with the level code in nivelpadre and its
     * description in dnivelmenu. getNivelName searches this list by nivelpadre, so the code must
     * stay in that field.
     */
    public List<Item> getNiveles(String idm) throws Exception {
        List<Item> items = new ArrayList<Item>();
        Item item;
        Connection cn = Helper.getConnection();
        // A root level is a tnivelesmenuid row with no parent. The join also matches on
        // csubsistema, so the same code and description can arrive once per subsystem, and
        // distinct collapses those repeats.
        String sql =
                "select distinct " + "a.cnivelmenu, " + "b.descripcion "
                        + "from tnivelesmenuid a, "
                        + "tnivelesmenu b " + "where a.cnivelmenu_padre is null " + "and a.csubsistema = b.csubsistema "
                        + "and a.cnivelmenu = b.cnivelmenu " + "and b.cidioma = ? " + "and b.fhasta = ? "
                        + "order by a.cnivelmenu ";
        PreparedStatement ps = cn.prepareStatement(sql);
        ps.setString(1, idm);
        ps.setTimestamp(2, ApplicationDates.getDefaultExpiryTimestamp());
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            item = new Item();
            item.setNivelpadre(rs.getString(1));
            item.setDnivelmenu(rs.getString(2));
            items.add(item);
        }
        if (rs != null)
            rs.close();
        if (ps != null)
            ps.close();
        if (cn != null)
            cn.close();
        return items;
    }

    /**
     * Returns every transaction the role can reach for the company, weekday and current time, with
     * subsystem, level and transaction descriptions in language idioma. The ordering by parent
     * level, subsystem and level lets toScript group rows by comparing each one with the next.
     */
    public List<Item> getMenu(String idioma, Integer rol, Integer compania, Integer dia) throws Exception {
        List<Item> items = new ArrayList<Item>();
        Item item;
        Connection cn = Helper.getConnection();
        String sql =
                "select distinct "
                        + "d.cnivelmenu_padre, "
                        + "f.csubsistema, "
                        + "f.descripcion, "
                        + "e.cnivelmenu, "
                        + "e.descripcion, "
                        + "d.ctransaccion, "
                        + "c.ctransaccion, "
                        + "c.descripcion, "
                        + "b.ordenmenu "
                        + "from troleshorario a, "
                        + "tsubsistematransaccionesid b, "
                        + "tsubsistematransacciones c, "
                        + "tnivelesmenuid d, "
                        + "tnivelesmenu e, "
                        + "tsubsistema f "
                        + "where a.crol = ? "
                        + "and a.cpersona_compania = ? "
                        + "and a.diasemana = ? "
                        + " and ? between a.horadesde and a.horahasta "
                        + " and a.fhasta = ? "
                        + " and b.csubsistema = a.csubsistema "
                        + "and b.ctransaccion = a.ctransaccion "
                        + "and b.versiontransaccion = a.versiontransaccion "
                        + "and b.presentarenmenu = '1' "
                        + "and b.formulariobase = '1' "
                        + "and c.csubsistema = b.csubsistema "
                        + "and c.ctransaccion = b.ctransaccion "
                        + "and c.versiontransaccion = b.versiontransaccion "
                        + "and c.cidioma = ? "
                        + "and c.fhasta = ? "
                        + "and d.csubsistema = b.csubsistema "
                        + "and d.cnivelmenu = b.cnivelmenu "
                        + "and d.cnivelmenu_padre is not null "
                        + "and e.csubsistema = d.csubsistema "
                        + "and e.cnivelmenu = d.cnivelmenu "
                        + "and e.cidioma = ? "
                        + "and e.fhasta = ? "
                        + "and f.csubsistema = e.csubsistema "
                        + "and f.cidioma = ? "
                        + "and f.fhasta = ? "
                        + "order by d.cnivelmenu_padre, " + "f.csubsistema, " + "e.cnivelmenu ";
        PreparedStatement ps = cn.prepareStatement(sql);
        ps.setInt(1, rol);
        ps.setInt(2, compania);
        ps.setInt(3, dia);
        // The database clock is formatted as four digits of hour and minute, so 14:05 becomes
        // "1405". It is bound as a string for the between test against horadesde and horahasta.
        SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
        ps.setString(4, sdf.format(ApplicationDates.getInstance().getDataBaseDate()));
        // Parameters 5, 7, 9 and 11 bind the same expiry timestamp to the fhasta columns of
        // troleshorario, tsubsistematransacciones, tnivelesmenu and tsubsistema. Parameters 6, 8
        // and 10 bind idioma to the language columns of the last three tables, and the binding
        // order must follow the placeholders in the SQL.
        ps.setTimestamp(5, ApplicationDates.getDefaultExpiryTimestamp());
        ps.setString(6, idioma);
        ps.setTimestamp(7, ApplicationDates.getDefaultExpiryTimestamp());
        ps.setString(8, idioma);
        ps.setTimestamp(9, ApplicationDates.getDefaultExpiryTimestamp());
        ps.setString(10, idioma);
        ps.setTimestamp(11, ApplicationDates.getDefaultExpiryTimestamp());
        ResultSet rs = ps.executeQuery();
        while (rs.next()) {
            item = new Item();
            item.setNivelpadre(rs.getString(1));
            item.setCsubsistema(rs.getString(2));
            item.setDsubsistema(rs.getString(3));
            item.setCnivelmenu(rs.getString(4));
            item.setDnivelmenu(rs.getString(5));
            // transaccionivel holds the transaction tied directly to the menu level
            // (d.ctransaccion), while ctransaccion holds the transaction from
            // tsubsistematransacciones. When transaccionivel is set, toScript renders the level as
            // a single link instead of a submenu.
            item.setTransaccionivel(rs.getString(6));
            item.setCtransaccion(rs.getString(7));
            item.setDtransaccion(rs.getString(8));
            items.add(item);
        }
        if (rs != null)
            rs.close();
        if (ps != null)
            ps.close();
        if (cn != null)
            cn.close();
        return items;
    }

    /**
     * Builds the JavaScript menu definition, grouping the ordered query rows into
     * levels, subsystems and sublevels.
     */
    public String toScript(String idm, Integer rol, Integer cia, Integer dia) throws Exception {
        String script;
        List<Item> niveles;
        List<Item> query;
        List<Item> menu;
        Item item;
        Item aux;
        Item nivel;
        Item subsistema;
        Item subnivel;
        Item itransaccion;
        boolean new_nivel;
        boolean new_subsistema;
        boolean new_subnivel;
        Item inivel;
        Item isubsistema;
        Item isubnivel;
        // With no rows the result is only "NoOffFirstLineMenus=0;". Any exception below is logged
        // and rethrown, so no partial script is returned.
        script = "";
        try {
            niveles = this.getNiveles(idm);
            query = this.getMenu(idm, rol, cia, dia);
            menu = new ArrayList<Item>();
            // nivel, subsistema and subnivel are the groups currently open. A true new_* flag
            // means the next row starts that group from item.copy() of the row, and the group's
            // nivelpadre, csubsistema and transaccionivel are later read from it for captions and
            // links.
            nivel = new Item();
            subsistema = new Item();
            subnivel = new Item();
            new_nivel = true;
            new_subsistema = true;
            new_subnivel = true;
            // Example with rows ordered as (parent, subsystem, level) P1 S1 L1, P1 S1 L1, P1 S1
            // L2, P2 S2 L3. Row 1 joins L1. Row 2 sees L2 next, so L1 closes into S1. Row 3 sees
            // P2 next, so L2 closes into S1, S1 into P1, and P1 goes into menu. Row 4 opens new
            // groups and the last-row block closes them, giving P1{S1{L1,L2}} and P2{S2{L3}}.
            for (int i = 0; i < query.size(); i++) {
                int j = i + 1;
                item = new Item();
                aux = new Item();
                item = query.get(i);
                // On the last row aux is the row itself, so every comparison below is equal and
                // only the final block closes the open groups.
                if (j < query.size())
                    aux = query.get(j);
                else
                    aux = query.get(i);
                if (new_nivel == true) {
                    nivel = item.copy();
                    new_nivel = false;
                }
                if (new_subsistema == true) {
                    subsistema = item.copy();
                    new_subsistema = false;
                }
                if (new_subnivel == true) {
                    subnivel = item.copy();
                    new_subnivel = false;
                }
                // Same level as the next row. When the subsystem changes, the sublevel and the
                // subsystem are closed, and the level too when the parent also changes.
                if (item.getCnivelmenu().equals(aux.getCnivelmenu())) {
                    subnivel.getItems().add(item);
                    if (!item.getCsubsistema().equals(aux.getCsubsistema())) {
                        new_subnivel = true;
                        subsistema.getItems().add(subnivel);
                        new_subsistema = true;
                        nivel.getItems().add(subsistema);
                        if (!item.getNivelpadre().equals(aux.getNivelpadre())) {
                            nivel.setDnivelmenu(this.getNivelName(niveles, nivel.getNivelpadre()));
                            menu.add(nivel);
                            new_nivel = true;
                        }
                    }
                } else {
                    // The level changes after this row, so the sublevel is closed. If the
                    // subsystem or parent also changes, the subsystem is closed as well, and the
                    // level when the parent changes. The level name is taken from niveles by the
                    // parent code.
                    subnivel.getItems().add(item);
                    new_subnivel = true;
                    if (item.getCsubsistema().equals(aux.getCsubsistema()) && item.getNivelpadre().equals(aux.getNivelpadre())) {
                        subsistema.getItems().add(subnivel);
                    } else {
                        subsistema.getItems().add(subnivel);
                        new_subsistema = true;
                        if (item.getNivelpadre().equals(aux.getNivelpadre())) {
                            nivel.getItems().add(subsistema);
                        } else {
                            nivel.getItems().add(subsistema);
                            nivel.setDnivelmenu(this.getNivelName(niveles, nivel.getNivelpadre()));
                            menu.add(nivel);
                            new_nivel = true;
                        }
                    }
                }
                // After the last row the open sublevel, subsystem and level are closed and the
                // level is added to menu. An empty query never enters the loop, so menu stays
                // empty.
                if (j == query.size()) {
                    subsistema.getItems().add(subnivel);
                    nivel.getItems().add(subsistema);
                    nivel.setDnivelmenu(this.getNivelName(niveles, nivel.getNivelpadre()));
                    menu.add(nivel);
                }
            }
            // The output is JavaScript arrays named Menu<i>_<j>_<k>_<l>, all one-based. Each array
            // holds a caption, an action, a child count and fixed size values. Descriptions are
            // escaped for the single-quoted script strings.
            script += "NoOffFirstLineMenus=" + menu.size() + ";";
            for (int i = 0; i < menu.size(); i++) {
                inivel = menu.get(i);
                script +=
                        "Menu" + (i + 1) + "=new Array('" + StringEscapeUtils.escapeJavaScript(inivel.getDnivelmenu()) + "','','',"
                                + inivel.getItems().size() + ",20,100);";
                for (int j = 0; j < inivel.getItems().size(); j++) {
                    isubsistema = inivel.getItems().get(j);
                    // The caption is the subsystem code followed by a space and the subsystem
                    // description.
                    script +=
                            "\tMenu" + (i + 1) + "_" + (j + 1) + "=new Array('" + isubsistema.getCsubsistema() + " "
                                    + StringEscapeUtils.escapeJavaScript(isubsistema.getDsubsistema()) + "','','',"
                                    + isubsistema.getItems().size() + ",20,180);";
                    for (int k = 0; k < isubsistema.getItems().size(); k++) {
                        isubnivel = isubsistema.getItems().get(k);
                        // The test reads transaccionivel from the row the sublevel was started
                        // from. When it is set, the sublevel prints as a leaf that calls
                        // pt("subsistema:transaccion") and CloseMenu() with child count 0, and its
                        // collected rows are not printed. Otherwise it prints as a submenu with
                        // one link per row, numbered by l.
                        if (isubnivel.getTransaccionivel() != null) {
                            script +=
                                    "\t\tMenu" + (i + 1) + "_" + (j + 1) + "_" + (k + 1) + "=new Array('"
                                            + StringEscapeUtils.escapeJavaScript(isubnivel.getDnivelmenu()) + "','JavaScript:pt(\"" + isubnivel.getCsubsistema()
                                            + ":" + isubnivel.getTransaccionivel() + "\");CloseMenu();','',0,20,180);";
                        } else {
                            script +=
                                    "\t\tMenu" + (i + 1) + "_" + (j + 1) + "_" + (k + 1) + "=new Array('"
                                            + StringEscapeUtils.escapeJavaScript(isubnivel.getDnivelmenu()) + "','','',"
                                            + isubnivel.getItems().size() + ",20,180);";
                            for (int l = 0; l < isubnivel.getItems().size(); l++) {
                                itransaccion = isubnivel.getItems().get(l);
                                script +=
                                        "\t\t\tMenu" + (i + 1) + "_" + (j + 1) + "_" + (k + 1) + "_" + (l + 1)
                                                + "=new Array('" + itransaccion.getCtransaccion() + " "
                                                + StringEscapeUtils.escapeJavaScript(itransaccion.getDtransaccion()) + "','JavaScript:pt(\""
                                                + itransaccion.getCsubsistema() + ":" + itransaccion.getCtransaccion()
                                                + "\");CloseMenu();','',0,20,400);";
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            TorravioLogger.getLogger().error(ex);
            throw ex;
        }
        return script;
    }

    /**
     * Counts channel rows for one transaction; getAvailableTransaction binds the six placeholders
     * in order.
     */
    private static final String SQL_TRAN_AVAILABLE = "SELECT count(ctransaccion) " +
                                                     "FROM   tsubsistematransaccionescanal " +
                                                     "WHERE  ccanal = ? " +
                                                     "AND    cpersona_compania = ? " +
                                                     "AND    csubsistema = ? " +
                                                     "AND    ctransaccion = ? " +
                                                     "AND    versiontransaccion = ? " +
                                                     "AND    fhasta = ? ";

    /**
     * Returns a Table aliased "menu" with one Record per row for subsystem sub under parent level
     * '01'. Each record holds C1 the level code, C2 a transaction code, C3 a description, and C4
     * "1" or "0" from getAvailableTransaction for channel "WEB" and version "01". The role,
     * company, weekday and time filters are the same as in getMenu.
     */
    public Table getToolbar(String idm, Integer rol, Integer cia, Integer dia, String sub, String niv) throws Exception {
        Table table;
        Record record;
        Field field;
        Connection cn;
        PreparedStatement ps;
        ResultSet rs;
        String sql;
        String select;
        String transaction;
        String available;
        int count;
        select = "";
        table = new Table("menu", "menu");
        try {
            // With a concrete level pattern niv, the rows are the transactions of the matching
            // levels with their own descriptions. With null or "%", they are the levels
            // themselves, each with the transaction tied to it and the level description.
            if (niv != null && niv.compareTo("%") != 0)
                select = "select distinct " + "e.cnivelmenu, " + "c.ctransaccion, " + "c.descripcion, " + "b.ordenmenu ";
            else
                select = "select distinct " + "e.cnivelmenu, " + "d.ctransaccion, " + "e.descripcion ";
            sql =
                    "from troleshorario a, " + "tsubsistematransaccionesid b, " + "tsubsistematransacciones c, "
                            + "tnivelesmenuid d, " + "tnivelesmenu e, " + "tsubsistema f " + "where a.crol = ? "
                            + "and a.cpersona_compania = ? " + "and a.diasemana = ? "
                            + " and ? between a.horadesde and a.horahasta "
                            + " and a.fhasta = ? " + " and b.csubsistema = a.csubsistema "
                            + "and b.ctransaccion = a.ctransaccion "
                            + "and b.versiontransaccion = a.versiontransaccion "
                            + "and b.presentarenmenu = '1' " + "and b.formulariobase = '1' " + "and c.csubsistema = b.csubsistema "
                            + "and c.ctransaccion = b.ctransaccion "
                            + "and c.versiontransaccion = b.versiontransaccion " + "and c.cidioma = ? "
                            + "and c.fhasta = ? " + "and d.csubsistema = b.csubsistema "
                            + "and d.cnivelmenu = b.cnivelmenu " + "and d.cnivelmenu_padre is not null "
                            + "and e.csubsistema = d.csubsistema " + "and e.cnivelmenu = d.cnivelmenu "
                            + "and e.cidioma = ? " + "and e.fhasta = ? " + "and f.csubsistema = e.csubsistema "
                            + "and f.cidioma = ? " + "and f.fhasta = ? " + "and d.cnivelmenu_padre = '01' "
                            + "and f.csubsistema = ? and e.cnivelmenu like ? " + "order by e.cnivelmenu ";
            // Added only when the select list includes b.ordenmenu, under the same condition as
            // above.
            if (niv != null && niv.compareTo("%") != 0)
                sql += ", b.ordenmenu ";
            cn = Helper.getConnection();
            ps = cn.prepareStatement(select + sql);
            ps.setInt(1, rol);
            ps.setInt(2, cia);
            ps.setInt(3, dia);
            SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
            ps.setString(4, sdf.format(ApplicationDates.getInstance().getDataBaseDate()));
            ps.setTimestamp(5, ApplicationDates.getDefaultExpiryTimestamp());
            ps.setString(6, idm);
            ps.setTimestamp(7, ApplicationDates.getDefaultExpiryTimestamp());
            ps.setString(8, idm);
            ps.setTimestamp(9, ApplicationDates.getDefaultExpiryTimestamp());
            ps.setString(10, idm);
            ps.setTimestamp(11, ApplicationDates.getDefaultExpiryTimestamp());
            ps.setString(12, sub);
            // A null niv binds "%", so the like test matches any non-null level code, the same as
            // passing "%".
            ps.setString(13, niv != null ? niv : "%");
            rs = ps.executeQuery();
            count = 0;
            while (rs.next()) {
                // Record numbers count from 0 in row order.
                record = new Record(count);
                field = new Field("C1", rs.getString(1));
                record.addField(field);
                field = new Field("C2", rs.getString(2));
                // The C2 value is kept as the transaction code for the availability check below.
                transaction = (String) field.getValue();
                record.addField(field);
                field = new Field("C3", rs.getString(3));
                record.addField(field);
                // Each row opens one more connection for this count query while the toolbar result
                // set is still open.
                available = this.getAvailableTransaction("WEB", cia, sub, transaction, "01");
                field = new Field("C4", available);
                record.addField(field);
                table.addRecord(record);
                count++;
            }
            if (rs != null)
                rs.close();
            if (ps != null)
                ps.close();
            if (cn != null)
                cn.close();
        } catch (Exception ex) {
            TorravioLogger.getLogger().error(ex);
            throw ex;
        }
        return table;
    }

    /**
     * Returns the description of the first entry whose nivelpadre equals code, or "" when none
     * does. A level missing from the result of getNiveles therefore gets an empty caption.
     */
    public String getNivelName(List<Item> niveles, String code) {
        String name;
        Item nivel;
        name = "";
        for (int i = 0; i < niveles.size(); i++) {
            nivel = niveles.get(i);
            if (nivel.getNivelpadre().equals(code)) {
                name = nivel.getDnivelmenu();
                break;
            }
        }
        return name;
    }

    /**
     * Returns "1" when at least one row of tsubsistematransaccionescanal matches the channel,
     * company, subsystem, transaction and version with the default expiry timestamp, and "0"
     * otherwise. getToolbar stores the result as field C4.
     */
    public String getAvailableTransaction(String channel, Integer company, String subsystem, String transaction,
            String version) throws Exception {
        String available;
        Connection cn;
        PreparedStatement ps;
        ResultSet rs;
        Long count;
        available = "0";
        cn = Helper.getConnection();
        ps = cn.prepareStatement(SQL_TRAN_AVAILABLE);
        ps.setString(1, channel);
        ps.setInt(2, company);
        ps.setString(3, subsystem);
        ps.setString(4, transaction);
        ps.setString(5, version);
        ps.setTimestamp(6, ApplicationDates.getDefaultExpiryTimestamp());
        rs = ps.executeQuery();
        count = 0l;
        // A count query returns one row. getLong reads a SQL NULL as 0, which also gives "0".
        while (rs.next())
            count = rs.getLong(1);
        if (count >= 1)
            available = "1";
        if (rs != null)
            rs.close();
        if (ps != null)
            ps.close();
        if (cn != null)
            cn.close();
        return available;
    }

}
