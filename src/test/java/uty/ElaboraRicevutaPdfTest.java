/*
 * Drives Connettore in the test JVM, not in a child process. It logs in to the test site, requests
 * a receipt page, turns it into ricevuta.pdf and reads back the text of the first page with the
 * com.lowagie PDF library.
 */
package uty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;

import org.junit.jupiter.api.Test;

import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

/** la pagina di una ricevuta trasformata in pdf, come nell'esempio del README */
class ElaboraRicevutaPdfTest extends ConSito
{
	@Test
	void ricevutaInPdf() throws Exception
	{
		// The property stands in for the -Durlbase flag that child runs receive, so it is set
		// before Connettore is built.
		System.setProperty("urlbase", urlbase);
		RigaComando rc = new RigaComando(new String[] {"STDRSS80A01H501Z", "Entratel2024", dir.toString()}, false, getClass(), "");
		Connettore co = new Connettore(getClass(), rc, new Video(rc));
		co.autentica();
		co.generaget(co.urlbase + "/Ricevute/Servizio/ricevuta.do?protocollo=24051510241500001");
		// The call must return 1 and leave logo.gif beside the pdf.
		assertEquals(1, co.elaboraricevutapdf(dir.resolve("ricevuta.pdf").toString()));
		co.spegni();

		assertTrue(Files.exists(dir.resolve("logo.gif")));
		PdfReader pdf = new PdfReader(dir.resolve("ricevuta.pdf").toString());
		String testo = new PdfTextExtractor(pdf).getTextFromPage(1);
		assertTrue(testo.contains("COMUNICAZIONE DI AVVENUTO RICEVIMENTO"), testo);
		assertTrue(testo.contains("Protocollo: 24051510241500001"), testo);
		assertTrue(testo.contains("Documenti trasmessi: 12 acquisiti: 12 scartati: 0"), testo);
	}
}
