// Stand-in for the host's persistence: entity of table trolesmenu (the menu script built for a role).
package com.torravio.hb.persistence.safe;

import java.sql.Clob;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Lob;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "trolesmenu")
@Getter
@Setter
public class Trolemenu {

    @EmbeddedId
    private TrolemenuKey pk;
    private Timestamp fdesde;
    @Lob
    private Clob menudata;

    public Trolemenu() {
    }

    public Trolemenu(TrolemenuKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }
}
