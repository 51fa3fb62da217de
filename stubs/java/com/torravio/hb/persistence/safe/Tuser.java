// Stand-in for the host's persistence: entity of table tusuarios (users).
package com.torravio.hb.persistence.safe;

import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tusuarios")
@Getter
@Setter
public class Tuser {

    @EmbeddedId
    private TuserKey pk;
    private Timestamp fdesde;
    private String ctipousuario;
    private String alias;
    private String cestatususuario;
    private String cidioma;
    private Integer cpersona;
    private String esoficial;
    private String escajero;
    private Integer numerodiasvigencia;
    private String permitecambio;
    private String aceptado;
    private String esboveda;
    private String observaciones;
    private Long cimagen_login;
    private String frasesecreta;
    private Integer versioncontrol;

    public Tuser() {
    }

    public Tuser(TuserKey pk, Timestamp fdesde, String ctipousuario, String alias, String cestatususuario,
            String cidioma) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.ctipousuario = ctipousuario;
        this.alias = alias;
        this.cestatususuario = cestatususuario;
        this.cidioma = cidioma;
    }
}
