// Stand-in for the host's persistence: entity of table tsubsistematransaccionescanal (transactions barred on a channel, versioned).
package com.torravio.hb.persistence.trans;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tsubsistematransaccionescanal")
@Getter
@Setter
public class Tchannelsubsystemtransaction {

    @EmbeddedId
    private TchannelsubsystemtransactionKey pk;

    public Tchannelsubsystemtransaction() {
    }
}
