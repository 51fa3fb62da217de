// Stand-in for the host's persistence: entity of table tcomandosid (commands; not versioned).
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tcomandosid")
@Getter
@Setter
public class Tcommandid {

    @EmbeddedId
    private TcommandidKey pk;

    public Tcommandid() {
    }

    public Tcommandid(TcommandidKey pk) {
        this.pk = pk;
    }
}
