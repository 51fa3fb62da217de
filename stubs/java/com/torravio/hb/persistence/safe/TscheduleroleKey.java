// Stand-in for the host's persistence: key of table troleshorario (role, company, product, transaction, schedule day, version).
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
public class TscheduleroleKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer crol;
    private Integer cpersona_compania;
    private String csubsistema;
    private String cgrupoproducto;
    private String cproducto;
    private String ctipobanca;
    private String cestatuscuenta;
    private String csubsistema_transaccion;
    private String ctransaccion;
    private String versiontransaccion;
    private String cmoneda;
    private Timestamp fhasta;
    private String ctipohorario;
    private Integer diasemana;

    public TscheduleroleKey() {
    }

    public TscheduleroleKey(Integer crol, Integer cpersona_compania, String csubsistema, String cgrupoproducto,
            String cproducto, String ctipobanca, String cestatuscuenta, String csubsistema_transaccion,
            String ctransaccion, String versiontransaccion, String cmoneda, Timestamp fhasta, String ctipohorario,
            Integer diasemana) {
        this.crol = crol;
        this.cpersona_compania = cpersona_compania;
        this.csubsistema = csubsistema;
        this.cgrupoproducto = cgrupoproducto;
        this.cproducto = cproducto;
        this.ctipobanca = ctipobanca;
        this.cestatuscuenta = cestatuscuenta;
        this.csubsistema_transaccion = csubsistema_transaccion;
        this.ctransaccion = ctransaccion;
        this.versiontransaccion = versiontransaccion;
        this.cmoneda = cmoneda;
        this.fhasta = fhasta;
        this.ctipohorario = ctipohorario;
        this.diasemana = diasemana;
    }
}
