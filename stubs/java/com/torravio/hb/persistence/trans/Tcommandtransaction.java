// Stand-in for the host's persistence: entity of table tcomandostransaccion (commands of a transaction).
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tcomandostransaccion")
@Getter
@Setter
public class Tcommandtransaction {

    @EmbeddedId
    private TcommandtransactionKey pk;
    private String comando;
    private String tipocomando;
    private String evento;
    private Integer orden;

    public Tcommandtransaction() {
    }
}
