/*
 * Adds the current company's legal name as field CIA, and a TCOMPANIAUSUARIOS table of every
 * company the user is assigned to. Both queries take only rows whose fhasta equals the default
 * expiry date. The list query joins the user-company rows to each company's person row, and each
 * result row becomes one Record numbered by its position in the result.
 */
package com.torravio.security;

import com.torravio.common.hb.UtilHB;
import com.torravio.common.helper.FormatDates;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.person.Tperson;

import java.util.List;

public class CompanyCommand extends SecurityCommand {

    private static final long serialVersionUID = 1L;

    /**
     * Fetches the person row of the given company code, used here for its legal name.
     */
    private static final String HQL_COMPANIA = "SELECT o" +
                                               " FROM com.torravio.hb.persistence.person.Tperson o" +
                                               " WHERE  o.pk.cpersona = :cpersona" +
                                               " AND    o.pk.fhasta = :fhasta ";

    /**
     * Returns seven columns in a fixed order that fillData reads by index 0 to 6, so the select
     * list and fillData must change together. The one fhasta parameter filters both the
     * user-company rows and the person rows.
     */
    private static final String HQL_COMPANIAS = "SELECT a.pk.cpersona_compania," +
                                                " b.nombrelegal," +
                                                                                " a.crol," +
                                                                                " a.csucursal," +
                                                                                " a.coficina," +
                                                                                " a.carea," +
                                                                                " a.nivelseguridad" +
                                                                   " FROM   com.torravio.hb.persistence.safe.Tusercompany a," +
                                                                         " com.torravio.hb.persistence.person.Tperson b" +
                                                                   " WHERE  a.pk.cusuario = :cusuario" +
                                                                   " AND    a.pk.fhasta = :fhasta" +
                                                                   " AND    a.pk.cpersona_compania = b.pk.cpersona" +
                                                                   " AND    b.pk.fhasta = :fhasta ";

    public Detail execute(final Detail detail) throws Exception {
        Tperson person = this.getCompania(detail.getCompany());
        detail.addField(new Field("CIA", person.getNombrelegal()));
        // The company list is built from the detail's user alone, so it includes every assigned
        // company, not only the current one.
        detail.addTable(this.getUsuarioCompanias(detail.getUser()));
        return detail;
    }

    private Tperson getCompania(final Integer cpersona) throws Exception {
        final UtilHB utilHB = new UtilHB();

        utilHB.setSentence(CompanyCommand.HQL_COMPANIA);
        utilHB.setInteger("cpersona", cpersona);
        utilHB.setDate("fhasta", FormatDates.getDefaultExpiryDate());
        return (Tperson) utilHB.getObject();
    }

    private Table getUsuarioCompanias(final String cusuario) throws Exception {
        final Table table = new Table("TCOMPANIAUSUARIOS", "TCOMPANIAUSUARIOS");
        final UtilHB utilHB = new UtilHB();

        utilHB.setSentence(CompanyCommand.HQL_COMPANIAS);
        utilHB.setString("cusuario", cusuario);
        utilHB.setDate("fhasta", FormatDates.getDefaultExpiryDate());
        Object[] data = new Object[7];

        // Each element is an Object[] row of the seven selected columns. An empty result leaves
        // the table with no records.
        final List lista = utilHB.getList();
        for (int i = 0; i < lista.size(); i++) {
            data = (Object[]) lista.get(i);
            // The loop index becomes the record number, so records are numbered 0, 1, 2 in the
            // order the query returns them.
            this.fillData(table, data, i);
        }

        return table;
    }

    /**
     * Maps column positions to field names, for example a row [10, "Name", 3, …] gives
     * CPERSONA=10, NOMBRELEGAL="Name", CROL=3. Each call appends one record to the table.
     */
    private void fillData(final Table table, final Object[] object, final int index) throws Exception {
        final Record record = new Record(index);
        record.findFieldByNameCreate("CPERSONA").setValue(object[0]);
        record.findFieldByNameCreate("NOMBRELEGAL").setValue(object[1]);
        record.findFieldByNameCreate("CROL").setValue(object[2]);
        record.findFieldByNameCreate("CSUCURSAL").setValue(object[3]);
        record.findFieldByNameCreate("COFICINA").setValue(object[4]);
        record.findFieldByNameCreate("CAREA").setValue(object[5]);
        record.findFieldByNameCreate("NIVELSEGURIDAD").setValue(object[6]);
        table.addRecord(record);
    }

}
