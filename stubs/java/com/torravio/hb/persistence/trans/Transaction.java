// Stand-in for the host's persistence: entity of table tsubsistematransacciones (transactions, versioned).
package com.torravio.hb.persistence.trans;

import java.sql.Timestamp;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tsubsistematransacciones")
@Getter
@Setter
public class Transaction {

    @EmbeddedId
    private TransactionKey pk;
    private Timestamp fdesde;
    private String descripcion;

    public Transaction() {
    }

    public Transaction(TransactionKey pk, Timestamp fdesde, String descripcion) {
        this.pk = pk;
        this.fdesde = fdesde;
        this.descripcion = descripcion;
    }
}
