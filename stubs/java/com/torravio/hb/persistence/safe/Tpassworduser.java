// Stand-in for the host's persistence: entity of table tusuariopassword (user passwords; old versions are the history).
package com.torravio.hb.persistence.safe;

import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tusuariopassword")
@Getter
@Setter
public class Tpassworduser {

    @EmbeddedId
    private TpassworduserKey pk;
    private Timestamp fdesde;
    private String password;
    private Timestamp fcaducidadpassword;
    private String estemporal;
    private String passwordtransaccional;
    private Integer versioncontrol;

    public Tpassworduser() {
    }

    public Tpassworduser(TpassworduserKey pk, Timestamp fdesde, String password) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.password = password;
    }
}
