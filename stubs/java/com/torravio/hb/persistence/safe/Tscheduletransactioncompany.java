// Stand-in for the host's persistence: entity of table tcompaniatransaccioneshorario (hours and amount limit of a transaction in a company).
package com.torravio.hb.persistence.safe;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tcompaniatransaccioneshorario")
@Getter
@Setter
public class Tscheduletransactioncompany {

    @EmbeddedId
    private TscheduletransactioncompanyKey pk;
    private Timestamp fdesde;
    private String horadesde;
    private String horahasta;
    private BigDecimal montomaximo;
    private String codigoregistro;

    public Tscheduletransactioncompany() {
    }

    public Tscheduletransactioncompany(TscheduletransactioncompanyKey pk, Timestamp fdesde, String horadesde,
            String horahasta, String codigoregistro) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.horadesde = horadesde;
        this.horahasta = horahasta;
        this.codigoregistro = codigoregistro;
    }
}
