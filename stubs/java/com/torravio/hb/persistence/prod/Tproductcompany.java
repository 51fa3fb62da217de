// Stand-in for the host's persistence: entity of table tcompaniaproductos (products per company).
package com.torravio.hb.persistence.prod;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tcompaniaproductos")
@Getter
@Setter
public class Tproductcompany {

    @EmbeddedId
    private TproductcompanyKey pk;

    public Tproductcompany() {
    }
}
