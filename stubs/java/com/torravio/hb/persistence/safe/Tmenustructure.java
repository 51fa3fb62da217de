// Stand-in for the host's persistence: entity of table tmenuestructura (menu tree: each menu and its parent).
package com.torravio.hb.persistence.safe;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tmenuestructura")
@Getter
@Setter
public class Tmenustructure {

    @EmbeddedId
    private TmenustructureKey pk;
    private String cmenu_padre;

    public Tmenustructure() {
    }
}
