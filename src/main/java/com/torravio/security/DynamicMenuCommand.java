/*
 * Builds one level of the role-based navigation menu for a request. It reads the language, role
 * and company from the incoming Detail, plus its MENUITEM, SUBSISTEMA and NIVEL fields. Each level
 * is a SQL query over the role schedule, limited to the role, company, weekday and current
 * database hour, and to rows whose fhasta equals the default expiry timestamp. Rows become Records
 * in a Table with CODE, NAME, PAGE and BASE fields, or, for the top level, a JavaScript array
 * string. For the submenu array, one DynamicMenuThread is started per subsystem, and the count and
 * monitor fields track those threads until finish sees count back at zero through endMenuThread.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.security.util.Menu;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Armado del menú dinámico
 */
public class DynamicMenuCommand extends SecurityCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Lists top-level menu levels, meaning those with no parent, with their description in the
     * given language. num counts child levels holding a menu-visible base form the role may run
     * now, and only levels with num above zero are kept. Its seven placeholders are bound by
     * getMenuItems in this order: language, expiry timestamp, role, company, weekday, HHmm time,
     * expiry timestamp.
     */
    private static final String SQL_MENUITEMS =
								            " " +
								            "\tSELECT cnivelmenu, descripcion" +
								            "      FROM " +
								            "(SELECT distinct a1.cnivelmenu, " +
								            "(SELECT b.descripcion" +
								            "              FROM tnivelesmenu b " +
								            "WHERE b.csubsistema = a1.csubsistema " +
								            "  AND b.cnivelmenu = a1.cnivelmenu " +
								            "AND b.cidioma = ? " +
								            "    AND b.fhasta =? ) descripcion," +
								            " (SELECT count(f.cnivelmenu_padre)" +
								            "      FROM troleshorario a, tsubsistematransaccionesid d, tnivelesmenuid f " +
								            "WHERE a.crol = ? " +
								            "         AND a.cpersona_compania = ?" +
								            " AND a.diasemana = ? " +
								            "             AND ? between a.horadesde and a.horahasta " +
								            "AND a.fhasta =?" +
								            "             AND d.csubsistema = a.csubsistema" +
								            " AND d.ctransaccion = a.ctransaccion " +
								            "                 AND d.versiontransaccion = a.versiontransaccion" +
								            " AND d.presentarenmenu = '1'" +
								            "         AND d.formulariobase = '1'" +
								            " AND f.csubsistema = a.csubsistema" +
								            "        AND f.cnivelmenu = d.cnivelmenu" +
								            " AND f.cnivelmenu_padre = a1.cnivelmenu)  num" +
								            "      FROM tnivelesmenuid a1" +
								            " WHERE a1.cnivelmenu_padre is null)    data" +
								            "    WHERE num > 0 ORDER by cnivelmenu";

    /**
     * Lists the distinct subsystems under one top-level level (placeholder 8) that hold a
     * transaction the role may run now. Column three is a constant literal. Column four is
     * formulariobase, which the WHERE clause fixes to '1'. Placeholders one to seven match those
     * of SQL_MENUITEMS.
     */
    public static final String SQL_SUBSYSTEM = "SELECT distinct a.csubsistema, (SELECT c.descripcion " +
					            "FROM tsubsistema c " +
					            "WHERE c.csubsistema = a.csubsistema" +
					            " AND c.cidioma = ?" +
					            " AND c.fhasta = ? ), '',d.formulariobase " +
					            "FROM troleshorario a, tsubsistematransaccionesid d, tnivelesmenuid f " +
					            "WHERE a.crol = ?" +
					            " AND a.cpersona_compania = ? " +
					            "AND a.diasemana = ? " +
					            "AND ? between a.horadesde and a.horahasta " +
					            "AND a.fhasta = ?" +
					            " AND d.csubsistema = a.csubsistema " +
					            "AND d.ctransaccion = a.ctransaccion " +
					            "AND d.versiontransaccion = a.versiontransaccion " +
					            "AND d.presentarenmenu = '1' AND d.formulariobase = '1'" +
					            " AND f.csubsistema = a.csubsistema" +
					            " AND f.cnivelmenu = d.cnivelmenu " +
					            "AND f.cnivelmenu_padre = ? ORDER by a.csubsistema ";

    /**
     * FROM and WHERE fragment with eleven placeholders in the exact order getPreparedStatement
     * binds them: role, company, weekday, HHmm time and expiry timestamp, then language and expiry
     * pairs for tables c, e and g.
     */
    public static final String SQL_ROLE = "FROM troleshorario a, tsubsistemaid b, tsubsistema c, tsubsistematransaccionesid d, tsubsistematransacciones e, tnivelesmenuid f, tnivelesmenu g " +
						            "WHERE a.crol = ? " +
						            "AND a.cpersona_compania = ?" +
						            " AND a.diasemana = ? " +
						            "AND ? between a.horadesde and a.horahasta" +
						            " AND a.fhasta = ? " +
						            "AND a.csubsistema = b.csubsistema " +
						            "AND b.csubsistema = c.csubsistema " +
						            "AND c.cidioma = ? " +
						            "AND c.fhasta = ? " +
						            "AND a.csubsistema = d.csubsistema " +
						            "AND a.ctransaccion = d.ctransaccion " +
						            "AND a.versiontransaccion = d.versiontransaccion" +
						            " AND d.presentarenmenu = '1'" +
						            " AND d.formulariobase = '1'" +
						            " AND d.csubsistema = e.csubsistema " +
			                        "AND d.ctransaccion = e.ctransaccion " +
						            "AND d.versiontransaccion = e.versiontransaccion " +
						            "AND e.cidioma = ? " +
						            "AND e.fhasta = ? " +
						            "AND d.csubsistema = f.csubsistema " +
						            "AND d.cnivelmenu = f.cnivelmenu " +
						            "AND f.csubsistema = g.csubsistema " +
						            "AND f.cnivelmenu = g.cnivelmenu " +
						            "AND g.cidioma = ? " +
						            "AND g.fhasta = ? ";

    /**
     * Passed as both constructor arguments of each Table built here.
     */
    private final static String TOOLBAR = "TOOLBAR";

    /**
     * Pattern for the database time compared with horadesde and horahasta; 14:05 becomes "1405".
     */
    private final static String HHMM = "HHmm";

    /**
     * CODE, NAME, PAGE and BASE are the field names in each Record and the keys in each submenu
     * map.
     */
    private final static String CODE = "CODE";

    private final static String NAME = "NAME";

    private final static String PAGE = "PAGE";

    private final static String BASE = "BASE";

    /**
     * Number of menu threads started by addMenuThread and not yet lowered by endMenuThread, and
     * finish blocks until it is zero. It belongs to the instance, so concurrent calls on the same
     * object share it.
     */
    private int count = 0;

    /**
     * Set while addMenuThread or endMenuThread changes count; the other method waits while it is
     * set.
     */
    private boolean monitor = false;
	

    
    /**
     * Starts one DynamicMenuThread for a subsystem map, then raises count. Both steps run under
     * this object's lock, and endMenuThread is also synchronized, so it cannot lower count for
     * that thread before the increment is done.
     */
    private synchronized void addMenuThread(String language, Integer role, Integer company, Integer day, String menuitem, Map<String, Object> pRec) throws Exception {
	while (monitor) {
	    wait();
	}
	try {
	    monitor = true;
	    DynamicMenuThread dm = new DynamicMenuThread(this, pRec, language, role, company, day, menuitem);
	    dm.start();
	    count++;
	} finally {
	    monitor = false;
	    notifyAll();
	}

    }

    /**
     * Lowers count by one and wakes all waiters, which lets finish recheck whether count has
     * reached zero. An exception while waiting is logged and the wait loop continues.
     */
    public synchronized void endMenuThread() {
	while (monitor) {
	    try {
		wait();
	    } catch (Exception e) {
		TorravioLogger.getLogger().error(e);
	    }
	}
	try {
	    monitor = true;
	    count--;
	} finally {
	    monitor = false;
	    notifyAll();
	}

    }

    /**
     * @see com.torravio.security.SecurityCommand#execute(Detail)
     */
    public Detail execute(Detail pDetail) throws Exception {
	    String language = pDetail.getLanguage();
	    Integer role = pDetail.getRole();
	    Integer company = pDetail.getCompany();
	    // The weekday comes from the JVM clock, from 1 for Sunday to 7 for Saturday, while the
	    // hour bound in the queries comes from the database date.
	    Integer day = new GregorianCalendar().get(Calendar.DAY_OF_WEEK);
	    Menu menu = new Menu();

	    // Parametros para dinamizar la opcion
	    String menuitem = (String) pDetail.findFieldByNameCreate("MENUITEM").getValue();
	    String subsystem = (String) pDetail.findFieldByNameCreate("SUBSISTEMA").getValue();
	    String level = (String) pDetail.findFieldByNameCreate("NIVEL").getValue();

	    if (pDetail.getChannel().compareTo("WEB") == 0) {
		pDetail.addTable(menu.getToolbar(language, role, company, day, subsystem, level));
	    } else {
		// The four menu branches pick the query by which of MENUITEM, SUBSISTEMA and NIVEL are
		// set, going one menu level deeper at each step.
		if (menuitem == null && subsystem == null && level == null) {
		    // At the top level the whole menu goes into MENU as a script string instead of being
		    // added as a table.
		    pDetail.findFieldByNameCreate("MENU").setValue(getMenuItems(language, role, company, day));
		} else if (menuitem != null && subsystem == null && level == null) {
		    pDetail.addTable(getSubsystemsByMenuItem(language, role, company, day, menuitem));
		    // The array form is built only when the request carries a _SUBMENU_ value, while the
		    // table is added in either case.
		    if (pDetail.findFieldByNameCreate("_SUBMENU_").getValue() != null) {
			pDetail.findFieldByNameCreate("SUBMENUDATA").setValue(getSubsystemsByMenuItemArray(language, role, company, day, menuitem));
		    }
		} else if (menuitem != null && subsystem != null && level == null) {
		    pDetail.addTable(getLevelsBySubsystem(language, role, company, day, menuitem, subsystem));
		} else if (menuitem != null && subsystem != null && level != null) {
		    pDetail.addTable(getTransactionByLevel(language, role, company, day, menuitem, subsystem, level));
		}
	    }
	// Combinations not covered above, such as NIVEL without SUBSISTEMA, return the Detail with no
	// menu data added.
	return pDetail;
    }

    /**
     * Blocks the caller until count is zero. wait releases this object's lock, so endMenuThread
     * can run, and its notifyAll wakes this loop to check again. If count is already zero it
     * returns at once.
     */
    private synchronized void finish() throws Exception {
	while (count > 0) {
	    wait();
	}

    }

    /**
     * Lists the menu levels and their transactions under one top-level item within one subsystem.
     * getPreparedStatement binds placeholders one to eleven, then 12 takes the parent level and 13
     * the subsystem. PAGE comes from a scalar subquery keyed by subsystem and transaction, and
     * BASE is the literal '1'.
     */
    public Table getLevelsBySubsystem(String language, Integer role, Integer company, Integer day, String menuitem, String subsystem) throws Exception {
	PreparedStatement ps = null;
	ResultSet rs = null;
	Table table = null;

	try {
	    table = new Table(DynamicMenuCommand.TOOLBAR, DynamicMenuCommand.TOOLBAR);

	    String sql = "SELECT  x.cnivelmenu, x.descripcion, x.ctransaccion, x.versiontransaccion," +
			        "(SELECT pagina from TSUBSISTEMATRANSACCIONESID where csubsistema = x.csubsistema and ctransaccion = x.ctransaccion) pagina,'1' from " + "(SELECT distinct f.cnivelmenu, g.descripcion, f.csubsistema, f.ctransaccion, f.versiontransaccion, '1' " +
			        "FROM troleshorario a, tsubsistemaid b, tsubsistema c, tsubsistematransaccionesid d, tsubsistematransacciones e, tnivelesmenuid f, tnivelesmenu g " +
			        "WHERE a.crol = ? " +
			        "AND a.cpersona_compania = ? " +
			        "AND a.diasemana = ? " +
			        "AND ? between a.horadesde and a.horahasta " +
			        "AND a.fhasta = ? " +
			        "AND a.csubsistema = b.csubsistema " +
			        "AND b.csubsistema = c.csubsistema " +
			        "AND c.cidioma = ? " +
			        "AND c.fhasta = ? " +
			        "AND a.csubsistema = d.csubsistema " +
			        "AND a.ctransaccion = d.ctransaccion " +
			        "AND a.versiontransaccion = d.versiontransaccion " +
			        "AND d.presentarenmenu = '1' " +
			        "AND d.formulariobase = '1' " +
			        "AND d.csubsistema = e.csubsistema " +
			        "AND d.ctransaccion = e.ctransaccion " +
			        "AND d.versiontransaccion = e.versiontransaccion " +
			        "AND e.cidioma = ? " +
			        "AND e.fhasta = ? " +
			        "AND d.csubsistema = f.csubsistema " +
			        "AND d.cnivelmenu = f.cnivelmenu " +
			        "AND f.csubsistema = g.csubsistema " +
			        "AND f.cnivelmenu = g.cnivelmenu " +
			        "AND g.cidioma = ? " +
			        "AND g.fhasta = ? " +
			        "AND    f.cnivelmenu_padre = ? " +
			        "AND    a.csubsistema = ? " +
			        ") x ORDER  by x.cnivelmenu ";
	    ps = getPreparedStatement(sql, language, role, company, day);

	    ps.setString(12, menuitem);
	    ps.setString(13, subsystem);

	    rs = ps.executeQuery();
	    // This local count hides the field and only numbers records from zero in query order.
	    int count = 0;

	    while (rs.next()) {
		Record record = new Record(count);
		Field field = new Field(DynamicMenuCommand.CODE, rs.getString(1));
		record.addField(field);
		field = new Field(DynamicMenuCommand.NAME, rs.getString(2));
		record.addField(field);
		field = new Field("TRAN", rs.getString(3));
		record.addField(field);
		field = new Field("VERSION", rs.getString(4));
		record.addField(field);
		field = new Field(DynamicMenuCommand.PAGE, rs.getString(5));
		record.addField(field);
		field = new Field(DynamicMenuCommand.BASE, rs.getString(6));
		record.addField(field);

		table.addRecord(record);
		count++;
	    }
	} finally {
	    if (rs != null) {
		rs.close();
	    }
	    if (ps != null) {
		ps.close();
	    }
	}
	return table;
    }

    /**
     * Returns a JavaScript snippet that declares menuItems with one entry per top-level level and
     * then calls dm_init(). A row with code 10 and name Loans yields the entry
     * ["Loans","",,,,,,,"jsp/menu.jsp?menuitem=10",]. The language is bound to idm.
     */
    public String getMenuItems(String idm, Integer role, Integer company, Integer day) throws Exception {
	new Table(DynamicMenuCommand.TOOLBAR, DynamicMenuCommand.TOOLBAR);
	PreparedStatement ps = Helper.getConnection().prepareStatement(SQL_MENUITEMS);

	ps.setString(1, idm);
	ps.setTimestamp(2, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	
	ps.setInt(3, role );
	ps.setInt(4, company);
	ps.setInt(5, day);
	SimpleDateFormat sdf=new SimpleDateFormat(DynamicMenuCommand.HHMM);
	// Current database time as HHmm, so 09:30 gives "0930". Placeholder 6 checks that it lies
	// between the schedule's start and end hours.
	ps.setString(6, sdf.format(ApplicationDates.getInstance().getDataBaseDate()));
	ps.setTimestamp(7, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
	ResultSet rs = null;
	StringBuilder items=new StringBuilder("\nvar menuItems = [\n");
	try {
	    rs = ps.executeQuery();

	    while (rs.next()) {
		String code = rs.getString(1);
		String name = rs.getString(2);
		// Emits one array entry per item and links it to menu.jsp with the level code. The name
		// is escaped for the double-quoted script string.
		items.append("[\"").append(StringEscapeUtils.escapeJavaScript(name)).append("\",\"\",,,,,,,\"jsp/menu.jsp?menuitem=");
		// The code is appended as read, without escaping.
		items.append(code).append("\",],\n");
	    }
	    // With no rows the result is still a valid empty array followed by the dm_init() call.
	    items.append("];\ndm_init();\n");
	} finally {
	    ps.close();
	    if (rs!=null) {
	    	rs.close();
	    }
	}
	return items.toString();
    }

    /**
     * Prepares sql and binds its first eleven placeholders in the SQL_ROLE order. Any query passed
     * in must open with exactly that placeholder sequence. The caller binds the rest and must
     * close the returned statement.
     */
    private PreparedStatement getPreparedStatement(String sql, String language, Integer role, Integer company, Integer day) throws Exception {
	PreparedStatement ps = Helper.getConnection().prepareStatement(sql);

	ps.setInt(1, role);
	ps.setInt(2, company);
	ps.setInt(3, day);
	SimpleDateFormat sdf=new SimpleDateFormat(DynamicMenuCommand.HHMM);
	// Placeholder 4 is the current database time formatted as HHmm.
	ps.setString(4, sdf.format(ApplicationDates.getInstance().getDataBaseDate()));
	ps.setTimestamp(5, ApplicationDates.getDefaultExpiryTimestamp());
	ps.setString(6, language);
	ps.setTimestamp(7, ApplicationDates.getDefaultExpiryTimestamp());
	ps.setString(8, language);
	ps.setTimestamp(9, ApplicationDates.getDefaultExpiryTimestamp());
	ps.setString(10, language);
	ps.setTimestamp(11, ApplicationDates.getDefaultExpiryTimestamp());
	return ps;
    }

    /**
     * Table form of SQL_SUBSYSTEM: one record per subsystem, with CODE, NAME, PAGE and BASE taken
     * from columns one to four in ascending subsystem order.
     */
    public Table getSubsystemsByMenuItem(String language, Integer role, Integer company, Integer day, String menuitem) throws Exception {
	Table table = new Table(DynamicMenuCommand.TOOLBAR, DynamicMenuCommand.TOOLBAR);

	PreparedStatement ps = Helper.getConnection().prepareStatement(SQL_SUBSYSTEM);
	ResultSet rs = null;

	try {
	    ps.setString(1, language);
	    ps.setTimestamp(2, ApplicationDates.getDefaultExpiryTimestamp());

	    ps.setInt(3, role);
	    ps.setInt(4, company);
	    ps.setInt(5, day);
	    SimpleDateFormat sdf=new SimpleDateFormat(DynamicMenuCommand.HHMM);
	    ps.setString(6, sdf.format(ApplicationDates.getInstance().getDataBaseDate()));
	    ps.setTimestamp(7, ApplicationDates.getDefaultExpiryTimestamp());
	    ps.setString(8, menuitem);
	    rs = ps.executeQuery();
	    int count = 0;

	    while (rs.next()) {
		Record record = new Record(count);

		Field field = new Field(DynamicMenuCommand.CODE, rs.getString(1));
		record.addField(field);
		field = new Field(DynamicMenuCommand.NAME, rs.getString(2));
		record.addField(field);
		field = new Field(DynamicMenuCommand.PAGE, rs.getString(3));
		record.addField(field);
                field = new Field(DynamicMenuCommand.BASE, rs.getString(4));
                record.addField(field);

		table.addRecord(record);
		count++;
	    }

	} finally {
	    if (rs != null) {
		rs.close();
	    }
	    if (ps != null) {
		ps.close();
	    }
	}
	return table;
    }

    /**
     * Runs the same query as getSubsystemsByMenuItem, but each row becomes a map that is handed to
     * its own DynamicMenuThread through addMenuThread before it is added to the list. The list is
     * returned only after finish sees count back at zero.
     */
    private List<Object> getSubsystemsByMenuItemArray(String language, Integer role, Integer company, Integer day, String menuitem) throws Exception {
	List<Object> data = new ArrayList<Object>();
	Map<String, Object> rec;
	String subsystem;
	PreparedStatement ps = Helper.getConnection().prepareStatement(SQL_SUBSYSTEM);
	ResultSet rs = null;

	try {
	    ps.setString(1, language);
	    ps.setTimestamp(2, ApplicationDates.getDefaultExpiryTimestamp());

	    ps.setInt(3, role);
	    ps.setInt(4, company);
	    ps.setInt(5, day);
	    SimpleDateFormat sdf=new SimpleDateFormat(DynamicMenuCommand.HHMM);
	    ps.setString(6, sdf.format(ApplicationDates.getInstance().getDataBaseDate()));
	    ps.setTimestamp(7, ApplicationDates.getDefaultExpiryTimestamp());
	    ps.setString(8, menuitem);

	    rs = ps.executeQuery();
	    while (rs.next()) {
		rec = new HashMap<String, Object>();
		subsystem = rs.getString(1);
		rec.put(DynamicMenuCommand.CODE, subsystem);
		rec.put(DynamicMenuCommand.NAME, rs.getString(2));
		rec.put(DynamicMenuCommand.PAGE, rs.getString(3));
		rec.put(DynamicMenuCommand.BASE, rs.getString(4));

		// The same map object goes to the thread and into the returned list.
		addMenuThread(language, role, company, day, menuitem, rec);

		data.add(rec);
	    }
	    // Runs after the loop, so every thread is started before the method waits for any of them.
	    this.finish();
	} finally {
	    if (rs != null) {
		rs.close();
	    }
	    if (ps != null) {
		ps.close();
	    }
	}

	return data;

    }

    /**
     * Lists the transactions of one menu level. It works like getLevelsBySubsystem but adds
     * placeholder 14, which binds d.cnivelmenu to level, and it orders results by transaction
     * code. Each record carries CODE, NAME, VERSION, PAGE and BASE, with BASE as the literal '1'.
     */
    public Table getTransactionByLevel(String language, Integer role, Integer company, Integer day, String menuitem, String subsystem, String level) throws Exception {

	Table table = new Table(DynamicMenuCommand.TOOLBAR, DynamicMenuCommand.TOOLBAR);
	String sql = "SELECT x.ctransaccion, x.descripcion, x.versiontransaccion," +
			     "(SELECT pagina from TSUBSISTEMATRANSACCIONESID where csubsistema = x.csubsistema and ctransaccion = x.ctransaccion) pagina, '1' from " + "(SELECT distinct d.csubsistema, d.ctransaccion, e.descripcion, d.versiontransaccion," +
			     "'1' FROM troleshorario a, tsubsistemaid b, tsubsistema c, tsubsistematransaccionesid d, tsubsistematransacciones e, tnivelesmenuid f, tnivelesmenu g " +
			     "WHERE a.crol = ? " +
			        "AND a.cpersona_compania = ?" +
			        " AND a.diasemana = ? " +
			        "AND ? between a.horadesde and a.horahasta" +
			        " AND a.fhasta = ? " +
			        "AND a.csubsistema = b.csubsistema " +
			        "AND b.csubsistema = c.csubsistema " +
			        "AND c.cidioma = ? " +
			        "AND c.fhasta = ? " +
			        "AND a.csubsistema = d.csubsistema " +
			        "AND a.ctransaccion = d.ctransaccion " +
			        "AND a.versiontransaccion = d.versiontransaccion" +
			        " AND d.presentarenmenu = '1'" +
			        " AND d.formulariobase = '1'" +
			        " AND d.csubsistema = e.csubsistema " +
			        "AND d.ctransaccion = e.ctransaccion " +
			        "AND d.versiontransaccion = e.versiontransaccion " +
			        "AND e.cidioma = ? " +
			        "AND e.fhasta = ? " +
			        "AND d.csubsistema = f.csubsistema " +
			        "AND d.cnivelmenu = f.cnivelmenu " +
			        "AND f.csubsistema = g.csubsistema " +
			        "AND f.cnivelmenu = g.cnivelmenu " +
			        "AND g.cidioma = ? " +
			        "AND g.fhasta = ? " +
			        "AND    f.cnivelmenu_padre = ? " +
			        "AND    a.csubsistema = ? " +
			        "AND    d.cnivelmenu = ? " +
			        ") x ORDER  by x.ctransaccion ";

	PreparedStatement ps = getPreparedStatement(sql, language, role, company, day);

	ps.setString(12, menuitem);
	ps.setString(13, subsystem);
    ps.setString(14, level);

	ResultSet rs = null;

	// Record numbers start at zero and follow the ORDER BY on transaction code.
	int count = 0;
	try {
	    rs = ps.executeQuery();
	    while (rs.next()) {
		Record record = new Record(count);
		Field field = new Field(DynamicMenuCommand.CODE, rs.getString(1));
		record.addField(field);
		field = new Field(DynamicMenuCommand.NAME, rs.getString(2));
		record.addField(field);
		field = new Field("VERSION", rs.getString(3));
		record.addField(field);
		field = new Field(DynamicMenuCommand.PAGE, rs.getString(4));
		record.addField(field);
		field = new Field(DynamicMenuCommand.BASE, rs.getString(5));
		record.addField(field);
		table.addRecord(record);

		count++;
	    }
	} finally {
	    ps.close();
	    if (rs != null) {
		rs.close();
	    }
	}

	return table;
    }

}
