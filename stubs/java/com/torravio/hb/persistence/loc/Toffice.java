// Stand-in for the host's persistence: entity of table toficinas (offices, versioned).
package com.torravio.hb.persistence.loc;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "toficinas")
@Getter
@Setter
public class Toffice {

    @EmbeddedId
    private TofficeKey pk;
    private String nombre;

    public Toffice() {
    }
}
