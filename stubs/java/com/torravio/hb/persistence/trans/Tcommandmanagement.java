// Stand-in for the host's persistence: entity of table tcomandosbasicos (basic commands of a transaction).
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tcomandosbasicos")
@Getter
@Setter
public class Tcommandmanagement {

    @EmbeddedId
    private TcommandmanagementKey pk;
    private String comando;
    private String tipocomando;
    private String evento;
    private String ejecutadopor;
    private String activado;
    private Integer orden;

    public Tcommandmanagement() {
    }
}
