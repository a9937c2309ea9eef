/*
 * Runs the migration of a single record, chosen by a model name and an id given on the command
 * line. main checks that there are two arguments and that the id is all digits. It then builds an
 * instance, whose constructor prepares the shared EntityManagerFactory. execute then picks the
 * task for the model and hands it the id through executarRegistro. The constructor must finish
 * first, because every task is created with that factory. The String overload covers more models
 * than the MODELO_ME overload, which accepts only four.
 */
package br.com.zenmeren.dao.sync.main;

import br.com.zenmeren.afp.FactoryUtil;
import br.com.zenmeren.dao.sync.main.task.TaskECTeLoteCTe;
import br.com.zenmeren.dao.sync.main.task.TaskEHistoricoEntrega;
import br.com.zenmeren.dao.sync.main.task.TaskEHistoricoEntregaEvento;
import br.com.zenmeren.dao.sync.main.task.TaskELoteNFe;
import br.com.zenmeren.dao.sync.main.task.TaskEMDFeLoteMDFe;
import br.com.zenmeren.dao.sync.main.task.TaskENFeLoteNFePojo;
import br.com.zenmeren.dao.sync.main.task.TaskEventoCTe;
import br.com.zenmeren.dao.sync.main.task.TaskEventoNFe;
import br.com.zenmeren.dao.sync.main.task.TaskMeRecebida;
import br.com.zenmeren.dao.sync.negocio.INOcorrenciaDFe;
import br.com.zenmeren.dao.sync.negocio.NOcorrenciaDFeMigr;
import br.com.zenmeren.dao.sync.negocio.NOcorrenciaDFeSinc;
import br.com.zenmeren.dfeholder.enums.MODELO_ME;

import gov.sefaz.util.JNDIUtil;

import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.apache.commons.lang3.StringUtils;
import org.utils.core.dao.sync.aop.AbstractSincronizador;

public class SingleRecordMigrationMain {

	private EntityManagerFactory entityManagerFactory;

	public SingleRecordMigrationMain() {
		// registra a implementacao de INOcorrenciaDFe para cada modo de operacao
		FactoryUtil.getFactory(AbstractSincronizador.MODO_OPERACAO.MIGRACAO.profile).replace(INOcorrenciaDFe.class, NOcorrenciaDFeMigr.class);
		FactoryUtil.getFactory(AbstractSincronizador.MODO_OPERACAO.SINCRONIZACAO.profile).replace(INOcorrenciaDFe.class, NOcorrenciaDFeSinc.class);
		// The JNDI datasource is bound before the persistence unit is created, presumably because
		// "migrationSchema" looks up its connection through that name.
		JNDIUtil.bindDatasourceJndi("DataMigrationSingleRecordMigration");
		entityManagerFactory = Persistence.createEntityManagerFactory("migrationSchema");
	}

	public void execute(String modelo, Long id) throws Exception {
		// toUpperCase makes matching case-insensitive, so "MERecebida" hits "MERECEBIDA". A null
		// modelo throws NullPointerException here, before any case is tested.
		switch (modelo.toUpperCase()) {
		case "CTE":
			new TaskECTeLoteCTe(entityManagerFactory).executarRegistro(id);
			break;
		case "NFE":
		// NFCE falls through to the same task as NFE.
		case "NFCE":
			new TaskENFeLoteNFePojo(entityManagerFactory).executarRegistro(id);
			break;
		case "MDFE":
			new TaskEMDFeLoteMDFe(entityManagerFactory).executarRegistro(id);
			break;
		case "MERECEBIDA":
			executeMeRecebida(id);
			break;
		case "ELOTENFE":
			new TaskELoteNFe(entityManagerFactory).executarRegistro(id);
			break;
		case "EVENTOCTE":
			new TaskEventoCTe(entityManagerFactory).executarRegistro(id);
			break;
		case "EVENTONFE":
			new TaskEventoNFe(entityManagerFactory).executarRegistro(id);
			break;
		case "EHISTORICOENTREGA":
            new TaskEHistoricoEntrega(entityManagerFactory).executarRegistro(id);
            break;
		case "EHISTORICOENTREGAEVENTO":
            new TaskEHistoricoEntregaEvento(entityManagerFactory).executarRegistro(id);
            break;
		default:
			throw new IllegalArgumentException("Parametro Modelo invalido: esperado CTE|NFE|NFCE|MDFE|MERecebida|ELOTENFE|EVENTOCTE|EVENTONFE|EHistoricoEntrega");
		}
	}

    /**
     * A null modelo makes the enum switch throw NullPointerException. Any constant other than
     * these four goes to default.
     */
    public void execute(MODELO_ME modelo, Long id) throws Exception {
        switch (modelo) {
            case CTE:
                new TaskECTeLoteCTe(entityManagerFactory).executarRegistro(id);
                break;
            case NFE:
            case NFCE:
                new TaskENFeLoteNFePojo(entityManagerFactory).executarRegistro(id);
                break;
            case MDFE:
                new TaskEMDFeLoteMDFe(entityManagerFactory).executarRegistro(id);
                break;
            default:
                throw new IllegalArgumentException("Parametro Modelo invalido: esperado enum MODELO_ME: CTE|NFE|NFCE|MDFE");
        }
    }

	/**
	 * Public so a caller can run the TaskMeRecebida migration directly, without going through the
	 * model switch.
	 */
	public void executeMeRecebida(Long id) throws Exception {
		new TaskMeRecebida(entityManagerFactory).executarRegistro(id);
	}

    public static void main(String[] args) throws Exception {
		String modelo = null;
        Long id = null;
        // Fewer than two arguments is rejected; any arguments after the second are ignored.
        if (args.length < 2) {
            throw new IllegalArgumentException("Parametro invalido: Era esperado: CTE|NFE|NFCE|MDFE|MERecebida|ELOTENFE|EVENTOCTE|EVENTONFE|EHistoricoEntrega ID");
        }

		modelo = args[0];

        // isNumeric accepts only digits, so "-5", "1.0" and "" are rejected. A digit string beyond
        // the long range still passes this check, and parseLong then throws NumberFormatException.
        if(StringUtils.isNumeric(args[1])){
            id = Long.parseLong(args[1]);
        }else{
            throw new IllegalArgumentException("Parametro invalido: Valor invalido para o ID do registro a ser migrado");
        }

		new SingleRecordMigrationMain().execute(modelo,id);

        // Reached only when execute returns normally; any exception leaves main instead. The
        // explicit exit ends the JVM even if other threads are still running.
        System.exit(0);
    }

}
