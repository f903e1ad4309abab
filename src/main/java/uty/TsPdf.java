/*
 * Renders a plain-text buffer into an A4 PDF file, one buffer line at a time, using OpenPDF/iText.
 * Inline markers choose bold or normal Courier text, and marker lines start a new page. A line
 * beginning with an img tag embeds a picture from the temporary directory held by the RigaComando
 * passed in. The document and output stream are static, so instances share them while go runs.
 */
package uty;

import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfWriter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;

public class TsPdf 
{
    /**
     * Separator placed between the temporary directory and an image file name when images are
     * loaded.
     */
    public String           FS = File.separator;
    /**
     * Static, so all instances share one document and stream; each go call replaces both.
     */
    private static Document doc;
    private static OutputStream os;      
    private RigaComando rc;

    public TsPdf(RigaComando p_rc) {
        rc = p_rc;
    } 

    public void go(String buffer, String nomefile)
        throws FileNotFoundException,
             DocumentException,
             IOException
    {
        String str;
          
        File f = new File(nomefile);
        // Removes any existing file before writing; a failed delete is ignored, and the stream
        // below truncates the file anyway.
        f.delete();
        os = new FileOutputStream(nomefile);
        
        doc = new Document();
        doc.setPageSize(PageSize.A4);
        // Binds the document to the stream; it must come before open so that added content is
        // written to the file.
        PdfWriter.getInstance(doc,os);
        doc.open();
        Paragraph paragraph;
        int intestazione = 0;
        BufferedReader in = new BufferedReader(
                  new StringReader(buffer));
        
        // f0: normal text, f1: bold text (marked with ~2 ... ~1)
        Font f0 = new Font(Font.COURIER, 8);
        Font f1 = new Font(Font.COURIER, 8);
        
        // Only the style differs from f0, so bold and normal runs keep the same monospaced width.
        f1.setStyle(Font.BOLD);
        str = in.readLine();
        while (str != null)
        {
            String testoNormale = "";
            String testoGrassetto= "";
            // Text before ~2 and between ~2 and ~1 is bold, and text after ~1 is normal; for
            // example "AB~2CD~1EF" gives bold "ABCD" and normal "EF".
            if (str.indexOf("~2") != -1)
            {
                int ind2 = str.indexOf("~2");
                testoGrassetto = str.substring(0,ind2);
                if (str.indexOf("~1") != -1)
                {
                    int ind1 = str.indexOf("~1");
                    testoGrassetto = testoGrassetto + str.substring(ind2+2,ind1);
                    testoNormale = str.substring(ind1+2);
                }    
                else
                {
                    int lunghezza = str.length();
                    testoNormale = "";
                    testoGrassetto = testoGrassetto + str.substring(ind2+2,lunghezza);
                }
            }    
            else if (str.indexOf("~1") != -1)
            {
                    // With ~1 and no ~2, only the first ~1 is removed and the whole line becomes
                    // bold.
                    str = str.substring(0,str.indexOf("~1")) + str.substring(str.indexOf("~1")+2);
                    testoNormale = "";
                    testoGrassetto = str;
            }   
            else
            {
                testoNormale = str;
                testoGrassetto = "";
            }   
            Chunk testo1 = new Chunk(testoNormale,f0);
            Chunk testo2 = new Chunk(testoGrassetto,f1);
            Phrase frase1;
            
            // An empty line still adds a newline phrase, so blank lines keep their vertical space;
            // leading is 10 points for 8-point text.
            if (str.length() == 0)
                frase1 = new Phrase(10.0F, "\n", f0);
            else
            {
                frase1 = new Phrase(10.0F, "");
                frase1.add(testo2);
                frase1.add(testo1);
            }
            // Lines starting with @CF@ add nothing to the document.
            if (str.trim().startsWith("@CF@"))
            {
                str.trim().substring(4);
            }
            else if (str.trim().equals("@*") || str.trim().equals("@&") ||
                str.trim().equals("@#") || str.trim().equals("\f"))
            {
                // page break markers
                doc.newPage();
                intestazione++;
            }
            else
            {
                paragraph = null;
                Image img = null;
                // Only a line whose normal part starts with "<img" is treated as an image; its
                // text is not printed.
                if (testoNormale.startsWith("<img"))
                {
                    String path = "";
                    String[] astr = testoNormale.split(" ");
                    for (int a = 0; a < astr.length; a++)
                    {
                        if (astr[a].trim().contains("src"))
                        {
                            // Only a token with exactly one "=" is used, and getName drops any
                            // directory part; for example src="img/logo.png"> gives logo.png once
                            // the trailing quote and bracket are removed.
                            String[] fil = astr[a].trim().split("=");
                            if (fil.length==2)
                            {
                                File f2 = new File(fil[1]);
                                path = f2.getName();
                                path = path.replaceAll("\">","");
                                // Forces the loop to end after the first usable src token.
                                a = astr.length;
                            }    
                        }
                    }    
                    // If no usable src token was found, the line adds nothing.
                    if (!path.equals(""))
                    {
                        img = Image.getInstance(rc.dirtemp + FS + path);
                        doc.add(img);
                    }    
                }  
                else
                {
                    paragraph = new Paragraph(frase1);
                    // Centers heading lines whose bold part holds either title text.
                    if (testoGrassetto.contains("SERVIZIO TELEMATICO") || testoGrassetto.contains("COMUNICAZIONE DI AVVENUTO RICEVIMENTO"))
                        paragraph.setAlignment(Element.ALIGN_CENTER);
                    doc.add(paragraph);
                }    
            }    
            str = in.readLine();
        }
        in.close();
        // The document is closed before the stream so the finished PDF is written before the file
        // is closed.
        doc.close();
        os.close();
    }    
}
