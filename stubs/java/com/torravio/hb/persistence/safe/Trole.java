// Stand-in for the host's persistence: entity of table troles (role names per language).
package com.torravio.hb.persistence.safe;

import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "troles")
@Getter
@Setter
public class Trole {

    @EmbeddedId
    private TroleKey pk;
    private Timestamp fdesde;
    private String descripcion;
    private Integer versioncontrol;

    public Trole() {
    }
}
