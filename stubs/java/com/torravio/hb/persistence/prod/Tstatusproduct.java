// Stand-in for the host's persistence: entity of table tcompaniaproductosestatus (account statuses per product).
package com.torravio.hb.persistence.prod;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tcompaniaproductosestatus")
@Getter
@Setter
public class Tstatusproduct {

    @EmbeddedId
    private TstatusproductKey pk;

    public Tstatusproduct() {
    }
}
