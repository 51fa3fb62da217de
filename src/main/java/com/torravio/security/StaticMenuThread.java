/*
 * Builds, for every language and role, a JavaScript menu script for the company of the given
 * detail and stores it as a CLOB in a Trolemenu row keyed by role, company, language and the
 * default expiry timestamp. The thread opens its own Hibernate session and transaction, then runs
 * a language-by-role loop. For each pair it walks a four-level tree (top menu levels, subsystems,
 * menu levels inside a subsystem, then transactions) with nested native SQL queries, appending one
 * script line per entry. The whole run commits or rolls back as one transaction, and the generator
 * is told whether it failed before the session is closed.
 */
package com.torravio.security;

import com.torravio.common.ApplicationDates;
import com.torravio.common.BeanManager;
import com.torravio.common.Helper;
import com.torravio.common.conectivity.HbSession;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.hb.persistence.safe.Trolemenu;
import com.torravio.hb.persistence.safe.TrolemenuKey;

import java.math.BigDecimal;
import java.sql.Clob;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.hibernate.SQLQuery;

/**
 * Runs as a separate thread, so all database work goes through the session bound in run() and must
 * happen inside that method's call tree.
 */
public class StaticMenuThread extends Thread {

    /**
     * Supplies only the company code; every query and every stored menu row uses this one company.
     */
    private final Detail detail;

    /**
     * Receives the completion callback with the error flag once generation ends, whether it
     * succeeded or failed.
     */
    private final GenerateStaticMenu generator;

    private final static String UNCHECKED = "unchecked";

    /**
     * Named parameter for validity dates; every query binds it to
     * ApplicationDates.getDefaultExpiryTimestamp(), so only rows carrying that exact expiry value
     * are read.
     */
    private final static String FHASTA = "fhasta";

    private final static String ROLE = "role";

    private final static String COMPANY = "cia";

    private final static String LANGUAGE = "language";

    private final static String SUBSYSTEM = "csubsistema";

    /**
     * Starts with a newline so each generated entry sits on its own line of the stored script,
     * after the leading NoOffFirstLineMenus count.
     */
    private final static String MENU = "\nMenu";

    /**
     * Closes the variable name and opens a JavaScript array literal whose first single-quoted
     * element is the entry caption.
     */
    private final static String ARRAY = "=new Array('";

    private final static String NIVELPADRE = "nivelPadre";

    /**
     * Returns top-level menu levels (no parent) that have a description in the language and at
     * least one child level holding a menu-visible base-form transaction granted to the role for
     * the company; rows are (cnivelmenu, descripcion).
     */
    private final static String SQL_MENUS_PADRE = "SELECT cnivelmenu, descripcion  FROM "
            + "(SELECT distinct a1.cnivelmenu,                        (SELECT b.descripcion                           FROM tnivelesmenu b                          WHERE b.csubsistema = a1.csubsistema                            AND b.cnivelmenu = a1.cnivelmenu                            AND b.cidioma = :language                            AND b.fhasta = :fhasta) descripcion,"
            + "                        (SELECT count(f.cnivelmenu_padre)                           FROM troleshorario              a,                                tsubsistematransaccionesid d,                                tnivelesmenuid             f                          WHERE a.crol = :role                            AND a.cpersona_compania = :cia                            AND a.fhasta = :fhasta                            AND d.csubsistema = a.csubsistema                            AND d.ctransaccion = a.ctransaccion                            AND d.versiontransaccion = a.versiontransaccion                            AND d.presentarenmenu = '1'                            AND d.formulariobase = '1'                            AND f.csubsistema = a.csubsistema                            AND f.cnivelmenu = d.cnivelmenu                            AND f.cnivelmenu_padre = a1.cnivelmenu) num          FROM tnivelesmenuid a1 WHERE a1.cnivelmenu_padre is null) data WHERE num > 0 and descripcion is not null ORDER by cnivelmenu";

    /**
     * Languages come from menu-level descriptions, so a language with no such rows gets no menu at
     * all.
     */
    private final static String SQL_LENGUAGES = "select distinct cidioma from tnivelesmenu where fhasta = :fhasta ";

    /**
     * Roles are taken from every valid role schedule regardless of company; a role with nothing
     * for this company simply yields an empty top-level query and no stored menu.
     */
    private final static String SQL_ROLES = "select distinct crol from troleshorario where fhasta = :fhasta order by crol";

    /**
     * Lists distinct subsystems, with their description in the language, that have role
     * transactions under child levels of the given parent, excluding subsystem '18'. Used both to
     * count and to build, so both results stay aligned.
     */
    private final static String SQL_SUBSYSTEMS_MENU = "SELECT distinct a.csubsistema,                (SELECT c.descripcion FROM tsubsistema c                  WHERE c.csubsistema = a.csubsistema AND c.cidioma = :language                    AND c.fhasta = :fhasta) "
            + " FROM troleshorario a, tsubsistematransaccionesid d, tnivelesmenuid f WHERE a.crol = :role "
            + "  AND a.cpersona_compania = :cia AND a.fhasta = :fhasta AND d.csubsistema <> '18' "
            + "  AND d.csubsistema = a.csubsistema AND d.ctransaccion = a.ctransaccion "
            + "  AND d.versiontransaccion = a.versiontransaccion AND d.presentarenmenu = '1' "
            + "  AND d.formulariobase = '1' AND f.csubsistema = a.csubsistema "
            + "  AND f.cnivelmenu = d.cnivelmenu AND f.cnivelmenu_padre = :nivelPadre "
            + "ORDER by a.csubsistema";

    /**
     * Returns the menu levels of one subsystem under the given parent that hold role transactions,
     * as (cnivelmenu, descripcion, ctransaccion, versiontransaccion); only the first two columns
     * are read.
     */
    private final static String SQL_ITEM_SUBSISTEMAS = "SELECT x.cnivelmenu, x.descripcion,       x.ctransaccion, x.versiontransaccion from (SELECT distinct f.cnivelmenu,                        g.descripcion, f.csubsistema,                        f.ctransaccion, f.versiontransaccion,"
            + "                        cast('1' as VARCHAR(1)) myfield           FROM troleshorario              a, tsubsistemaid              b,               tsubsistema                c, tsubsistematransaccionesid d,               tsubsistematransacciones   e, tnivelesmenuid             f,               tnivelesmenu               g WHERE a.crol = :role           AND a.cpersona_compania = :cia AND a.fhasta = :fhasta           AND a.csubsistema = b.csubsistema AND b.csubsistema = c.csubsistema           AND c.cidioma = :language AND c.fhasta = :fhasta           AND a.csubsistema = d.csubsistema AND a.ctransaccion = d.ctransaccion           AND a.versiontransaccion = d.versiontransaccion AND d.presentarenmenu = '1'           AND d.formulariobase = '1' AND d.csubsistema = e.csubsistema           AND d.ctransaccion = e.ctransaccion           AND d.versiontransaccion = e.versiontransaccion AND e.cidioma = :language           AND e.fhasta = :fhasta AND d.csubsistema = f.csubsistema           AND d.cnivelmenu = f.cnivelmenu AND f.csubsistema = g.csubsistema           AND f.cnivelmenu = g.cnivelmenu AND g.cidioma = :language           AND g.fhasta = :fhasta AND f.cnivelmenu_padre = :nivelPadre           AND a.csubsistema = :csubsistema) x ORDER by x.cnivelmenu";

    /**
     * Returns the transactions (code, description) placed at one menu level of a subsystem that
     * the role has in its schedule, ordered by description, which fixes the leaf numbering.
     */
    private final static String SQL_ITEMS_FINALES = "select tsi.ctransaccion, ts.descripcion from tsubsistematransaccionesid tsi, tsubsistematransacciones ts "
            + "where tsi.cnivelMenu = :cnivelMenu and tsi.csubsistema = :csubsistema "
            + "  and ts.csubsistema = tsi.csubsistema and ts.ctransaccion = tsi.ctransaccion "
            + "  and ts.versiontransaccion = tsi.versiontransaccion and ts.fhasta = :fhasta "
            + "  and ts.cidioma = :language and exists ( select '1' FROM troleshorario trh "
            + "\t\t\t\twhere trh.crol = :role and trh.csubsistema_transaccion = ts.csubsistema "
            + "\t\t\t\t  and trh.ctransaccion = ts.ctransaccion "
            + "\t\t\t\t  and trh.versiontransaccion = ts.versiontransaccion and trh.fhasta = :fhasta ) order by ts.descripcion ";

    /**
     * Constructor para la clase <code>StaticMenuThread</code>
     * @param detail Detalle de la transaccion
     */
    public StaticMenuThread(Detail detail, GenerateStaticMenu generator) {
        this.detail = detail;
        this.generator = generator;
    }

    /**
     * Each failure path leaves error true; the generator callback and session close run in finally
     * so neither is skipped by an exception.
     */
    @Override
    public void run() {
        boolean error = false;
        try {
            // Binds a fresh session to the helper for this thread; every Helper query and save
            // below depends on this call coming first.
            Helper.setSession(HbSession.getInstance().getSession());
            Helper.beginTransaction();
            TorravioLogger.getLogger().warn("INICIA LA GENERACION DEL MENU");
            this.executeRun();
            // Commit happens only after all languages and roles are written, so a failure on any
            // pair discards the menus already generated in this run.
            Helper.commitTransaction();
            TorravioLogger.getLogger().warn("SCRIPT DE MENU GENERADO CORRECTAMENTE");
        } catch (Exception e) {
            TorravioLogger.getLogger().error("NO SE PUDO GENERAR EL MENU:\n" + e.getMessage());
            try {
                // Set before the rollback attempt so the generator is told of the failure even if
                // rollback itself throws.
                error = true;
                Helper.rollbackTransaction();
            } catch (Exception e1) {
                TorravioLogger.getLogger().error(e1, e1);
            }
            TorravioLogger.getLogger().error(e, e);
        } finally {

            // A failing callback is only logged, so closeSession below still runs.
            try {
                this.generator.endStaticMenuThread(error);
            } catch (Exception e) {
                TorravioLogger.getLogger().error(e, e);
            }
            Helper.closeSession();
        }
    }

    /**
     * Fetches languages once, then for each language fetches roles and generates one menu per
     * (language, role); with two languages and three roles, getMenus runs six times.
     */
    @SuppressWarnings(UNCHECKED)
    private void executeRun() throws Exception {
        Integer company = this.detail.getCompany();
        List<Object> languages = this.getLanguages();
        if (!languages.isEmpty()) {
            for (int i = 0; i < languages.size(); i++) {
                String language = (String) languages.get(i);
                List<Object> roles = this.getRoles();
                if (!roles.isEmpty()) {
                    for (int j = 0; j < roles.size(); j++) {
                        // Role codes arrive from native SQL as database numeric objects, so they
                        // are converted to BigDecimal before taking the int value used by the
                        // setInteger bindings.
                        Integer role = ((BigDecimal) BeanManager.convertObject(roles.get(j), BigDecimal.class)).intValue();
                        this.getMenus(company, role, language);
                    }
                }
            }
        }
    }

    /**
     * Returns raw list entries that executeRun casts to String.
     */
    private List<Object> getLanguages() throws Exception {
        @SuppressWarnings(UNCHECKED)
        SQLQuery sql = Helper.createSQLQuery(StaticMenuThread.SQL_LENGUAGES);
        sql.setTimestamp(StaticMenuThread.FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
        return sql.list();
    }

    /**
     * Entries are converted through BigDecimal in executeRun rather than cast directly.
     */
    private List<Object> getRoles() throws Exception {
        @SuppressWarnings(UNCHECKED)
        SQLQuery sql = Helper.createSQLQuery(StaticMenuThread.SQL_ROLES);
        sql.setTimestamp(StaticMenuThread.FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
        return sql.list();
    }

    /**
     * Builds the full script for one role, company and language and stores it; if no top-level
     * level qualifies, nothing is written and any existing row for that key is left as it was.
     */
    @SuppressWarnings(UNCHECKED)
    private void getMenus(Integer company, Integer role, String language) throws Exception {
        //SUB-MENUS PADRE
        SQLQuery sql = Helper.createSQLQuery(StaticMenuThread.SQL_MENUS_PADRE);
        sql.setInteger(StaticMenuThread.ROLE, role);
        sql.setInteger(StaticMenuThread.COMPANY, company);
        sql.setTimestamp(StaticMenuThread.FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
        sql.setString(StaticMenuThread.LANGUAGE, language);
        sql.setTimestamp(StaticMenuThread.FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
        List<Object> menusPadre = sql.list();
        if (!menusPadre.isEmpty()) {
            StringBuffer menu = new StringBuffer();
            // The header count equals the number of top-level entries appended below, e.g. three
            // rows give NoOffFirstLineMenus=3;.
            menu.append("NoOffFirstLineMenus=" + menusPadre.size() + ";");
            for (int i = 0; i < menusPadre.size(); i++) {
                Object[] row = (Object[]) menusPadre.get(i);
                String nivelPadre = (String) row[0];
                String description = (String) row[1];
                if (description == null) {
                    description = "";
                }
                // Runs the same subsystem query that getSubsystem uses, so the child count
                // declared on this entry equals the number of Menu<i>_<n> entries appended after
                // it.
                int numeroSubsistemas = this.getContadorSubsystem(company, role, language, nivelPadre);
                // Entries are numbered from 1; the second top-level row with description Ventas
                // and 4 subsystems becomes Menu2=new Array('Ventas','','',4,20,118);. Escaping
                // keeps quotes in descriptions from breaking the single-quoted string.
                menu.append(StaticMenuThread.MENU + (i + 1) + StaticMenuThread.ARRAY
                        + StringEscapeUtils.escapeJavaScript(description) + "','',''," + numeroSubsistemas + ",20,118);");
                // Children are appended right after their parent, so the script lists the tree
                // depth-first.
                menu.append(this.getSubsystem(company, role, language, nivelPadre, (i + 1)));
            }
            // Written once per pair after the whole tree is built.
            this.ingresaMenu(company, role, language, menu.toString());
        }
    }

    /**
     * Counts rows only; the result must match what getSubsystem generates for the same arguments.
     */
    @SuppressWarnings(UNCHECKED)
    private int getContadorSubsystem(Integer company, Integer role, String language, String nivelPadre) throws Exception {
        SQLQuery sql = Helper.createSQLQuery(StaticMenuThread.SQL_SUBSYSTEMS_MENU);
        sql.setString(StaticMenuThread.LANGUAGE, language);
        sql.setTimestamp(StaticMenuThread.FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
        sql.setInteger(StaticMenuThread.ROLE, role);
        sql.setInteger(StaticMenuThread.COMPANY, company);
        sql.setTimestamp(StaticMenuThread.FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
        sql.setString(StaticMenuThread.NIVELPADRE, nivelPadre);
        return sql.list().size();
    }

    /**
     * Generates the second level under top-level entry nivelMenuPrincipal, prefixing each caption
     * with the subsystem code; subsystem 05 as the first child of Menu2 becomes Menu2_1=new
     * Array('05 Cuentas',...).
     */
    @SuppressWarnings(UNCHECKED)
    private String getSubsystem(Integer company, Integer role, String language, String nivelPadre, int nivelMenuPrincipal) throws Exception {
        StringBuffer scriptSubsistemas = new StringBuffer();
        StringBuffer subsistema = new StringBuffer();
        SQLQuery sql = Helper.createSQLQuery(StaticMenuThread.SQL_SUBSYSTEMS_MENU);
        sql.setString(StaticMenuThread.LANGUAGE, language);
        sql.setTimestamp(StaticMenuThread.FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
        sql.setInteger(StaticMenuThread.ROLE, role);
        sql.setInteger(StaticMenuThread.COMPANY, company);
        sql.setTimestamp(StaticMenuThread.FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
        sql.setString(StaticMenuThread.NIVELPADRE, nivelPadre);
        List<Object> subsistemasMenu = sql.list();
        if (!subsistemasMenu.isEmpty()) {
            for (int i = 0; i < subsistemasMenu.size(); i++) {
                // Each subsystem's script is built on its own before being appended
                subsistema.setLength(0);
                Object[] row = (Object[]) subsistemasMenu.get(i);
                String nivelSubsistema = (String) row[0];
                String description = (String) row[1];
                if (description == null) {
                    description = "";
                }
                // Same query and bindings as getItemsSubsystem, so the declared count matches the
                // third-level entries appended below.
                int contadorItems = this.getContadorItemsSubsistema(company, role, language, nivelPadre, nivelSubsistema);
                subsistema.append(StaticMenuThread.MENU + nivelMenuPrincipal + "_" + (i + 1)
                        + StaticMenuThread.ARRAY + nivelSubsistema + " "
                        + StringEscapeUtils.escapeJavaScript(description) + "','',''," + contadorItems + ",20,180);");
                subsistema.append(this.getItemsSubsystem(company, role, language, nivelPadre, nivelSubsistema,
                        nivelMenuPrincipal, (i + 1)));
                // Appended only after the entry and all its descendants are built, keeping
                // depth-first order.
                scriptSubsistemas.append(subsistema);
            }
        }
        return scriptSubsistemas.toString();
    }

    /**
     * Counts the third-level rows for one subsystem under one parent; its result must stay in step
     * with getItemsSubsystem.
     */
    @SuppressWarnings(UNCHECKED)
    private int getContadorItemsSubsistema(Integer company, Integer role, String language, String nivelPadre, String csubsistema) throws Exception {
        SQLQuery sql = Helper.createSQLQuery(StaticMenuThread.SQL_ITEM_SUBSISTEMAS);
        sql.setInteger(StaticMenuThread.ROLE, role);
        sql.setInteger(StaticMenuThread.COMPANY, company);
        sql.setTimestamp(StaticMenuThread.FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
        sql.setString(StaticMenuThread.LANGUAGE, language);
        sql.setString(StaticMenuThread.NIVELPADRE, nivelPadre);
        sql.setString(StaticMenuThread.SUBSYSTEM, csubsistema);
        return sql.list().size();
    }

    /**
     * Generates third-level entries named Menu<top>_<subsystem>_<n>, each followed by its leaf
     * transactions.
     */
    @SuppressWarnings(UNCHECKED)
    private String getItemsSubsystem(Integer company, Integer role, String language, String nivelPadre, String csubsistema, int nivelMenuPrincipal,
            int nivelSubsistemaPrincipal) throws Exception {
        StringBuffer itemsSubsistemasBuffer = new StringBuffer();
        SQLQuery sql = Helper.createSQLQuery(StaticMenuThread.SQL_ITEM_SUBSISTEMAS);
        sql.setInteger(StaticMenuThread.ROLE, role);
        sql.setInteger(StaticMenuThread.COMPANY, company);
        sql.setTimestamp(StaticMenuThread.FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
        sql.setString(StaticMenuThread.LANGUAGE, language);
        sql.setString(StaticMenuThread.NIVELPADRE, nivelPadre);
        sql.setString(StaticMenuThread.SUBSYSTEM, csubsistema);
        List<Object> itemsSubsistemasMenu = sql.list();
        if (!itemsSubsistemasMenu.isEmpty()) {
            for (int i = 0; i < itemsSubsistemasMenu.size(); i++) {
                Object[] row = (Object[]) itemsSubsistemasMenu.get(i);
                String nivelMenu = (String) row[0];
                String description = (String) row[1];
                if (description == null) {
                    description = "";
                }
                // Runs the leaf query with the same arguments getItems receives, so the declared
                // count equals the leaves appended next.
                int contadorItems = this.getContadorItems(language, nivelMenu, csubsistema, role);
                // Unlike subsystems, these captions carry no code prefix; e.g. the first level
                // under Menu2_1 becomes Menu2_1_1=new Array('Consultas','','',3,20,180);.
                itemsSubsistemasBuffer.append(StaticMenuThread.MENU + nivelMenuPrincipal + "_"
                        + nivelSubsistemaPrincipal + "_" + (i + 1)
                        + StaticMenuThread.ARRAY + StringEscapeUtils.escapeJavaScript(description) + "','',''," + contadorItems + ",20,180);");
                itemsSubsistemasBuffer.append(this.getItems(language, nivelMenu, csubsistema, nivelMenuPrincipal,
                        nivelSubsistemaPrincipal, (i + 1), role));
            }
        }
        return itemsSubsistemasBuffer.toString();
    }

    /**
     * Counts leaf transactions at one menu level; must use the same bindings as getItems to keep
     * the count consistent.
     */
    @SuppressWarnings(UNCHECKED)
    private int getContadorItems(String language, String cnivelMenu, String csubsistema, Integer role) throws Exception {
        SQLQuery sql = Helper.createSQLQuery(StaticMenuThread.SQL_ITEMS_FINALES);
        sql.setString("cnivelMenu", cnivelMenu);
        sql.setString(StaticMenuThread.SUBSYSTEM, csubsistema);
        sql.setTimestamp(StaticMenuThread.FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
        sql.setString(StaticMenuThread.LANGUAGE, language);
        sql.setInteger(StaticMenuThread.ROLE, role);
        return sql.list().size();

    }

    /**
     * Produces the fourth and last level; role arrives as an int, which auto-boxes for setInteger.
     */
    @SuppressWarnings(UNCHECKED)
    private String getItems(String language, String cnivelMenu, String csubsistema, int nivelMenuPrincipal, int nivelSubsistemaPrincipal,
            int nivelItemSubsistema, int role) throws Exception {
        StringBuffer scriptItemsBuffer = new StringBuffer(100);
        SQLQuery sql = Helper.createSQLQuery(StaticMenuThread.SQL_ITEMS_FINALES);
        sql.setString("cnivelMenu", cnivelMenu);
        sql.setString(StaticMenuThread.SUBSYSTEM, csubsistema);
        sql.setTimestamp(StaticMenuThread.FHASTA, ApplicationDates.getDefaultExpiryTimestamp());
        sql.setString(StaticMenuThread.LANGUAGE, language);
        sql.setInteger(StaticMenuThread.ROLE, role);
        List<Object> items = sql.list();
        if (!items.isEmpty()) {
            for (int i = 0; i < items.size(); i++) {
                Object[] row = (Object[]) items.get(i);
                String ctransaccion = (String) row[0];
                String descripcion = (String) row[1];
                if (descripcion == null) {
                    descripcion = "";
                }
                // Leaf entries are the only ones with an action, a pt call with
                // "subsystem:transaction". They declare 0 children because they are the last
                // level. Descriptions are escaped for the single-quoted script strings.
                scriptItemsBuffer.append(StaticMenuThread.MENU + nivelMenuPrincipal
                        + "_" + nivelSubsistemaPrincipal + "_" + nivelItemSubsistema
                        + "_" + (i + 1) + StaticMenuThread.ARRAY + ctransaccion + " "
                        + StringEscapeUtils.escapeJavaScript(descripcion) + "','JavaScript:pt(\"" + csubsistema + ":" + ctransaccion
                        + "\");CloseMenu();','',0,20,280);");
            }
        }
        // Empty when the level has no granted transactions, in which case the parent declared 0
        // children.
        return scriptItemsBuffer.toString();

    }

    /**
     * Upserts the script for one role, company and language; rerunning replaces the stored script
     * rather than adding a row.
     */
    private void ingresaMenu(Integer company, Integer role, String language, String menudata) throws Exception {
        TrolemenuKey trolemenuKey = new TrolemenuKey(role, company, language, ApplicationDates.getDefaultExpiryTimestamp());
        // Looks up by the full composite key, including the default expiry timestamp, so only the
        // currently valid row is updated.
        Trolemenu trolemenu = (Trolemenu) Helper.getBean(Trolemenu.class, trolemenuKey);
        if (trolemenu == null) {
            // New rows get the database's current timestamp as their creation value; existing rows
            // keep theirs.
            trolemenu = new Trolemenu(trolemenuKey, ApplicationDates.getInstance().getDataBaseTimestamp());
        }
        // The string is converted to a Clob because the script can exceed ordinary column sizes.
        Clob data = (Clob) BeanManager.convertObject(menudata, Clob.class);
        trolemenu.setMenudata(data);
        // Persists within the transaction opened in run(); nothing is visible until the final
        // commit.
        Helper.saveOrUpdate(trolemenu);
    }

}
