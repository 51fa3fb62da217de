// Stand-in for the host's persistence: entity of table tlogmensajes (log of the messages processed; its real key is unknown).
package com.torravio.hb.persistence.uci;

import java.sql.Timestamp;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tlogmensajes")
@Getter
@Setter
public class Tmessagelog {

    @Id
    private Long pk;
    private Timestamp freal;
    private String sesion;
    private String cusuario;
    private String cterminal;
    private String ccanal;
    private String csubsistema;
    private String ctransaccion;
    private String versiontransaccion;
    private String tipomensaje;

    public Tmessagelog() {
    }
}
