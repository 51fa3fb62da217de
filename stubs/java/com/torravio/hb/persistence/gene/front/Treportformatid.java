// Stand-in for the host's persistence: entity of table tformatoreportesid (reports per company; not versioned).
package com.torravio.hb.persistence.gene.front;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tformatoreportesid")
@Getter
@Setter
public class Treportformatid {

    @EmbeddedId
    private TreportformatidKey pk;
    private String rutareporte;

    public Treportformatid() {
    }

    public Treportformatid(TreportformatidKey pk) {
        this.pk = pk;
    }
}
