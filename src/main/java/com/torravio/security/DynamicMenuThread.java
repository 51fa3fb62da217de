/*
 * Fills one subsystem entry of a menu tree on its own thread. run opens a session, queries the
 * menu levels under the given parent item for the subsystem in the record's CODE, then queries
 * each level's transactions, nesting the results under SUB keys. Both queries share
 * getPreparedStatement, which binds the first eleven placeholders (role, company, weekday, current
 * time, language and expiry filters), so only the trailing placeholders differ. The record map is
 * changed in place, and the parent is notified through endMenuThread in the finally block, before
 * the session is closed.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.logger.TorravioLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DynamicMenuThread extends Thread {

	/**
	 * Owning command, told through endMenuThread once run finishes, whether or not the queries
	 * succeeded.
	 */
	private DynamicMenuCommand parent;

	/**
	 * Record this thread fills: its CODE names the subsystem and its SUB entry receives the level
	 * list; it is shared with the parent and modified from this thread.
	 */
	private Map<String, Object> rec;

	private String language;

	private Integer role;

	private Integer company;

	private Integer day;

	private String menuitem;

	private String subsystem;

	public DynamicMenuThread(DynamicMenuCommand pParent, Map<String, Object> pRec, String language, Integer role,
			Integer company, Integer day, String menuitem) {
		super();
		this.parent = pParent;
		this.rec = pRec;
		this.language = language;
		this.role = role;
		this.company = company;
		this.day = day;
		this.menuitem = menuitem;
		// The subsystem is read once at construction, so the record must already carry CODE when
		// the thread is built.
		this.subsystem = (String) pRec.get("CODE");
	}

	/**
	 * Lists the menu levels whose parent is menuitem in this subsystem that the role and company
	 * may use on the given weekday at the current database time, ordered by level code. Each row
	 * becomes a map with CODE, NAME, TRAN, VERSION, PAGE and BASE. SUB holds that level's
	 * transactions from getTransactionByLevelArray, so one extra query runs per level. PAGE comes
	 * from a correlated subquery on TSUBSISTEMATRANSACCIONESID, and BASE is the constant '1'.
	 */
	@SuppressWarnings("unchecked")
	private List<Object> getLevelsBySubsystemArray(String language, Integer role, Integer company, Integer day,
			String menuitem, String subsystem) throws Exception {
		List<Object> data = new ArrayList<Object>();
		String sql = "SELECT  " +
				" x.cnivelmenu, x.descripcion, x.ctransaccion, x.versiontransaccion," +
				"(SELECT pagina from TSUBSISTEMATRANSACCIONESID where csubsistema = x.csubsistema and ctransaccion = x.ctransaccion) pagina,'1' " +
				"from (SELECT distinct " +
				"           f.cnivelmenu," +
				"           g.descripcion," +
				"           f.csubsistema," +
				"           f.ctransaccion," +
				"           f.versiontransaccion, '1'" +
				" FROM " +
				"           troleshorario a," +
				"           tsubsistemaid b," +
				"           tsubsistema c," +
				"           tsubsistematransaccionesid d," +
				"           tsubsistematransacciones e," +
				"           tnivelesmenuid f," +
				"           tnivelesmenu g" +
				" WHERE" +
				"           a.crol = ?" +
				" AND       a.cpersona_compania = ?" +
				" AND       a.diasemana = ?" +
				" AND       ? between a.horadesde and a.horahasta" +
				" AND       a.fhasta = ?" +
				" AND       a.csubsistema = b.csubsistema" +
				" AND       b.csubsistema = c.csubsistema" +
				" AND       c.cidioma = ?" +
				" AND       c.fhasta = ?" +
				" AND       a.csubsistema = d.csubsistema" +
				" AND       a.ctransaccion = d.ctransaccion" +
				" AND       a.versiontransaccion = d.versiontransaccion" +
				" AND       d.presentarenmenu = '1'" +
				" AND       d.formulariobase = '1'" +
				" AND       d.csubsistema = e.csubsistema" +
				" AND       d.ctransaccion = e.ctransaccion" +
				" AND       d.versiontransaccion = e.versiontransaccion" +
				" AND       e.cidioma = ?" +
				" AND       e.fhasta = ?" +
				" AND       d.csubsistema = f.csubsistema" +
				" AND       d.cnivelmenu = f.cnivelmenu" +
				" AND       f.csubsistema = g.csubsistema" +
				" AND       f.cnivelmenu = g.cnivelmenu" +
				" AND       g.cidioma = ?" +
				" AND       g.fhasta = ?" +
				" AND    " +
				"           f.cnivelmenu_padre = ?" +
				" AND    " +
				"           a.csubsistema = ?" +
				" ) x" +
				" ORDER  by x.cnivelmenu ";
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			// The helper fills placeholders 1 to 11, so the order of the ? marks in the SQL must
			// match it; here only the parent level (12) and the subsystem (13) are added.
			ps = this.getPreparedStatement(sql, language, role, company, day);
			ps.setString(12, menuitem);
			ps.setString(13, subsystem);
			rs = ps.executeQuery();
			while (rs.next()) {
				Map<String, Object> rec = new HashMap<String, Object>();
				String level = rs.getString(1);
				rec.put("CODE", level);
				rec.put("NAME", rs.getString(2));
				rec.put("TRAN", rs.getString(3));
				rec.put("VERSION", rs.getString(4));
				rec.put("PAGE", rs.getString(5));
				rec.put("BASE", rs.getString(6));
				// The child query is issued while this result set is still open.
				rec.put("SUB", getTransactionByLevelArray(language, role, company, day, menuitem, subsystem, level));
				data.add(rec);
			}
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
	 * Prepares sql on the Helper connection and binds the eleven leading placeholders common to
	 * both menu queries. Placeholder 4 is the database time formatted as HHmm and compared as text
	 * between horadesde and horahasta; for example, 09:05 gives "0905", which lies between "0800"
	 * and "1700". The default expiry timestamp at 5, 7, 9 and 11 keeps only rows whose fhasta
	 * equals it, and the language at 6, 8 and 10 selects the translated descriptions.
	 */
	private PreparedStatement getPreparedStatement(String sql, String language, Integer role, Integer company,
			Integer day) throws Exception {

		PreparedStatement ps = Helper.getConnection().prepareStatement(sql);
		ps.setInt(1, role);
		ps.setInt(2, company);
		ps.setInt(3, day);
		SimpleDateFormat sdf = new SimpleDateFormat("HHmm");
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
	 * Uses the same joins and filters as the level query, plus d.cnivelmenu = level as placeholder
	 * 14. It returns transactions ordered by code as maps with CODE, NAME, VERSION, PAGE and BASE.
	 * These maps get no SUB entry, so the tree stops at two levels.
	 */
	@SuppressWarnings("unchecked")
	public List<Object> getTransactionByLevelArray(String language, Integer role, Integer company, Integer day,
			String menuitem, String subsystem, String level) throws Exception {
		List<Object> data = new ArrayList<Object>();
		String sql = "SELECT x.ctransaccion, x.descripcion, x.versiontransaccion," +
				"(SELECT pagina from TSUBSISTEMATRANSACCIONESID where csubsistema = x.csubsistema and ctransaccion = x.ctransaccion) pagina, '1' " +
				"from (SELECT distinct " +
				"           d.csubsistema," +
				"           d.ctransaccion," +
				"           e.descripcion," +
				"           d.versiontransaccion,'1'" +
				" FROM " +
				"           troleshorario a," +
				"           tsubsistemaid b," +
				"           tsubsistema c," +
				"           tsubsistematransaccionesid d," +
				"           tsubsistematransacciones e," +
				"           tnivelesmenuid f," +
				"           tnivelesmenu g" +
				" WHERE" +
				"           a.crol = ?" +
				" AND       a.cpersona_compania = ?" +
				" AND       a.diasemana = ?" +
				" AND       ? between a.horadesde and a.horahasta" +
				" AND       a.fhasta = ?" +
				" AND       a.csubsistema = b.csubsistema" +
				" AND       b.csubsistema = c.csubsistema" +
				" AND       c.cidioma = ?" +
				" AND       c.fhasta = ?" +
				" AND       a.csubsistema = d.csubsistema" +
				" AND       a.ctransaccion = d.ctransaccion" +
				" AND       a.versiontransaccion = d.versiontransaccion" +
				" AND       d.presentarenmenu = '1'" +
				" AND       d.formulariobase = '1'" +
				" AND       d.csubsistema = e.csubsistema" +
				" AND       d.ctransaccion = e.ctransaccion" +
				" AND       d.versiontransaccion = e.versiontransaccion" +
				" AND       e.cidioma = ?" +
				" AND       e.fhasta = ?" +
				" AND       d.csubsistema = f.csubsistema" +
				" AND       d.cnivelmenu = f.cnivelmenu" +
				" AND       f.csubsistema = g.csubsistema" +
				" AND       f.cnivelmenu = g.cnivelmenu" +
				" AND       g.cidioma = ?" +
				" AND       g.fhasta = ?" +
				" AND    " +
				"           f.cnivelmenu_padre = ?" +
				" AND    " +
				"           a.csubsistema = ?" +
				" AND    " +
				"           d.cnivelmenu = ?" +
				" ) x" +
				" ORDER  by x.ctransaccion ";
		
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			ps = this.getPreparedStatement(sql, language, role, company, day);
			ps.setString(12, menuitem);
			ps.setString(13, subsystem);
			ps.setString(14, level);
			rs = ps.executeQuery();
			while (rs.next()) {
				Map<String, Object> rec = new HashMap<String, Object>();
				rec.put("CODE", rs.getString(1));
				rec.put("NAME", rs.getString(2));
				rec.put("VERSION", rs.getString(3));
				rec.put("PAGE", rs.getString(4));
				rec.put("BASE",rs.getString(5));
				data.add(rec);
			}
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

	@Override
	public void run() {
		try {
			// This thread needs its own session bound before the queries, which take their
			// connection through Helper.
			Helper.setSession(HbSession.getInstance().getSession());
			this.rec.put("SUB", getLevelsBySubsystemArray(this.language, this.role, this.company, this.day,
					this.menuitem, this.subsystem));
		} catch (Exception e) {
			TorravioLogger.getLogger().error(e);
		} finally {
			// Errors are only logged, so a failed query leaves SUB unset by this thread while the
			// parent is still notified.
			this.parent.endMenuThread();
			Helper.closeSession();
		}
	}

}
