/*
 * Provides a Swing dialog that connects to a quick-shifter sensor over a serial port and reads,
 * writes and zeroes its settings through a line-based command protocol. connetti opens the chosen
 * port, waits for a "Ready" prompt, reads the software and hardware versions and then calls
 * riceviImpostazioni to load the device registers into the combo boxes. inviaImpostazioni turns
 * the combo selections into signed gains and fixed values and writes them one register at a time,
 * each expecting a "Ready" reply. Any failed or missing reply goes through disconnetti, which
 * clears the connected flag and disables the command buttons. The field conn is shared by every
 * command, and the connected and acquisisciContinuo flags also steer a debug-only polling thread.
 */
package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;
import i2m.onLine.SerialConnection;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Registers itself as listener for its own buttons, combo boxes and window, so actionPerformed and
 * windowClosing route every user action to the serial methods below.
 */
public class QsDialog extends JDialog implements ActionListener,WindowListener {

	private static final long serialVersionUID = 1L;
	/**
	 * Item positions match the entries of elenco, because connetti uses the selected index of this
	 * box to pick the port name from elenco.
	 */
	private  JComboBox sceltaCOM=null;
	/**
	 * The selected indexes of these boxes, not their labels, are what inviaImpostazioni converts
	 * into register values and what riceviImpostazioni sets back from the device.
	 */
	private JComboBox sceltaFsr1,sceltaFsr2,sceltaVersoGlobal,sceltaVerso1,sceltaVerso2,tipoMoto,filtroCB,zeroCB;
	private JButton connettiB,leggiB,scriviB,continuoB,zeroB;
	private String[] elenco=null;
	private SerialConnection conn;
	private boolean connected=false;
	private JPanel pannelloTasti;
	/**
	 * Both versions start at 1 and are set back to 1 by disconnetti; while connected they hold
	 * what the device reported and appear in the button panel border.
	 */
	private int versione=1,versioneH=1;
	private Thread acquisitionThread;
	/**
	 * Read by the acquisition thread and toggled by continuoB; while true the thread reads lines
	 * and write and read stay disabled.
	 */
	private boolean acquisisciContinuo=false;
	private JLabel labelGain1,labelGain2;
	/**
	 * When false, console tracing is off, continuoB is never added to the panel and connetti
	 * starts no acquisition thread.
	 */
	private boolean debug=false;
	/**
	 * These values are both positions in tipoMoto and the number written to and read from register
	 * 007, so the model list order must stay aligned with them.
	 */
	private final int CUSTOM=0,DUCATI_V4=1,R1_18=2,BMW_19=3,RSV4_18=4,ZX10R=5;
	private final int NORMAL=0,SWITCH=1,BMW=2;

	/**
	 * Builds every panel, fills the port box from lista and leaves the command buttons disabled
	 * until connetti succeeds; a null lista gives an empty port box.
	 */
	public QsDialog(MainFrame owner,String[] lista) {
		super(owner,Language.string("Quick Shifter sensor configurator"), false);
		addWindowListener(this);
		this.elenco=lista;
		sceltaCOM=new JComboBox();
		sceltaCOM.setFocusable(false);
		connettiB=new JButton(Language.string("Connetti   "));
		connettiB.addActionListener(this);
		sceltaCOM.setMinimumSize(new Dimension(120, 25));				
		sceltaCOM.setPreferredSize(new Dimension(120, 25));				
		sceltaCOM.setMaximumSize(new Dimension(120, 25));
		connettiB.setMinimumSize(new Dimension(80, 25));				
		connettiB.setMaximumSize(new Dimension(80, 25));
		connettiB.setFocusable(false);
		JLabel l= new JLabel(Language.string("Porta cavo programmazione:"));
		JPanel pannelloConnessione=new JPanel();
		pannelloConnessione.add(l);
		pannelloConnessione.add(Box.createRigidArea(new Dimension(10,30)));
		pannelloConnessione.add(sceltaCOM);
		pannelloConnessione.add(Box.createRigidArea(new Dimension(10,30)));
		pannelloConnessione.add(connettiB);
		// inviaImpostazioni maps the position in this list to a gain, e.g. index 0 "200N" to 500
		// and index 6 "1000N" to 100, so reordering entries changes the values sent.
		String[] elencoGain={"200N","250N","300N","400N","500N","800N","1000N"};
		sceltaFsr1=new JComboBox(elencoGain);
		sceltaFsr1.addActionListener(this);
		sceltaFsr1.setFocusable(false);
		sceltaFsr1.setMinimumSize(new Dimension(800, 25));				
		sceltaFsr1.setPreferredSize(new Dimension(80, 25));				
		sceltaFsr1.setMaximumSize(new Dimension(80, 25));
		sceltaFsr1.setSelectedIndex(0);
		sceltaFsr2=new JComboBox(elencoGain);
		sceltaFsr2.addActionListener(this);
		sceltaFsr2.setFocusable(false);
		sceltaFsr2.setMinimumSize(new Dimension(800, 25));				
		sceltaFsr2.setPreferredSize(new Dimension(80, 25));				
		sceltaFsr2.setMaximumSize(new Dimension(80, 25));
		sceltaFsr2.setSelectedIndex(0);
		// Index 0 makes inviaImpostazioni negate the gain and index 1 keeps it positive;
		// riceviImpostazioni picks the index from the sign it reads back.
		String[] elencoVersi={Language.string("Positivo in compressione"),Language.string("Positivo in estensione")};
		sceltaVersoGlobal=new JComboBox(elencoVersi);
		sceltaVersoGlobal.addActionListener(this);
		sceltaVersoGlobal.setFocusable(false);
		sceltaVersoGlobal.setMinimumSize(new Dimension(800, 25));				
		sceltaVersoGlobal.setPreferredSize(new Dimension(80, 25));				
		sceltaVersoGlobal.setMaximumSize(new Dimension(80, 25));
		sceltaVersoGlobal.setSelectedIndex(0);
		sceltaVerso1=new JComboBox(elencoVersi);
		sceltaVerso1.addActionListener(this);
		sceltaVerso1.setFocusable(false);
		sceltaVerso1.setMinimumSize(new Dimension(800, 25));				
		sceltaVerso1.setPreferredSize(new Dimension(80, 25));				
		sceltaVerso1.setMaximumSize(new Dimension(80, 25));
		sceltaVerso1.setSelectedIndex(0);
		sceltaVerso2=new JComboBox(elencoVersi);
		sceltaVerso2.addActionListener(this);
		sceltaVerso2.setFocusable(false);
		sceltaVerso2.setMinimumSize(new Dimension(800, 25));				
		sceltaVerso2.setPreferredSize(new Dimension(80, 25));				
		sceltaVerso2.setMaximumSize(new Dimension(80, 25));
		sceltaVerso2.setSelectedIndex(0);
		// The order here must follow CUSTOM, DUCATI_V4, R1_18, BMW_19, RSV4_18 and ZX10R, since
		// the selected index goes straight into register 007.
		String[] elencoMoto={"Custom","Ducati V4","Yamaha R1 18-24", "BMW 19-24","RSV4 18-20","ZX10R 16-24"};
		tipoMoto=new JComboBox(elencoMoto);
		tipoMoto.addActionListener(this);
		tipoMoto.setFocusable(false);
		tipoMoto.setMinimumSize(new Dimension(150, 25));				
		tipoMoto.setPreferredSize(new Dimension(150, 25));				
		tipoMoto.setMaximumSize(new Dimension(150, 25));
		JLabel labelMoto=new JLabel(Language.string(" Modello moto"));
		labelGain1=new JLabel(Language.string(" Fondo scala uscita 1"));
		labelGain2=new JLabel(Language.string(" Fondo scala uscita 2"));
		JLabel labelVersoGlobal=new JLabel(Language.string(" Direzione globale"));
		JLabel labelVerso1=new JLabel(Language.string(" Direzione uscita 1"));
		JLabel labelVerso2=new JLabel(Language.string(" Direzione uscita 2"));
		// The selected index (0 to 3) is written as register 008, and a read value outside 0..3 is
		// flagged as corrupt data.
		String[] elencoFiltri={"OFF","Low","Medium","High"};
		filtroCB=new JComboBox(elencoFiltri);
		filtroCB.addActionListener(this);
		filtroCB.setFocusable(false);
		filtroCB.setMinimumSize(new Dimension(800, 25));				
		filtroCB.setPreferredSize(new Dimension(80, 25));				
		filtroCB.setMaximumSize(new Dimension(80, 25));
		filtroCB.setSelectedIndex(0);
		JLabel labelFiltro=new JLabel(Language.string(" Filtro"));
		// The selected index (0 or 1) is written as register 014 and checked on read against the
		// same two values.
		String[] elencoZero={Language.string("Manuale"),Language.string("Automatico all'accensione")};
		zeroCB=new JComboBox(elencoZero);
		zeroCB.addActionListener(this);
		zeroCB.setFocusable(false);
		zeroCB.setMinimumSize(new Dimension(800, 25));				
		zeroCB.setPreferredSize(new Dimension(80, 25));				
		zeroCB.setMaximumSize(new Dimension(80, 25));
		zeroCB.setSelectedIndex(0);
		JLabel labelZero=new JLabel(Language.string(" Zero"));		
		//
		// I pannelli
		//
		JPanel pannelloMoto =new JPanel(new BorderLayout());
		GridLayout motoLayot=new GridLayout(1, 2, 2, 2);
		pannelloMoto.setLayout(motoLayot);
		pannelloMoto.setBorder(BorderFactory.createTitledBorder(Language.string("Tipo di moto")));
		pannelloMoto.add(labelMoto);
		pannelloMoto.add(tipoMoto);
		JPanel pannelloFiltro =new JPanel(new BorderLayout());
		pannelloFiltro.setLayout(new GridLayout(1, 2, 2, 2));
		pannelloFiltro.setBorder(BorderFactory.createTitledBorder(Language.string("Filtro uscita")));
		pannelloFiltro.add(labelFiltro);
		pannelloFiltro.add(filtroCB);
		JPanel pannelloZero =new JPanel(new BorderLayout());
		pannelloZero.setLayout(new GridLayout(1, 2, 2, 2));
		pannelloZero.setBorder(BorderFactory.createTitledBorder(Language.string("Valore iniziale")));
		pannelloZero.add(labelZero);
		pannelloZero.add(zeroCB);
		JPanel pannelloScelteGain=new JPanel();	
		GridLayout scelteLayot1=new GridLayout(2, 2, 2, 2);		
		GridLayout scelteLayot2=new GridLayout(3, 2, 2, 2);		
		pannelloScelteGain.setLayout(scelteLayot1);
		pannelloScelteGain.setBorder(BorderFactory.createTitledBorder(Language.string("Sensibilità sensore")));
		pannelloScelteGain.add(labelGain1);
		pannelloScelteGain.add(sceltaFsr1);
		pannelloScelteGain.add(labelGain2);
		pannelloScelteGain.add(sceltaFsr2);
		JPanel pannelloScelteVerso=new JPanel();
		pannelloScelteVerso.setLayout(scelteLayot2);
		pannelloScelteVerso.setBorder(BorderFactory.createTitledBorder(Language.string("Direzione")));
		pannelloScelteVerso.add(labelVersoGlobal);
		pannelloScelteVerso.add(sceltaVersoGlobal);
		pannelloScelteVerso.add(labelVerso1);
		pannelloScelteVerso.add(sceltaVerso1);
		pannelloScelteVerso.add(labelVerso2);
		pannelloScelteVerso.add(sceltaVerso2);
		JPanel pannelloCentrale=new JPanel(new BorderLayout());
		JPanel pannelloInterno=new JPanel(new BorderLayout());
		pannelloInterno.add(pannelloScelteVerso, BorderLayout.NORTH);
		pannelloInterno.add(pannelloFiltro, BorderLayout.CENTER);
		pannelloInterno.add(pannelloZero, BorderLayout.SOUTH);
		pannelloCentrale.add(pannelloMoto, BorderLayout.NORTH);
		pannelloCentrale.add(pannelloScelteGain, BorderLayout.CENTER);
		pannelloCentrale.add(pannelloInterno, BorderLayout.SOUTH);
		leggiB=new JButton(Language.string("Leggi"));
		leggiB.addActionListener(this);
		scriviB=new JButton(Language.string("Scrivi"));
		scriviB.addActionListener(this);
		continuoB=new JButton(Language.string("Acquisisci"));
		continuoB.addActionListener(this);
		zeroB=new JButton(Language.string("Zero"));
		zeroB.addActionListener(this);
		// Commands need an open link, so these buttons are enabled only by connetti after the
		// device answers "Ready" and disabled again by disconnetti.
		scriviB.setEnabled(false);
		leggiB.setEnabled(false);
		zeroB.setEnabled(false);
		continuoB.setEnabled(false);
		pannelloTasti=new JPanel();
		pannelloTasti.setBorder(BorderFactory.createTitledBorder(Language.string("Hardware settings - Vers SW: --- Vers HW: ---")));
		pannelloTasti.add(leggiB);
		pannelloTasti.add(scriviB);
		pannelloTasti.add(zeroB);
		// The continuous acquisition button is reachable only in debug builds, matching the thread
		// that connetti starts only when debug is set.
		if (debug)
		    pannelloTasti.add(continuoB);

		
		
		JPanel pannelloPrincipale= new JPanel(new BorderLayout());
		setContentPane(pannelloPrincipale);
		pannelloPrincipale.add(pannelloConnessione,BorderLayout.NORTH);
		pannelloPrincipale.add(new JLabel("  "),BorderLayout.EAST);
		pannelloPrincipale.add(new JLabel("  "),BorderLayout.WEST);
		pannelloPrincipale.add(pannelloCentrale,BorderLayout.CENTER);
		pannelloPrincipale.add(pannelloTasti,BorderLayout.SOUTH);
		// Copies each port name in order so the combo index and the elenco index refer to the same
		// port; the first port is preselected when there is one.
		if (elenco!=null){
			for (int i= 0;i<elenco.length;i++)
				sceltaCOM.addItem(lista[i]);
			if (elenco.length>0)
				sceltaCOM.setSelectedIndex(0);
		}
		// The dialog opens in custom mode, so impostaMotoCustom(true) enables the two per-output
		// direction boxes and disables the global one.
		tipoMoto.setSelectedIndex(0);
		impostaMotoCustom(true);
		pack();
	}

	/**
	 * Runs on the acquisition thread until connected becomes false, polling every 100 ms and
	 * reading and printing one line per cycle only while acquisisciContinuo is true.
	 */
	public void acquisisciContinuo(){
		String line=null;
		while(connected){
			try{
				// With the flag false the loop only sleeps, so the thread stays alive but idle
				// between start and stop commands.
				if(acquisisciContinuo){
					line=conn.readLine();		
					System.out.println("Ricevuto frase:"+line);
				}
			}catch(IOException ex){
				// A read failure ends the loop through disconnetti, which also clears connected
				// and so stops any further polling.
				JOptionPane.showMessageDialog(this, Language.string("Il sistema remoto non risponde,controllare la connessione"), Language.string("ATTENZIONE -2"), JOptionPane.ERROR_MESSAGE);
				disconnetti();
				return;
			}
			try{
				// The 100 ms pause bounds how fast lines are read; an interruption is only printed
				// and the loop keeps going.
				Thread.sleep(100);
			}catch(InterruptedException e){
				e.printStackTrace();
			}
		}		
	}
	
	
	/**
	 * Sends the "$Z" command and treats a reply starting with "Ready" as success; a null or other
	 * reply, or an IOException, disconnects, warns the user and returns false.
	 */
	public boolean inviaZero(){
		try {
			conn.write("$Z"+"\r");
			String end=conn.readLine();
			if (debug)
			    System.out.println("Ricevuto post zero:"+end);
			// The empty branch is the success path; execution falls through to the confirmation
			// dialog and returns true.
			if ((!(end==null))&&(end.startsWith("Ready"))){
			}
			else{
				disconnetti();
				JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);    			    		    			    			    	
				return false;
			}
			JOptionPane.showMessageDialog(this, Language.string("Zero effettuato"), Language.string("Info"),JOptionPane.INFORMATION_MESSAGE);    			    		    			    			    				
		} catch (IOException e) {
			e.printStackTrace();
			disconnetti();
			JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
			return false;
		}    			    		    						
		return true;
	}
	
	
	/**
	 * Converts the combo selections into register values and writes them in a fixed order (001 to
	 * 008, 014, 018, model-specific 025, 021, 022, 019, then "$U"), stopping at the first reply
	 * that does not start with "Ready". Registers already written before a failure are not rolled
	 * back, and the method disconnects and returns false in that case.
	 */
	public boolean inviaImpostazioni(){
		int g1=100,g2=100,off1=0,off2=0,moto=0;
		if (debug)
		    System.out.println("----- Trasmissione ----");
		// For every preset model the per-output directions are forced to the global direction, so
		// both gains get the same sign before the values are computed.
		if(tipoMoto.getSelectedIndex()!=CUSTOM){
			sceltaVerso1.setSelectedIndex(sceltaVersoGlobal.getSelectedIndex());
			sceltaVerso2.setSelectedIndex(sceltaVersoGlobal.getSelectedIndex());
		}
		// The gain depends only on the index, e.g. index 2 gives 333 and index 5 gives 125; with
		// the BMW and RSV4 label lists the same indexes give the same gains even though the labels
		// differ.
		switch(sceltaFsr1.getSelectedIndex()){
			case 0:
				g1=500;
				break;
			case 1:
				g1=400;
				break;
			case 2:
				g1=333;
				break;
			case 3:
				g1=250;
				break;
			case 4:
				g1=200;
				break;
			case 5:
				g1=125;
				break;
			case 6:
				g1=100;
				break;
			default:
				g1=100;
		}
		switch(sceltaFsr2.getSelectedIndex()){
			case 0:
				g2=500;
				break;
			case 1:
				g2=400;
				break;
			case 2:
				g2=333;
				break;
			case 3:
				g2=250;
				break;
			case 4:
				g2=200;
				break;
			case 5:
				g2=125;
				break;
			case 6:
				g2=100;
				break;
			default:
				g2=100;
		}
		// Direction index 0 makes the gain negative, e.g. index 5 with direction 0 sends
		// "$WD,001,-125", which riceviImpostazioni reads back as index 5 and direction 0.
		if (sceltaVerso1.getSelectedIndex()==0)
			g1=-g1;
		if (sceltaVerso2.getSelectedIndex()==0)
			g2=-g2;
		moto=tipoMoto.getSelectedIndex();
		if (debug)
		    System.out.println("G1="+g1+" G2="+g2);

		
		// Each write is followed by one readLine, so the device must send exactly one reply line
		// per command to keep later replies matched to their commands.
		try {
			conn.write("$WD,001,"+g1+"\r");
			String end=conn.readLine();
			if (debug)
			    System.out.println("Scrivo:$WD,001,"+g1+"\r");
			if (debug)
			    System.out.println("Ricevuto 001:"+end);
			// Only a reply whose text begins with "Ready" counts as acceptance; a timeout yielding
			// null takes the else branch and ends the transfer.
			if ((!(end==null))&&(end.startsWith("Ready"))){
			}
			else{
				disconnetti();
				JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);    			    		    			    			    	
				return false;
			}
			// In modalità custom l'uscita 2 usa lo stesso guadagno dell'uscita 1
			if(tipoMoto.getSelectedIndex()==CUSTOM){
				// With g1 in register 002, riceviImpostazioni later expects registers 001 and 002
				// to hold the same value for custom models and flags a mismatch otherwise.
				conn.write("$WD,002,"+g1+"\r");
				if (debug)
				    System.out.println("Scrivo:$WD,002,"+g1+"\r");
			} else {
				conn.write("$WD,002,"+g2+"\r");
				if (debug)
				    System.out.println("Scrivo:$WD,002,"+g2+"\r");
			}
			end=conn.readLine();
			if (debug)
			    System.out.println("Ricevuto 002:"+end);
			if ((!(end==null))&&(end.startsWith("Ready"))){
			}
			else{
				disconnetti();
				JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);  
				return false;
			}
			// off1 and off2 stay 0 here, and riceviImpostazioni flags any nonzero value read back
			// from registers 003 and 006.
			conn.write("$WD,003,"+off1+"\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Scrivo:$WD,003,"+off1+"\r");
			if (debug)
			    System.out.println("Ricevuto 002:"+end);
			if ((!(end==null))&&(end.startsWith("Ready"))){
			}
			else{
				disconnetti();
				JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);  
				return false;
			}
			// Output 2 gain goes to both 004 and 005; the read side compares the two, so they must
			// always be written with the same value.
			conn.write("$WD,004,"+g2+"\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Scrivo:$WD,004,"+g2+"\r");
			if (debug)
			    System.out.println("Ricevuto 004:"+end);
			if ((!(end==null))&&(end.startsWith("Ready"))){
			}
			else{
				disconnetti();
				JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);  
				return false;
			}
			
			conn.write("$WD,005,"+g2+"\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Scrivo:$WD,005,"+g2+"\r");
			if (debug)
			    System.out.println("Ricevuto 005:"+end);
			if ((!(end==null))&&(end.startsWith("Ready"))){
			}
			else{
				disconnetti();
				JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);  
				return false;
			}
			conn.write("$WD,006,"+off2+"\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Scrivo:$WD,006,"+off2+"\r");
			if (debug)
			    System.out.println("Ricevuto 006:"+end);
			if ((!(end==null))&&(end.startsWith("Ready"))){
			}
			else{
				disconnetti();
				JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);  
				return false;
			}
			// tipo moto
			conn.write("$WD,007,"+moto+"\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Scrivo:$WD,007,"+moto+"\r");
			if (debug)
			    System.out.println("Ricevuto 007:"+end);
			if ((!(end==null))&&(end.startsWith("Ready"))){
			}
			else{
				disconnetti();
				JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);  
				return false;
			}
			// filtro uscita
			conn.write("$WD,008,"+filtroCB.getSelectedIndex()+"\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Scrivo:$WD,008,"+filtroCB.getSelectedIndex()+"\r");
			if (debug)
			    System.out.println("Ricevuto 008:"+end);
			if ((!(end==null))&&(end.startsWith("Ready"))){
			}
			else{
				disconnetti();
				JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);    			    		    			    			    				
				return false;
			}	
			// valore iniziale
			conn.write("$WD,014,"+zeroCB.getSelectedIndex()+"\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Scrivo:$WD,014,"+zeroCB.getSelectedIndex()+"\r");
			if (debug)
			    System.out.println("Ricevuto 014:"+end);
			if ((!(end==null))&&(end.startsWith("Ready"))){
			}
			else{
				disconnetti();
				JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);    			    		    			    			    				
				return false;
			}

			// Register 018 always gets the constant 2276, and riceviImpostazioni reports corrupt
			// data whenever it reads back anything else.
			conn.write("$WD,018,2276\r");
			end=conn.readLine();
			if (debug) 
			    System.out.println("Scrivo:$WD,018,2276\r");
			if (debug)
			    System.out.println("Ricevuto 018:"+end);
			if ((!(end==null))&&(end.startsWith("Ready"))){
			}
			else{
				disconnetti();
				JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);    			    		    			    			    				
				return false;
			}
			
			// The model decides the value in register 025 (1 for RSV4_18, 2 for BMW_19, 0
			// otherwise) and the fixed constants for 021, 022 and 019, which riceviImpostazioni
			// then checks per model.
			switch(tipoMoto.getSelectedIndex()){
				case RSV4_18:
					conn.write("$WD,025,1\r");
					end=conn.readLine();
					if (debug)
					    System.out.println("Scrivo:$WD,025,1\r");
					if (debug)
					    System.out.println("Ricevuto 025:"+end);
					if ((!(end==null))&&(end.startsWith("Ready"))){
					}
					else{
						disconnetti();
						JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);    			    		    			    			    				
						return false;
					}
					conn.write("$WD,021,1511\r");
					end=conn.readLine();
					if (debug)
					    System.out.println("Scrivo:$WD,021,1511\r");
					if (debug)
					    System.out.println("Ricevuto 021:"+end);
					if ((!(end==null))&&(end.startsWith("Ready"))){
					}
					else{
						disconnetti();
						JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);    			    		    			    			    				
						return false;
					}
					conn.write("$WD,022,3058\r");
					end=conn.readLine();
					if (debug)
					    System.out.println("Scrivo:$WD,022,3058\r");
					if (debug)
					    System.out.println("Ricevuto 022:"+end);
					if ((!(end==null))&&(end.startsWith("Ready"))){
					}
					else{
						disconnetti();
						JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);    			    		    			    			    				
						return false;
					}
					conn.write("$WD,019,2276\r");
					end=conn.readLine();
					if (debug)
					    System.out.println("Scrivo:$WD,019,2276\r");
					if (debug)
					    System.out.println("Ricevuto 019:"+end);
					if ((!(end==null))&&(end.startsWith("Ready"))){
					}
					else{
						disconnetti();
						JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);    			    		    			    			    				
						return false;
					}
					break;
				case BMW_19:
					conn.write("$WD,025,2\r");
					end=conn.readLine();
					if (debug)
					    System.out.println("Scrivo:$WD,025,2\r");
					if (debug)
					    System.out.println("Ricevuto 025:"+end);
					if ((!(end==null))&&(end.startsWith("Ready"))){
					}
					else{
						disconnetti();
						JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);    			    		    			    			    				
						return false;
					}
					conn.write("$WD,021,455\r");
					end=conn.readLine();
					if (debug)
					    System.out.println("Scrivo:$WD,021,455\r");
					if (debug)
					    System.out.println("Ricevuto 021:"+end);
					if ((!(end==null))&&(end.startsWith("Ready"))){
					}
					else{
						disconnetti();
						JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);    			    		    			    			    				
						return false;
					}
					conn.write("$WD,022,4096\r");
					end=conn.readLine();
					if (debug)
					    System.out.println("Scrivo:$WD,022,4096\r");
					if (debug)
					    System.out.println("Ricevuto 022:"+end);
					if ((!(end==null))&&(end.startsWith("Ready"))){
					}
					else{
						disconnetti();
						JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);    			    		    			    			    				
						return false;
					}
					conn.write("$WD,019,1138\r");
					end=conn.readLine();
					if (debug)
					    System.out.println("Scrivo:$WD,019,1138\r");
					if (debug)
					    System.out.println("Ricevuto 019:"+end);
					if ((!(end==null))&&(end.startsWith("Ready"))){
					}
					else{
						disconnetti();
						JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);    			    		    			    			    				
						return false;
					}
					break;
				default:
					// Custom, Ducati, R1 and ZX10R models write only 025 and 019 here, leaving
					// registers 021 and 022 untouched, so riceviImpostazioni does not check those
					// for them.
					conn.write("$WD,025,0\r");
					end=conn.readLine();
					if (debug)
					    System.out.println("Scrivo:$WD,025,0\r");
					if (debug)
					    System.out.println("Ricevuto 025:"+end);
					if ((!(end==null))&&(end.startsWith("Ready"))){
					}
					else{
						disconnetti();
						JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);    			    		    			    			    				
						return false;
					}
					conn.write("$WD,019,2276\r");
					end=conn.readLine();
					if (debug)
					    System.out.println("Scrivo:$WD,019,2276\r");
					if (debug)
					    System.out.println("Ricevuto 019:"+end);
					if ((!(end==null))&&(end.startsWith("Ready"))){
					}
					else{
						disconnetti();
						JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);    			    		    			    			    				
						return false;
					}
				
			}		
			
			
			// conferma e aggiornamento della configurazione
			conn.write("$U\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Scrivo:$U\r");
			if (debug)
			    System.out.println("Ricevuto dopo Update:"+end);
			if ((!(end==null))&&(end.startsWith("Ready"))){
			}
			else{
				disconnetti();
				JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				return false;
			}
			JOptionPane.showMessageDialog(this, Language.string("Impostazioni inviate"), Language.string("Info"),JOptionPane.INFORMATION_MESSAGE);
		} catch (IOException e) {
			e.printStackTrace();
			disconnetti();
			JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
			return false;
		}    			

		return true;
	}

	/**
	 * Returns the third comma-separated field of a "$RD" reply as a number, e.g. "$RD,001,-125"
	 * gives -125. A null line gives 1, a line not starting with "$RD" gives 2, and a missing or
	 * non-numeric third field gives 0, so callers cannot tell these results from genuine stored
	 * values of 0, 1 or 2.
	 */
	public long estraiValoreRicevuto(String line){
		StringTokenizer st;
		if (line==null){
			return 1;
		}
		if (!line.startsWith("$RD")){
			return 2;
		}
		st= new StringTokenizer(line,",");
		String t=st.nextToken();
		try {
			t=st.nextToken();
			t=st.nextToken();
			return Long.parseLong(t);
		} catch (Exception ex) {
			return 0;
		}
	}

	/**
	 * Reads each register back with "$RD" commands and sets the combos from the values. A missing
	 * or non-"$RD" reply or an IOException disconnects and returns false at once. Values that are
	 * out of range or inconsistent only set errore, so the whole read completes and a corrupt-data
	 * warning follows before false is returned.
	 */
	public boolean riceviImpostazioni() {
		boolean errore=false;
		int motoLetta=CUSTOM;
		try {
			long valore,valore1;
			if (debug)
			    System.out.println("----- Ricezione ----");
			// The model is read first because selecting it in tipoMoto runs actionPerformed, which
			// refills the gain lists and loads preset defaults; the values read afterwards then
			// overwrite those defaults.
			conn.write("$RD,007"+"\r");
			String end=conn.readLine();
			if (debug)
			    System.out.println("Ricevuto RD 007:"+end);
			if ((!(end==null))&&(end.startsWith("$RD"))){
			}
			else{
				disconnetti();
				JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				return false;
			}
			valore=estraiValoreRicevuto(end);
			// A negative model number cannot match any position in tipoMoto, so it only marks the
			// data as corrupt and motoLetta stays CUSTOM.
			if (valore<0){
				errore=true;
				if (debug)
				    System.out.println("Errore 1");
			}
			else{
				// An unknown model number leaves the current tipoMoto selection unchanged and
				// motoLetta at CUSTOM, so the enabling below and the per-model checks further down
				// use that state.
				switch((int)valore){
					case CUSTOM:
						tipoMoto.setSelectedIndex(CUSTOM);
						motoLetta=CUSTOM;
						break;
					case DUCATI_V4:
						tipoMoto.setSelectedIndex(DUCATI_V4);
						motoLetta=DUCATI_V4;
						break;												
					case R1_18:
						tipoMoto.setSelectedIndex(R1_18);
						motoLetta=R1_18;
						break;
					case BMW_19:
						tipoMoto.setSelectedIndex(BMW_19);
						motoLetta=BMW_19;
						break;
					case RSV4_18:
						tipoMoto.setSelectedIndex(RSV4_18);
						motoLetta=RSV4_18;
						break;
					case ZX10R:
						tipoMoto.setSelectedIndex(ZX10R);
						motoLetta=ZX10R;
						break;
					default:
						errore=true;
						if (debug)
						    System.out.println("Errore 2");
				}
			}
			// Sets which direction boxes are editable from the model just read, matching what
			// actionPerformed does when the user picks a model.
			if(motoLetta==CUSTOM)
				impostaMotoCustom(true);
			else
				impostaMotoCustom(false);
			
			
			conn.write("$RD,001"+"\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Ricevuto RD 001:"+end);
			if ((!(end==null))&&(end.startsWith("$RD"))){
			}
			else{
				    disconnetti();
				    JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				    return false;
			}					        
			valore=estraiValoreRicevuto(end);
			// Index 0 is a fallback so the box always has a valid selection when the stored
			// magnitude matches none of the known gains.
			sceltaFsr1.setSelectedIndex(0);
			if (valore<0.0){
				sceltaVerso1.setSelectedIndex(0);
			}
			else{
				sceltaVerso1.setSelectedIndex(1);
			}
			// For preset models the global direction follows the sign of register 001, since
			// inviaImpostazioni copied the global choice into both outputs.
			if (motoLetta!=CUSTOM){
				if (valore<0.0){
					sceltaVersoGlobal.setSelectedIndex(0);
				}
				else{
						sceltaVersoGlobal.setSelectedIndex(1);
				}
			}
			// Maps magnitude back to index, e.g. a stored -333 gives index 2 with direction 0; the
			// sentinel results 0, 1 and 2 match no entry and trigger the corrupt flag below.
			if (Math.abs(valore)==500)
				sceltaFsr1.setSelectedIndex(0);
			if (Math.abs(valore)==400)
				sceltaFsr1.setSelectedIndex(1);
			if (Math.abs(valore)==333)
				sceltaFsr1.setSelectedIndex(2);
			if (Math.abs(valore)==250)
				sceltaFsr1.setSelectedIndex(3);
			if (Math.abs(valore)==200)
				sceltaFsr1.setSelectedIndex(4);
			if (Math.abs(valore)==125)
				sceltaFsr1.setSelectedIndex(5);
			if (Math.abs(valore)==100)
				sceltaFsr1.setSelectedIndex(6);
			if ((Math.abs(valore)!=500)&&(Math.abs(valore)!=400)&&(Math.abs(valore)!=333)&&(Math.abs(valore)!=250)&&(Math.abs(valore)!=200)&&(Math.abs(valore)!=125)&&(Math.abs(valore)!=100)){
				errore=true;
				if (debug)
				    System.out.println("Errore 3");
			}
			conn.write("$RD,002"+"\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Ricevuto RD 002:"+end);
			if ((!(end==null))&&(end.startsWith("$RD"))){
			}
			else{
				    disconnetti();
				    JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				    return false;
			}
			valore1=estraiValoreRicevuto(end);
			// Only custom models must store identical values in 001 and 002; preset models keep
			// the output 2 gain in 002, so no equality is required.
			if((valore!=valore1)&&(motoLetta==CUSTOM)){
				errore=true;
				if (debug)
				    System.out.println("Errore 4");
			}
			//
			//   offset 003
			//
			conn.write("$RD,003"+"\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Ricevuto RD 003:"+end);
			if ((!(end==null))&&(end.startsWith("$RD"))){
			}
			else{
				    disconnetti();
				    JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				    return false;
			}
			valore=estraiValoreRicevuto(end);
			// inviaImpostazioni always writes 0 to register 003, so any other value read here is
			// treated as corrupt data.
			if(valore!=0){
				errore=true;
				if (debug)
				    System.out.println("Errore 5");
			}
			conn.write("$RD,004"+"\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Ricevuto RD 004:"+end);
			if ((!(end==null))&&(end.startsWith("$RD"))){
			}
			else{
				    disconnetti();
				    JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				    return false;
			}
			// per le moto non custom l'uscita 2 si legge dal registro 002
			if (motoLetta!=CUSTOM){
				conn.write("$RD,002"+"\r");
				end=conn.readLine();
				if ((!(end==null))&&(end.startsWith("$RD"))){
				}
				else{
					disconnetti();
					JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
					return false;
				}
			}
			// end holds the 004 reply for custom models and the 002 reply for preset models, so
			// output 2 is decoded from whichever register held its gain when it was written.
			valore=estraiValoreRicevuto(end);
			sceltaFsr2.setSelectedIndex(0);
			if (valore<0.0){
				sceltaVerso2.setSelectedIndex(0);
			}
			else{
				sceltaVerso2.setSelectedIndex(1);
			}
			if (Math.abs(valore)==500)
				sceltaFsr2.setSelectedIndex(0);
			if (Math.abs(valore)==400)
				sceltaFsr2.setSelectedIndex(1);
			if (Math.abs(valore)==333)
				sceltaFsr2.setSelectedIndex(2);
			if (Math.abs(valore)==250)
				sceltaFsr2.setSelectedIndex(3);
			if (Math.abs(valore)==200)
				sceltaFsr2.setSelectedIndex(4);
			if (Math.abs(valore)==125)
				sceltaFsr2.setSelectedIndex(5);
			if (Math.abs(valore)==100)
				sceltaFsr2.setSelectedIndex(6);
			// Same magnitude check as output 1: a value outside 500, 400, 333, 250, 200, 125 and
			// 100 keeps index 0 and sets the error flag.
			if ((Math.abs(valore)!=500)&&(Math.abs(valore)!=400)&&(Math.abs(valore)!=333)&&(Math.abs(valore)!=250)&&(Math.abs(valore)!=200)&&(Math.abs(valore)!=125)&&(Math.abs(valore)!=100)){
				errore=true;
				if (debug)
				    System.out.println("Errore 6");
			}
			conn.write("$RD,005"+"\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Ricevuto RD 005:"+end);
			if ((!(end==null))&&(end.startsWith("$RD"))){
			}
			else{
				    disconnetti();
				    JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				    return false;
			}
			valore1=estraiValoreRicevuto(end);
			// inviaImpostazioni writes g2 to both 004 and 005, so 005 must equal the output 2
			// value decoded just above.
			if(valore!=valore1){
				errore=true;
				if (debug)
				    System.out.println("Errore 7");
			}
			conn.write("$RD,006"+"\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Ricevuto RD 006:"+end);
			if ((!(end==null))&&(end.startsWith("$RD"))){
			}
			else{
				    disconnetti();
				    JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				    return false;
			}
			valore=estraiValoreRicevuto(end);
			if(valore!=0){
				errore=true;
				
			}
			conn.write("$RD,008"+"\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Ricevuto RD 008:"+end);
			if ((!(end==null))&&(end.startsWith("$RD"))){
			}
			else{
				    disconnetti();
				    JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				    return false;
			}
			valore=estraiValoreRicevuto(end);
			if (valore<0){
				errore=true;
				if (debug)
				    System.out.println("Errore 8");
			}
			else{
				// Only 0 to 3 are valid filter settings, matching the four entries of filtroCB;
				// anything else keeps the previous selection and flags an error.
				switch((int)valore){
					case 0:
						filtroCB.setSelectedIndex(0);
						break;												
					case 1:
						filtroCB.setSelectedIndex(1);
						break;
					case 2:
						filtroCB.setSelectedIndex(2);
						break;
					case 3:
						filtroCB.setSelectedIndex(3);
						break;
					default:
						errore=true;
						if (debug)
						    System.out.println("Errore 9");
				}
			}
			
			conn.write("$RD,014"+"\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Ricevuto RD 014:"+end);
			if ((!(end==null))&&(end.startsWith("$RD"))){
			}
			else{
				    disconnetti();
				    JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				    return false;
			}
			valore=estraiValoreRicevuto(end);
			if (valore<0){
				errore=true;
				if (debug)
				    System.out.println("Errore 10");
			}
			else{
				switch((int)valore){
					case 0:
						zeroCB.setSelectedIndex(0);
						break;
					case 1:
						zeroCB.setSelectedIndex(1);
						break;
					default:
						errore=true;
						if (debug)
						    System.out.println("Errore 11");
				}
			}
			conn.write("$RD,018"+"\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Ricevuto RD 018:"+end);
			if ((!(end==null))&&(end.startsWith("$RD"))){
			}
			else{
				    disconnetti();
				    JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				    return false;
			}
			// 2276 is the constant inviaImpostazioni writes to register 018, so any other value
			// means the stored configuration is not the one this dialog produced.
			valore=estraiValoreRicevuto(end);
			if (valore!=2276){
				errore=true;
				if (debug)
				    System.out.println("Errore 19");
			}
			long valore0=0;
			long valoreIniziale=0;
			conn.write("$RD,025"+"\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Ricevuto RD 025:"+end);
			if ((!(end==null))&&(end.startsWith("$RD"))){
			}
			else{
				    disconnetti();
				    JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				    return false;
			}
			// The model-dependent registers 025, 021, 022 and 019 are all read first and checked
			// together afterwards against the set written for the selected model.
			valore0=estraiValoreRicevuto(end);
			conn.write("$RD,021"+"\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Ricevuto RD 021:"+end);
			if ((!(end==null))&&(end.startsWith("$RD"))){
			}
			else{
				    disconnetti();
				    JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				    return false;
			}
			valore=estraiValoreRicevuto(end);
			conn.write("$RD,022"+"\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Ricevuto RD 022:"+end);
			if ((!(end==null))&&(end.startsWith("$RD"))){
			}
			else{
				    disconnetti();
				    JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				    return false;
			}
			valore1=estraiValoreRicevuto(end);
			conn.write("$RD,019"+"\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Ricevuto RD 019:"+end);
			if ((!(end==null))&&(end.startsWith("$RD"))){
			}
			else{
				    disconnetti();
				    JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				    return false;
			}
			valoreIniziale=estraiValoreRicevuto(end);
			// Uses the tipoMoto selection rather than motoLetta, so after an unknown model number
			// the checks follow whatever model was already shown.
			switch(tipoMoto.getSelectedIndex()){
				case RSV4_18:
					if(valore0!=1){
						errore=true;
						if (debug)
						    System.out.println("Errore 15");
					}
					if(valore!=1511){
						errore=true;
						if (debug)
						    System.out.println("Errore 16");
					}
					if(valore1!=3058){
						errore=true;
						if (debug)
						    System.out.println("Errore 17");
					}
					if(valoreIniziale!=2276){
						errore=true;
						if (debug)
						    System.out.println("Errore 20");
					}
					break;
				case BMW_19:
					if(valore0!=2){
						errore=true;
						if (debug)
						    System.out.println("Errore 12");
					}
					if(valore!=455){
						errore=true;
						if (debug)
						    System.out.println("Errore 13");
					}
					if(valore1!=4096){
						errore=true;
						if (debug)
						    System.out.println("Errore 14");
					}
					if(valoreIniziale!=1138){
						errore=true;
						if (debug)
						    System.out.println("Errore 20");
					}
					break;
				// Non-BMW, non-RSV4 models must have 025 equal to 0 and 019 equal to 2276,
				// matching the default branch of inviaImpostazioni; 021 and 022 are not checked.
				default:
					if(valore0!=0){
						errore=true;
						if (debug)
						    System.out.println("Errore 18");
					}
					if(valoreIniziale!=2276){
						errore=true;
						if (debug)
						    System.out.println("Errore 20");
					}	
			}
			// This message appears even when errore is set, in which case the corrupt-data warning
			// follows it.
			JOptionPane.showMessageDialog(this, Language.string("Impostazioni ricevute"), Language.string("Info"),JOptionPane.INFORMATION_MESSAGE);
		} catch (IOException e) {
			e.printStackTrace();
			disconnetti();
			JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
			return false;
		}
		if(errore){
			JOptionPane.showMessageDialog(this, Language.string("I Dati risultano corrotti, riscrivere le impostazioni"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}
	
		
	/**
	 * Switches between per-output directions (custom) and one shared direction (preset models); it
	 * changes only which boxes are enabled, not their values.
	 */
	void impostaMotoCustom(boolean attiva){
		if(attiva){
			if(debug)
			    System.out.println("Imposto moto custom");
			sceltaVersoGlobal.setEnabled(false);
			sceltaVerso1.setEnabled(true);
			sceltaVerso2.setEnabled(true);
		} else {
			if (debug)
			    System.out.println("Imposto moto standard");
			sceltaVersoGlobal.setEnabled(true);
			sceltaVerso1.setEnabled(false);
			sceltaVerso2.setEnabled(false);
		}
	}

	/**
	 * Opens the selected port, handshakes until the device answers "Ready", then enables the
	 * commands, reads the versions and loads the current settings. It does nothing when already
	 * connected and warns when no port is selected.
	 */
	public void connetti(){
		if (connected)
			return;
		if (sceltaCOM.getSelectedIndex()==-1){
			JOptionPane.showMessageDialog(this, Language.string("Selezionare una porta"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
			return;
		}
		// The port box stays locked while a link exists; disconnetti or the exception path unlocks
		// it again.
		sceltaCOM.setEnabled(false);
		try {					
			double tempoInizio = System.currentTimeMillis();
			conn=new SerialConnection(elenco[sceltaCOM.getSelectedIndex()]);
			if (debug)
			    System.out.println("Log:Tempo post creazione:"+(System.currentTimeMillis()-tempoInizio)/1000.0);
			conn.open(5);
			if (debug)
			    System.out.println("Log:Tempo post apertura:"+(System.currentTimeMillis()-tempoInizio)/1000.0);
			conn.clear(100);
			System.out.println("Log:Tempo post clear:"+(System.currentTimeMillis()-tempoInizio)/1000.0);
			// The first two carriage returns and reads only flush the line; their replies are
			// ignored, and only the reply to the third one, read with a 1000 timeout, is checked
			// for "Ready".
			conn.write("\r");
			String end;
			end=conn.readLine();
			conn.clear(100);
			conn.write("\r");
			end=conn.readLine();
			conn.setTimeOut(1000);
			conn.write("\r");
			end=conn.readLine();
			if ((!(end==null))&&(end.startsWith("Ready"))){
			}
			else{
				disconnetti();
				JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);    			    		    			    			    	
				return;
			}
			connettiB.setText(Language.string("Disconnetti"));
			scriviB.setEnabled(true);
			leggiB.setEnabled(true);
			zeroB.setEnabled(true);
			continuoB.setEnabled(true);
			// connected is set only after the handshake succeeds, so a failed handshake leaves the
			// dialog in the disconnected state that disconnetti restores.
			connected=true;
			conn.write("$V"+"\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Ricevuto $V:"+end);
			System.out.println("Log:Tempo post read Versione:"+(System.currentTimeMillis()-tempoInizio)/1000.0);
			// A "$V" reply like "$VER,3" yields version 3; an unexpected reply leaves the software
			// version at 1.
			versione=estraiVersione(end);
			conn.write("$RD,020"+"\r");
			end=conn.readLine();
			if (debug)
			    System.out.println("Ricevuto RD 020:"+end);
			// The hardware version comes from register 020 through the same parser, so an odd
			// reply shows as 0, 1 or 2 in the border.
			versioneH=(int)estraiValoreRicevuto(end);
			pannelloTasti.setBorder(BorderFactory.createTitledBorder(Language.string("Hardware settings - Vers SW: ")+versione+" Vers HW: "+versioneH));
			// Loading the settings may itself disconnect on a missing reply; its result is not
			// checked, so connetti still packs the dialog afterwards.
			riceviImpostazioni(); 
			pack();
			// The background reader exists only in debug mode and is a daemon thread, so it does
			// not keep the program alive after the dialog closes.
			if (debug){
			acquisitionThread=new Thread(){
				public void run() {
					acquisisciContinuo();
				}};
			acquisitionThread.setDaemon(true);			
			acquisitionThread.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Exceptions from creating or opening the port land here; disconnetti runs only when
			// conn was created, and the port box is unlocked in either case.
			if (conn!=null)
				disconnetti();
			sceltaCOM.setEnabled(true);    			    		    			    			    	
			JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);    			    		    			    			    	
		}
		
	}
	/**
	 * Clears the connected state first, resets the version display, tells the device to end the
	 * session and drains pending input before closing the port, then resets the buttons to their
	 * disconnected state.
	 */
	public void disconnetti() {
		sceltaCOM.setEnabled(true);
		try {						
			// Clearing connected before any I/O stops the acquisition loop on its next check, even
			// if the writes below throw.
			connected=false;
			pannelloTasti.setBorder(BorderFactory.createTitledBorder(Language.string("Hardware settings - Vers SW: --- Vers HW: ---")));
			versione=1;
			versioneH=1;
			// "$E" ends the session; "$S" is added only when continuous acquisition is still
			// flagged as running.
			conn.write("$E"+"\r");
			if (acquisisciContinuo)
				conn.write("$S"+"\r");
			// The short timeout lets the drain loop end as soon as no line arrives within it,
			// because readLine then yields null.
			conn.setTimeOut(10);
			conn.clear(1000);
			while (conn.readLine()!=null);
			conn.close();
		} catch (IOException e) {
			e.printStackTrace();
			// The port is closed on the failure path too, so a broken link still releases it.
			conn.close();
		}    			
		connettiB.setText(Language.string("Connetti   "));
		scriviB.setEnabled(false);
		leggiB.setEnabled(false);
		continuoB.setEnabled(false);
		zeroB.setEnabled(false);
	}
	public boolean inviaId(){		
		return true;
	}

	public boolean riceviId(){		
		return true;
	}

	
	public boolean inviaCan(){
		return true;
	}

	/**
	 * Returns the number after the first comma of a "$VER" reply, e.g. "$VER,3" gives 3; a null
	 * line, another prefix or a non-numeric field all give 1.
	 */
	public int estraiVersione(String line){
		StringTokenizer st;
		if (line==null){
			return 1;
		}
		if (!line.startsWith("$VER")){
			return 1;
		}
		st= new StringTokenizer(line,",");
		String t=st.nextToken();
		try {
			t=st.nextToken();
			return Integer.parseInt(t);
		} catch (Exception ex) {
			return 1;
		}
	}

	
	/**
	 * Ends an active session before disposing, so the device receives the same shutdown sequence
	 * as with the connect button.
	 */
	public void chiudiDialog(){
    	if (connected)
    		disconnetti();
    	dispose();
	}
	/**
	 * Dispatches by event source; each if is checked separately, so one event runs only the branch
	 * of its own source.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource().equals(connettiB)){
			if (!connected){
				connetti();
			}
			else{
				disconnetti();
			}
		}
		// Any model change first restores the default gain labels and lists, so switching away
		// from BMW or RSV4 removes their threshold lists.
		if (e.getSource().equals(tipoMoto)){
			sceltaFsr1.removeAllItems();
			sceltaFsr1.addItem("200N");
			sceltaFsr1.addItem("250N");
			sceltaFsr1.addItem("300N");
			sceltaFsr1.addItem("400N");
			sceltaFsr1.addItem("500N");
			sceltaFsr1.addItem("800N");
			sceltaFsr1.addItem("1000N");
			sceltaFsr2.removeAllItems();
			sceltaFsr2.addItem("200N");
			sceltaFsr2.addItem("250N");
			sceltaFsr2.addItem("300N");
			sceltaFsr2.addItem("400N");
			sceltaFsr2.addItem("500N");
			sceltaFsr2.addItem("800N");
			sceltaFsr2.addItem("1000N");
			labelGain1.setText(Language.string(" Fondo scala uscita 1"));
			labelGain2.setText(Language.string(" Fondo scala uscita 2"));
			// Custom mode resets to index 6 ("1000N"), direction index 0 for both outputs and
			// filter index 2.
			if(tipoMoto.getSelectedIndex()==CUSTOM){
				impostaMotoCustom(true);
				sceltaFsr1.setSelectedIndex(6);
				sceltaFsr2.setSelectedIndex(6);
				sceltaVerso1.setSelectedIndex(0);
				sceltaVerso2.setSelectedIndex(0);
				filtroCB.setSelectedIndex(2);
			} else {
				impostaMotoCustom(false);
				labelGain2.setText(Language.string(" Fondo scala compressione"));
				labelGain1.setText(Language.string(" Fondo scala estensione"));
				// Each preset rebuilds the global direction list in its own order, e.g. Ducati
				// puts "Invertito" at index 0 and selects "Originale" at 1, while R1 and ZX10R put
				// "Originale" at index 0; since index 0 negates the gain, the label order sets
				// which choice is sent as negative.
				switch(tipoMoto.getSelectedIndex()){
					case DUCATI_V4:
						sceltaVersoGlobal.removeAllItems();
						sceltaVersoGlobal.addItem(Language.string("Invertito"));
						sceltaVersoGlobal.addItem(Language.string("Originale"));
						sceltaVersoGlobal.setSelectedIndex(1);
						sceltaFsr1.setSelectedIndex(5);
						sceltaFsr2.setSelectedIndex(5);
						filtroCB.setSelectedIndex(2);
						zeroCB.setSelectedIndex(1);
						break;
					case R1_18:
						sceltaVersoGlobal.removeAllItems();
						sceltaVersoGlobal.addItem(Language.string("Originale"));
						sceltaVersoGlobal.addItem(Language.string("Invertito"));
						sceltaVersoGlobal.setSelectedIndex(0);
						sceltaFsr1.setSelectedIndex(1);
						sceltaFsr2.setSelectedIndex(1);
						filtroCB.setSelectedIndex(2);
						zeroCB.setSelectedIndex(1);
						break;
					// BMW and RSV4 swap in the "100N" to "500N" threshold lists; inviaImpostazioni
					// still maps only the index, so "200N" at index 3 is sent as 250.
					case BMW_19:
						labelGain2.setText(Language.string(" Soglia in compressione"));
						labelGain1.setText(Language.string(" Soglia in estensione"));
						sceltaFsr1.removeAllItems();
						sceltaFsr1.addItem("100N");
						sceltaFsr1.addItem("125N");
						sceltaFsr1.addItem("150N");
						sceltaFsr1.addItem("200N");
						sceltaFsr1.addItem("250N");
						sceltaFsr1.addItem("400N");
						sceltaFsr1.addItem("500N");
						sceltaFsr2.removeAllItems();
						sceltaFsr2.addItem("100N");
						sceltaFsr2.addItem("125N");
						sceltaFsr2.addItem("150N");
						sceltaFsr2.addItem("200N");
						sceltaFsr2.addItem("250N");
						sceltaFsr2.addItem("400N");
						sceltaFsr2.addItem("500N");					
						sceltaVersoGlobal.removeAllItems();
						sceltaVersoGlobal.addItem(Language.string("Invertito"));
						sceltaVersoGlobal.addItem(Language.string("Originale"));
						sceltaVersoGlobal.setSelectedIndex(1);
						sceltaFsr1.setSelectedIndex(3);
						sceltaFsr2.setSelectedIndex(3);
						filtroCB.setSelectedIndex(2);
						zeroCB.setSelectedIndex(1);
						break;
					case RSV4_18:
						labelGain2.setText(Language.string(" Soglia in compressione"));
						labelGain1.setText(Language.string(" Soglia in estensione"));
						sceltaFsr1.removeAllItems();
						sceltaFsr1.addItem("100N");
						sceltaFsr1.addItem("125N");
						sceltaFsr1.addItem("150N");
						sceltaFsr1.addItem("200N");
						sceltaFsr1.addItem("250N");
						sceltaFsr1.addItem("400N");
						sceltaFsr1.addItem("500N");
						sceltaFsr2.removeAllItems();
						sceltaFsr2.addItem("100N");
						sceltaFsr2.addItem("125N");
						sceltaFsr2.addItem("150N");
						sceltaFsr2.addItem("200N");
						sceltaFsr2.addItem("250N");
						sceltaFsr2.addItem("400N");
						sceltaFsr2.addItem("500N");
						sceltaVersoGlobal.removeAllItems();
						sceltaVersoGlobal.addItem(Language.string("Invertito"));
						sceltaVersoGlobal.addItem(Language.string("Originale"));
						sceltaVersoGlobal.setSelectedIndex(1);
						sceltaFsr1.setSelectedIndex(2);
						sceltaFsr2.setSelectedIndex(2);
						filtroCB.setSelectedIndex(2);
						zeroCB.setSelectedIndex(1);
						break;
					case ZX10R:
						sceltaVersoGlobal.removeAllItems();
						sceltaVersoGlobal.addItem(Language.string("Originale"));
						sceltaVersoGlobal.addItem(Language.string("Invertito"));
						sceltaVersoGlobal.setSelectedIndex(0);
						sceltaFsr1.setSelectedIndex(1);
						sceltaFsr2.setSelectedIndex(1);
						filtroCB.setSelectedIndex(2);
						zeroCB.setSelectedIndex(1);
						break;
				}
			}
		}
		// Write, read and zero run synchronously on the event thread, so the dialog stays blocked
		// until all replies arrive or the link fails.
		if (e.getSource().equals(scriviB)){
			inviaImpostazioni();
		}
		if (e.getSource().equals(leggiB)){
			riceviImpostazioni();
		}
		if (e.getSource().equals(zeroB)){
			inviaZero();
		}
		
		// Toggles continuous acquisition; while it runs, write and read are disabled so their
		// replies cannot mix with streamed lines.
		if (e.getSource().equals(continuoB)){
			if (!acquisisciContinuo){
				if (connected){
					try {
						// "$L" starts streaming, and the flag is set only after the write
						// succeeds, so a failed write leaves acquisition off.
						conn.write("$L"+"\r");
						acquisisciContinuo=true;
						continuoB.setText("Stop");						
					} catch (IOException e1) {
						disconnetti();
		    			JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);    			
					}
				}
				scriviB.setEnabled(false);
				leggiB.setEnabled(false);
			}
			else{
				if (connected){
					try {
						// The flag is cleared before "$S" so the acquisition thread stops reading,
						// and the loop below then drains every line until readLine returns null.
						acquisisciContinuo=false;
						continuoB.setText("Acquisisci");						
						conn.write("$S"+"\r");
						String end=conn.readLine();
						while (end!=null){
							end=conn.readLine();
							if (debug)
							    System.out.println("In attesa ricevuto:"+end);
						}
					} catch (IOException e1) {
						disconnetti();
		    			JOptionPane.showMessageDialog(this, Language.string("Impossibile connettersi"), Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);    			
					}
				}
				scriviB.setEnabled(true);
				leggiB.setEnabled(true);
			}
		}
		
	}
	public void windowActivated(WindowEvent e) {
	}
	public void windowClosed(WindowEvent e) {
	}
	/**
	 * Closing the window with the title bar runs the same shutdown as the connect button, so the
	 * device session is ended before the window goes away.
	 */
	public void windowClosing(WindowEvent e) {
		if (connected)
			disconnetti();
	}
	public void windowDeactivated(WindowEvent e) {
	}
	public void windowDeiconified(WindowEvent e) {
	}
	public void windowIconified(WindowEvent e) {
	}
	public void windowOpened(WindowEvent e) {
	}
	/**
	 * Starts the dialog standalone with the Metal look and feel, ignoring failure to set it; with
	 * no port list the port box is empty, so connetti only shows the port selection warning.
	 */
	public static void main(String[] args) {
		try {
			UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
		} catch (Exception e) {	}
		QsDialog t=new QsDialog(null,null);
		t.setVisible(true);
	}

}
