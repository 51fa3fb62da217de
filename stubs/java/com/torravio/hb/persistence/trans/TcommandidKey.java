// Stand-in for the host's persistence: key of table tcomandosid (command, command type).
package com.torravio.hb.persistence.trans;

import java.io.Serializable;

import javax.persistence.Embeddable;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Embeddable
@Getter
@Setter
@EqualsAndHashCode
public class TcommandidKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String comando;
    private String tipocomando;

    public TcommandidKey() {
    }

    public TcommandidKey(String comando, String tipocomando) {
        this.comando = comando;
        this.tipocomando = tipocomando;
    }
}
