/*
 * Reorders, removes or flags the tables of a Detail according to an alias list that the Detail
 * carries in two of its own fields, ALIAS_LIST and SEPARATOR. orderTables and deleteTables write
 * those fields from their varargs and then delegate to the static methods. executeCommand picks a
 * static method from the command parameter and expects the fields to be present already. Every
 * static path reads the list through getAliasList, so an absent or blank ALIAS_LIST leaves the
 * tables as they were. Ordering and deletion work on a clone, while flagging changes the given
 * Detail in place.
 */
package com.torravio.security.common;

import com.torravio.common.logger.TorravioLogger;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Table;
import com.torravio.processor.AbstractCommand;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

public class DetailContentManagement extends AbstractCommand {

    public static final Logger LOGGER = TorravioLogger.getLogger();

    private static final String ALIAS_LIST = "ALIAS_LIST";

    private static final String SEPARATOR = "SEPARATOR";

    private static final String DEFAULT_SEPARATOR = ";";

    /**
     * Overwrites any existing SEPARATOR and ALIAS_LIST fields on pDetail, so the caller's Detail
     * keeps these parameters after the call. For example, aliases "B","A" are stored as "B;A".
     */
    public Detail orderTables(Detail pDetail, String... pAliasList) {
        //param list
        pDetail.findFieldByNameCreate(SEPARATOR).setValue(DEFAULT_SEPARATOR);
        String aliasList = StringUtils.join(pAliasList, DEFAULT_SEPARATOR);
        pDetail.findFieldByNameCreate(ALIAS_LIST).setValue(aliasList);
        //order
        return orderTablesByAliasList(pDetail);
    }

    /**
     * Sets up parameters the same way as orderTables. The result is a clone without the listed
     * tables, or pDetail itself when cloning fails.
     */
    public Detail deleteTables(Detail pDetail, String... pAliasList) {
        //param list
        pDetail.findFieldByNameCreate(SEPARATOR).setValue(DEFAULT_SEPARATOR);
        String aliasList = StringUtils.join(pAliasList, DEFAULT_SEPARATOR);
        pDetail.findFieldByNameCreate(ALIAS_LIST).setValue(aliasList);
        //delete
        return deleteTablesByAliasList(pDetail);
    }

    public static Detail orderTablesByAliasList(Detail pDetail) {
        Detail newDetail = null;
        try {
            // clona objeto
            newDetail = pDetail.cloneMe();
        } catch (Exception e) {
            // no se pudo clonar
            LOGGER.error("Error al clonar el Detail", e);
            // When the clone fails, the original Detail is returned with its table order
            // untouched.
            return pDetail;
        }
        // obtiene la lista de alias
        List<String> aliasList = getAliasList(pDetail);
        // remove all tables on clone 
        newDetail.removeTables();
        // reorder tables in the new detail
        for (String tableAlias : aliasList) {
            // Aliases are looked up in the original, and aliases with no matching table are
            // skipped. For example, tables A,B,C with the list "C;A" give C,A here, and B is
            // appended by the loop below.
            Table table = pDetail.findTableByAlias(tableAlias);
            if (table != null) {
                newDetail.addTable(table);
            }
        }
        // agrega al final las tablas que no estan en la lista de alias
        for (Table table : pDetail.getTables()) {
            // Checks the clone rather than the original, so tables already placed by alias are not
            // added twice. The remaining tables keep their original relative order.
            Table newTable = newDetail.findTableByAlias(table.getAlias());
            if (newTable == null) {
                newDetail.addTable(table);
            }
        }
        return newDetail;
    }

    public static Detail deleteTablesByAliasList(Detail pDetail) {
        Detail newDetail = null;
        try {
            // clona objeto
            newDetail = pDetail.cloneMe();
        } catch (Exception e) {
            // no se pudo clonar
            LOGGER.error("Error al clonar el Detail", e);
            return pDetail;
        }
        // obtiene la lista de alias
        List<String> aliasList = getAliasList(pDetail);
        // delete tables
        for (String tableAlias : aliasList) {
            Table table = pDetail.findTableByAlias(tableAlias);
            if (table != null) {
                // Removes from the clone only when the original holds that alias, so pDetail keeps
                // all its tables.
                newDetail.removeTable(tableAlias);
            }
        }
        return newDetail;
    }

    /**
     * Nothing is cloned here: the special flag is set on the tables of pDetail itself, which is
     * also the return value.
     */
    public static Detail voidTablesByAliasList(Detail pDetail, boolean isVoid) {
        // obtiene la lista de alias
        List<String> aliasList = getAliasList(pDetail);
        // marca o desmarca las tablas como especiales
        for (String tableAlias : aliasList) {
            Table table = pDetail.findTableByAlias(tableAlias);
            if (table != null) {
                table.setSpecial(isVoid);
            }
        }
        return pDetail;
    }

    private static List<String> getAliasList(Detail pDetail) {
        Field fAliasList = pDetail.findFieldByName(ALIAS_LIST);
        if (fAliasList == null || StringUtils.isBlank(fAliasList.getStringValue())) {
            return new LinkedList<String>();
        }
        String separator = DEFAULT_SEPARATOR;
        Field fSeparator = pDetail.findFieldByName(SEPARATOR);
        if (fSeparator != null && StringUtils.isNotBlank(fSeparator.getStringValue())) {
            separator = fSeparator.getStringValue();
        }
        // String.split treats the separator as a regular expression. The default ";" matches
        // literally.
        String[] aliasArray = fAliasList.getStringValue().split(separator);
        // Arrays.asList returns a fixed-size list, and the callers here only iterate it.
        return Arrays.asList(aliasArray);
    }

    @Override
    public Detail executeCommand(Detail pDetail) {
        //comando a ejecutar
        String option = getParameter();
        //eliminar tablas
        if ("delete".equals(option)) {
            return deleteTablesByAliasList(pDetail);
        }
        //ordenar tablas
        if ("order".equals(option)) {
            return orderTablesByAliasList(pDetail);
        }
        //marcar tablas como especiales
        if ("void".equals(option)) {
            return voidTablesByAliasList(pDetail, true);
        }
        //desmarcar tablas como especiales
        if ("unvoid".equals(option)) {
            return voidTablesByAliasList(pDetail, false);
        }

        return pDetail;
    }
}
