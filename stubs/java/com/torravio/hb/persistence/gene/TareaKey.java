// Stand-in for the host's persistence: key of table tareas (language, company, area, version).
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
public class TareaKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cidioma;
    private Integer cpersona_compania;
    private Integer carea;
    private Timestamp fhasta;

    public TareaKey() {
    }

    public TareaKey(String cidioma, Integer cpersona_compania, Integer carea, Timestamp fhasta) {
        this.cidioma = cidioma;
        this.cpersona_compania = cpersona_compania;
        this.carea = carea;
        this.fhasta = fhasta;
    }
}
