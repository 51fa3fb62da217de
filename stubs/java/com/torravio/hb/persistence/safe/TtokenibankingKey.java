// Stand-in for the host's persistence: key of table ttokensibanking (user, token, version).
package com.torravio.hb.persistence.safe;

import java.io.Serializable;
import java.sql.Timestamp;

import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class TtokenibankingKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cusuario;
    private String token;
    private Timestamp fhasta;

    public TtokenibankingKey() {
    }

    public TtokenibankingKey(String cusuario, String token, Timestamp fhasta) {
        this.cusuario = cusuario;
        this.token = token;
        this.fhasta = fhasta;
    }
}
