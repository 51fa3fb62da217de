// Stand-in for the host's persistence: entity of table tcuenta (accounts, versioned).
package com.torravio.hb.persistence.acco;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tcuenta")
@Getter
@Setter
public class Taccount {

    @EmbeddedId
    private TaccountKey pk;
    private Integer cpersona_cliente;
    private String csubsistema;
    private String cgrupoproducto;
    private String cproducto;
    private String ctipobanca;
    private String cestatuscuenta;
    private String cmoneda;

    public Taccount() {
    }
}
