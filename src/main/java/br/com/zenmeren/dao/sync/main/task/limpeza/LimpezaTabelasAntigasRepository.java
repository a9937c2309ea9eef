/*
 * Finds old fiscal-document, history and sync-mapping records older than a cut-off and removes
 * them in bounded batches using native SQL through JPA. The search methods return at most
 * qtdMaxRegistrosPorBusca id rows each, and the matching limpar methods take those ids and run
 * their statements together in one transaction. Every statement goes through the single
 * EntityManager created by inicializar, so inicializar must run before any search or cleanup, and
 * fecharEntityManager ends that use. A running count of affected rows is kept across batches and
 * reset by inicializar.
 */
package br.com.zenmeren.dao.sync.main.task.limpeza;

import br.com.zenmeren.dfeholder.enums.MODELO_ME;
import br.com.zenmeren.util.Texto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;

import org.apache.commons.collections.CollectionUtils;

public class LimpezaTabelasAntigasRepository {

    /**
     * Searches always start at offset zero; rows removed by an earlier batch no longer match, so
     * the next search returns the following records without paging.
     */
    private static final int QUERY_FIRST_RESULT = 0;

    private EntityManager entityManager;
    private EntityManagerFactory entityManagerFactory;
    /**
     * Sum of executeUpdate counts from committed batches, so rows changed by UPDATE statements are
     * counted along with deleted ones.
     */
    private long qtdTotalRegistrosExcluidos;

    /**
     * Row cap applied through setMaxResults to each search.
     */
    private int qtdMaxRegistrosPorBusca;

    public LimpezaTabelasAntigasRepository(EntityManagerFactory entityManagerFactory, int qtdMaxRegistrosPorBusca) {
        this.entityManagerFactory = entityManagerFactory;
        this.qtdMaxRegistrosPorBusca = qtdMaxRegistrosPorBusca;
    }

    /**
     * Each row is [id_mensagem_eletronica, id_lote_mensagem_eletronica, nova.id]; the third value
     * is null when no matching row exists in the model's table because of the LEFT JOIN. The
     * switch only picks table names from fixed literals, and any other model throws
     * IllegalArgumentException.
     */
    public List<Object[]> buscarRegistrosEmitidos(Date dataFinal, MODELO_ME modelo) {
        String tabelaNova, tabelaNf;
        switch (modelo) {
        case NFE: tabelaNova = "nfe"; tabelaNf = "nf_nfe"; break;
        case NFCE: tabelaNova = "nfce"; tabelaNf = "nf_nfe"; break;
        case CTE: tabelaNova = "cte"; tabelaNf = "ct_cte"; break;
        case MDFE: tabelaNova = "mdfe"; tabelaNf = "md_mdfe"; break;
        default: throw new IllegalArgumentException("Limpeza nao implementada para "+modelo);
        }

        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ");
        sql.append("     eme.id_mensagem_eletronica, ");
        sql.append("     elme.id_lote_mensagem_eletronica, ");
        sql.append("     nova.id ");
        sql.append(" FROM ");
        sql.append("     eng_mensagem_eletronica eme ");
        sql.append(" JOIN ");
        sql.append(tabelaNf).append(" nf ");
        sql.append(" ON ");
        sql.append("     ( ");
        sql.append("         nf.id_mensagem_eletronica = eme.id_mensagem_eletronica) ");
        sql.append(" JOIN ");
        sql.append("     eng_lote_mensagem_eletronica elme ");
        sql.append(" ON ");
        sql.append("     ( ");
        sql.append("         nf.id_lote_me_vigente = elme.id_lote_mensagem_eletronica) ");
        // A document matches either by access key and environment, or by issuer document, number,
        // series and environment.
        sql.append(" LEFT JOIN ");
        sql.append(tabelaNova).append(" nova ");
        sql.append(" ON ");
        sql.append("     ( ");
        sql.append("         eme.chave_acesso = nova.chave_acesso ");
        sql.append("     AND eme.tipo_ambiente = nova.tipo_ambiente) ");
        sql.append(" OR  ( ");
        sql.append("         eme.cnpj_emit = nova.emitente_documento ");
        sql.append("     AND eme.numero_doc_fiscal = nova.numero ");
        sql.append("     AND eme.serie = nova.serie ");
        sql.append("     AND eme.tipo_ambiente = nova.tipo_ambiente) ");
        sql.append(" WHERE ");
        sql.append("     eme.data_emissao < :dataFinal ");
        
        // NFE and NFCE both read nf_nfe, so the model code column separates them; CTE and MDFE
        // have their own tables and need no filter.
        if (MODELO_ME.NFCE.equals(modelo) || MODELO_ME.NFE.equals(modelo))
        	sql.append(" AND nf.cod_modelo = '").append(modelo.getCodigoModelo()).append("'");
        
        return entityManager.createNativeQuery(sql.toString())
        	.setParameter("dataFinal", dataFinal)
            .setFirstResult(QUERY_FIRST_RESULT)
            .setMaxResults(qtdMaxRegistrosPorBusca)
            .getResultList();
    }

    /**
     * Each row is [me.id, nova.id], with nova.id null when the received document has no
     * counterpart in the model's table.
     */
    public List<Object[]> buscarRegistrosRecebidos(Date dataFinal, MODELO_ME modelo) {
        String tabelaNova;
        switch (modelo) {
        case NFE: tabelaNova = "nfe"; break;
        case CTE: tabelaNova = "cte"; break;
        case NFCE: tabelaNova = "nfce"; break;
        case MDFE: tabelaNova = "mdfe"; break;
        default: throw new IllegalArgumentException("Limpeza nao implementada para "+modelo);
        }

        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT ");
        sql.append("     me.id   id_me, ");
        sql.append("     nova.id id_nova ");
        sql.append(" FROM ");
        sql.append("     me_recebida me ");
        sql.append(" LEFT JOIN ");
        sql.append(tabelaNova).append(" nova ");
        sql.append(" ON ");
        sql.append("     ( ");
        sql.append("         me.chave_acesso = nova.chave_acesso ");
        sql.append("     AND me.tipo_ambiente = nova.tipo_ambiente) ");
        sql.append(" OR  ( ");
        sql.append("         me.cnpj_emit = nova.emitente_documento ");
        sql.append("     AND me.num_doc_fiscal = nova.numero ");
        sql.append("     AND me.serie = nova.serie ");
        sql.append("     AND me.tipo_ambiente = nova.tipo_ambiente) ");
        sql.append(" WHERE ");
        sql.append("     me.data_emissao < :dataFinal ");
        // Unlike the emitted query, the model is bound as a parameter because me_recebida holds
        // every model.
        sql.append(" AND me.modelo = :modelo ");
        
        return entityManager.createNativeQuery(sql.toString())
        	.setParameter("dataFinal", dataFinal)
            .setParameter("modelo", modelo.getCodigoModelo())
            .setFirstResult(QUERY_FIRST_RESULT)
            .setMaxResults(qtdMaxRegistrosPorBusca)
            .getResultList();
    }

    /**
     * Returns only the ids of history rows processed strictly before dataFinal, capped like the
     * other searches.
     */
    public List<Integer> buscarHistorico(Date dataFinal) {
    	StringBuilder sql = new StringBuilder();
    	sql.append(" SELECT ");
    	sql.append("     hist.id ");
    	sql.append(" FROM ");
    	sql.append("     eng_historico_xml_dfe hist ");
    	sql.append(" WHERE ");
    	sql.append("     hist.data_hora_processamento < :dataFinal ");

    	return entityManager.createNativeQuery(sql.toString())
    		.setParameter("dataFinal", dataFinal)
            .setFirstResult(QUERY_FIRST_RESULT)
            .setMaxResults(qtdMaxRegistrosPorBusca)
            .getResultList();
	}

    /**
     * Builds the IN list inline from each number's string form; for ids [4, 9] the statement is
     * DELETE FROM eng_historico_xml_dfe WHERE id IN (4, 9). An empty list returns 0 without
     * opening a transaction, so no empty IN () is sent.
     */
    public int limparHistorico(List<Number> ids) {
    	if (ids.isEmpty())
    		return 0;
    	
    	StringBuilder sql = new StringBuilder();
    	sql.append("DELETE FROM eng_historico_xml_dfe ")
    		.append("WHERE id ").append("IN (");
    	for (int i=0; i<ids.size(); i++) {
    		sql.append(ids.get(i));
    		// Stops after the last id so no trailing separator is written.
    		if (i+1==ids.size())
    			break;
    		sql.append(", ");
    	}
    	sql.append(")");
		return executarUpdate(sql.toString());
	}
    
    /**
     * NFE and NFCE share the nf_ table set, while CTE and MDFE use their own. The batch links of
     * the given messages are loaded first and split into two parallel lists; if none are found
     * both lists stay null and are passed on as null. All statements then run in one transaction
     * and the summed row count is returned.
     */
    public int limparIdsEmitidos(List<Number> ids, MODELO_ME modelo) {
		String tabelaNfLote, tabelaNfLoteNfe, tabelaNfNfe, colunaNfeId;
        switch (modelo) {
        case NFE: 
    	case NFCE: 
    		tabelaNfLote = "nf_lote"; tabelaNfLoteNfe = "nf_lote_nfe"; tabelaNfNfe = "nf_nfe"; 
    		colunaNfeId = "nfe_id"; 
    		break;
        case CTE: 
    		tabelaNfLote = "ct_lote"; tabelaNfLoteNfe = "ct_lote_cte"; tabelaNfNfe = "ct_cte"; 
    		colunaNfeId = "cte_id"; 
    		break;
        case MDFE: 
    		tabelaNfLote = "md_lote"; tabelaNfLoteNfe = "md_lote_mdfe"; tabelaNfNfe = "md_mdfe"; 
    		colunaNfeId = "mdfe_id"; 
    		break;
        default: 
        	throw new IllegalArgumentException("Limpeza nao implementada para "+modelo);
        }
        
        List<Object[]> idsLotesParaLimpeza = carregarIdsParaLimpeza(ids, tabelaNfLoteNfe, colunaNfeId);
        
        List<Number> idsLotes = null;
        List<Number> idsLotesMEs = null; 

        if (CollectionUtils.isNotEmpty(idsLotesParaLimpeza)) {
            idsLotes = new ArrayList<Number>(idsLotesParaLimpeza.size());
            idsLotesMEs = new ArrayList<Number>(idsLotesParaLimpeza.size());
            // row[0] is lote_id and row[1] is id_lote_mensagem_eletronica, following the SELECT
            // order in carregarIdsParaLimpeza.
            for (Object[] row : idsLotesParaLimpeza) {
            	idsLotes.add((Number) row[0]);
            	idsLotesMEs.add((Number) row[1]);
            }
        }

		String[] queries = montarQueriesLimparEmitidos(ids, idsLotes, idsLotesMEs, tabelaNfLote, tabelaNfLoteNfe, tabelaNfNfe, colunaNfeId);
		
		return executarUpdates(queries);
	}

    /**
     * Received documents have no batch tables, so the statements depend only on the ids.
     */
    public int limparIdsRecebidos(List<Number> ids) {
    	String[] queries = montarQueriesLimparRecebidos(ids);
		return executarUpdates(queries);
	}
	
    /**
     * Joins each message to the model's link table through colunaNfeId, which is nfe_id, cte_id or
     * mdfe_id, and returns [lote_id, id_lote_mensagem_eletronica] pairs with no row cap.
     */
    public List<Object[]> carregarIdsParaLimpeza(List<Number> ids, String tabelaNfLoteNfe, String colunaNfeId) {
        String sql = new StringBuilder(" SELECT nln.lote_id, "
            + "            nln.id_lote_mensagem_eletronica "
            + "\t\tFROM eng_mensagem_eletronica eme "
            + "\t\tJOIN ")
            .append(tabelaNfLoteNfe).append(" nln ")
            .append("\t\t\tON (eme.id_mensagem_eletronica = nln.").append(colunaNfeId).append(") ")
            .append("     WHERE ").append(Texto.criaExpressaoInParaQuerySql("eme.id_mensagem_eletronica", ids)).toString();

        return entityManager.createNativeQuery(sql).getResultList();
    }

	/**
	 * Statement order matters: the document's id_lote_me_vigente and the link's lote_id are set to
	 * NULL before the batch rows they point to are deleted. Then the batch, ENG_LOTE, link,
	 * batch-message and document rows are deleted, the events are removed from all three event
	 * tables whatever the model, and eng_mensagem_eletronica goes last.
	 */
	private String[] montarQueriesLimparEmitidos(List<Number> ids, List<Number> idsLotes,
			List<Number> idsLotesMEs, String tabelaNfLote, String tabelaNfLoteNfe, String tabelaNfNfe,
			String colunaNfeId) {

		String nfeIdInIds = Texto.criaExpressaoInParaQuerySql(colunaNfeId, ids);
		String idMensagemEletronicaInIds = Texto.criaExpressaoInParaQuerySql("ID_MENSAGEM_ELETRONICA", ids);
		String idLoteInIdsLotes = Texto.criaExpressaoInParaQuerySql("ID_LOTE", idsLotes);
		String idLoteMensagemEletronicaInIdsLotesMEs = Texto.criaExpressaoInParaQuerySql("ID_LOTE_MENSAGEM_ELETRONICA", idsLotesMEs);

		String[] queries = new String[] {
			new StringBuilder(" UPDATE ").append(tabelaNfNfe)
                .append(" SET id_lote_me_vigente = NULL WHERE ").append(idMensagemEletronicaInIds).toString(),
			new StringBuilder(" UPDATE ").append(tabelaNfLoteNfe)
				.append(" SET lote_id = NULL WHERE ").append(nfeIdInIds).toString(),
			new StringBuilder(" DELETE FROM ").append(tabelaNfLote)
				.append(" WHERE ").append(idLoteInIdsLotes).toString(),
			new StringBuilder(" DELETE FROM ENG_LOTE WHERE ").append(idLoteInIdsLotes).toString(),
			new StringBuilder(" DELETE FROM  ").append(tabelaNfLoteNfe)
				.append(" WHERE ").append(nfeIdInIds).toString(),
			new StringBuilder(" DELETE FROM ENG_LOTE_MENSAGEM_ELETRONICA WHERE ").append(idLoteMensagemEletronicaInIdsLotesMEs).toString(),
			new StringBuilder(" DELETE FROM  ").append(tabelaNfNfe)
				.append(" WHERE ").append(idMensagemEletronicaInIds).toString(),
			new StringBuilder(" DELETE FROM evento WHERE ").append(idMensagemEletronicaInIds).toString(),
			new StringBuilder(" DELETE FROM eventos_nfe WHERE ").append(idMensagemEletronicaInIds).toString(),
			new StringBuilder(" DELETE FROM eventos_cte WHERE ").append(idMensagemEletronicaInIds).toString(),
			new StringBuilder(" DELETE FROM eng_mensagem_eletronica WHERE ").append(idMensagemEletronicaInIds).toString()};
		return queries;
	}

	/**
	 * Dependent rows are removed first, VACCINE_RETORNO only has its reference cleared, and
	 * ME_RECEBIDA is deleted last, matched on ID rather than ID_MENSAGEM_RECEBIDA.
	 */
	private String[] montarQueriesLimparRecebidos(List<Number> ids) {
		String idMensagemRecebidaInIds = Texto.criaExpressaoInParaQuerySql("ID_MENSAGEM_RECEBIDA", ids);
		String idInIds = Texto.criaExpressaoInParaQuerySql("ID", ids);

		String[] queries = new String[] {
			new StringBuilder(" DELETE FROM EVENTOS_NFE WHERE ").append(idMensagemRecebidaInIds).toString(),
			new StringBuilder(" DELETE FROM EVENTOS_CTE WHERE ").append(idMensagemRecebidaInIds).toString(),
			new StringBuilder(" DELETE FROM EVENTO WHERE ") .append(idMensagemRecebidaInIds).toString(),
			new StringBuilder(" DELETE FROM RECEBE_HISTORICO_ENTREGA WHERE ").append(idMensagemRecebidaInIds).toString(),
			new StringBuilder(" UPDATE VACCINE_RETORNO SET id_mensagem_recebida = NULL WHERE ").append(idMensagemRecebidaInIds).toString(),
			new StringBuilder(" DELETE FROM ME_RECEBIDA WHERE ").append(idInIds).toString()
			};
		return queries;
	}

	/**
	 * Uses an inclusive <= bound, unlike the strict < of the other searches.
	 */
	public List<Number> carregarIdsSyncDeParaParaLimpeza(Date dataHoraMigracaoMaxima) {
        String sql = " SELECT id FROM sync_depara WHERE datahora_migracao <= :dataHoraMigracaoMaxima ";

        return entityManager.createNativeQuery(sql)
	    	.setParameter("dataHoraMigracaoMaxima", dataHoraMigracaoMaxima)
            .setFirstResult(QUERY_FIRST_RESULT)
            .setMaxResults(qtdMaxRegistrosPorBusca)
            .getResultList();
	}

    /**
     * Runs as a single-statement transaction, so its count is added to the running total.
     */
    public int limparIdsSyncDePara(List<Number> ids) {
		String idInIds = Texto.criaExpressaoInParaQuerySql("ID", ids);
		String sql =  new StringBuilder(" DELETE FROM sync_depara WHERE ").append(idInIds).toString();
		return executarUpdate(sql);
	}

	/**
	 * The statements run in array order inside one transaction, and their counts are summed.
	 */
	protected int executarUpdates(String[] queries) {
		EntityTransaction transaction = beginTransaction(entityManager);
    	int res = 0;
    	try {
    		for (String sql : queries)
    			res += entityManager.createNativeQuery(sql).executeUpdate();
    	} catch (RuntimeException e) {
    		// Rolling back makes the transaction inactive, so the finally block then commits
    		// nothing and the exception reaches the caller.
    		transaction.rollback();
    		throw e;
    	} finally {
    		closeTransaction(transaction);
		}
		// Skipped when a statement throws, so the running total only holds batches that were
		// committed.
		qtdTotalRegistrosExcluidos += res;
		return res;
	}

	protected int executarUpdate(String sql) {
		return executarUpdates(new String[] {sql});
	}

	/**
	 * Uses the resource-local transaction of the manager it is given; the methods here always pass
	 * the field.
	 */
	public EntityTransaction beginTransaction(EntityManager entityManager) {
        EntityTransaction transaction = entityManager.getTransaction();
        transaction.begin();
        return transaction;
    }
	/**
	 * The commit only happens if the transaction is still active, that is, no rollback occurred;
	 * pending changes are flushed just before it.
	 */
	public void closeTransaction(EntityTransaction transaction) {
		if (transaction.isActive()) {
			flushEntityManager();
			transaction.commit();
		}
	}
    
	/**
	 * Creates the manager that every query uses, so no other method works before this call; the
	 * total is reset here as well.
	 */
	public void inicializar() {
		qtdTotalRegistrosExcluidos = 0;
		entityManager = entityManagerFactory.createEntityManager();
	}
    
    /**
     * Detaches everything the manager holds; the native statements here do not use that state.
     */
    public void clearEntityManager() {
		entityManager.clear();
	}

	public void flushEntityManager() {
		entityManager.flush();
	}
	
	/**
	 * After this call inicializar must run again before any further query.
	 */
	public void fecharEntityManager() {
        entityManager.close();
	}

    public long getQtdTotalRegistrosExcluidos() {
		return qtdTotalRegistrosExcluidos;
	}

}
