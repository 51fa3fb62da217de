// Stand-in for the host framework: one movement item of a financial request.
package com.torravio.dto.financial;

import java.io.Serializable;
import java.math.BigDecimal;

public class ItemRequest implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer code;

    private BigDecimal amount;

    public ItemRequest(Integer code, BigDecimal amount) {
        this.code = code;
        this.amount = amount;
    }

    public Integer getCode() {
        return code;
    }

    public BigDecimal getAmount() {
        return amount;
    }
}
