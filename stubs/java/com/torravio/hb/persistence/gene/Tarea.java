// Stand-in for the host's persistence: entity of table tareas (areas of a company, versioned).
package com.torravio.hb.persistence.gene;

import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.Table;

import lombok.Getter;
import lombok.Setter;

@Entity
@Table(name = "tareas")
@Getter
@Setter
public class Tarea {

    @EmbeddedId
    private TareaKey pk;
    private String nombre;

    public Tarea() {
    }
}
