// Stand-in for the host's persistence: entity of table trolescanales (channels of a role).
package com.torravio.hb.persistence.safe;

import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "trolescanales")
@Getter
@Setter
public class Tchannelrole {

    @EmbeddedId
    private TchannelroleKey pk;
    private Timestamp fdesde;

    public Tchannelrole() {
    }

    public Tchannelrole(TchannelroleKey pk, Timestamp fdesde) {
        this.pk = pk;
        this.fdesde = fdesde;
    }
}
