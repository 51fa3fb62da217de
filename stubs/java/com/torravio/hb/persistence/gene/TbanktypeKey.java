// Stand-in for the host's persistence: key of table ttiposbanca (banking type, language, version).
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
public class TbanktypeKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String ctipobanca;
    private String cidioma;
    private Timestamp fhasta;

    public TbanktypeKey() {
    }
}
