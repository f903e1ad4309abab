/*
 * Builds one PDF for one or more selected declarations of a supply, fills it with their field
 * values, and stamps a Code 128 barcode and an OCR code line onto it. stampaMultiCom drives the
 * flow: appendMultiProspetti first joins the blank templates in order, then one of the three
 * createMultiProspetti methods writes the fields page by page, PdfGenerator flushes a temporary
 * file, and barcode_mult stamps a copy and deletes the temporary one. The fill methods and
 * barcode_mult share the arrays num_pag, code_line and denom_contrib, with one slot per selected
 * declaration. Field placement uses posizione, which this class never assigns.
 */
package zallavo.gtpi.grafica;

import com.lowagie.text.Image;
import com.lowagie.text.pdf.Barcode128;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStamper;

import zallavo.gtpi.beans.CampoComunicazione;
import zallavo.gtpi.beans.Comunicazione;
import zallavo.gtpi.beans.Dichiarazione;
import zallavo.gtpi.beans.Fornitura;
import zallavo.gtpi.util.Costants;
import zallavo.gtpi.util.CreaProspetti;
import zallavo.gtpi.util.FileManager;
import zallavo.gtpi.util.PdfGenerator;
import zallavo.gtpi.util.Utility;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagLayout;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.swing.JDialog;

public class WinFornDicTs {

    /**
     * Supply list given at construction; here only its size is read, to size ht_forn.
     */
    Vector vect_forniture;
    Vector v_dichiaraz_sel;
    Hashtable props;
    /**
     * Per-declaration page counts, written by the fill methods and summed in barcode_mult to
     * choose the page that gets each barcode.
     */
    int num_pag[];
    /**
     * Per-declaration code lines: the payment identifier followed by ten characters of the F24
     * amount. barcode_mult reads characters 0–28 of each one.
     */
    String code_line[];
    /**
     * Per-declaration flag_pf_pnf followed by the taxpayer name. barcode_mult reads the first
     * character as a flag and characters 1–45 as text.
     */
    String denom_contrib[];
    /**
     * Field-position table passed unchanged to every CreaProspetti.createPage call; it starts null
     * and nothing in this class assigns it.
     */
    public Hashtable posizione = null;
    private Hashtable puntaVector = null;
    private Hashtable ht_forn = null;
    private FlowLayout flBottoni;
    private GridBagLayout gbl = null;
    int hfd;
    int wfd;

    /**
     * Output directory ending with the separator, so file names can be appended directly.
     */
    private String destinazione;

    /**
     * Calls size() on forniture, so a null vector throws here.
     */
    public WinFornDicTs(Vector forniture, String Destinazione) {
        vect_forniture = forniture;
        ht_forn = new Hashtable(vect_forniture.size());
        // The separator is added once so every later path is just destinazione + file name.
        destinazione = Destinazione + Costants.SEPARATOR;
    }

    /**
     * Returns the name of the stamped PDF inside destinazione, or "" if loading, filling, flushing
     * or stamping fails. The order of id_dic sets the order of the declarations in the output and
     * the index of their slots in the shared arrays.
     */
    protected String stampaMultiCom(String[] id_dic, String id_forn) {
        // The dialog only hosts the progress bar that PDFFlush receives.
        JDialog jd = new JDialog();
        Bar pb = new Bar(jd);
        PdfGenerator pdf = new PdfGenerator();
        CampoComunicazione c_com = null;
        String nome_file = "";
        try {
            // Every id in id_dic must be a key of this supply's declarations and communications
            // tables; the fill methods dereference the lookups without a null check.
            Fornitura forn = FileManager.caricaFornitura(id_forn);

            // The templates must be appended before any field is written, because the fill methods
            // only select pages by number and draw onto them.
            appendMultiProspetti(id_dic, pdf, forn);

            // The fill method is picked from the current model code: UNIPF, M730, or any other
            // code for createMultiProspettiSC_SP. Each of them rebuilds the three shared arrays.
            if (Costants.MODELLO.getcodice().equalsIgnoreCase(Costants.MODELLO_UNIPF))
                createMultiProspettiUPF(id_dic, pdf, forn);

            else if (Costants.MODELLO.getcodice().equalsIgnoreCase(Costants.MODELLO_M730))
                createMultiProspetti730(id_dic, pdf, forn);

            else if (Costants.MODELLO.getcodice().equalsIgnoreCase(Costants.MODELLO_UNIPF) == false &&
                    Costants.MODELLO.getcodice().equalsIgnoreCase(Costants.MODELLO_M730) == false)
                createMultiProspettiSC_SP(id_dic, pdf, forn);

        } catch (Exception e) {
            // Any failure while loading or filling returns "" before a file is written, so
            // barcode_mult never runs on a partial document.
            e.printStackTrace();
            return "";
        }


        Random number = new Random();
        // One declaration gives "temp<id>.pdf". A range gets a random int, which can be negative,
        // for example "tempintervallo-815.pdf". The "temp" prefix matters because barcode_mult
        // strips its first four characters to name the final file.
        if (id_dic.length == 1) {
            nome_file = "temp" + id_dic[0] + ".pdf";
        } else {
            nome_file = "tempintervallo" + number.nextInt() + ".pdf";
        }
        File temp = new File(destinazione + nome_file);
        try {
            // Writes the filled document to disk. Only OutOfMemoryError is caught here, and it
            // returns "" with a console hint to print a smaller range.
            pdf.PDFFlush(destinazione + nome_file, pb);
        } catch (OutOfMemoryError mem) {
            System.out.println("Memoria insufficiente. Ridurre l'intervallo di stampa");
            return "";
        }

        // Stamps the temporary file and returns the final file name.
        return barcode_mult(code_line, num_pag, nome_file, denom_contrib);

    }

    /**
     * Opens the temporary PDF and writes a stamped copy named nomefile minus its first four
     * characters. For declaration i it adds numpag[0..i] to find the target page, so numpag {3, 2}
     * stamps pages 3 and 5. On any exception the result is "". The input file is deleted in both
     * cases.
     */
    private String barcode_mult(String codeline[], int numpag[], String nomefile, String denomcontrib[]) {

        // "temp42.pdf" becomes "42.pdf" and "tempintervallo7.pdf" becomes "intervallo7.pdf". The
        // output therefore never overwrites the file being read.
        String app = nomefile.substring(4);

        int tot_pag = 0;

        try {
            PdfReader reader = new PdfReader(destinazione + nomefile);
            // OCR-B is loaded from the images directory and embedded (third argument true) with
            // the Cp1252 encoding. A missing font file throws and ends in the catch.
            BaseFont ocr = BaseFont.createFont(Costants.IMAGES_DIR + "OCRB.TTF",
                    "Cp1252", true);
            BaseFont courier = BaseFont.createFont("Courier", "Cp1252", true);
            reader.getPageSize(1);

            // The output stream is opened before the stamper that writes into it, and it is closed
            // through stamp.close().
            FileOutputStream fos = new FileOutputStream(destinazione + app);

            PdfStamper stamp = new PdfStamper(reader, fos);

            // Loops over numpag, so codeline and denomcontrib need at least as many entries. The
            // fill methods size all three arrays to id_dic.length.
            for (int i = 0; i < numpag.length; i++) {
                Barcode128 pd = new Barcode128();
                pd.setCode(codeline[i]);
                // The running total is updated before the page lookup, so each declaration's stamp
                // goes on the page ending its block and not on its first page.
                tot_pag += numpag[i];
                // The over-content layer draws on top of the template and the filled fields, so
                // the barcode is not hidden by page content.
                PdfContentByte under = stamp.getOverContent(tot_pag);
                // The same barcode is built twice so that two separate Image objects can take two
                // absolute positions on one page, at y 78 and y 462. Both are scaled to 130%
                // horizontally and to four times the bar height vertically.
                Image img = pd.createImageWithBarcode(under, null, Color.white);
                img.setAbsolutePosition(307, 78);
                img.scalePercent(130, 4 * pd.getBarHeight());

                Image img2 = pd.createImageWithBarcode(under, null, Color.white);
                img2.setAbsolutePosition(307, 462);
                img2.scalePercent(130, 4 * pd.getBarHeight());
                // A code line that starts with 18 spaces means there is no payment identifier.
                // Nothing is drawn, but that block's pages still count in tot_pag.
                if (codeline[i].substring(0, 18).equalsIgnoreCase("                  ") == false) {
                    under.addImage(img);
                    under.addImage(img2);
                    under.beginText();
                    under.setFontAndSize(ocr, 10);
                    under.setCharacterSpacing(1.205f);
                    // The OCR line is built as "<" + chars 0–18 + ">" + nine spaces + chars 18–26
                    // + "+" + chars 26–28 + ">", centered at x 271, y 24. For identifier
                    // 123456789012345678 and amount digits 0000012345, it reads
                    // "<123456789012345678>         00000123+45>".
                    under.showTextAligned(PdfContentByte.ALIGN_CENTER, "<" + codeline[i].substring(0, 18) + ">         " + codeline[i].substring(18, 26) + "+" + codeline[i].substring(26, 28) + ">", 271, 24, 0);
                    under.endText();
                    // Only when the leading flag is "1" is the name split into chars 1–24 and
                    // 24–45 and drawn right-aligned at x 260 and 504. It is drawn at y 696 and
                    // again at y 313, matching the two barcode copies. The denomination must be at
                    // least 45 characters long or substring throws.
                    if (denomcontrib[i].substring(0, 1).equalsIgnoreCase("1")) {
                        under.beginText();
                        under.setFontAndSize(courier, 10);
                        under.showTextAligned(PdfContentByte.ALIGN_RIGHT, denomcontrib[i].substring(1, 24), 260, 696, 0);
                        under.showTextAligned(PdfContentByte.ALIGN_RIGHT, denomcontrib[i].substring(24, 45), 504, 696, 0);
                        under.showTextAligned(PdfContentByte.ALIGN_RIGHT, denomcontrib[i].substring(1, 24), 260, 313, 0);
                        under.showTextAligned(PdfContentByte.ALIGN_RIGHT, denomcontrib[i].substring(24, 45), 504, 313, 0);
                        under.endText();
                    }
                }
            }

            // Closing the stamper writes the output file. Without it the stamped PDF stays
            // incomplete.
            stamp.close();

        } catch (Exception de) {
            de.printStackTrace();
            app = ""; // documento incompleto: nessun file da restituire
        }

        // The temporary input is removed whether stamping succeeded or not, so a failure leaves
        // only the partial output, if any.
        File tmp = new File(destinazione + nomefile);
        tmp.delete();
        return app;
    }

    /**
     * Joins the blank template pages for every selected declaration into one document, in id_dic
     * order. The first template opened starts the document through PDFRead, and every later one is
     * appended. Each prospetto code is mapped to a template file name through the current model's
     * prospetti table.
     */
    private void appendMultiProspetti(String id_dic[], PdfGenerator pdf, Fornitura forn) {
        Hashtable tableProspetti = Costants.MODELLO.getprospetti();
        Hashtable dichiarazioni = forn.getDichiarazioni();
        for (int i = 0; i < id_dic.length; i++) {
            Dichiarazione dic = (Dichiarazione) dichiarazioni.get(id_dic[i]);
            // The declaration's prospetti are turned into an ordered vector of codes, and that
            // vector decides which templates are joined and in what order.
            Vector codProspetti = CreaProspetti.vectorProspetti(dic.getProspetti());

            String path = "";
            int k = 0;
            int p = 7;
            // For model "3" the first seven codes are skipped (the loop starts at p = 7), and
            // empty codes add no page. For example, with ten codes only indexes 7, 8 and 9 are
            // considered.
            if (dic.getModello().equalsIgnoreCase("3")) {
                for (k = p; k < codProspetti.size(); k++) {
                    String s = (String) codProspetti.elementAt(k);
                    if (s.equalsIgnoreCase("") == false) {
                        path = Costants.PDF_PROSPETTI_PATH + (String) tableProspetti.get(s);
                        // Only index 7 of the first declaration opens the document. Later codes
                        // and declarations are appended after it.
                        if (k == p && i == 0) {
                            pdf.PDFRead(path);
                        } else {
                            pdf.PDFAppend(path);
                        }
                    }
                }
            }
            else {
                // Other models use every code from index 0. The very first code of the first
                // declaration opens the document.
                for (k = 0; k < codProspetti.size(); k++) {
                    path = Costants.PDF_PROSPETTI_PATH + (String) tableProspetti.get(codProspetti.elementAt(k));
                    if (k == 0 && i == 0) {
                        pdf.PDFRead(path);
                    }
                    else {
                        pdf.PDFAppend(path);
                    }
                }
            }
        }
    }


    /**
     * Fills the joined templates for the 730 model. The counter page runs across all declarations
     * and selects the page that later createPage calls draw on. Codes in each communication are
     * ordered so that a change in their two-character prefix means the next prospetto page. pp
     * counts this declaration's pages for num_pag and is reset after each declaration.
     */
    private void createMultiProspetti730(String[] id_dic, PdfGenerator pdf, Fornitura forn) {
        String intesta_pagine = "", identificativo = "", numcom = "", comp_nome = "", denom_dic = "", denom_dic_let = "";
        String indirizzo = "", comune = "", comune_uffcomp = "";

        Hashtable dichiarazioni = forn.getDichiarazioni();
        Hashtable comunicazioni = forn.getComunicazioni();
        int page = 0, pp = 1;
        num_pag = new int[id_dic.length];
        code_line = new String[id_dic.length];
        denom_contrib = new String[id_dic.length];

        // page is incremented at the top so each declaration's first prospetto starts on a fresh
        // page after the previous declaration's last one.
        for (int ind = 0; ind < id_dic.length; ind++) {
            page++;
            int ind_prospetto = 0;
            Hashtable h_dic = dichiarazioni;
            Dichiarazione dic = (Dichiarazione) h_dic.get(id_dic[ind]);
            comp_nome = Utility.compattaNome(dic.getDenom_contr());
            denom_dic = Utility.compattaNome(dic.getDenom_dic());

            intesta_pagine = comp_nome.trim() + " - Codice Fiscale " + dic.getCodice_fiscale_contr();
            identificativo = dic.getId();
            numcom = dic.getNum_com();
            indirizzo = (dic.getIndirizzo_dic()).trim();
            comune = dic.getCap_dic() + " " + dic.getComune_dic().trim() + " " + dic.getProvincia_dic();

            Comunicazione com = (Comunicazione) comunicazioni.get(id_dic[ind]);

            Hashtable campi_prospetti = com.getCampi_prospetti();
            Vector codici_ordinati = com.getV_prospetti();

            // The ordered code vector must have at least one element. Its first code sets the
            // starting prospetto.
            String codiceTmp = (String) codici_ordinati.elementAt(0);
            String prospetto_attuale = codiceTmp.substring(0, 2);

            pdf.PDFPage(Integer.toString(page));

            // The "0001" header with name and tax code is written on the first page unless the
            // prefix is H0, B1, B5, B6 or B7, or the code starts with L.
            if (codiceTmp.substring(0, 2).equals("H0") == false && codiceTmp.substring(0, 2).equals("B1") == false
                    && codiceTmp.substring(0, 2).equals("B5") == false && codiceTmp.substring(0, 2).equals("B6") == false
                    && codiceTmp.substring(0, 2).equals("B7") == false && codiceTmp.substring(0, 1).equals("L") == false) {
                CreaProspetti.createPage(codiceTmp.substring(0, 2) + "0001", posizione, pdf, intesta_pagine);
            }

            // Codes starting with L fill a letter page. tipo_com "0" chooses the L0 layout and any
            // other value chooses L1. The declarant name is cut to 40 characters.
            if (codiceTmp.substring(0, 1).equalsIgnoreCase("L")) {
                String tipocod = "";

                if (dic.getTipo_com().equals("0"))
                    tipocod = "L0";
                else
                    tipocod = "L1";
                denom_dic_let = denom_dic;
                if (denom_dic.length() > 40)
                    denom_dic_let = denom_dic.substring(0, 40);
                // When the taxpayer's tax code differs from the declarant's, a "Contribuente"
                // label and the taxpayer name are also printed.
                if (dic.getCodice_fiscale_contr().equalsIgnoreCase(dic.getCodice_fiscale_dic()) == false) {
                    CreaProspetti.createPage(tipocod + "0001", posizione, pdf, "Contribuente");
                    CreaProspetti.createPage(tipocod + "0002", posizione, pdf, comp_nome);
                }
                CreaProspetti.createPage(tipocod + "0102", posizione, pdf, denom_dic_let);
                CreaProspetti.createPage(tipocod + "0202", posizione, pdf, indirizzo);
                CreaProspetti.createPage(tipocod + "0303", posizione, pdf, comune);

                // L0 prints the plain tax code, id, communication number, model description,
                // intermediary code and tipo_com text centered in 98 columns. L1 prefixes the tax
                // code with "C.F.  ", uses other slots for id and number, and prints the model
                // sigla in the L1–L4 slot chosen by tipo_com 1, 2, 3 or A/B. Any other tipo_com
                // prints no sigla.
                if (tipocod.equals("L0")) {
                    CreaProspetti.createPage(tipocod + "0101", posizione, pdf, dic.getCodice_fiscale_contr().trim());
                    CreaProspetti.createPage(tipocod + "0201", posizione, pdf, dic.getId());
                    CreaProspetti.createPage(tipocod + "0301", posizione, pdf, numcom);
                    CreaProspetti.createPage(tipocod + "0401", posizione, pdf, Costants.MODELLO.getdescrizione());
                    CreaProspetti.createPage(tipocod + "0501", posizione, pdf, forn.getCod_intermed());
                    CreaProspetti.createPage(tipocod + "0601", posizione, pdf, Utility.centra(Utility.testoTipocom(dic.getTipo_com()), 98));
                } else {
                    CreaProspetti.createPage(tipocod + "0101", posizione, pdf, "C.F.  " + dic.getCodice_fiscale_contr().trim());
                    CreaProspetti.createPage(tipocod + "0806", posizione, pdf, dic.getId());
                    CreaProspetti.createPage(tipocod + "0701", posizione, pdf, numcom);
                    if (dic.getTipo_com().equals("1")) CreaProspetti.createPage("L10401", posizione, pdf, Costants.MODELLO.getsigla());
                    if (dic.getTipo_com().equals("2")) CreaProspetti.createPage("L20401", posizione, pdf, Costants.MODELLO.getsigla());
                    if (dic.getTipo_com().equals("3")) CreaProspetti.createPage("L30401", posizione, pdf, Costants.MODELLO.getsigla());
                    if (dic.getTipo_com().equals("A") || dic.getTipo_com().equals("B")) CreaProspetti.createPage("L40401", posizione, pdf, Costants.MODELLO.getsigla());
                }
            }

            // Every first page except H0 and L gets the model description centered in 90 columns
            // as its title.
            if (codiceTmp.substring(0, 2).equals("H0") == false && codiceTmp.substring(0, 1).equals("L") == false) {
                CreaProspetti.createPage(codiceTmp.substring(0, 2) + "0000", posizione, pdf, Utility.centra(Costants.MODELLO.getdescrizione(), 90));
            }

            for (int j = 0; j < codici_ordinati.size(); j++) {
                String codice = (String) codici_ordinati.elementAt(j);
                String descrizione = (String) campi_prospetti.get(codice);

                // A prefix change moves to the next page. Codes A10010, A10020, B10010 put the
                // first two on one page. B10010 then goes on the next page, which gets a title but
                // no 0001 header, because B1 is excluded.
                if (codice.substring(0, 2).equals(prospetto_attuale) == false) {
                    prospetto_attuale = codice.substring(0, 2);
                    page++;
                    pdf.PDFPage(Integer.toString(page));
                    // Stored but not read anywhere in this method.
                    ind_prospetto = j;

                    if (codice.substring(0, 2).equals("H0") == false && codice.substring(0, 2).equals("B1") == false
                            && codice.substring(0, 2).equals("B5") == false && codice.substring(0, 2).equals("B6") == false
                            && codice.substring(0, 2).equals("B7") == false && codice.substring(0, 1).equals("L") == false) {
                        CreaProspetti.createPage(codice.substring(0, 2) + "0001", posizione, pdf, intesta_pagine);
                    }

                    if (codice.substring(0, 2).equals("H0") == false && codice.substring(0, 1).equals("L") == false) {
                        CreaProspetti.createPage(codice.substring(0, 2) + "0000", posizione, pdf, Utility.centra(Costants.MODELLO.getdescrizione(), 90));
                    }

                    // Only new pages that are neither H0 nor L add to pp. H0 or L pages instead
                    // get the spaced tax code in slots 0020/0040 and the spaced payment identifier
                    // in 0060/0070. Flag "2" also adds the raw denomination in 0030/0050.
                    if (codice.substring(0, 2).equals("H0") == false && codice.substring(0, 1).equals("L") == false) {
                        pp++;
                    } else {
                        CreaProspetti.createPage(codice.substring(0, 2) + "0020", posizione, pdf, Utility.CF_spaziato(dic.getCodice_fiscale_contr(), dic.getFlag_pf_pnf()));
                        CreaProspetti.createPage(codice.substring(0, 2) + "0040", posizione, pdf, Utility.CF_spaziato(dic.getCodice_fiscale_contr(), dic.getFlag_pf_pnf()));
                        CreaProspetti.createPage(codice.substring(0, 2) + "0060", posizione, pdf, Utility.CF_spaziato(dic.getIdentif_pagam(), ""));
                        CreaProspetti.createPage(codice.substring(0, 2) + "0070", posizione, pdf, Utility.CF_spaziato(dic.getIdentif_pagam(), ""));
                        if (dic.getFlag_pf_pnf().equalsIgnoreCase("2")) {
                            CreaProspetti.createPage(codice.substring(0, 2) + "0030", posizione, pdf, dic.getDenom_contr());
                            CreaProspetti.createPage(codice.substring(0, 2) + "0050", posizione, pdf, dic.getDenom_contr());
                        }
                    }
                }

                // Every code is drawn on the current page with its value from the communication's
                // field table, after any page switch and header above.
                CreaProspetti.createPage(codice, posizione, pdf, descrizione);

            }

            // A payment identifier that is not 18 spaces adds one to pp. For example, the first
            // page plus two counted later pages plus an identifier gives num_pag 4.
            if (dic.getIdentif_pagam().equalsIgnoreCase("                  ")==false) pp++;
            num_pag[ind] = pp;
            denom_contrib[ind] = dic.getFlag_pf_pnf() + dic.getDenom_contr();
            // The code line is the payment identifier plus characters 8–18 of the F24 amount, so
            // the amount must be at least 18 characters long.
            code_line[ind] = dic.getIdentif_pagam() + dic.getImporto_F24().substring(8, 18);

            // pp goes back to 1 for the next declaration, while page keeps running so later
            // declarations do not overwrite earlier pages.
            pp = 1;
        }
    }


    /**
     * Fills the joined templates for the UNIPF model with the same page and code walk as the 730
     * version. The difference is in the headers and the H0 fields: every page that is neither H0
     * nor L gets both the description title (90 columns) and the name and tax-code header centered
     * in 112 columns.
     */
    private void createMultiProspettiUPF(String[] id_dic, PdfGenerator pdf, Fornitura forn) {
        String intesta_pagine = "", identificativo = "", numcom = "", comp_nome = "", denom_dic = "", denom_dic_let = "";
        String indirizzo = "", comune = "", comune_uffcomp = "";

        int page = 0, pp = 1;
        Hashtable dichiarazioni = forn.getDichiarazioni();
        Hashtable comunicazioni = forn.getComunicazioni();
        num_pag = new int[id_dic.length];
        code_line = new String[id_dic.length];
        denom_contrib = new String[id_dic.length];
        for (int ind = 0; ind < id_dic.length; ind++) {
            page++;

            Dichiarazione dic = (Dichiarazione) dichiarazioni.get(id_dic[ind]);
            comp_nome = Utility.compattaNome(dic.getDenom_contr());
            denom_dic = Utility.compattaNome(dic.getDenom_dic());
            intesta_pagine = comp_nome.trim() + " - Codice Fiscale " + dic.getCodice_fiscale_contr();
            identificativo = dic.getId();
            numcom = dic.getNum_com();
            indirizzo = (dic.getIndirizzo_dic()).trim();
            comune = dic.getCap_dic() + " " + dic.getComune_dic().trim() + " " + dic.getProvincia_dic();

            Comunicazione com = (Comunicazione) comunicazioni.get(id_dic[ind]);

            Hashtable campi_prospetti = com.getCampi_prospetti();
            Vector codici_ordinati = com.getV_prospetti();

            String codiceTmp = (String) codici_ordinati.elementAt(0);
            String prospetto_attuale = codiceTmp.substring(0, 2);

            pdf.PDFPage(Integer.toString(page));

            // Unlike the 730 model, no B prefix is excluded here. Only H0 and L first pages skip
            // the title and header.
            if (codiceTmp.substring(0, 2).equals("H0") == false && codiceTmp.substring(0, 1).equalsIgnoreCase("L") == false) {
                CreaProspetti.createPage(codiceTmp.substring(0, 2) + "0000", posizione, pdf, Utility.centra(Costants.MODELLO.getdescrizione(), 90));
                CreaProspetti.createPage(codiceTmp.substring(0, 2) + "0001", posizione, pdf, Utility.centra(intesta_pagine, 112));
            }

            // The letter-page block matches the 730 one: L0 or L1 from tipo_com, declarant name
            // cut to 40 characters, taxpayer block only when the two tax codes differ.
            if (codiceTmp.substring(0, 1).equalsIgnoreCase("L")) {
                String tipocod = "";

                if (dic.getTipo_com().equals("0"))
                    tipocod = "L0";
                else
                    tipocod = "L1";
                denom_dic_let = denom_dic;
                if (denom_dic.length() > 40)
                    denom_dic_let = denom_dic.substring(0, 40);
                if (dic.getCodice_fiscale_contr().equalsIgnoreCase(dic.getCodice_fiscale_dic()) == false) {
                    CreaProspetti.createPage(tipocod + "0001", posizione, pdf, "Contribuente");
                    CreaProspetti.createPage(tipocod + "0002", posizione, pdf, comp_nome);
                }
                CreaProspetti.createPage(tipocod + "0102", posizione, pdf, denom_dic_let);
                CreaProspetti.createPage(tipocod + "0202", posizione, pdf, indirizzo);
                CreaProspetti.createPage(tipocod + "0303", posizione, pdf, comune);

                if (tipocod.equals("L0")) {
                    CreaProspetti.createPage(tipocod + "0101", posizione, pdf, dic.getCodice_fiscale_contr().trim());
                    CreaProspetti.createPage(tipocod + "0201", posizione, pdf, dic.getId());
                    CreaProspetti.createPage(tipocod + "0301", posizione, pdf, numcom);
                    CreaProspetti.createPage(tipocod + "0401", posizione, pdf, Costants.MODELLO.getdescrizione());
                    CreaProspetti.createPage(tipocod + "0501", posizione, pdf, forn.getCod_intermed());
                    CreaProspetti.createPage(tipocod + "0601", posizione, pdf, Utility.centra(Utility.testoTipocom(dic.getTipo_com()), 98));
                } else {
                    CreaProspetti.createPage(tipocod + "0101", posizione, pdf, "C.F.  " + dic.getCodice_fiscale_contr().trim());
                    CreaProspetti.createPage(tipocod + "0806", posizione, pdf, dic.getId());
                    CreaProspetti.createPage(tipocod + "0701", posizione, pdf, numcom);
                    if (dic.getTipo_com().equals("1")) CreaProspetti.createPage("L10401", posizione, pdf, Costants.MODELLO.getsigla());
                    if (dic.getTipo_com().equals("2")) CreaProspetti.createPage("L20401", posizione, pdf, Costants.MODELLO.getsigla());
                    if (dic.getTipo_com().equals("3")) CreaProspetti.createPage("L30401", posizione, pdf, Costants.MODELLO.getsigla());
                    if (dic.getTipo_com().equals("A") || dic.getTipo_com().equals("B")) CreaProspetti.createPage("L40401", posizione, pdf, Costants.MODELLO.getsigla());
                }
            }

            for (int j = 0; j < codici_ordinati.size(); j++) {
                String codice = (String) codici_ordinati.elementAt(j);
                String descrizione = (String) campi_prospetti.get(codice);

                // A prefix change selects the next page. Only non-H0, non-L pages add to pp, and
                // they add to it only here, at the switch.
                if (codice.substring(0, 2).equals(prospetto_attuale) == false) {
                    prospetto_attuale = codice.substring(0, 2);
                    page++;
                    pdf.PDFPage(Integer.toString(page));

                    if (codice.substring(0, 2).equals("H0") == false && codice.substring(0, 1).equalsIgnoreCase("L") == false) {
                        CreaProspetti.createPage(codice.substring(0, 2) + "0000", posizione, pdf, Utility.centra(Costants.MODELLO.getdescrizione(), 90));
                        CreaProspetti.createPage(codice.substring(0, 2) + "0001", posizione, pdf, Utility.centra(intesta_pagine, 112));
                        pp++;
                    }

                    // The tax code and payment-identifier slots are filled only on H0 pages.
                    // Letter pages get none of them.
                    if (codice.substring(0, 2).equalsIgnoreCase("H0")) {
                        CreaProspetti.createPage(codice.substring(0, 2) + "0020", posizione, pdf, Utility.CF_spaziato(dic.getCodice_fiscale_contr(), dic.getFlag_pf_pnf()));
                        CreaProspetti.createPage(codice.substring(0, 2) + "0040", posizione, pdf, Utility.CF_spaziato(dic.getCodice_fiscale_contr(), dic.getFlag_pf_pnf()));
                        CreaProspetti.createPage(codice.substring(0, 2) + "0060", posizione, pdf, Utility.CF_spaziato(dic.getIdentif_pagam(), ""));
                        CreaProspetti.createPage(codice.substring(0, 2) + "0070", posizione, pdf, Utility.CF_spaziato(dic.getIdentif_pagam(), ""));
                        if (dic.getFlag_pf_pnf().equalsIgnoreCase("2")) {
                            CreaProspetti.createPage(codice.substring(0, 2) + "0030", posizione, pdf, dic.getDenom_contr());
                            CreaProspetti.createPage(codice.substring(0, 2) + "0050", posizione, pdf, dic.getDenom_contr());
                        }
                    }
                }
                CreaProspetti.createPage(codice, posizione, pdf, descrizione);
            }

            // As in the other fill methods, a non-blank identifier adds a page to num_pag and the
            // code line takes F24 amount characters 8–18.
            if (dic.getIdentif_pagam().equalsIgnoreCase("                  ")==false)  pp++;
            num_pag[ind] = pp;
            denom_contrib[ind] = dic.getFlag_pf_pnf() + dic.getDenom_contr();
            code_line[ind] = dic.getIdentif_pagam() + dic.getImporto_F24().substring(8, 18);

            pp = 1;
        }
    }


    /**
     * Fills the joined templates for every model other than UNIPF and M730. The page walk, pp
     * counting and shared arrays work as in createMultiProspettiUPF. Three things are added: a
     * per-declaration model text for declaration model "7", a tax-period line, and a denomination
     * converted differently for flag "2".
     */
    private void createMultiProspettiSC_SP(String[] id_dic, PdfGenerator pdf, Fornitura forn) {
        String intesta_pagine = "", identificativo = "", numcom = "", appo = "";
        String denominazione = "", denom_dic = "";
        String denominazione_let = "", denom_dic_let = "";
        String indirizzo = "", comune = "", comune_uffcomp = "";
        String modello = "", tipo770 = "";
        int page = 0, pp = 1;

        Hashtable dichiarazioni = forn.getDichiarazioni();
        Hashtable comunicazioni = forn.getComunicazioni();
        num_pag = new int[id_dic.length];
        code_line = new String[id_dic.length];
        denom_contrib = new String[id_dic.length];

        for (int ind = 0; ind < id_dic.length; ind++) {
            page++;

            Dichiarazione dic = (Dichiarazione) dichiarazioni.get(id_dic[ind]);
            // Flag "2" passes the names through Utility.charReplace, and any other flag uses
            // Utility.compattaNome.
            if (dic.getFlag_pf_pnf().equalsIgnoreCase("2")) {
                denominazione = Utility.charReplace(dic.getDenom_contr());
                denom_dic = Utility.charReplace(dic.getDenom_dic());
            } else {
                denominazione = Utility.compattaNome(dic.getDenom_contr());
                denom_dic = Utility.compattaNome(dic.getDenom_dic());
            }

            // The header reads "Codice Fiscale <code> - <name>" and is cut to 85 characters before
            // being centered in 112 columns.
            appo = "Codice Fiscale " + dic.getCodice_fiscale_contr().trim() + " - " + denominazione;
            if (appo.length() >= 85)
                intesta_pagine = appo.substring(0, 85);
            else
                intesta_pagine = appo;

            // tipo770 maps codes 1–4 to the 770 form constants. Any other code leaves the value
            // from an earlier declaration, or "" for the first one.
            if (dic.getTipo770().equalsIgnoreCase("4")) tipo770 = Costants.MOD770SEMP_AUT;
            if (dic.getTipo770().equalsIgnoreCase("3")) tipo770 = Costants.MOD770SEMP_DIP;
            if (dic.getTipo770().equalsIgnoreCase("2")) tipo770 = Costants.MOD770SEMP;
            if (dic.getTipo770().equalsIgnoreCase("1")) tipo770 = Costants.MOD770ORD;
            // Declaration model "7" uses the short description plus the 770 type, and that text
            // goes into L0 slot 0401. Other models use the full description.
            if (dic.getModello().equals("7"))
                modello = Costants.MODELLO.getdescrizione_breve() + " " + tipo770;
            else
                modello = Costants.MODELLO.getdescrizione();

            identificativo = dic.getId();
            numcom = dic.getNum_com();
            indirizzo = (dic.getIndirizzo_dic()).trim();
            comune = dic.getCap_dic() + " " + dic.getComune_dic().trim() + " " + dic.getProvincia_dic();

            Comunicazione com = (Comunicazione) comunicazioni.get(id_dic[ind]);

            Hashtable campi_prospetti = com.getCampi_prospetti();
            Vector codici_ordinati = com.getV_prospetti();

            String codiceTmp = (String) codici_ordinati.elementAt(0);
            String prospetto_attuale = codiceTmp.substring(0, 2);

            pdf.PDFPage(Integer.toString(page));

            if (codiceTmp.substring(0, 2).equals("H0") == false && codiceTmp.substring(0, 1).equalsIgnoreCase("L") == false) {
                CreaProspetti.createPage(codiceTmp.substring(0, 2) + "0000", posizione, pdf, Utility.centra(Costants.MODELLO.getdescrizione(), 90));
                CreaProspetti.createPage(codiceTmp.substring(0, 2) + "0001", posizione, pdf, Utility.centra(intesta_pagine, 112));
                // The tax-period line "0004", centered in 100 columns, is skipped for declaration
                // models "7" and "4".
                if (dic.getModello().equals("7") == false && dic.getModello().equals("4") == false) CreaProspetti.createPage(codiceTmp.substring(0, 2) + "0004", posizione, pdf, Utility.centra(Costants.MODELLO.getperiodo_imposta(), 100));
            }

            if (codiceTmp.substring(0, 1).equalsIgnoreCase("L")) {
                String tipocod = "";

                if (dic.getTipo_com().equals("0"))
                    tipocod = "L0";
                else
                    tipocod = "L1";
                denom_dic_let = denom_dic;
                denominazione_let = denominazione;
                // On letter pages the declarant name is cut to 40 characters and the taxpayer name
                // to 44.
                if (denom_dic.length() > 40)    denom_dic_let = denom_dic.substring(0, 40);
                if (denominazione.length() > 44) denominazione_let = denominazione.substring(0, 44);

                if (dic.getCodice_fiscale_contr().equalsIgnoreCase(dic.getCodice_fiscale_dic()) == false) {
                    CreaProspetti.createPage(tipocod + "0001", posizione, pdf, "Contribuente");
                    CreaProspetti.createPage(tipocod + "0002", posizione, pdf, denominazione_let);
                }
                CreaProspetti.createPage(tipocod + "0102", posizione, pdf, denom_dic_let);
                CreaProspetti.createPage(tipocod + "0202", posizione, pdf, indirizzo);
                CreaProspetti.createPage(tipocod + "0303", posizione, pdf, comune);

                if (tipocod.equals("L0")) {
                    CreaProspetti.createPage(tipocod + "0101", posizione, pdf, dic.getCodice_fiscale_contr().trim());
                    CreaProspetti.createPage(tipocod + "0201", posizione, pdf, dic.getId());
                    CreaProspetti.createPage(tipocod + "0301", posizione, pdf, numcom);
                    CreaProspetti.createPage(tipocod + "0401", posizione, pdf, modello);
                    CreaProspetti.createPage(tipocod + "0501", posizione, pdf, forn.getCod_intermed());
                    CreaProspetti.createPage(tipocod + "0601", posizione, pdf, Utility.centra(Utility.testoTipocom(dic.getTipo_com()), 98));
                } else {
                    CreaProspetti.createPage(tipocod + "0101", posizione, pdf, "C.F.  " + dic.getCodice_fiscale_contr().trim());
                    CreaProspetti.createPage(tipocod + "0806", posizione, pdf, dic.getId());
                    CreaProspetti.createPage(tipocod + "0701", posizione, pdf, numcom);
                    if (dic.getTipo_com().equals("1")) CreaProspetti.createPage("L10401", posizione, pdf, Costants.MODELLO.getsigla());
                    if (dic.getTipo_com().equals("2")) CreaProspetti.createPage("L20401", posizione, pdf, Costants.MODELLO.getsigla());
                    if (dic.getTipo_com().equals("3")) CreaProspetti.createPage("L30401", posizione, pdf, Costants.MODELLO.getsigla());
                    if (dic.getTipo_com().equals("A") || dic.getTipo_com().equals("B")) CreaProspetti.createPage("L40401", posizione, pdf, Costants.MODELLO.getsigla());
                    // For model "7", the L1 layout also gets the 770 type marked "(*)" in slot
                    // 0901.
                    if (dic.getModello().equals("7")) CreaProspetti.createPage(tipocod + "0901", posizione, pdf, "(*) " + tipo770);
                }
            }

            for (int j = 0; j < codici_ordinati.size(); j++) {
                String codice = (String) codici_ordinati.elementAt(j);
                String descrizione = (String) campi_prospetti.get(codice);

                if (codice.substring(0, 2).equals(prospetto_attuale) == false) {
                    prospetto_attuale = codice.substring(0, 2);
                    page++;
                    pdf.PDFPage(Integer.toString(page));

                    if (codice.substring(0, 2).equals("H0") == false && codice.substring(0, 1).equalsIgnoreCase("L") == false) {
                        CreaProspetti.createPage(codice.substring(0, 2) + "0000", posizione, pdf, Utility.centra(Costants.MODELLO.getdescrizione(), 90));
                        CreaProspetti.createPage(codice.substring(0, 2) + "0001", posizione, pdf, Utility.centra(intesta_pagine, 112));
                        // New non-H0, non-L pages repeat the title, the header and, for models
                        // other than "7" and "4", the tax-period line before pp is incremented.
                        if (dic.getModello().equals("7") == false && dic.getModello().equals("4") == false) CreaProspetti.createPage(codice.substring(0, 2) + "0004", posizione, pdf, Utility.centra(Costants.MODELLO.getperiodo_imposta(), 100));
                        pp++;
                    }

                    if (codice.substring(0, 2).equalsIgnoreCase("H0")) {
                        CreaProspetti.createPage(codice.substring(0, 2) + "0020", posizione, pdf, Utility.CF_spaziato(dic.getCodice_fiscale_contr(), dic.getFlag_pf_pnf()));
                        CreaProspetti.createPage(codice.substring(0, 2) + "0040", posizione, pdf, Utility.CF_spaziato(dic.getCodice_fiscale_contr(), dic.getFlag_pf_pnf()));
                        CreaProspetti.createPage(codice.substring(0, 2) + "0060", posizione, pdf, Utility.CF_spaziato(dic.getIdentif_pagam(), ""));
                        CreaProspetti.createPage(codice.substring(0, 2) + "0070", posizione, pdf, Utility.CF_spaziato(dic.getIdentif_pagam(), ""));
                        if (dic.getFlag_pf_pnf().equalsIgnoreCase("2")) {
                            // On H0 pages with flag "2", the converted denomination is printed,
                            // not the raw name used by the other two fill methods.
                            CreaProspetti.createPage(codice.substring(0, 2) + "0030", posizione, pdf, denominazione);
                            CreaProspetti.createPage(codice.substring(0, 2) + "0050", posizione, pdf, denominazione);
                        }
                    }
                }

                CreaProspetti.createPage(codice, posizione, pdf, descrizione);
            }

            if (dic.getIdentif_pagam().equalsIgnoreCase("                  ")==false) pp++;
            num_pag[ind] = pp;
            // denom_contrib keeps the raw taxpayer name with the flag in front, not the converted
            // one, so barcode_mult prints the unconverted text.
            denom_contrib[ind] = dic.getFlag_pf_pnf() + dic.getDenom_contr();
            code_line[ind] = dic.getIdentif_pagam() + dic.getImporto_F24().substring(8, 18);

            pp = 1;
        }
    }
}
