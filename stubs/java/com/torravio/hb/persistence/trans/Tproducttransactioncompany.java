// Stand-in for the host's persistence: entity of table tcompaniatransaccionesproducto (transactions per company and product; not versioned).
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tcompaniatransaccionesproducto")
@Getter
@Setter
public class Tproducttransactioncompany {

    @EmbeddedId
    private TproducttransactioncompanyKey pk;

    public Tproducttransactioncompany() {
    }

    public Tproducttransactioncompany(TproducttransactioncompanyKey pk) {
        this.pk = pk;
    }
}
