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

import org.jdesktop.layout.GroupLayout;

public class Video extends JFrame {
    public static double riduzione = 0;
    private RigaComando riga;
    public JLabel jLabel1;
    public JProgressBar jProgressBar1;
    public JScrollPane jScrollPane1;
    public JTextArea jTextArea1;

    public Video(RigaComando param) {
        riga = param;
      
        try { UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
            }
        catch (Exception localException) {
            }

        this.jScrollPane1 = new JScrollPane();
        this.jTextArea1 = new JTextArea();
        this.jLabel1 = new JLabel();
        this.jProgressBar1 = new JProgressBar();
            
        setDefaultCloseOperation(0);

        this.jTextArea1.setColumns(20);
        this.jTextArea1.setFont(new Font("", 0, 11));
        this.jTextArea1.setLineWrap(true);
        this.jTextArea1.setRows(5);
        this.jTextArea1.setDisabledTextColor(new Color(0, 0, 0));
        this.jTextArea1.setEnabled(false);
        this.jScrollPane1.setViewportView(this.jTextArea1);
        this.jScrollPane1.setBorder(null);

        this.jLabel1.setText("Avanzamento");

        this.jProgressBar1.setBorderPainted(true);
        this.jProgressBar1.setStringPainted(true);

        GroupLayout localGroupLayout = new GroupLayout(getContentPane());
        getContentPane().setLayout(localGroupLayout);
        localGroupLayout.setHorizontalGroup(localGroupLayout
          .createParallelGroup(1)
          .add(localGroupLayout
          .createSequentialGroup()
          .addContainerGap()
          .add(localGroupLayout
          .createParallelGroup(1)
          .add(this.jScrollPane1, -1, 498, 32767)
          .add(localGroupLayout
          .createSequentialGroup()
          .add(this.jLabel1, -2, 207, -2)
          .addPreferredGap(0)
          .add(this.jProgressBar1, -1, 287, 32767)))
          .addContainerGap()));

        localGroupLayout.setVerticalGroup(localGroupLayout
          .createParallelGroup(1)
          .add(2, 
          localGroupLayout
          .createSequentialGroup()
          .addContainerGap()
          .add(localGroupLayout
          .createParallelGroup(1)
          .add(this.jLabel1, -1, 24, 32767)
          .add(this.jProgressBar1, -1, 24, 32767))
          .addPreferredGap(1)
          .add(this.jScrollPane1, -2, 221, -2)
          .addContainerGap()));

        setUndecorated(false);
        setResizable(false);
        setTitle("Collegamento all'Agenzia delle Entrate");
        getContentPane().setBackground(Color.LIGHT_GRAY);

        pack();
            // shrink height by the reduction factor and center on screen
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension frameSize = this.getSize();
			
			frameSize.height = (int) ((double) frameSize.height*(1-riduzione));

			this.setSize(frameSize.width, frameSize.height);
			int x = (screenSize.width - frameSize.width) /2;
			int y = (screenSize.height - frameSize.height) /2;
			this.setLocation(x, y);
			
	    }

	    public void videolog(String parLabel) {
	                    this.jTextArea1.append(parLabel + "\n");
	              this.jTextArea1.setCaretPosition(this.jTextArea1.getText().length());
	              return;

	    }

	    public void avanza(int valore) {
	             int val = this.jProgressBar1.getValue();
	              this.jProgressBar1.setValue(val + valore);
	    }

	    public void avanza(int valore, float val) {
	             this.jProgressBar1.setValue(Math.round((float)valore * val));
	    }
	
	    public void settalabel(String label) {
	    	     this.jLabel1.setText(label);
	    		 return;
	    }

}
