/*
 * Reads a semicolon-separated UTF-8 CSV, by default ./migracao.csv, and passes each row's record
 * type and numeric id to SingleRecordMigrationMain. Rows are handled one at a time on the calling
 * thread. Bad rows and failed migrations are logged and skipped, and the process exits once the
 * whole file is read.
 */
package br.com.zenmeren.dao.sync.main;

import au.com.bytecode.opencsv.CSVReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MultipleRecordsMigrationMain {

	private static Logger LOG = LoggerFactory.getLogger(MultipleRecordsMigrationMain.class);

	public static void main(String[] args) throws Exception {

		final File file;

		if (args.length <= 0) {
			log("NAO FOI INFORMADO NENHUM ARQUIVO PARA PROCESSAMENTO");
			log("PROCURANDO ARQUIVO './migracao.csv' NA PASTA LOCAL");
			log("FORMATO DO CONTEUDO:    [TIPO_REGISTRO; ID]");

			file = new File("./migracao.csv");
		} else {
			file = new File(args[0]);
		}

		if (!file.exists()) {
			log("NAO ENCONTRADO O ARQUIVO ESPERADO: [" + file.getAbsolutePath() + "]");
			return;
		}
		
		final InputStreamReader ireader = new InputStreamReader(new FileInputStream(file), Charset.forName("UTF-8"));
		final CSVReader reader = new CSVReader(ireader, ';');
		
		try {
			
			SingleRecordMigrationMain migrationMain = new SingleRecordMigrationMain();
			
			String nextLine[] = null;
			do {
				nextLine = reader.readNext();
						
				// At end of file readNext returns null, so this branch also logs once after the
				// last row before the loop stops. Blank or one-column rows land here too.
				if (nextLine == null || nextLine.length < 2) {
					log("REGISTRO INVALIDO");
				}
				else {
					nextLine[0] = nextLine[0].trim();
					nextLine[1] = nextLine[1].trim();
					
					if (!nextLine[1].matches("\\d+")) {
						log("FORMATO DE VALOR INVALIDO PARA INTEIRO LONG :" + nextLine[1]);
					}
					else {
						// A digit string too long for a long makes parseLong throw here, and it is
						// caught and logged like any migration failure.
						try {
							migrationMain.execute(nextLine[0], Long.parseLong(nextLine[1]));
						}catch(Exception ex) {
							LOG.error(ex.getMessage(), ex);
							log(ex.getMessage() + " :" + nextLine[1]);
						}
					}
				}
			} while (nextLine != null);
		}
		finally {
			reader.close();
		}
		
		// Reached only when reading finishes without an exception; a missing file returns earlier
		// without calling exit.
		System.exit(0);
	}

	private static void log(String text) {
		LOG.info(text);
	}

}
