// Stand-in for the host framework: shared database look-ups.
package com.torravio.common.helper;

import com.torravio.common.Helper;
import com.torravio.hb.persistence.trans.Transactionid;
import com.torravio.hb.persistence.trans.TransactionidKey;

public final class SqlHelper {

    private static final SqlHelper INSTANCE = new SqlHelper();

    private SqlHelper() {
    }

    public static SqlHelper getInstance() {
        return INSTANCE;
    }

    /** The transaction's row, or null for an unknown transaction. */
    public Transactionid getTransactionid(String subsystem, String transaction, String version) {
        return (Transactionid) Helper.getBean(Transactionid.class, new TransactionidKey(subsystem, transaction, version));
    }
}
