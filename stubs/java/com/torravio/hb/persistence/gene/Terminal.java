// Stand-in for the host's persistence: entity of table tterminales (terminals by IP address, versioned).
package com.torravio.hb.persistence.gene;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tterminales")
@Getter
@Setter
public class Terminal {

    @EmbeddedId
    private TerminalKey pk;
    private String ipaddress;
    private String mascarared;
    private String macaddress;
    private String idredlocal;
    private String ccanal;
    private Integer cpersona_compania;
    private Integer csucursal;
    private Integer coficina;
    private Integer carea;

    public Terminal() {
    }
}
