// Stand-in for the host's persistence: key of table tformatoreportesid (company, report name).
package com.torravio.hb.persistence.gene.front;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class TreportformatidKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String creporte;

    public TreportformatidKey() {
    }

    public TreportformatidKey(Integer cpersona_compania, String creporte) {
        this.cpersona_compania = cpersona_compania;
        this.creporte = creporte;
    }
}
