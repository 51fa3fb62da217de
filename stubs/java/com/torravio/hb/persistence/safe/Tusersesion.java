// Stand-in for the host's persistence: entity of table tusuariosesiones (user sessions and failed-login counters).
package com.torravio.hb.persistence.safe;

import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tusuariosesiones")
@Getter
@Setter
public class Tusersesion {

    @EmbeddedId
    private TusersesionKey pk;
    private Timestamp fdesde;
    private String cterminal;
    private Integer numerointentos;
    private String ipadress;

    public Tusersesion() {
    }

    public Tusersesion(TusersesionKey pk, Timestamp fdesde, String cterminal) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.cterminal = cterminal;
    }
}
