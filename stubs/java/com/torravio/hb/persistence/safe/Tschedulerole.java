// Stand-in for the host's persistence: entity of table troleshorario (hours and amount limit of a role per transaction).
package com.torravio.hb.persistence.safe;

import java.math.BigDecimal;
import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "troleshorario")
@Getter
@Setter
public class Tschedulerole {

    @EmbeddedId
    private TscheduleroleKey pk;
    private Timestamp fdesde;
    private String horadesde;
    private String horahasta;
    private BigDecimal montomaximo;
    private String codigoregistro;
    private Integer versioncontrol;

    public Tschedulerole() {
    }

    public Tschedulerole(TscheduleroleKey pk, Timestamp fdesde, String horadesde, String horahasta,
            String codigoregistro) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.horadesde = horadesde;
        this.horahasta = horahasta;
        this.codigoregistro = codigoregistro;
    }
}
