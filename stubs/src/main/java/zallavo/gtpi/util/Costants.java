/*
 * STAND-IN for the communications-printing host application: its constants. Its files live
 * under the folder of the system property gtpi.home (default stubs/gtpi): the forms' PDF
 * templates (prospetti/), the OCR-B font (immagini/OCRB.TTF, a link to Debian's fonts-ocr-b),
 * the supplies (dati/) and the models (modelli.txt). MODELLO is the model being printed,
 * chosen by the application.
 */
package zallavo.gtpi.util;

import java.io.File;

public class Costants
{
	public static final String SEPARATOR = File.separator;
	public static final String HOME = System.getProperty("gtpi.home", "stubs" + SEPARATOR + "gtpi") + SEPARATOR;
	public static final String PDF_PROSPETTI_PATH = HOME + "prospetti" + SEPARATOR;
	public static final String IMAGES_DIR = HOME + "immagini" + SEPARATOR;
	public static final String DATI_DIR = HOME + "dati" + SEPARATOR;

	public static final String MODELLO_UNIPF = "UNIPF", MODELLO_M730 = "730";
	public static final String MOD770ORD = "770 ORDINARIO", MOD770SEMP = "770 SEMPLIFICATO",
			MOD770SEMP_DIP = "770 SEMPLIFICATO LAVORO DIPENDENTE", MOD770SEMP_AUT = "770 SEMPLIFICATO LAVORO AUTONOMO";

	public static Modello MODELLO;
}
