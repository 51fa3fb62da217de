// Stand-in for the host's persistence: entity of table tcontrolprocesosbatch (batch runs per accounting date; not versioned).
package com.torravio.hb.persistence.batch;

import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tcontrolprocesosbatch")
@Getter
@Setter
public class Tcontrolbatchprocess {

    @EmbeddedId
    private TcontrolbatchprocessKey pk;
    private Timestamp frealfinalizaproceso;

    public Tcontrolbatchprocess() {
    }
}
