// Stand-in for the host's persistence: entity of table ttiposbanca (banking types, versioned).
package com.torravio.hb.persistence.gene;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "ttiposbanca")
@Getter
@Setter
public class Tbanktype {

    @EmbeddedId
    private TbanktypeKey pk;
    private String descripcion;

    public Tbanktype() {
    }
}
