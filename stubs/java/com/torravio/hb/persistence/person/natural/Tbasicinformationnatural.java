// Stand-in for the host's persistence: entity of table tnaturalinformacionbasica (basic data of a natural person, versioned).
package com.torravio.hb.persistence.person.natural;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tnaturalinformacionbasica")
@Getter
@Setter
public class Tbasicinformationnatural {

    @EmbeddedId
    private TbasicinformationnaturalKey pk;
    private String primernombre;
    private String apellidopaterno;

    public Tbasicinformationnatural() {
    }
}
