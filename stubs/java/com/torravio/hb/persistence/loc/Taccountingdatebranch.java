// Stand-in for the host's persistence: entity of table tsucursalesfechacontable (accounting date per branch, versioned).
package com.torravio.hb.persistence.loc;

import java.sql.Date;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tsucursalesfechacontable")
@Getter
@Setter
public class Taccountingdatebranch {

    @EmbeddedId
    private TaccountingdatebranchKey pk;
    private Date fcontable;

    public Taccountingdatebranch() {
    }
}
