// Stand-in for the host's persistence: key of table tcompaniatransaccionesproducto (company, product, transaction).
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class TproducttransactioncompanyKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cpersona_compania;
    private String csubsistema;
    private String cgrupoproducto;
    private String cproducto;
    private String ctipobanca;
    private String cestatuscuenta;
    private String csubsistema_transaccion;
    private String ctransaccion;
    private String versiontransaccion;

    public TproducttransactioncompanyKey() {
    }

    public TproducttransactioncompanyKey(Integer cpersona_compania, String csubsistema, String cgrupoproducto, String cproducto, String ctipobanca, String cestatuscuenta, String csubsistema_transaccion, String ctransaccion, String versiontransaccion) {
        this.cpersona_compania = cpersona_compania;
        this.csubsistema = csubsistema;
        this.cgrupoproducto = cgrupoproducto;
        this.cproducto = cproducto;
        this.ctipobanca = ctipobanca;
        this.cestatuscuenta = cestatuscuenta;
        this.csubsistema_transaccion = csubsistema_transaccion;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
    }
}
