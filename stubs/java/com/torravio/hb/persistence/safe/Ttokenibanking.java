// Stand-in for the host's persistence: entity of table ttokensibanking (internet banking login tokens).
package com.torravio.hb.persistence.safe;

import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "ttokensibanking")
@Getter
@Setter
public class Ttokenibanking {

    @EmbeddedId
    private TtokenibankingKey pk;
    private Timestamp fcaducidad;

    public Ttokenibanking() {
    }

    /**
     * Copy of this row with its own key, so the copy's key can change without touching this one.
     */
    public Object cloneMe() {
        Ttokenibanking copy = new Ttokenibanking();
        if (pk != null) {
            copy.pk = new TtokenibankingKey(pk.getCusuario(), pk.getToken(), copyOf(pk.getFhasta()));
        }
        copy.fcaducidad = copyOf(fcaducidad);
        return copy;
    }

    private static Timestamp copyOf(Timestamp value) {
        return value == null ? null : (Timestamp) value.clone();
    }
}
