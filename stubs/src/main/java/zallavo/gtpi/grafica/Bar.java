/* STAND-IN for the communications-printing host application: the progress bar shown in a dialog while the PDF is written. */
package zallavo.gtpi.grafica;

import javax.swing.JDialog;
import javax.swing.JProgressBar;

public class Bar
{
	private final JProgressBar barra = new JProgressBar();

	public Bar(JDialog dialogo)
	{
		dialogo.setTitle("Stampa comunicazioni");
		dialogo.add(barra);
		barra.setStringPainted(true);
	}

	public void inizia(int massimo)
	{
		barra.setMaximum(massimo);
		barra.setValue(0);
	}

	public void avanza()
	{
		barra.setValue(barra.getValue() + 1);
	}
}
