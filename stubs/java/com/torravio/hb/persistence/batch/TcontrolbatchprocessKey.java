// Stand-in for the host's persistence: key of table tcontrolprocesosbatch (company, accounting date).
package com.torravio.hb.persistence.batch;

import java.io.Serializable;
import java.sql.Date;

import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class TcontrolbatchprocessKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private Date fcontable;

    public TcontrolbatchprocessKey() {
    }
}
