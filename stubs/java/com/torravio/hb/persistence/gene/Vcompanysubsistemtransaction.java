// Stand-in for the host's persistence: entity of table vcompaniasubsistematransacciones (transactions related to a subsystem; a view in the host, a plain table here).
package com.torravio.hb.persistence.gene;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "vcompaniasubsistematransacciones")
@Getter
@Setter
public class Vcompanysubsistemtransaction {

    @EmbeddedId
    private VcompanysubsistemtransactionKey pk;

    public Vcompanysubsistemtransaction() {
    }
}
