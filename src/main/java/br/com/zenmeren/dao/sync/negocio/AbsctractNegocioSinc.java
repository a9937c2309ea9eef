/*
 * Shared base for the sync and migration business classes. It keeps a mapper that copies an
 * incoming event onto the persisted one while leaving identity, version, lot, origin, status and
 * migration fields unchanged. It records DePara links from original records to new entities. When
 * a registered cancellation or closing event arrives, it bulk-updates the parent DFe rows through
 * JPQL. The context's migration type decides both which INOcorrenciaDFe factory profile is used
 * and which TIPO is stamped on a Migravel.
 */
package br.com.zenmeren.dao.sync.negocio;

import br.com.zenmeren.afp.FactoryUtil;
import br.com.zenmeren.dao.sync.conditions.Condicoes;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.dfeholder.enums.STATUS_DFE;
import br.com.zenmeren.dfeholder.util.ChaveAcesso;
import br.com.zenmeren.mensagem.Mensagem;
import br.com.zenmeren.mensagem.MensagemBuilder;
import br.com.zenmeren.mensagem.MensagemFactory;
import br.com.zenmeren.mensagem.cstat.internal.CstatImpl;
import br.com.zenmeren.model.entidades.dfe.DFe;
import br.com.zenmeren.model.entidades.dfe.DocumentoEventoDFe;
import br.com.zenmeren.model.entidades.dfe.EventoDFe;
import br.com.zenmeren.model.entidades.support.AbstractBaseEntity;
import br.com.zenmeren.model.entidades.sync.entidades.DePara;
import br.com.zenmeren.model.support.Migravel;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.log4j.Logger;
import org.modelmapper.Condition;
import org.modelmapper.ModelMapper;
import org.utils.core.dao.sync.aop.AbstractSincronizador;
import org.utils.core.dao.sync.aop.SyncContext;

public abstract class AbsctractNegocioSinc {
    protected static final Logger LOG_INCONSISTENCIAS = Logger.getLogger("INCONSISTENCIA_MIGRACAO");
    /**
     * This mapper is configured once in the constructor. Its property condition stops the listed
     * properties from being overwritten when atualizarStatus copies an event.
     */
    final protected ModelMapper modelMapperGarantirPreenchimentoEvento;

    public AbsctractNegocioSinc() {
        modelMapperGarantirPreenchimentoEvento = new ModelMapper();
        Condition<?, ?> skip = Condicoes.skipProperties("id", "version", "idLote", "compartilhamentos", "origem",
            "iteracoes", "noovStatusEnum", "statusArquivoType", "statusEventoType", "tipoMigracao", "tipoEventoType");
        modelMapperGarantirPreenchimentoEvento.getConfiguration().setPropertyCondition(skip);
    }

    /**
     * Links the source record, identified by its type name and id, to the entity created for it. A
     * null entity records nothing.
     */
    protected void persistDePara(EntityManager entityManager, String originalType, Long originalId, AbstractBaseEntity entity) {
        if (entity != null) {
            entityManager.persist(new DePara(originalType, originalId, entity));
        }
    }

    /**
     * The method acts only when the class is non-null, the cstat counts as a registered event for
     * the key's model, and the event has a registration protocol. A cancellation sets CANCELADA
     * and also overwrites cstat and motivo. A closing event sets ENCERRADA. Any other event type
     * leaves the table untouched.
     */
    final void updateStatusDFe(Class<? extends DFe> clazz, EntityManager emanager, DocumentoEventoDFe<? extends EventoDFe> doc) {
        if (clazz != null) {
            MODELO_ME modelo = new ChaveAcesso(doc.getEventoDFe().getChaveAcesso()).getModelo();
            Mensagem mensagemCstat = MensagemBuilder.mensagem(doc.getEventoDFe().getCstat(), modelo);

            if (mensagemCstat.isEventoRegistrado()) {
                STATUS_DFE status = null;
                Mensagem cstat = null;

                if (doc.getEventoDFe().getTipoEventoType().isCancelamento()) {
                    status = STATUS_DFE.CANCELADA;
                    cstat = MensagemFactory.mensagem(CstatImpl.fromCodigo(101), modelo);
                } else
                if (doc.getEventoDFe().getTipoEventoType().isEncerramento()) {
                    cstat = MensagemFactory.mensagem(CstatImpl.fromCodigo(132), modelo);
                    status = STATUS_DFE.ENCERRADA;
                }

                // Example: a registered cancellation that has a protocol, for a class whose simple
                // name is X, runs "update X set statusDFe, cstat, motivo" on the rows matching the
                // access key and the environment.
                if (status != null && doc.getEventoDFe().getProtocoloRegistro() != null) {
                    Query query = emanager.createQuery(getQueryUpdateStatusDFe(clazz, status));
                    setParametersQueryUpdateStatusDFe(doc, status, cstat, query);

                    query.executeUpdate();
                }
            }
        }
    }

    /**
     * The factory profile comes from the mode that the context's migration type maps to, so the
     * INOcorrenciaDFe implementation returned depends on that mode.
     */
    public final INOcorrenciaDFe getNegocioOcorrencia(SyncContext context) {
        AbstractSincronizador.MODO_OPERACAO modo = getModoMigracao(context.migrationType);
        return FactoryUtil.getFactory(modo.profile).get(INOcorrenciaDFe.class);
    }

    /**
     * UNDEFINED is treated as synchronization. Any constant not listed throws
     * IllegalArgumentException.
     */
    private AbstractSincronizador.MODO_OPERACAO getModoMigracao(SyncContext.TYPE migrationType) {
        switch (migrationType) {
            case UNDEFINED:
            case SYNCRONIZATION:
                return AbstractSincronizador.MODO_OPERACAO.SINCRONIZACAO;
            case MIGRATION:
                return AbstractSincronizador.MODO_OPERACAO.MIGRACAO;
            default:
                throw new IllegalArgumentException("tipo de migracao nao suportado.");
        }
    }

    protected final void preencheTipoMigracao(SyncContext context, Migravel migravel) {
        // Unlike getModoMigracao, UNDEFINED here falls to the default branch and marks the entity
        // ORIGINAL.
        switch (context.migrationType) {
            case SYNCRONIZATION:
                migravel.setTipoMigracao(Migravel.TIPO.SINCRONIZADO);
                break;
            case MIGRATION:
                migravel.setTipoMigracao(Migravel.TIPO.MIGRADO);
                break;
            default:
                migravel.setTipoMigracao(Migravel.TIPO.ORIGINAL);
                break;
        }
    }

    /**
     * Copia os campos do evento atual para o evento persistido, exceto as
     * propriedades ignoradas pela condicao configurada no construtor.
     *
     * @param eventoDb dado persistido
     * @param evento   Evento atual.
     */
    protected void atualizarStatus(final EventoDFe eventoDb, final EventoDFe evento) {
        this.modelMapperGarantirPreenchimentoEvento.map(evento, eventoDb);
    }

    /**
     * The class's simple name is used as the JPQL entity name, which relies on JPA's default
     * entity naming.
     */
    private String getQueryUpdateStatusDFe(Class<? extends DFe> clazz, STATUS_DFE status) {
        if (STATUS_DFE.CANCELADA == status) {
            return String.format("update %s set statusDFe = :status, cstat = :cstat, motivo = :motivo" +
                "  where chaveAcesso = :ch and tipoAmbiente = :tpa", clazz.getSimpleName());
        } else {
            return String.format("update %s set statusDFe = :status" +
                " where chaveAcesso = :ch and tipoAmbiente = :tpa", clazz.getSimpleName());
        }
    }

    /**
     * The parameter names must match the placeholders built for the same status. cstat is read
     * only when cancelling.
     */
    private void setParametersQueryUpdateStatusDFe(DocumentoEventoDFe<? extends EventoDFe> doc, STATUS_DFE status, Mensagem cstat, Query query) {
        if (STATUS_DFE.CANCELADA == status) {
            query.setParameter("status", status.getCodigo());
            query.setParameter("cstat", cstat.getCodigo());
            query.setParameter("motivo", cstat.getDescricao());
            query.setParameter("ch", doc.getChaveAcesso());
            query.setParameter("tpa", doc.getTipoAmbiente());
        } else {
            query.setParameter("status", status.getCodigo());
            query.setParameter("ch", doc.getChaveAcesso());
            query.setParameter("tpa", doc.getTipoAmbiente());
        }
    }
}
