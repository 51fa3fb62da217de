// Stand-in for the host framework: copies one page of query rows into a request table.
package com.torravio.common.dtoutils;

import org.hibernate.ScrollableResults;

import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;

public class ScrollToPage {

    /**
     * Replaces the table's records with up to getRequestedRecords() rows of the (already paged)
     * results, numbered from 0, putting column i into the field columns[i]. One more row means a
     * further page: hasMorePages becomes "1", otherwise "0".
     */
    public ScrollToPage(ScrollableResults rs, Table table, String[] columns) {
        table.clearRecords();
        int requested = table.getRequestedRecords() == null ? Integer.MAX_VALUE : table.getRequestedRecords();
        try {
            int number = 0;
            while (number < requested && rs.next()) {
                Object[] row = rs.get();
                Record record = new Record(number++);
                for (int i = 0; i < columns.length && i < row.length; i++) {
                    record.addField(new Field(columns[i], row[i]));
                }
                table.addRecord(record);
            }
            table.setHasMorePages(rs.next() ? "1" : "0");
        } finally {
            rs.close();
        }
    }
}
