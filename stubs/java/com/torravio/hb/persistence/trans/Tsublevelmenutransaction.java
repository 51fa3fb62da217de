// Stand-in for the host's persistence: entity of table tsubnivelesmenutransacciones (transactions of a menu sublevel, versioned).
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tsubnivelesmenutransacciones")
@Getter
@Setter
public class Tsublevelmenutransaction {

    @EmbeddedId
    private TsublevelmenutransactionKey pk;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;

    public Tsublevelmenutransaction() {
    }
}
