// Stand-in for the host's persistence: entity of table tsubnivelesmenu (menu sublevels, versioned).
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tsubnivelesmenu")
@Getter
@Setter
public class Tsublevelmenu {

    @EmbeddedId
    private TsublevelmenuKey pk;

    public Tsublevelmenu() {
    }
}
