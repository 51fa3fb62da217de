// Stand-in for the host's persistence: entity of table tsubsistema (subsystems, versioned).
package com.torravio.hb.persistence.gene;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tsubsistema")
@Getter
@Setter
public class Tsubsystem {

    @EmbeddedId
    private TsubsystemKey pk;
    private String descripcion;

    public Tsubsystem() {
    }
}
