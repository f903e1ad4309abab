package ZenvaFen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

import uty.ConSito;

/** controllo e scarico delle ricevute dei file inviati */
class ControlloInvioTest extends ConSito
{
	/**
	 * Protocols are 17 characters long.
	 */
	static final String P730 = "24051510241500001", P770 = "24052010350200002", PIVA = "24061211201100003";

	/** record dacbl: protocollo, nome file, dal, al, cosa fare */
	static String record(String protocollo, String nomefile, String dal, String al, String cosa)
	{
		// Each record has fixed widths 17+36+8+8+1 = 70.
		return String.format("%-17s%-36s%-8s%-8s%-1s", protocollo, nomefile, dal, al, cosa);
	}

	private String controlla(String... dacbl) throws Exception
	{
		// Records are joined with CRLF, including after the last one.
		Files.writeString(dir.resolve("dacbl"), String.join("\r\n", dacbl) + "\r\n");
		return esegui("ZenvaFen.ControlloInvio", "STDRSS80A01H501Z", "Entratel2024");
	}

	/** i protocolli dei record di controllo in acbl */
	private List<String> protocolli() throws Exception
	{
		// Sorted, because the order of records in acbl is not asserted.
		return Arrays.stream(leggi("acbl").split("\r\n")).map(r -> r.substring(0, 17)).sorted().toList();
	}

	@Test
	void controlloRicevute() throws Exception
	{
		// A record by protocol, one by file name and date range, one of wrong length that is
		// skipped, and one by range with T.
		assertEquals(ChkpwdTest.OK, controlla(record(P730, "", "", "", "N"),
				record("", "ATPEC770_2024_002", "20240501", "20240531", ""), "record di lunghezza errata",
				record("", "", "20240601", "20240630", "T")));
		assertEquals(List.of(P730, P770, PIVA), protocolli());
		assertTrue(leggi(P730 + ".html").contains("COMUNICAZIONE DI AVVENUTO RICEVIMENTO"));
		assertTrue(Files.exists(dir.resolve(PIVA + ".html")));
		// This run writes no page for P770.
		assertTrue(Files.notExists(dir.resolve(P770 + ".html")));
		String r730 = leggi("acbl").lines().filter(r -> r.startsWith(P730)).findFirst().get();
		// Protocol, type, file name padded to 36, then date.
		assertEquals(P730 + "730ATPEC730_2024_001                   20240515", r730.substring(0, 64));
		// The receipt address is padded to 128 columns, then the flag: 0 in this run.
		assertTrue(r730.endsWith(String.format("%-128s0", urlbase + "/Ricevute/Servizio/ricevuta.do?protocollo=" + P730)), r730);
	}

	@Test
	void sceltaDiCosaScaricare() throws Exception
	{
		// S: solo le ricevute gia' scaricate, con l'allegato
		assertEquals(ChkpwdTest.OK, controlla(record("", "", "20240501", "20240630", "S")));
		assertEquals(List.of(P770), protocolli());
		assertTrue(leggi(P770 + "_scarti.txt").contains("documenti scartati 1"));
		assertTrue(Files.notExists(dir.resolve(P730 + ".html")));
		// N: solo quelle pronte e non ancora scaricate
		assertEquals(ChkpwdTest.OK, controlla(record("", "", "20240501", "20240630", "N")));
		assertEquals(List.of(P730, PIVA), protocolli());
		// C: nessuno scarico, solo i record di controllo, con le ricevute ora segnate come scaricate
		Files.delete(dir.resolve(P730 + ".html"));
		// Even with the P730 page deleted, C writes no pages.
		assertEquals(ChkpwdTest.OK, controlla(record("", "", "20240501", "20240630", "C")));
		assertEquals(List.of(P730, P770, PIVA), protocolli());
		assertTrue(Files.notExists(dir.resolve(P730 + ".html")));
		// After C every record ends with flag 1.
		assertTrue(leggi("acbl").lines().allMatch(r -> r.endsWith("1")));
	}

	@Test
	void nessunaRicevuta() throws Exception
	{
		// An empty range returns 01 with no records.
		assertEquals("01|Nessun Record in Uscita", controlla(record("", "", "20200101", "20200131", "T")));
		// A file with only a wrong-length record counts as no work.
		assertEquals("01|Nessuna operazione da eseguire", controlla("record di lunghezza errata"));
	}

	@Test
	void giornoSenzaRisposta() throws Exception
	{
		// la ricerca di un solo giorno che il sito non serve entro 30 secondi non si puo' dividere oltre
		assertEquals("99|Read timed out", controlla(record("", "", "20240102", "20240102", "T")));
	}
}
