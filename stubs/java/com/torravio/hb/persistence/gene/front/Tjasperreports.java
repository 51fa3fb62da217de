// Stand-in for the host's persistence: entity of table treportesjasper (report sources and compiled reports, versioned).
package com.torravio.hb.persistence.gene.front;

import java.sql.Blob;
import java.sql.Clob;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "treportesjasper")
@Getter
@Setter
public class Tjasperreports {

    @EmbeddedId
    private TjasperreportsKey pk;
    private Timestamp fdesde;
    @Lob
    private Clob fuentereporte;
    @Lob
    private Blob formatoreporte;

    public Tjasperreports() {
    }
}
