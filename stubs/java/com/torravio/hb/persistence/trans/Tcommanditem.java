// Stand-in for the host's persistence: entity of table tcomandosrubro (commands of a transaction item).
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tcomandosrubro")
@Getter
@Setter
public class Tcommanditem {

    @EmbeddedId
    private TcommanditemKey pk;
    private String comando;
    private String tipocomando;
    private String validacion;
    private Integer orden;

    public Tcommanditem() {
    }
}
