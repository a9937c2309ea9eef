/*
 * Each row is built once through the public constructor and has no setters, so its values are
 * fixed after creation.
 */
package br.com.zenmeren.model.entidades.sync.entidades;

import br.com.zenmeren.model.entidades.support.AbstractBaseEntity;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import org.hibernate.Hibernate;

/** Registra de qual registro antigo (tipo e id) veio cada entidade gravada pela migracao/sincronizacao. */
@Entity
@Table(name = "sync_depara")
public class DePara {

    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    private Long id;

    private String tipoOriginal;
    private Long idOriginal;
    private String tipoEntidade;
    private Long idEntidade;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "datahora_migracao")
    private Date dataHoraMigracao;

    /**
     * No-argument constructor that JPA needs to instantiate rows on load.
     */
    protected DePara() {
    }

    public DePara(String originalType, Long originalId, AbstractBaseEntity entity) {
        this.tipoOriginal = originalType;
        this.idOriginal = originalId;
        // Hibernate.getClass unwraps a lazy proxy, so the real entity class name is recorded.
        this.tipoEntidade = Hibernate.getClass(entity).getName();
        // Read at construction, so the entity must already be inserted, or its IDENTITY id is
        // still null.
        this.idEntidade = entity.getId();
        // Stamped from the JVM clock when the object is built, not when it is inserted.
        this.dataHoraMigracao = new Date();
    }
}
