// Stand-in for the host's persistence: entity of table tcompaniatransacciones (transactions per company; not versioned).
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tcompaniatransacciones")
@Getter
@Setter
public class Ttransactioncompany {

    @EmbeddedId
    private TtransactioncompanyKey pk;

    public Ttransactioncompany() {
    }

    public Ttransactioncompany(TtransactioncompanyKey pk) {
        this.pk = pk;
    }
}
