// Stand-in for the host's persistence: entity of table tcomandos (command descriptions, versioned).
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tcomandos")
@Getter
@Setter
public class Tcommand {

    @EmbeddedId
    private TcommandKey pk;
    private String descripcion;

    public Tcommand() {
    }
}
