// Stand-in for the host's persistence: entity of table tcomandosformato (uploaded command classes, versioned).
package com.torravio.hb.persistence.gene;

import java.sql.Blob;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tcomandosformato")
@Getter
@Setter
public class Tcomandsformat {

    @EmbeddedId
    private TcomandsformatKey pk;
    @Lob
    private Blob clase;

    public Tcomandsformat() {
    }
}
