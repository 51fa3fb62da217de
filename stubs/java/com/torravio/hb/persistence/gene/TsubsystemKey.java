// Stand-in for the host's persistence: key of table tsubsistema (language, subsystem, version).
package com.torravio.hb.persistence.gene;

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
public class TsubsystemKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private String csubsistema;
    private Timestamp fhasta;

    public TsubsystemKey() {
    }

    public TsubsystemKey(String cidioma, String csubsistema, Timestamp fhasta) {
        this.cidioma = cidioma;
        this.csubsistema = csubsistema;
        this.fhasta = fhasta;
    }
}
