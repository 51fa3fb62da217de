// Stand-in for the host's persistence: key of table tcuenta (account, version, company).
package com.torravio.hb.persistence.acco;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class TaccountKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ccuenta;
    private Timestamp fhasta;
    private Integer cpersona_compania;

    public TaccountKey() {
    }

    public TaccountKey(String ccuenta, Timestamp fhasta, Integer cpersona_compania) {
        this.ccuenta = ccuenta;
        this.fhasta = fhasta;
        this.cpersona_compania = cpersona_compania;
    }
}
