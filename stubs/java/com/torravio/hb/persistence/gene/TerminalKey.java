// Stand-in for the host's persistence: key of table tterminales (terminal, version).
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
public class TerminalKey implements Serializable {

    private static final long serialVersionUID = 1L;

    private String cterminal;
    private Timestamp fhasta;

    public TerminalKey() {
    }
}
