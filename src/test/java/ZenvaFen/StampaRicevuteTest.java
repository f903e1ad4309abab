/*
 * Exercises the receipt printers in ZenvaFen, each launched in a separate process through Avvio on
 * .rel files that stubs/sogei/ricevute_prova.sh makes with a chosen receipt count and optional
 * extra arguments. StampaRicevuta1 writes a .txt beside the input, and the Cd variants do the same
 * for every .rel in a folder. StampaRicevuta2Cd writes a .txt and a .pdf per receipt.
 * StampaRicevuta4 writes a PDF, plus an .stf text when asked. Failures pair an exit code with a
 * numbered line in logerror.txt.
 */
package ZenvaFen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import uty.Avvio;

/** stampa delle ricevute da file .rel, con il modulo ricevute della fornitura */
class StampaRicevuteTest
{
	@TempDir
	Path dir;

	/** un file .rel di prova con n ricevute, fatto dallo script dei dati di prova */
	private Path rel(String nome, int n, String... altro) throws Exception
	{
		// Creating parent folders lets names like cartella/A.rel work. Script arguments are the
		// output path, the receipt count, then any extras passed through unchanged.
		Path file = dir.resolve(nome);
		Files.createDirectories(file.getParent());
		String[] comando = new String[3 + altro.length];
		comando[0] = "stubs/sogei/ricevute_prova.sh";
		comando[1] = file.toString();
		comando[2] = String.valueOf(n);
		System.arraycopy(altro, 0, comando, 3, altro.length);
		assertEquals(0, new ProcessBuilder(comando).inheritIO().start().waitFor());
		return file;
	}

	private int stampa(String main, String... argomenti) throws Exception
	{
		// The main class takes slot 0 and its arguments follow; the exit code of the launched
		// process is returned.
		String[] comando = new String[argomenti.length + 1];
		comando[0] = main;
		System.arraycopy(argomenti, 0, comando, 1, argomenti.length);
		return Avvio.lancia(dir.toFile(), comando);
	}

	private String pdf(Path file) throws Exception
	{
		// PdfReader numbers pages from 1, so the loop runs to getNumberOfPages inclusive, and each
		// page's text ends with a newline.
		PdfReader pdf = new PdfReader(file.toString());
		StringBuilder sb = new StringBuilder();
		for (int p = 1; p <= pdf.getNumberOfPages(); p++) sb.append(new PdfTextExtractor(pdf).getTextFromPage(p)).append("\n");
		return sb.toString();
	}

	@Test
	void stampaRicevuta1() throws Exception
	{
		// Three receipts give two accepted and one rejected, as the totals line shows.
		assertEquals(0, stampa("ZenvaFen.StampaRicevuta1", rel("ATPEC.rel", 3).toString()));
		String txt = Avvio.leggi(dir.resolve("ATPEC.txt"));
		assertTrue(txt.contains("COMUNICAZIONE DI AVVENUTO RICEVIMENTO\n"));
		assertTrue(txt.contains("Contribuente          : CLI00003A01H501X CLIENTE DI PROVA 3\nEsito                 : SCARTATO\n"));
		assertTrue(txt.endsWith("Documenti acquisiti: 2   scartati: 1\n"));
		// normalizza: solo la sezione fra il primo e il secondo @&, senza marcatori di grassetto
		assertFalse(txt.contains("RICEVUTE DEL FILE"));
		assertFalse(txt.contains("~2") || txt.contains("~1") || txt.contains("@&"));
		// No .tmp1 working file may be left beside the output.
		assertTrue(Files.notExists(dir.resolve("ATPEC.txt.tmp1")));
	}

	@Test
	void impaginazione() throws Exception
	{
		// Twelve receipts overflow a page. In the split lines, 0 is the page number, 2 the general
		// heading, 69 the form-feed line that closes the page, and 70 to 74 open the next page, so
		// one page takes 70 lines.
		assertEquals(0, stampa("ZenvaFen.StampaRicevuta1", rel("LUNGO.rel", 12).toString()));
		String[] righe = Avvio.leggi(dir.resolve("LUNGO.txt")).split("\n");
		// pagina 2 (la prima e' la copertina), intestazione generale; dopo 70 righe la pagina 3, con l'intestazione della sezione
		assertEquals("                                                   - 2 -", righe[0]);
		assertEquals("AGENZIA DELLE ENTRATE - RICEVUTE DELLA FORNITURA IVA25", righe[2]);
		assertEquals(" \f ", righe[69]);
		assertEquals("                                                   - 3 -", righe[70]);
		assertEquals("SERVIZIO TELEMATICO ENTRATEL", righe[73]);
		assertEquals("RICEVUTE DEI DOCUMENTI (segue)", righe[74]);
	}

	@Test
	void stampaRicevuta1CdSuUnaCartella() throws Exception
	{
		// Each .rel in the folder gets its own .txt with its own receipt count.
		rel("cartella/A.rel", 1);
		rel("cartella/B.rel", 2);
		assertEquals(0, stampa("ZenvaFen.StampaRicevuta1Cd", dir.resolve("cartella").toString()));
		assertTrue(Avvio.leggi(dir.resolve("cartella/A.txt")).contains("RICEVUTA N. 1\n"));
		assertTrue(Avvio.leggi(dir.resolve("cartella/B.txt")).contains("RICEVUTA N. 2\n"));
	}

	@Test
	void stampaRicevuta2CdUnaRicevutaPerFileConLeOpzioni() throws Exception
	{
		String rel = rel("ATPEC.rel", 3).toString();
		// Output names join a 17-digit prefix, the receipt number zero-filled to six digits and
		// the tax code.
		String base = "25031512000012345_000003_CLI00003A01H501X";
		// Option 1 prints the outcome line without the message, and option 2 the message without
		// the outcome line.
		assertEquals(0, stampa("ZenvaFen.StampaRicevuta2Cd", rel, "1"));
		String txt = Avvio.leggi(dir.resolve(base + ".txt"));
		assertTrue(txt.contains("RICEVUTA N. 3\n") && txt.contains("Esito                 : SCARTATO\n"), txt);
		assertFalse(txt.contains("Messaggio"));
		assertTrue(pdf(dir.resolve(base + ".pdf")).contains("Contribuente          : CLI00003A01H501X CLIENTE DI PROVA 3"));
		// Every receipt gets its own PDF, not only the last one.
		assertTrue(Files.exists(dir.resolve("25031512000012345_000001_CLI00001A01H501X.pdf")));

		assertEquals(0, stampa("ZenvaFen.StampaRicevuta2Cd", rel, "2"));
		txt = Avvio.leggi(dir.resolve(base + ".txt"));
		assertTrue(txt.contains("Messaggio             : Codice fiscale del dichiarante non valido"));
		assertFalse(txt.contains("Esito"));
	}

	@Test
	void stampaRicevuta4PdfEStf() throws Exception
	{
		String rel = rel("ATPEC.rel", 3).toString();
		// Without STF only the PDF is made, and logerror.txt reports completion.
		assertEquals(0, stampa("ZenvaFen.StampaRicevuta4", rel));
		assertEquals("00|Operazione terminata", Avvio.leggi(dir.resolve("logerror.txt")).trim());
		String testo = pdf(dir.resolve("ATPEC.pdf"));
		assertTrue(testo.contains("RICEVUTE DEL FILE IVA2025_STUDIO_ROSSI - FORNITURA IVA25"), testo);
		assertTrue(testo.contains("Documenti acquisiti: 2   scartati: 1"), testo);
		assertTrue(Files.notExists(dir.resolve("ATPEC.stf")));

		// With STF the .stf text keeps the cover section and drops the bold markers.
		assertEquals(0, stampa("ZenvaFen.StampaRicevuta4", rel, "STF"));
		String stf = Avvio.leggi(dir.resolve("ATPEC.stf"));
		assertTrue(stf.contains("RICEVUTE DEL FILE IVA2025_STUDIO_ROSSI") && stf.contains("RICEVUTA N. 3\n") && !stf.contains("~2"));
	}

	@Test
	void stampaRicevuta4CdSuUnaCartella() throws Exception
	{
		// Each .rel in the folder gets its own PDF.
		rel("cartella/X.rel", 1);
		rel("cartella/Y.rel", 2);
		assertEquals(0, stampa("ZenvaFen.StampaRicevuta4Cd", dir.resolve("cartella").toString()));
		assertTrue(pdf(dir.resolve("cartella/X.pdf")).contains("RICEVUTA N. 1"));
		assertTrue(pdf(dir.resolve("cartella/Y.pdf")).contains("RICEVUTA N. 2"));
	}

	@Test
	void fileMancanteFornituraSconosciutaEVersioneDiversa() throws Exception
	{
		// Exit codes are 256 minus the outcome number: 02 gives 254, 05 gives 251, 09 gives 247.
		assertEquals(254, stampa("ZenvaFen.StampaRicevuta4", dir.resolve("manca.rel").toString()));
		assertEquals("02|File ricevute non trovato", Avvio.leggi(dir.resolve("logerror.txt")).trim());
		// A .rel for another module leaves StampaRicevuta4 without a class, and StampaRicevuta1 on
		// the same file reports the module as not installed, with 252.
		assertEquals(251, stampa("ZenvaFen.StampaRicevuta4", rel("UNI.rel", 1, "RV100", "UNI25").toString()));
		assertEquals("05|Errore durante la ricerca della classe per il file ricevute", Avvio.leggi(dir.resolve("logerror.txt")).trim());
		assertEquals(252, stampa("ZenvaFen.StampaRicevuta1", dir.resolve("UNI.rel").toString()));
		assertTrue(Avvio.output.contains("Modulo non installato : UNI25"));
		// A newer receipt version asks for a newer program version and exits with 251.
		assertEquals(251, stampa("ZenvaFen.StampaRicevuta1", rel("NUOVA.rel", 1, "RV200").toString()));
		assertTrue(Avvio.output.contains("installare la versione 2.0.0 ."));
	}

	@Test
	void cartellaVuotaEUsciteNonScrivibili() throws Exception
	{
		// An empty folder counts as a missing receipts file.
		Files.createDirectories(dir.resolve("vuota"));
		assertEquals(254, stampa("ZenvaFen.StampaRicevuta4Cd", dir.resolve("vuota").toString()));
		assertEquals("02|File ricevute non trovato", Avvio.leggi(dir.resolve("logerror.txt")).trim());
		// il pdf o il testo in uscita hanno il nome di una cartella
		rel("cartella/X.rel", 1);
		// The non-empty X.pdf folder blocks the PDF, giving 247 and outcome 09; a non-empty X.txt
		// folder then blocks the text output of StampaRicevuta1 with 249.
		Files.createDirectories(dir.resolve("cartella/X.pdf/occupato"));
		assertEquals(247, stampa("ZenvaFen.StampaRicevuta4Cd", dir.resolve("cartella").toString()));
		assertEquals("09|Errore creazione file pdf (avviaricevuta) !", Avvio.leggi(dir.resolve("logerror.txt")).trim());
		Files.createDirectories(dir.resolve("cartella/X.txt/occupato"));
		assertEquals(249, stampa("ZenvaFen.StampaRicevuta1", dir.resolve("cartella/X.rel").toString()));
	}
}
