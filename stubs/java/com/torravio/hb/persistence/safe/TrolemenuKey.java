// Stand-in for the host's persistence: key of table trolesmenu (role, company, language, version).
package com.torravio.hb.persistence.safe;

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
public class TrolemenuKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer crol;
    private Integer cpersona_compania;
    private String cidioma;
    private Timestamp fhasta;

    public TrolemenuKey() {
    }

    public TrolemenuKey(Integer crol, Integer cpersona_compania, String cidioma, Timestamp fhasta) {
        this.crol = crol;
        this.cpersona_compania = cpersona_compania;
        this.cidioma = cidioma;
        this.fhasta = fhasta;
    }
}
