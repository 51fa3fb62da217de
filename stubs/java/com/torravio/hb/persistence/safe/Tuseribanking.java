// Stand-in for the host's persistence: entity of table tuseribanking (internet banking cards and their users).
package com.torravio.hb.persistence.safe;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tuseribanking")
@Getter
@Setter
public class Tuseribanking {

    @EmbeddedId
    private TuseribankingKey pk;
    private String cusuario;
    private String emboss;

    public Tuseribanking() {
    }
}
