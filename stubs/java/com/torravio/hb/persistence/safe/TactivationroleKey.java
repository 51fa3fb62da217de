// Stand-in for the host's persistence: key of table trolesactivacion (role, version).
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
public class TactivationroleKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer crol;
    private Timestamp fhasta;

    public TactivationroleKey() {
    }
}
