package com.torravio.security.query;

import com.torravio.common.ApplicationDates;
import com.torravio.common.Helper;
import com.torravio.common.KnownCommonFields;
import com.torravio.common.RequestData;
import com.torravio.common.dtoutils.ScrollToPage;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Criterion;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Table;
import com.torravio.processor.query.QueryCommand;

import java.util.HashMap;
import java.util.Map;

import org.hibernate.SQLQuery;
import org.hibernate.ScrollableResults;

/**
 * Obtiene los registros de la tabla TROLESHORARIO que coinciden con el criterio suministrado
 */
public class TransactionScheduleQuery extends QueryCommand {
    private static final long serialVersionUID = 1L;
    private static final String SQL = "SELECT a.CMONEDA cmonrol, a.CTIPOHORARIO cthorariorol,a.DIASEMANA  diasemrol,trh.HORADESDE hdesderol, "
            +
            "trh.HORAHASTA hhastarol, trh.MONTOMAXIMO monmaxrol, trh.CODIGOREGISTRO codregrol, " +
            "trh.CROL rol,a.CSUBSISTEMA csubsistemarol,a.CGRUPOPRODUCTO cgprodrol," +
            "a.CPRODUCTO cprodrol, a.CESTATUSCUENTA  cestatusrol,  a.CTIPOBANCA  ctipobancarol," +
            "a.CSUBSISTEMA_TRANSACCION csubtransrol,a.CTRANSACCION ctransrol, a.VERSIONTRANSACCION vtransrol,"
            +
            " trh.VERSIONCONTROL vercontrolrol "
            + "FROM TCOMPANIATRANSACCIONESHORARIO a LEFT OUTER JOIN  TROLESHORARIO trh ON" +
            " trh.CPERSONA_COMPANIA=a.CPERSONA_COMPANIA AND trh.CSUBSISTEMA = a.CSUBSISTEMA AND"
            +
            " trh.CGRUPOPRODUCTO = a.CGRUPOPRODUCTO AND trh.CPRODUCTO = a.CPRODUCTO AND"
            +
            " trh.CTIPOBANCA = a.CTIPOBANCA AND trh.CESTATUSCUENTA = a.CESTATUSCUENTA AND" +
            " trh.CSUBSISTEMA_TRANSACCION = a.CSUBSISTEMA_TRANSACCION AND trh.CTRANSACCION = a.CTRANSACCION AND "
            +
            "trh.VERSIONTRANSACCION = a.VERSIONTRANSACCION and trh.cmoneda=a.cmoneda and trh.ctipohorario=a.ctipohorario "
            + "AND trh.DIASEMANA = a.DIASEMANA AND trh.FHASTA=a.fhasta AND trh.CROL=:ROL"
            + " where a.CSUBSISTEMA=:CSUBSISTEMA AND a.CGRUPOPRODUCTO=:CGRUPOPRODUCTO AND a.CPRODUCTO=:CPRODUCTO"
            + " AND a.CESTATUSCUENTA=:CESTATUSCUENTA AND a.CTIPOBANCA=:CTIPOBANCA"
            + " AND a.CSUBSISTEMA_TRANSACCION=:CSUBSISTEMA_TRANSACCION AND a.CTRANSACCION=:CTRANSACCION"
            + " AND a.VERSIONTRANSACCION=:VERSIONTRANSACCION AND a.FHASTA=:FHASTA AND a.CPERSONA_COMPANIA=:CIA";

    private static final String WEEK_DAY = " AND a.DIASEMANA=:DIASEMANA ";
    private static final String CURRENCY = " AND a.CMONEDA=:CMONEDA ";
    private static final String SCHEDULE_TYPE = " AND a.CTIPOHORARIO=:CTIPOHORARIO ";
    private static final String FROM_HOUR = " AND a.HORADESDE=:HORADESDE ";
    private static final String TO_HOUR = " AND a.HORAHASTA=:HORAHASTA ";
    private static final String MAX_AMOUNT = " AND a.MONTOMAXIMO=:MONTOMAXIMO ";
    private static final String ORDER = " ORDER BY a.CSUBSISTEMA ASC,a.CGRUPOPRODUCTO ASC,a.CPRODUCTO"
            +
            " ASC,a.CTIPOBANCA ASC,a.CESTATUSCUENTA ASC,a.CSUBSISTEMA_TRANSACCION ASC,a.CTRANSACCION"
            + " ASC,a.VERSIONTRANSACCION ASC,a.CMONEDA ASC,a.CTIPOHORARIO ASC,a.DIASEMANA ASC";

    private Table originDataTable;
    private Detail detail;

    @Override
    public Detail execute(Detail pDetail) throws Exception {
        detail = pDetail;
        Table dataTable = pDetail.findTableByName("TROLESHORARIO");

        if (dataTable != null) {
            // Filters and the role come from the original request's table, not from the table in
            // the detail being answered.
            originDataTable = RequestData.getOrigin().findTableByName("TROLESHORARIO");
            String[] pColumns = {"CMONEDA", "CTIPOHORARIO", "DIASEMANA",
                    "HORADESDE", "HORAHASTA", "MONTOMAXIMO",
                    "CODIGOREGISTRO", "CROL", "CSUBSISTEMA",
                    "CGRUPOPRODUCTO", "CPRODUCTO", "CESTATUSCUENTA",
                    "CTIPOBANCA", "CSUBSISTEMA_TRANSACCION",
                    "CTRANSACCION", "VERSIONTRANSACCION",
                    "VERSIONCONTROL"};
            ScrollableResults rs = this.getData(dataTable.getPageNumber(),
                    dataTable.getRequestedRecords());
            new ScrollToPage(rs, dataTable, pColumns);
        }

        return pDetail;
    }

    /**
     * Obtiene los valores de las tablas tcompaniatransaccioneshorario y troleshorario que coinciden con los filtros de busqueda aplicados en la consulta.
     *
     * @param pPage           numero de pagina
     * @param pRequestRecords numero de registros solicitados
     * @return los datos a mostrar
     * @throws Exception
     */
    private ScrollableResults getData(Integer pPage, Integer pRequestRecords) throws Exception {
        String query = this.completeFilters();
        SQLQuery sql = Helper.getSession().createSQLQuery(query);
        sql.setTimestamp(KnownCommonFields.FHASTA.name(),
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        sql.setInteger("CIA", detail.getCompany());
        // The role is taken from the first criterion, whatever its name, so the request must list
        // the role criterion first.
        sql.setString("ROL", (String) originDataTable.getCriteria().get(0).getValue());
        setAditionalFilters(sql);

        sql.setReadOnly(true);

        // Page numbers start at 1, so page 3 with 10 records begins at offset 20.
        if (pPage > 1) {
            sql.setFirstResult((pPage - 1) * pRequestRecords);
        }
        // One extra row is fetched, which lets the paging step tell whether another page follows.
        sql.setMaxResults(pRequestRecords + 1);
        return sql.scroll();
    }

    /**
     * Concatena a la consulta SQL los criterios requeridos en la peticion.
     *
     * @return la consulta SQL completa
     */
    private String completeFilters() {
        String data = SQL;
        data = addSearchFilters(data);
        data += ORDER;
        return data;
    }

    /**
     * Concatena a la consulta SQL los filtros de busqueda.
     *
     * @param data consulta SQL sin filtros adicionales
     * @return la consulta con los filtros de busqueda
     */
    private String addSearchFilters(String data) {
        // Criteria that carry an ordering are skipped, and so are those with a null value. Each
        // remaining criterion whose name matches one of the six known columns adds its condition.
        for (Criterion criterion : originDataTable.getCriteria()) {

            if (criterion.getOrder() != null) {
                continue;
            }

            if (criterion.getValue() != null) {
                // Only one setFilter call can match a given criterion; the others leave the query
                // unchanged.
                data = setFilter("DIASEMANA", WEEK_DAY, data, criterion);
                data = setFilter("CMONEDA", CURRENCY, data, criterion);
                data = setFilter("CTIPOHORARIO", SCHEDULE_TYPE, data, criterion);
                data = setFilter("HORADESDE", FROM_HOUR, data, criterion);
                data = setFilter("HORAHASTA", TO_HOUR, data, criterion);
                data = setFilter("MONTOMAXIMO", MAX_AMOUNT, data, criterion);
            }
        }
        return data;
    }

    /**
     * Verifica si se pide filtrar por un campo en especifico, pues corresponde con un criterio enviado en la peticion.
     *
     * @param nombreCriterio nombre del criterio a evaluar
     * @param condicion      condicion del filtro propiamente dicha
     * @param data           consulta SQL
     * @param criterion      criterio que contiene el filtro
     * @return la consulta SQL con el filtro de busqueda para el criterio
     */
    private String setFilter(String nombreCriterio, String condicion, String data, Criterion criterion) {
        if (criterion.getName().compareTo(nombreCriterio) == 0) {
            data += condicion;
        }
        return data;
    }

    /**
     * Establece el valor de los criterios de busqueda dentro del query SQL
     *
     * @param query el query SQL que necesita los valores de sus criterios de busqueda
     */
    private void setAditionalFilters(SQLQuery query) {
        // Collects the parameter names that actually appear in the query, so that only criteria
        // with a placeholder are bound.
        Map<String, String> m = new HashMap<>();
        for (String param : query.getNamedParameters()) {
            m.put(param, param);
        }
        for (Criterion criterion : originDataTable.getCriteria()) {
            if (criterion.getOrder() != null) {
                continue;
            }
            if (m.get(criterion.getName()) == null) {
                continue;
            }
            // FHASTA is already bound to the default expiry timestamp, so a FHASTA criterion must
            // not override it.
            if (criterion.getName().compareTo(KnownCommonFields.FHASTA.name()) == 0) {
                continue;
            }
            // Only criteria whose alias matches the origin table's alias are bound, and each value
            // is bound as a string.
            if (criterion.getAlias().compareTo(originDataTable.getAlias()) == 0) {
                TorravioLogger.getLogger().debug(criterion.getName() + ">>" + criterion.getValue());
                query.setString(criterion.getName(), (String) criterion.getValue());
            }
        }
    }

}
