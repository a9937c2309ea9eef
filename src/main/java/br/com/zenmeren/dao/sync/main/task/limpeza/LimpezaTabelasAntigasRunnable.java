package br.com.zenmeren.dao.sync.main.task.limpeza;

import br.com.zenmeren.dao.sync.main.SingleRecordMigrationMain;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManagerFactory;

import org.apache.commons.collections.CollectionUtils;
import org.apache.log4j.Logger;

/**
 * Cleans the old tables in rounds, deleting records already migrated and asking for migration of
 * those not yet migrated, until a round finds nothing to delete or the deadline passes. Only one
 * run at a time per JVM.
 */
public class LimpezaTabelasAntigasRunnable implements Runnable {

	private static final Logger LOGGER = Logger.getLogger(LimpezaTabelasAntigasRunnable.class);

	private static final MODELO_ME[] MODELOS_A_MIGRAR = new MODELO_ME[] { MODELO_ME.NFE, MODELO_ME.NFCE, MODELO_ME.CTE, MODELO_ME.MDFE };
	private static final int QTD_MAX_RESULTADOS_POR_EXECUCAO = 500;

	/**
	 * Shared by all instances. It is read and set only while holding the class lock, and it is
	 * cleared in run's finally block.
	 */
	private static volatile boolean INSTANCIA_EM_EXECUCAO = false;

	/**
	 * IDs whose migration this instance has already requested. A record is sent to migration at
	 * most once per instance, and the lists are never emptied.
	 */
	private List<Number> listaIdsLotesEmitidosQueJaTenteiMigrar;
	private List<Number> listaIdsRecebidosQueJaTenteiMigrar;

	private LimpezaTabelasAntigasRepository limpezaRepository;
	private SingleRecordMigrationMain singleRecordMigrationMain;

	private Date dataMaximaRegistros;
	private long tempoMaximoExecucaoMs;

	public LimpezaTabelasAntigasRunnable(EntityManagerFactory entityManagerFactory, Date dataMaximaRegistros, long tempoMaximoExecucaoMs) {
		this.dataMaximaRegistros = dataMaximaRegistros;
		this.tempoMaximoExecucaoMs = tempoMaximoExecucaoMs;

		this.listaIdsLotesEmitidosQueJaTenteiMigrar = new ArrayList<Number>();
		this.listaIdsRecebidosQueJaTenteiMigrar = new ArrayList<Number>();

		this.singleRecordMigrationMain = new SingleRecordMigrationMain();
		this.limpezaRepository = new LimpezaTabelasAntigasRepository(entityManagerFactory, QTD_MAX_RESULTADOS_POR_EXECUCAO);
	}

	@Override
	public void run() {
		// Checking and setting the flag under one lock keeps two scheduled runs from both getting
		// past this point.
		synchronized (LimpezaTabelasAntigasRunnable.class) {
			if (INSTANCIA_EM_EXECUCAO) {
				LOGGER.warn(
						"Ja existe uma instancia da limpeza automatica em execucao nesse momento, vou deixar rodando e finalizar esta thread!");
				// This return comes before the try block, so the finally block does not clear the
				// flag that belongs to the run in progress.
				return;
			}
			INSTANCIA_EM_EXECUCAO = true;
		}

		try {
			this.limpezaRepository.inicializar();
			this.executar();
		} catch (Exception e) {
			LOGGER.error("Ocorreu um erro na verificacao dos dados antigos e execucao da limpeza", e);
		} finally {
			// The flag is cleared even after an error; otherwise no later run could start.
			INSTANCIA_EM_EXECUCAO = false;
			this.limpezaRepository.fecharEntityManager();
		}
	}

	private void executar() throws Exception {
		LOGGER.info(new StringBuilder("INICIANDO LIMPEZA AUTOMATICA DAS TABELAS ANTIGAS")
				.append(": validando e excluindo registros com data anterior a ").append(this.dataMaximaRegistros).toString());
		// Each call is one round over all models, with query size capped by
		// QTD_MAX_RESULTADOS_POR_EXECUCAO (500). Looping ends when a round deletes nothing or time
		// runs out.
		while (this.continuarLimpezaTabelasAntigas())
			;

		// SYNC_DEPARA is cleaned only after the old tables are done, and only if time remains.
		if (!this.devePararExecucao()) {
			LOGGER.info(new StringBuilder("INICIANDO LIMPEZA AUTOMATICA DA TABELA SYNC_DEPARA")
					.append(": excluindo registros com data de migracao anterior a ").append(this.dataMaximaRegistros).toString());
			while (this.continuarLimpezaTabelaSyncDePara())
				;
		}

		LOGGER.info(new StringBuilder("FINALIZANDO A LIMPEZA AUTOMATICA DAS TABELAS ANTIGAS E TEMPORARIAS")
				.append(" por hoje com um total de ").append(this.limpezaRepository.getQtdTotalRegistrosExcluidos())
				.append(" registros excluidos/alterados!").toString());
	}

	/**
	 * Returns true if any model deleted something this round. A batch holding only records still
	 * awaiting migration counts as nothing to clean.
	 */
	private boolean continuarLimpezaTabelasAntigas() throws Exception {
		/*
		 * Obtem o flag que diz que nao tem nada no intervalo informado para
		 * limpar nas tabelas emitidas e para as recebidas
		 */
		boolean naoTemMaisEmitidosPraLimpar = true;
		boolean naoTemMaisRecebidosPraLimpar = true;

		for (MODELO_ME modelo : MODELOS_A_MIGRAR) {
			/* Para cada modelo a cada execucao */
			if (this.devePararExecucao()) {
				// The deadline is checked before each model, so a round can stop partway through.
				return false;
			}

			/* Limpa os registros emitidos */
			if (this.limparOuMigrarEmitidos(modelo)) {
				naoTemMaisEmitidosPraLimpar = false;
			}

			/* Limpa os registros recebidos */
			if (this.limparOuMigrarRecebidos(modelo)) {
				naoTemMaisRecebidosPraLimpar = false;
			}

			// History cleanup runs once per model, so four times per round.
			limparHistoricoDeDfes();

			this.limpezaRepository.clearEntityManager();
		}

		if (naoTemMaisEmitidosPraLimpar && naoTemMaisRecebidosPraLimpar) {
			LOGGER.info("Nao encontrei mais registros que possa limpar nas tabelas antigas!");
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Row layout: [0] old ID, [1] ID_LOTE, [2] migrated ID or null. Returns true only if something
	 * was deleted.
	 */
	private boolean limparOuMigrarEmitidos(MODELO_ME modelo) {
		boolean talvezAindaTemRegistrosPraLimpar = false;
		List<Object[]> registrosEmitidos = this.limpezaRepository.buscarRegistrosEmitidos(this.dataMaximaRegistros, modelo);
		if (CollectionUtils.isNotEmpty(registrosEmitidos)) {
			List<Number> idsEmitidosJaMigrados = new ArrayList<Number>(registrosEmitidos.size());

			for (Object[] registro : registrosEmitidos) {
				/*
				 * Obtem o ID do registro na tabela antiga, ID_LOTE e o ID da
				 * nota migrada
				 */
				Number idTabelaAntiga = (Number) registro[0];
				Number idLoteTabelaAntiga = (Number) registro[1];
				Number idTabelaNova = (Number) registro[2];

				/*
				 * Se nao encontrei o ID da nota migrada, a nota ainda precisa
				 * ser migrada; senao, o registro antigo pode ser limpo
				 */
				if (idTabelaNova == null) {
					/*
					 * Se ja tentei migrar este ID_LOTE uma vez, nao tento de
					 * novo e apenas registro o aviso. Desta forma, esta nota
					 * fica de fora deste ciclo da limpeza automatica
					 */
					if (listaIdsLotesEmitidosQueJaTenteiMigrar.contains(idLoteTabelaAntiga)) {
						LOGGER.warn(new StringBuilder("NAO FUNCIONOU A MIGRACAO DO DOCUMENTO ").append(modelo).append(" EMITIDO COM ID_LOTE = '")
								.append(idLoteTabelaAntiga).append("' e nao vou tentar de novo...").toString());
					} else {
						/*
						 * Se nao, eu vou colocar na lista de controle dos IDs e
						 * vou chamar a funcionalidade de migracao para este ID
						 */
						listaIdsLotesEmitidosQueJaTenteiMigrar.add(idLoteTabelaAntiga);
						// The ID is recorded before migrating, so a migration that fails, with the
						// error swallowed below, is not retried by this instance.
						mandarEmitidaProMigration(idLoteTabelaAntiga, modelo);
					}
				} else {
					idsEmitidosJaMigrados.add(idTabelaAntiga);
				}
			}

			// Verifica se encontrou notas ja migradas para limpar
			if (CollectionUtils.isNotEmpty(idsEmitidosJaMigrados)) {
				int res = this.limpezaRepository.limparIdsEmitidos(idsEmitidosJaMigrados, modelo);
				LOGGER.info(new StringBuilder("Limpeza executada: ").append(res)
						.append(" registros de documentos emitidos excluidos/alterados para o modelo ").append(modelo).append("!").toString());
				talvezAindaTemRegistrosPraLimpar = true;
			}
		}
		return talvezAindaTemRegistrosPraLimpar;
	}

	/**
	 * Row layout: [0] old ID, [1] migrated ID or null. Received documents are tracked by their own
	 * ID, not by ID_LOTE.
	 */
	private boolean limparOuMigrarRecebidos(MODELO_ME modelo) {
		boolean talvezAindaTemRegistrosPraLimpar = false;
		List<Object[]> registrosRecebidos = this.limpezaRepository.buscarRegistrosRecebidos(this.dataMaximaRegistros, modelo);
		if (CollectionUtils.isNotEmpty(registrosRecebidos)) {
			List<Number> idsRecebidosJaMigrados = new ArrayList<Number>(registrosRecebidos.size());

			for (Object[] registro : registrosRecebidos) {
				/* Obtem o ID do registro na tabela antiga e o ID da nota migrada */
				Number idTabelaAntiga = (Number) registro[0];
				Number idTabelaNova = (Number) registro[1];

				/*
				 * Se nao encontrei o ID da nota migrada, a nota ainda precisa
				 * ser migrada; senao, o registro antigo pode ser limpo
				 */
				if (idTabelaNova == null) {
					/*
					 * Se ja tentei migrar este ID uma vez, nao tento de novo e
					 * apenas registro o aviso. Desta forma, esta nota fica de
					 * fora deste ciclo da limpeza automatica
					 */
					if (listaIdsRecebidosQueJaTenteiMigrar.contains(idTabelaAntiga)) {
						LOGGER.warn(new StringBuilder("NAO FUNCIONOU A MIGRACAO DO DOCUMENTO ").append(modelo).append(" RECEBIDO COM ID = '")
								.append(idTabelaAntiga).append("' e nao vou tentar de novo...").toString());
					} else {
						/*
						 * Se nao, eu vou colocar na lista de controle dos IDs e
						 * vou chamar a funcionalidade de migracao para este ID
						 */
						listaIdsRecebidosQueJaTenteiMigrar.add(idTabelaAntiga);
						mandarRecebidaProMigration(idTabelaAntiga);
					}
				} else {
					idsRecebidosJaMigrados.add(idTabelaAntiga);
				}
			}

			// Verifica se encontrou notas ja migradas para limpar
			if (CollectionUtils.isNotEmpty(idsRecebidosJaMigrados)) {
				int res = this.limpezaRepository.limparIdsRecebidos(idsRecebidosJaMigrados);
				LOGGER.info(new StringBuilder("Limpeza executada: ").append(res).append(" registros de documentos recebidos excluidos/alterados!")
						.toString());
				talvezAindaTemRegistrosPraLimpar = true;
			}
		}
		return talvezAindaTemRegistrosPraLimpar;
	}

	private void mandarEmitidaProMigration(Number idLote, MODELO_ME modelo) {
		try {
			LOGGER.info(new StringBuilder("Vou executar migracao do documento ").append(modelo).append(" emitido (ID_LOTE = ").append(idLote)
					.append(") agora...").toString());
			// Errors are logged and swallowed so that one failing document does not abort the
			// cleanup.
			this.singleRecordMigrationMain.execute(modelo, idLote.longValue());
		} catch (Exception ex) {
			LOGGER.warn(new StringBuilder("Estou ignorando o erro abaixo, que ocorreu na migracao do documento ").append(modelo)
					.append(" emitido (ID_LOTE = ").append(idLote).append(")...").toString(), ex);
		}
	}

	private void mandarRecebidaProMigration(Number idMeRecebida) {
		try {
			LOGGER.info(new StringBuilder("Vou executar migracao do documento recebido (ID = ").append(idMeRecebida).append(") agora...")
					.toString());
			this.singleRecordMigrationMain.executeMeRecebida(idMeRecebida.longValue());
		} catch (Exception ex) {
			LOGGER.warn(new StringBuilder("Estou ignorando o erro abaixo, que ocorreu na migracao do documento recebido (ID = ")
					.append(idMeRecebida).append(")...").toString(), ex);
		}
	}

	/**
	 * Returns true after any deletion. It stops on an empty batch or when the deadline is reached.
	 */
	private boolean continuarLimpezaTabelaSyncDePara() {
		if (this.devePararExecucao()) {
			/*
			 * Atingiu o tempo maximo de execucao, por isso e necessario parar o
			 * processamento
			 */
			return false;
		}

		List<Number> idsParaLimpar = this.limpezaRepository.carregarIdsSyncDeParaParaLimpeza(this.dataMaximaRegistros);
		if (CollectionUtils.isEmpty(idsParaLimpar)) {
			/*
			 * Nao tem mais dados para limpar, por isso e necessario parar o
			 * processamento
			 */
			LOGGER.info("Nao encontrei mais registros que possa limpar nas tabelas temporarias!");
			return false;
		}

		int res = this.limpezaRepository.limparIdsSyncDePara(idsParaLimpar);
		LOGGER.info(new StringBuilder("Limpeza executada: ").append(res).append(" registros de SYNC_DEPARA excluidos/alterados!").toString());
		return true;
	}

	private boolean devePararExecucao() {
		// tempoMaximoExecucaoMs is an absolute epoch deadline, not a duration.
		if (System.currentTimeMillis() > this.tempoMaximoExecucaoMs) {
			LOGGER.info("Atingido o tempo maximo para a execucao da limpeza automatica!");
			return true;
		}
		return false;
	}

	private void limparHistoricoDeDfes() {
		List<Integer> idsHistorico = limpezaRepository.buscarHistorico(dataMaximaRegistros);
		List<Number> idsASeremDeletados = new ArrayList<Number>();
		for (Integer id : idsHistorico) {
			idsASeremDeletados.add(id);
		}
		// Called even when the list of history IDs is empty.
		int resultado = limpezaRepository.limparHistorico(idsASeremDeletados);
		LOGGER.info(new StringBuilder("Limpeza de registro de historico finalizada. ").append(resultado).append(" registros deletados.").toString());
	}
}
