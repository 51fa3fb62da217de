// Stand-in for the host's persistence: entity of table tsucursales (branches, versioned).
package com.torravio.hb.persistence.loc;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tsucursales")
@Getter
@Setter
public class Tbranch {

    @EmbeddedId
    private TbranchKey pk;
    private String nombre;

    public Tbranch() {
    }
}
