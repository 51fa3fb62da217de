// Stand-in for the host's persistence: key of table tpersonadirecciones (person, address number, version).
package com.torravio.hb.persistence.person;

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
public class TaddresspersonKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona;
    private Integer numerodireccion;
    private Timestamp fhasta;

    public TaddresspersonKey() {
    }
}
