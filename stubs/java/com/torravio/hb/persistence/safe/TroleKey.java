// Stand-in for the host's persistence: key of table troles (language, role, version).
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
public class TroleKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private Integer crol;
    private Timestamp fhasta;

    public TroleKey() {
    }

    public TroleKey(String cidioma, Integer crol, Timestamp fhasta) {
        this.cidioma = cidioma;
        this.crol = crol;
        this.fhasta = fhasta;
    }
}
