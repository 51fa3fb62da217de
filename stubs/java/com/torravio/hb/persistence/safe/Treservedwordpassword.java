// Stand-in for the host's persistence: entity of table tpalabrasreservadaspassword (words a password may not be).
package com.torravio.hb.persistence.safe;

import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tpalabrasreservadaspassword")
@Getter
@Setter
public class Treservedwordpassword {

    @Id
    private String pk;

    public Treservedwordpassword() {
    }
}
