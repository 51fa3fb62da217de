// Stand-in for the host's persistence: key of table tmenuestructura (menu, version).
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
public class TmenustructureKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cmenu;
    private Timestamp fhasta;

    public TmenustructureKey() {
    }
}
