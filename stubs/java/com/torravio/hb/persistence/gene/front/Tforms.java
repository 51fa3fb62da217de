// Stand-in for the host's persistence: entity of table tformularios (transaction forms, versioned).
package com.torravio.hb.persistence.gene.front;

import java.sql.Clob;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tformularios")
@Getter
@Setter
public class Tforms {

    @EmbeddedId
    private TformsKey pk;
    private Timestamp fdesde;
    private String tipoformato;
    @Lob
    private Clob formatoxml;

    public Tforms() {
    }
}
