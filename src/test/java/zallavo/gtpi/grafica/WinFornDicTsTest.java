package zallavo.gtpi.grafica;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import uty.Avvio;

/** un pdf per le comunicazioni di piu' dichiarazioni, con il codice a barre sulle pagine di pagamento */
class WinFornDicTsTest
{
	@TempDir
	Path dir;

	/** l'esempio dell'applicazione ospite, con la sua cartella, per il modello; restituisce il codice di uscita */
	private int esempio(Path home, String modello) throws Exception
	{
		// gtpi.home points the example at the host installation folder.
		return Avvio.lancia(dir.toFile(), "-Dgtpi.home=" + home, "zallavo.gtpi.grafica.EsempioStampa", modello, dir.toString());
	}

	/** l'esempio dell'applicazione ospite, per il modello; restituisce il pdf letto */
	private PdfReader stampa(String modello) throws Exception
	{
		assertEquals(0, esempio(Path.of("stubs/gtpi").toAbsolutePath(), modello));
		// The pdf path follows "PDF : ", 6 characters, in the output.
		String pdf = Avvio.output.substring(Avvio.output.indexOf("PDF : ") + 6).trim();
		// The pdf is written in the test folder, with a name starting with "intervallo".
		assertTrue(pdf.startsWith(dir + "/intervallo"), pdf);
		return new PdfReader(pdf);
	}

	private static String pagina(PdfReader pdf, int n) throws Exception
	{
		return new PdfTextExtractor(pdf).getTextFromPage(n);
	}

	@Test
	void comunicazioniConCodiceABarre() throws Exception
	{
		PdfReader pdf = stampa("UNIPF");
		// Six pages; 3 and 6 are payment pages.
		assertEquals(6, pdf.getNumberOfPages());
		assertTrue(pagina(pdf, 1).contains("Contribuente ROSSI MARIO\nSTUDIO ROSSI\nVIA APPIA NUOVA 10\n00183 ROMA RM\nRSSMRA80A01H501U\nD001\n0000123"));
		assertTrue(pagina(pdf, 2).contains("Reddito complessivo dichiarato: 35.000,00"));
		// pagine di pagamento: codice fiscale e identificativo spaziati, riga del codice a barre, nome, due codici a barre
		String p3 = pagina(pdf, 3);
		assertTrue(p3.contains("R S S M R A 8 0 A 0 1 H 5 0 1 U"), p3);
		assertTrue(p3.contains("<123456789012345678>         00001250+00>"), p3);
		assertTrue(p3.contains("ROSSI                   MARIO"), p3);
		assertTrue(pagina(pdf, 6).contains("<876543210987654321>         00000980+50>"));
		assertTrue(pagina(pdf, 4).contains("C.F.  01234567890"));
		for (int p : new int[] {3, 6})
			assertEquals(3, pdf.getPageN(p).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT).size());
		assertEquals(1, pdf.getPageN(2).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT).size());
	}

	@Test
	void ramiPerModello() throws Exception
	{
		PdfReader m730 = stampa("730");
		assertTrue(pagina(m730, 2).startsWith("ROSSI MARIO - Codice Fiscale RSSMRA80A01H501U\n"));
		assertTrue(pagina(m730, 1).contains("MODELLO 730/2025"));

		PdfReader m770 = stampa("770");
		assertTrue(pagina(m770, 1).contains("770 770 ORDINARIO"));
		assertTrue(pagina(m770, 2).contains("Codice Fiscale RSSMRA80A01H501U - ROSSI MARIO"));
		// The tax period heading appears only from page 5.
		assertFalse(pagina(m770, 2).contains("PERIODO D'IMPOSTA 2024"));
		assertTrue(pagina(m770, 5).contains("PERIODO D'IMPOSTA 2024"));
	}

	@Test
	void senzaFontOcrNessunPdf() throws Exception
	{
		// l'installazione dell'ospite senza il font OCR-B: i codici a barre non si possono stampare
		Path home = dir.resolve("gtpi");
		// Files.walk lists each folder before its contents, and copying a folder creates it empty,
		// so the tree is rebuilt in order without the font.
		for (Path p : Files.walk(Path.of("stubs/gtpi")).filter(p -> !p.toString().endsWith("OCRB.TTF")).toList())
			Files.copy(p, home.resolve(Path.of("stubs/gtpi").relativize(p).toString()));
		// Without the font the example exits with 2 and produces no pdf.
		assertEquals(2, esempio(home, "UNIPF"));
		assertTrue(Avvio.output.contains("Stampa non riuscita"));
	}
}
