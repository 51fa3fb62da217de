// Stand-in for the host's persistence: key of table tsubnivelesmenu (sublevel, language, version).
package com.torravio.hb.persistence.trans;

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
public class TsublevelmenuKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String csubnivelmenu;
    private String cidioma;
    private Timestamp fhasta;

    public TsublevelmenuKey() {
    }
}
