// Stand-in for the host's persistence: key of table trolescanales (role, channel, version).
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
public class TchannelroleKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer crol;
    private String ccanal;
    private Timestamp fhasta;

    public TchannelroleKey() {
    }

    public TchannelroleKey(Integer crol, String ccanal, Timestamp fhasta) {
        this.crol = crol;
        this.ccanal = ccanal;
        this.fhasta = fhasta;
    }
}
