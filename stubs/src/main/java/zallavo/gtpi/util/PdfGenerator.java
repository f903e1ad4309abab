/*
 * STAND-IN for the communications-printing host application: builds one PDF from the forms'
 * templates (PDFRead starts it, PDFAppend adds pages) and the texts written on each page
 * (PDFPage chooses the page), with iText 2.1.7.
 */
package zallavo.gtpi.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.PageSize;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import zallavo.gtpi.grafica.Bar;

public class PdfGenerator
{
	private final List<Object[]> pagine = new ArrayList<Object[]>();	// {PdfReader, numero pagina}
	private final Map<Integer, List<Object[]>> testi = new HashMap<Integer, List<Object[]>>();	// pagina -> {x, y, testo}
	private int corrente = 1;

	public void PDFRead(String path)
	{
		pagine.clear();
		testi.clear();
		PDFAppend(path);
	}

	public void PDFAppend(String path)
	{
		try
		{
			PdfReader modello = new PdfReader(path);
			for (int p = 1; p <= modello.getNumberOfPages(); p++) pagine.add(new Object[] {modello, p});
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(path, e);
		}
	}

	public void PDFPage(String pagina)
	{
		corrente = Integer.parseInt(pagina);
	}

	void scrivi(float x, float y, String testo)
	{
		testi.computeIfAbsent(corrente, k -> new ArrayList<Object[]>()).add(new Object[] {x, y, testo});
	}

	public void PDFFlush(String file, Bar pb)
	{
		try (FileOutputStream out = new FileOutputStream(file))
		{
			Document doc = new Document(PageSize.A4);
			PdfWriter writer = PdfWriter.getInstance(doc, out);
			doc.open();
			BaseFont courier = BaseFont.createFont(BaseFont.COURIER, BaseFont.CP1252, false);
			pb.inizia(pagine.size());
			for (int i = 0; i < pagine.size(); i++)
			{
				doc.newPage();
				PdfContentByte cb = writer.getDirectContent();
				cb.addTemplate(writer.getImportedPage((PdfReader) pagine.get(i)[0], (Integer) pagine.get(i)[1]), 0, 0);
				for (Object[] t : testi.getOrDefault(i + 1, new ArrayList<Object[]>()))
				{
					cb.beginText();
					cb.setFontAndSize(courier, 9);
					cb.showTextAligned(PdfContentByte.ALIGN_LEFT, (String) t[2], (Float) t[0], (Float) t[1], 0);
					cb.endText();
				}
				pb.avanza();
			}
			doc.close();
		}
		catch (IOException | DocumentException e)
		{
			throw new IllegalStateException("Errore scrittura " + file, e);
		}
	}
}
