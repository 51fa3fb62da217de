// Stand-in for the host framework: a named, aliased and paged table of records in the request message.
package com.torravio.dto.management;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Table implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    private String alias;

    private List<Record> records = new ArrayList<Record>();

    private List<Criterion> criteria = new ArrayList<Criterion>();

    /** 1-based page requested. */
    private Integer pageNumber = 1;

    /** Page size. */
    private Integer requestedRecords = 10;

    /** "1" when a further page exists, "0" otherwise. */
    private String hasMorePages;

    private boolean special;

    public Table(String name, String alias) {
        this.name = name;
        this.alias = alias;
    }

    public String getName() {
        return name;
    }

    public String getAlias() {
        return alias;
    }

    public List<Record> getRecords() {
        return records;
    }

    public void addRecord(Record record) {
        records.add(record);
    }

    public void clearRecords() {
        records.clear();
    }

    public int getRecordCount() {
        return records.size();
    }

    public List<Criterion> getCriteria() {
        return criteria;
    }

    public void addCriterion(Criterion criterion) {
        criteria.add(criterion);
    }

    public Criterion findCriterionByName(String name) {
        for (Criterion criterion : criteria) {
            if (criterion.getName() != null && criterion.getName().equals(name)) {
                return criterion;
            }
        }
        return null;
    }

    /**
     * The table's record with the example's number, the record that declares the columns a query
     * returns; the example itself is added and returned when there is none.
     */
    public Record findRecordByExample(Record record) {
        for (Record existing : records) {
            if (existing.getNumber() != null && existing.getNumber().equals(record.getNumber())) {
                return existing;
            }
        }
        addRecord(record);
        return record;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(Integer pageNumber) {
        this.pageNumber = pageNumber;
    }

    public Integer getRequestedRecords() {
        return requestedRecords;
    }

    public void setRequestedRecords(Integer requestedRecords) {
        this.requestedRecords = requestedRecords;
    }

    public String getHasMorePages() {
        return hasMorePages;
    }

    public void setHasMorePages(String hasMorePages) {
        this.hasMorePages = hasMorePages;
    }

    public boolean isSpecial() {
        return special;
    }

    public void setSpecial(boolean special) {
        this.special = special;
    }

    Table copy() {
        Table copy = new Table(name, alias);
        for (Record record : records) {
            copy.addRecord(record.cloneMe());
        }
        for (Criterion criterion : criteria) {
            copy.addCriterion(criterion.copy());
        }
        copy.pageNumber = pageNumber;
        copy.requestedRecords = requestedRecords;
        copy.hasMorePages = hasMorePages;
        copy.special = special;
        return copy;
    }
}
