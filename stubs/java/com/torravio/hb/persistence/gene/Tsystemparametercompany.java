// Stand-in for the host's persistence: entity of table tcompaniaparametrossistema (system parameters per company, versioned).
package com.torravio.hb.persistence.gene;

import java.math.BigDecimal;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tcompaniaparametrossistema")
@Getter
@Setter
public class Tsystemparametercompany {

    @EmbeddedId
    private TsystemparametercompanyKey pk;
    private String valortexto;
    private BigDecimal valornumerico;

    public Tsystemparametercompany() {
    }
}
