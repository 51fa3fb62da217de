// Stand-in for the host's persistence: key of table tcomandos (command, command type, version, language).
package com.torravio.hb.persistence.trans;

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
public class TcommandKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String comando;
    private String tipocomando;
    private Timestamp fhasta;
    private String cidioma;

    public TcommandKey() {
    }

    public TcommandKey(String comando, String tipocomando, Timestamp fhasta, String cidioma) {
        this.comando = comando;
        this.tipocomando = tipocomando;
        this.fhasta = fhasta;
        this.cidioma = cidioma;
    }
}
