// Stand-in for the host's persistence: entity of table tsubsistematransaccionesid (transactions and their menu data; not versioned).
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tsubsistematransaccionesid")
@Getter
@Setter
public class Transactionid {

    @EmbeddedId
    private TransactionidKey pk;
    private String pagina;
    private String interna;
    private String presentarenmenu;
    private String formulariobase;
    private String cnivelmenu;
    private Integer ordenmenu;

    public Transactionid() {
    }

    public Transactionid(TransactionidKey pk) {
        this.pk = pk;
    }
}
