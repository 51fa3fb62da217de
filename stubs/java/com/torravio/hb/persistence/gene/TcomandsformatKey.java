// Stand-in for the host's persistence: key of table tcomandosformato (command, command type, version).
package com.torravio.hb.persistence.gene;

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
public class TcomandsformatKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String comando;
    private String tipocomando;
    private Timestamp fhasta;

    public TcomandsformatKey() {
    }

    public TcomandsformatKey(String comando, String tipocomando, Timestamp fhasta) {
        this.comando = comando;
        this.tipocomando = tipocomando;
        this.fhasta = fhasta;
    }
}
