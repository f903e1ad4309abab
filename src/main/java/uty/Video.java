/*
 * Shows a fixed-size Swing window with a progress bar, a caption label and a read-only scrolling
 * log. The constructor builds and lays out the components, optionally shortens the window and
 * centers it. Callers then append log lines, move the bar and change the caption through the
 * public methods or the public fields.
 */
package uty;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.jdesktop.layout.GroupLayout;
import org.jdesktop.layout.LayoutStyle;

public class Video extends JFrame {
    /**
     * Fraction of the packed height to remove; with 0.25 and a packed height of 300 the window
     * becomes 225 pixels tall. It is read once, in the constructor.
     */
    public static double riduzione = 0;
    private RigaComando riga;
    public JLabel jLabel1;
    public JProgressBar jProgressBar1;
    public JScrollPane jScrollPane1;
    public JTextArea jTextArea1;

    public Video(RigaComando rigacomando) {
        riga = rigacomando;
      
        // If the system look and feel cannot be set, the exception is swallowed and Swing's
        // default look stays.
        try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
        catch (Exception e) {
            }

        this.jScrollPane1 = new JScrollPane();
        this.jTextArea1 = new JTextArea();
        this.jLabel1 = new JLabel();
        this.jProgressBar1 = new JProgressBar();
            
        // The window button does nothing, so the window stays up until code disposes of it.
        setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

        this.jTextArea1.setColumns(20);
        this.jTextArea1.setFont(new Font("", Font.PLAIN, 11));
        this.jTextArea1.setLineWrap(true);
        this.jTextArea1.setRows(5);
        // Disabling the area blocks user edits, and the black disabled color keeps the log
        // readable.
        this.jTextArea1.setDisabledTextColor(Color.BLACK);
        this.jTextArea1.setEnabled(false);
        this.jScrollPane1.setViewportView(this.jTextArea1);
        this.jScrollPane1.setBorder(null);

        this.jLabel1.setText("Avanzamento");

        this.jProgressBar1.setBorderPainted(true);
        this.jProgressBar1.setStringPainted(true);

        // The log fills the width, and the label and bar share one row above it; only the bar
        // stretches horizontally.
        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(layout
          .createParallelGroup(GroupLayout.LEADING)
          .add(layout
          .createSequentialGroup()
          .addContainerGap()
          .add(layout
          .createParallelGroup(GroupLayout.LEADING)
          .add(this.jScrollPane1, GroupLayout.DEFAULT_SIZE, 498, Short.MAX_VALUE)
          .add(layout
          .createSequentialGroup()
          .add(this.jLabel1, GroupLayout.PREFERRED_SIZE, 207, GroupLayout.PREFERRED_SIZE)
          .addPreferredGap(LayoutStyle.RELATED)
          .add(this.jProgressBar1, GroupLayout.DEFAULT_SIZE, 287, Short.MAX_VALUE)))
          .addContainerGap()));

        layout.setVerticalGroup(layout
          .createParallelGroup(GroupLayout.LEADING)
          .add(GroupLayout.TRAILING, 
          layout
          .createSequentialGroup()
          .addContainerGap()
          .add(layout
          .createParallelGroup(GroupLayout.LEADING)
          .add(this.jLabel1, GroupLayout.DEFAULT_SIZE, 24, Short.MAX_VALUE)
          .add(this.jProgressBar1, GroupLayout.DEFAULT_SIZE, 24, Short.MAX_VALUE))
          .addPreferredGap(LayoutStyle.UNRELATED)
          .add(this.jScrollPane1, GroupLayout.PREFERRED_SIZE, 221, GroupLayout.PREFERRED_SIZE)
          .addContainerGap()));

        setUndecorated(false);
        setResizable(false);
        setTitle("Collegamento all'Agenzia delle Entrate");
        getContentPane().setBackground(Color.LIGHT_GRAY);

        pack();
            // shrink height by the reduction factor and center on screen
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension frameSize = this.getSize();
			
			// Applied after pack so the reduction works on the computed natural height; the cast
			// truncates any fraction.
			frameSize.height = (int) (frameSize.height*(1-riduzione));

			this.setSize(frameSize.width, frameSize.height);
			// Centers the window using the reduced height.
			int x = (screenSize.width - frameSize.width) /2;
			int y = (screenSize.height - frameSize.height) /2;
			this.setLocation(x, y);
			
	    }

	    public void videolog(String parLabel) {
	                    this.jTextArea1.append(parLabel + "\n");
	              // Moving the caret to the end makes the scroll pane follow the newest line.
	              this.jTextArea1.setCaretPosition(this.jTextArea1.getText().length());
	              return;

	    }

	    public void avanza(int valore) {
	             // Relative step added to the current value; JProgressBar clamps the result to its
	             // range, 0 to 100 by default.
	             this.jProgressBar1.setValue(this.jProgressBar1.getValue() + valore);
	    }

	    public void avanza(int valore, float val) {
	             // Absolute value rather than a step; for example 3 and 12.5 give round(37.5) =
	             // 38.
	             this.jProgressBar1.setValue(Math.round(valore * val));
	    }
	
	    public void settalabel(String label) {
	    	     // Replaces the caption shown beside the bar.
	    	     this.jLabel1.setText(label);
	    		 return;
	    }

}
