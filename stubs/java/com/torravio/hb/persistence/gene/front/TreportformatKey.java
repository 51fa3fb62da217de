// Stand-in for the host's persistence: key of table tformatoreportes (language, company, report name, version).
package com.torravio.hb.persistence.gene.front;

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
public class TreportformatKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private Integer cpersona_compania;
    private String creporte;
    private Timestamp fhasta;

    public TreportformatKey() {
    }

    public TreportformatKey(String cidioma, Integer cpersona_compania, String creporte, Timestamp fhasta) {
        this.cidioma = cidioma;
        this.cpersona_compania = cpersona_compania;
        this.creporte = creporte;
        this.fhasta = fhasta;
    }
}
