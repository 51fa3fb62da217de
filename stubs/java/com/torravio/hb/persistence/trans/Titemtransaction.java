// Stand-in for the host's persistence: entity of table tsubsistematransaccionesrubros (items of a transaction, versioned).
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tsubsistematransaccionesrubros")
@Getter
@Setter
public class Titemtransaction {

    @EmbeddedId
    private TitemtransactionKey pk;
    private String descripcion;

    public Titemtransaction() {
    }
}
