// Stand-in for the host's persistence: entity of table tcanalesid (channels, keyed by the channel code; not versioned).
package com.torravio.hb.persistence.gene;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tcanalesid")
@Getter
@Setter
public class Tchannelsid {

    @Id
    @Column(name = "ccanal")
    private String pk;
    private String validasesion;

    public Tchannelsid() {
    }
}
