// Stand-in for the host's persistence: key of table tcompaniaproductos (company, subsystem, product group, product, banking type).
package com.torravio.hb.persistence.prod;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class TproductcompanyKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String csubsistema;
    private String cgrupoproducto;
    private String cproducto;
    private String ctipobanca;

    public TproductcompanyKey() {
    }
}
