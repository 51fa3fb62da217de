// Stand-in for the host's persistence: entity of table tformatoreportes (report descriptions, versioned).
package com.torravio.hb.persistence.gene.front;

import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tformatoreportes")
@Getter
@Setter
public class Treportformat {

    @EmbeddedId
    private TreportformatKey pk;
    private Timestamp fdesde;
    private String descripcion;

    public Treportformat() {
    }
}
