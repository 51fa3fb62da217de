// Stand-in for the host's persistence: key of table toficinas (office, company, version).
package com.torravio.hb.persistence.loc;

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
public class TofficeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer coficina;
    private Integer cpersona_compania;
    private Timestamp fhasta;

    public TofficeKey() {
    }

    public TofficeKey(Integer coficina, Integer cpersona_compania, Timestamp fhasta) {
        this.coficina = coficina;
        this.cpersona_compania = cpersona_compania;
        this.fhasta = fhasta;
    }
}
