// Stand-in for the host framework: one HQL query on the thread's session, with named parameters and paging.
package com.torravio.common.hb;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.hibernate.ScrollableResults;
import org.hibernate.query.Query;
import org.hibernate.type.StandardBasicTypes;
import org.hibernate.type.Type;

import com.torravio.common.Helper;

public class UtilHB {

    private String sentence;

    /** Parameter name to {value, Hibernate type}, in the order they were set. */
    private final Map<String, Object[]> parameters = new LinkedHashMap<String, Object[]>();

    /** 1-based page; used only together with recordperpage. */
    private Integer page;

    private Integer recordperpage;

    /** The first row of the page, fixed by its first list read, so a read of one more row keeps it. */
    private Integer firstResult;

    private boolean readonly;

    public UtilHB() {
    }

    public UtilHB(String sentence) {
        this.sentence = sentence;
    }

    public void setSentence(String sentence) {
        this.sentence = sentence;
    }

    public void setString(String name, String value) {
        parameters.put(name, new Object[] {value, StandardBasicTypes.STRING });
    }

    public void setInteger(String name, Integer value) {
        parameters.put(name, new Object[] {value, StandardBasicTypes.INTEGER });
    }

    public void setBigDecimal(String name, BigDecimal value) {
        parameters.put(name, new Object[] {value, StandardBasicTypes.BIG_DECIMAL });
    }

    public void setDate(String name, Date value) {
        parameters.put(name, new Object[] {value, StandardBasicTypes.DATE });
    }

    public void setTimestamp(String name, Timestamp value) {
        parameters.put(name, new Object[] {value, StandardBasicTypes.TIMESTAMP });
    }

    public void setPage(Integer page) {
        this.page = page;
        this.firstResult = null;
    }

    /** The maximum number of results. */
    public void setRecordperpage(Integer recordperpage) {
        this.recordperpage = recordperpage;
    }

    public void setReadonly(boolean readonly) {
        this.readonly = readonly;
    }

    /** The rows: entities, Object[] or scalars; possibly empty. */
    public List getList() {
        if (firstResult == null && page != null && recordperpage != null) {
            firstResult = (page - 1) * recordperpage;
        }
        return createQuery(firstResult).list();
    }

    /** The flag has no effect: the same as getList(). */
    public List getList(boolean flag) {
        return getList();
    }

    /** The first row, or null when there is none. */
    public Object getObject() {
        List list = getList();
        return list.isEmpty() ? null : list.get(0);
    }

    public Object getObjectByKey(Class type, Object key) {
        return Helper.getBean(type, key);
    }

    /** For ScrollToPage: recordperpage counts the page's rows and the one after them. */
    public ScrollableResults getScroll() {
        boolean paged = page != null && recordperpage != null;
        return createQuery(paged ? (page - 1) * (recordperpage - 1) : null).scroll();
    }

    /** The query with the parameters its HQL names; the others are ignored. */
    private Query createQuery(Integer first) {
        Query query = Helper.getSession().createQuery(sentence);
        Set<String> names = query.getParameterMetadata().getNamedParameterNames();
        for (Map.Entry<String, Object[]> parameter : parameters.entrySet()) {
            if (names.contains(parameter.getKey())) {
                query.setParameter(parameter.getKey(), parameter.getValue()[0], (Type) parameter.getValue()[1]);
            }
        }
        if (recordperpage != null) {
            query.setMaxResults(recordperpage);
        }
        if (first != null && first > 0) {
            query.setFirstResult(first);
        }
        query.setReadOnly(readonly);
        return query;
    }
}
