/*
 * Swing dialog that talks to a TPMS/CAN receiver over a serial port. It edits the receiver's lists
 * of front and rear sensor IDs and its CAN settings, and shows live readings for the selected
 * sensors. connetti performs a handshake and starts a daemon thread running acquisisciContinuo.
 * While the mode in riceviDati is 2, that loop parses $TPMS sentences; in any other mode it enters
 * configuration with $M, writes registers through inviaId and inviaCan when the mode is 1, reads
 * them back through riceviId and riceviCan, and resumes streaming with $S. The Swing side changes
 * the mode only through the synchronized attivaRicezioneDati, and parsed readings return to the
 * GUI through SwingUtilities.invokeLater into mostraDati. disconnetti clears the connected flag,
 * waits for the thread unless it is that thread, sends $E and closes the port.
 */
package i2m.Dialog;

import i2m.Language;
import i2m.MainFrame;
import i2m.onLine.SerialConnection;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.MaskFormatter;

/**
 * The dialog registers itself as the listener for its own buttons, combos, lists, window and CAN
 * fields, so every handler below dispatches on the event source. The key listener methods are
 * empty.
 */
public class TpmsCanDialog extends JDialog implements ActionListener, WindowListener, ListSelectionListener, PropertyChangeListener, KeyListener
{
	private static final long serialVersionUID = 1L;
	/**
	 * Holds the port names passed to the constructor, in the same order, so the selected index
	 * also indexes elenco when opening the port.
	 */
	private JComboBox sceltaCOM = null;
	private JComboBox sceltaBaud;
	private JComboBox tipoMoto;
		
	private JButton connettiB;
	private JButton eliminaBFront,modificaBFront;
	private JButton eliminaBRear,modificaBRear;
	private JButton allRear,allFront;
	private JButton applyB;
	private JButton sendB;
	/**
	 * The two list models are the working copy of the receiver's sensor IDs. Each entry is a
	 * 7-character zero-padded decimal string. riceviId refills them, inviaId writes them back, and
	 * presenteFront/presenteRear check incoming sentences against them.
	 */
	private DefaultListModel elencoSensoriLmFront;
	private DefaultListModel elencoSensoriLmRear;

	private JLabel canFrontLabel;
	private JLabel canRearLabel;
	private JLabel baudLabel;
	
	JFormattedTextField idTfFront;
	JFormattedTextField idTfRear;
	
	private JTextField pressioniTfFront,temperatureTfFront,tensioniTfFront,pressioniTfRear,temperatureTfRear,tensioniTfRear,segnaleTfFront,segnaleTfRear,oraTfFront,oraTfRear;
	private JFormattedTextField canFront;
	private JFormattedTextField canRear;
	private JList listFront,listRear;
	/**
	 * Port names received from the owner. It may be null, as main shows, and then the port combo
	 * stays empty and connetti refuses to proceed.
	 */
	private String elenco[]=null;
	private Vector<SensoreTPMS> elencoSensori;
	private SerialConnection conn;
	/**
	 * Acquisition runs while this flag is true. disconnetti clears it before joining the thread,
	 * and that is what ends the while loop in acquisisciContinuo.
	 */
	private boolean connected=false;
	private int riceviDati=0;	//0=legge la configurazione, 1=scrive e rilegge la configurazione, 2=riceve frasi tpms
	/**
	 * Daemon thread created by each successful connetti. disconnetti joins it, so a second thread
	 * only starts after the first one has stopped.
	 */
	private Thread acquisitionThread;
	/**
	 * Staleness counters for the two reading panels. The acquisition loop raises them and
	 * mostraDati resets them to 0 when the side's selected sensor reports. Reaching
	 * MAX_AGGIORNAMENTI blanks that side's fields.
	 */
	private int conteggioAggiornamentiFront;
	private int conteggioAggiornamentiRear;
				
	/**
	 * Staleness limit. The loop adds 2 per pass that produced a line and 10 per pass where
	 * readLineTPMS returned null, so a silent sensor is blanked after 400 passes with other
	 * traffic, or after 80 empty reads.
	 */
	private final int MAX_AGGIORNAMENTI=800;
	
	/**
	 * Time of the last front reading, in epoch milliseconds and as a Date. Only mostraDati updates
	 * them, and only for the front side.
	 */
	private Long ultimoTempo=0L;
	private Date ultimoTempoData;
	private JPanel pannelloSotto;
	/**
	 * Receiver version taken from the $VER reply. It falls back to 1 when the reply is missing or
	 * unparsable and is reset to 1 on disconnect. riceviCan uses it to warn when vehicle type 1 is
	 * chosen on a version below 2.
	 */
	private int versione=1;			// versione del ricevitore
	private boolean debug=false;
	
	
	/**
	 * Builds the whole window at construction time. Every configuration control starts disabled
	 * and is enabled only by connetti, so nothing can be edited before a receiver has answered.
	 */
	public TpmsCanDialog(MainFrame owner,String lista[])
	{
		super(owner,Language.string("TPMS/Can bus configurator"), false);
		
		this.addWindowListener(this);
		this.elenco=lista;

		// Clearing a freshly created model has no effect; both lists start empty.
		elencoSensoriLmFront=new DefaultListModel();
		elencoSensoriLmFront.clear();

		elencoSensoriLmRear=new DefaultListModel();
		elencoSensoriLmRear.clear();
		
		this.elencoSensori=new Vector<SensoreTPMS>();
		
		sceltaCOM = new JComboBox();
		sceltaCOM.setFocusable(false);
		
		connettiB=new JButton(Language.string("Connetti"));
		connettiB.addActionListener(this);
		
		sceltaCOM.setMinimumSize(new Dimension(120,25));
		sceltaCOM.setPreferredSize(new Dimension(120,25));
		sceltaCOM.setMaximumSize(new Dimension(120,25));
		
		connettiB.setMinimumSize(new Dimension(80,25));
		connettiB.setMaximumSize(new Dimension(80,25));
		connettiB.setFocusable(false);
				
        final JLabel l = new JLabel(Language.string("Porta ricevitore Can/TPMS:"));

        JPanel pannelloConnessione=new JPanel();
		pannelloConnessione.add(l);
		pannelloConnessione.add(Box.createRigidArea(new Dimension(10,30)));
		
		pannelloConnessione.add(sceltaCOM);
		pannelloConnessione.add(Box.createRigidArea(new Dimension(10,30)));
				
		pannelloConnessione.add(connettiB);
//////// Liste Front/Rear		
		listFront = new JList(elencoSensoriLmFront);
		listFront.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listFront.setLayoutOrientation(JList.VERTICAL);
		DefaultListCellRenderer renderer=(DefaultListCellRenderer)listFront.getCellRenderer();
		renderer.setHorizontalAlignment(SwingConstants.CENTER);
		listFront.addListSelectionListener(this);
		
		JScrollPane listScrollerFront = new JScrollPane(listFront);
		listScrollerFront.setPreferredSize(new Dimension(50,100));
		listScrollerFront.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
				
		listRear = new JList(elencoSensoriLmRear);
		listRear.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		listRear.setLayoutOrientation(JList.VERTICAL);
		DefaultListCellRenderer rendererRear=(DefaultListCellRenderer)listRear.getCellRenderer();
		rendererRear.setHorizontalAlignment(SwingConstants.CENTER);
		listRear.addListSelectionListener(this);
		
		JScrollPane listScrollerRear = new JScrollPane(listRear);
		listScrollerRear.setPreferredSize(new Dimension(50,100));
		listScrollerRear.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		
////Boxes ID
		MaskFormatter MascheraID=null,MascheraIDRear=null;
		
		try 
		{
			// The ID masks accept exactly seven decimal digits, so an ID never exceeds 9999999.
			// That is below 0x1000000 (16777216), and this keeps the bus prefix added in inviaId
			// separate from the ID itself.
			MascheraID = new MaskFormatter("*******");
			String caratteriNumerici="1234567890";
			MascheraID.setValidCharacters(caratteriNumerici);
			MascheraIDRear = new MaskFormatter("*******");	// un formatter vale per un solo campo
			MascheraIDRear.setValidCharacters(caratteriNumerici);
		} catch (ParseException e) 
		{
			e.printStackTrace();
		}
		
		///ID front
		idTfFront=new JFormattedTextField(MascheraID);
		// The ID fields need an initial value that fits the mask; seven zeros fill every slot, so
		// controllaID does not see placeholder spaces.
		idTfFront.setValue("0000000");
		idTfFront.setHorizontalAlignment(JFormattedTextField.RIGHT);
		//ID-Front
		final JPanel idPanelFront=new JPanel();
		JLabel idLabelFront=new JLabel(Language.string("  ID:"));
		GridLayout IDLayot=new GridLayout(1,2,2,2);
		idPanelFront.setLayout(IDLayot);
		idPanelFront.add(idLabelFront);
		idPanelFront.add(idTfFront);
		
		////ID rear
		idTfRear=new JFormattedTextField(MascheraIDRear);
		idTfRear.setValue("0000000");
		idTfRear.setHorizontalAlignment(JFormattedTextField.RIGHT);
		//ID-Rear
		final JPanel idPanelRear=new JPanel();
		JLabel idLabelRear=new JLabel(Language.string("  ID:"));
		idPanelRear.setLayout(IDLayot);
		idPanelRear.add(idLabelRear);
		idPanelRear.add(idTfRear);
		
		
//BottoniFront
		eliminaBFront=new JButton(Language.string("Elimina"));
		eliminaBFront.addActionListener(this);
		eliminaBFront.setFocusable(false);
		
		modificaBFront=new JButton(Language.string("Aggiungi"));
		modificaBFront.addActionListener(this);
		modificaBFront.setFocusable(false);
		
		allFront=new JButton(Language.string("Elimina tutti"));
		allFront.addActionListener(this);
		allFront.setFocusable(false);
		
//Boottoni Rear
		eliminaBRear=new JButton(Language.string("Elimina"));
		eliminaBRear.addActionListener(this);
		eliminaBRear.setFocusable(false);
		
		modificaBRear=new JButton(Language.string("Aggiungi"));
		modificaBRear.addActionListener(this);
		modificaBRear.setFocusable(false);
				
		allRear=new JButton(Language.string("Elimina tutti"));
		allRear.addActionListener(this);
		allRear.setFocusable(false);
		
		applyB=new JButton(Language.string("Applica modifiche"));
		applyB.setPreferredSize(new Dimension(150,25));
		applyB.addActionListener(this);
		applyB.setFocusable(false);

//pannello bordo Front
		final GridLayout enterLayout=new GridLayout(4,1,2,2);
		final JPanel pannelloFront=new JPanel(new BorderLayout());
		pannelloFront.setLayout(enterLayout);
		pannelloFront.setBorder(BorderFactory.createTitledBorder(Language.string("Modifica ID Front")));
//pannello bordo Rear
		final JPanel pannelloRear=new JPanel(new BorderLayout());
		pannelloRear.setLayout(enterLayout);
		pannelloRear.setBorder(BorderFactory.createTitledBorder(Language.string("Modifica ID Rear")));
		
//Pannello gestione ID
		final JPanel PanelBorderLeft=new JPanel(new BorderLayout());
		PanelBorderLeft.setBorder(BorderFactory.createTitledBorder(Language.string("Gestione ID")));
		
		
//Text box letturaFront
		pressioniTfFront=new JTextField(6);
		pressioniTfFront.setText("--- ");
		
		oraTfFront=new JTextField(6);
		oraTfFront.setText("--- ");
		
		temperatureTfFront=new JTextField(6);
		temperatureTfFront.setText("--- ");
		
		tensioniTfFront=new JTextField(6);
		tensioniTfFront.setText("--- ");
		
		segnaleTfFront=new JTextField(6);
		segnaleTfFront.setText("--- ");
	
		pressioniTfFront.setFocusable(false);
		oraTfFront.setFocusable(false);
		temperatureTfFront.setFocusable(false);
		tensioniTfFront.setFocusable(false);
		segnaleTfFront.setFocusable(false);
		
		pressioniTfFront.setEditable(false);
		oraTfFront.setEditable(false);
		temperatureTfFront.setEditable(false);
		tensioniTfFront.setEditable(false);
		segnaleTfFront.setEditable(false);
				
		Font font_etichetta=pressioniTfFront.getFont().deriveFont(14.0f);
		pressioniTfFront.setFont(font_etichetta);
		temperatureTfFront.setFont(font_etichetta);
		tensioniTfFront.setFont(font_etichetta);
		segnaleTfFront.setFont(font_etichetta);
		oraTfFront.setFont(font_etichetta);

		pressioniTfFront.setHorizontalAlignment(JLabel.RIGHT);
		temperatureTfFront.setHorizontalAlignment(JLabel.RIGHT);
		tensioniTfFront.setHorizontalAlignment(JLabel.RIGHT);
		segnaleTfFront.setHorizontalAlignment(JLabel.RIGHT);
		oraTfFront.setHorizontalAlignment(JLabel.RIGHT);
		
		final JPanel internoF=new JPanel(new BorderLayout());
		internoF.setBorder(BorderFactory.createTitledBorder(Language.string("Valori letti")));
		final GridLayout internoLayout=new GridLayout(5,1,2,2);
		internoF.setLayout(internoLayout);
		
		internoF.add(pressioniTfFront);
		internoF.add(temperatureTfFront);
		internoF.add(tensioniTfFront);
		internoF.add(segnaleTfFront);
		internoF.add(oraTfFront);
		
//Text box leturaRear
		pressioniTfRear=new JTextField(6);
		pressioniTfRear.setText("--- ");
		
		oraTfRear=new JTextField(6);
		oraTfRear.setText("--- ");
		
		temperatureTfRear=new JTextField(6);
		temperatureTfRear.setText("--- ");
		
		tensioniTfRear=new JTextField(6);
		tensioniTfRear.setText("--- ");
		
		segnaleTfRear=new JTextField(6);
		segnaleTfRear.setText("--- ");
		
		pressioniTfRear.setFocusable(false);
		oraTfRear.setFocusable(false);
		temperatureTfRear.setFocusable(false);
		tensioniTfRear.setFocusable(false);
		segnaleTfRear.setFocusable(false);

		pressioniTfRear.setEditable(false);
		oraTfRear.setEditable(false);
		temperatureTfRear.setEditable(false);
		tensioniTfRear.setEditable(false);	
		segnaleTfRear.setEditable(false);
				
		pressioniTfRear.setFont(font_etichetta);
		temperatureTfRear.setFont(font_etichetta);
		tensioniTfRear.setFont(font_etichetta);
		segnaleTfRear.setFont(font_etichetta);
		oraTfRear.setFont(font_etichetta);

		pressioniTfRear.setHorizontalAlignment(JLabel.RIGHT);
		temperatureTfRear.setHorizontalAlignment(JLabel.RIGHT);
		tensioniTfRear.setHorizontalAlignment(JLabel.RIGHT);
		segnaleTfRear.setHorizontalAlignment(JLabel.RIGHT);
		oraTfRear.setHorizontalAlignment(JLabel.RIGHT);
		
		final JPanel internoR=new JPanel(new BorderLayout());
		internoR.setBorder(BorderFactory.createTitledBorder(Language.string("Valori letti")));
		
		internoR.setLayout(internoLayout);
		
		internoR.add(pressioniTfRear);
		internoR.add(temperatureTfRear);
		internoR.add(tensioniTfRear);
		internoR.add(segnaleTfRear);
		internoR.add(oraTfRear);
		
		final JPanel pannelloCentrale=new JPanel();
		GridLayout centraleLayout=new GridLayout(3,2,2,2);
		pannelloCentrale.setLayout(centraleLayout);
		
////Costanti per sezione can
		MaskFormatter MascheraCan=null,MascheraCanRear=null;
		
		try 
		{
			// The CAN masks take exactly three hex digits, giving 11-bit style IDs up to FFF.
			// inviaCan parses them with radix 16.
			MascheraCan = new MaskFormatter("***");
			String caratteriHex="1234567890ABCDEF";
			MascheraCan.setValidCharacters(caratteriHex);
			MascheraCanRear = new MaskFormatter("***");
			MascheraCanRear.setValidCharacters(caratteriHex);
		} catch (ParseException e) 
		{
			e.printStackTrace();
		}
				
		canFront=new JFormattedTextField(MascheraCan);
		canRear=new JFormattedTextField(MascheraCanRear);
		
		// Factory defaults 698 and 699 are the same values that controllaFrasi restores and that
		// vehicle type 0 sets in actionPerformed.
		canFront.setValue("698");
		canRear.setValue("699");
		
		canFront.setPreferredSize(new Dimension(40,25));
		canRear.setPreferredSize(new Dimension(40,25));
		
		canFront.setFont(font_etichetta);
		canRear.setFont(font_etichetta);
		
		
		canFront.setHorizontalAlignment(JFormattedTextField.RIGHT);
		canRear.setHorizontalAlignment(JFormattedTextField.RIGHT);
				
		// Listening on the "value" property means committed edits to either CAN ID enable the
		// Apply button through propertyChange.
		canFront.addPropertyChangeListener("value",this);
		canRear.addPropertyChangeListener("value",this);
		
//Choice Baud
		String elencoBaud[]=
			{
			"125k",
			"250k",
			"500k",
			"1M"
			};
		
		sceltaBaud=new JComboBox(elencoBaud);
		sceltaBaud.addActionListener(this);
		sceltaBaud.setFocusable(false);
		
		sceltaBaud.setMinimumSize(new Dimension(800,25));
		sceltaBaud.setPreferredSize(new Dimension(80,25));
		sceltaBaud.setMaximumSize(new Dimension(80,25));

//Choice Tipo moto
		String elencoMoto[]=
			{
			"Default",
			"Dorna WSBK 2021",
			"Custom"
			};
		
		// The combo index itself is the vehicle code written to register 003 and read back from
		// it. Inserting or reordering entries would change what the receiver receives.
		tipoMoto=new JComboBox(elencoMoto);
		tipoMoto.addActionListener(this);
		tipoMoto.setFocusable(false);
		
		tipoMoto.setMinimumSize(new Dimension(150,25));
		tipoMoto.setPreferredSize(new Dimension(150,25));
		tipoMoto.setMaximumSize(new Dimension(150,25));
		
//Labels
		canFrontLabel=new JLabel(Language.string("ID Can Front [HEX]:"));
		canRearLabel=new JLabel(Language.string("ID Can Rear [HEX]:"));
		baudLabel=new JLabel(Language.string("Baud:"));
		JLabel motoLabel=new JLabel(Language.string("Tipo di moto:"));
		
		
		JPanel pannelloCan=new JPanel();
		pannelloSotto=new JPanel();
		// The border title carries the receiver version. It shows "---" here and after disconnect,
		// and connetti replaces it with the number from $V.
		pannelloSotto.setBorder(BorderFactory.createTitledBorder(Language.string("Hardware settings - Vers: ---")));
		versione=1;
		GridLayout sottoLayout=new GridLayout(2,1,0,0);
		pannelloSotto.setLayout(sottoLayout);
		
		JPanel pannelloMoto=new JPanel();
		
		pannelloCan.add(canFrontLabel);
		pannelloCan.add(Box.createRigidArea(new Dimension(2,30)));
		pannelloCan.add(canFront);
		pannelloCan.add(Box.createRigidArea(new Dimension(2,30)));

		pannelloCan.add(canRearLabel);
		pannelloCan.add(Box.createRigidArea(new Dimension(2,30)));
		pannelloCan.add(canRear);
		pannelloCan.add(Box.createRigidArea(new Dimension(2,30)));
		
		pannelloCan.add(baudLabel);
		pannelloCan.add(Box.createRigidArea(new Dimension(2,30)));
		pannelloCan.add(sceltaBaud);
		pannelloCan.add(Box.createRigidArea(new Dimension(2,30)));
		
		pannelloMoto.add(motoLabel);
		pannelloMoto.add(Box.createRigidArea(new Dimension(5,30)));
		
		pannelloMoto.add(tipoMoto);
		pannelloMoto.add(Box.createRigidArea(new Dimension(5,30)));
		pannelloMoto.add(applyB);
		pannelloMoto.add(Box.createRigidArea(new Dimension(5,30)));
		
		pannelloSotto.add(pannelloCan);
		pannelloSotto.add(pannelloMoto);
			
		pannelloFront.add(idPanelFront);
		pannelloFront.add(modificaBFront);
		pannelloFront.add(eliminaBFront);
		pannelloFront.add(allFront);
		
		pannelloRear.add(idPanelRear);
		pannelloRear.add(modificaBRear);
		pannelloRear.add(eliminaBRear);
		pannelloRear.add(allRear);
		
		pannelloCentrale.add(listScrollerFront);
		pannelloCentrale.add(listScrollerRear);
		pannelloCentrale.add(pannelloFront);
		pannelloCentrale.add(pannelloRear);
		pannelloCentrale.add(internoF);
		pannelloCentrale.add(internoR);
		
		listFront.setFocusable(false);
		listRear.setFocusable(false);
		
		final JPanel pannelloPrincipale=new JPanel(new BorderLayout());
		setContentPane(pannelloPrincipale);
		
		// Fills the port combo from the given list. The first port is preselected so that connetti
		// does not stop at "Selezionare una porta".
		if (elenco!=null) 
		{
			for (int i=0;i<elenco.length;i++)
				sceltaCOM.addItem(lista[i]);
			if (elenco.length>0)
				sceltaCOM.setSelectedIndex(0);			// seleziona qualcosa
		}
		
		// Locks all configuration controls until connetti succeeds. disconnetti repeats the same
		// list to return to this state.
		canFront.setEnabled(false);
		canRear.setEnabled(false);
		sceltaBaud.setEnabled(false);
		canFrontLabel.setEnabled(false);
		canRearLabel.setEnabled(false);
		baudLabel.setEnabled(false);
		tipoMoto.setEnabled(false);
		applyB.setEnabled(false);
		eliminaBFront.setEnabled(false);
		modificaBFront.setEnabled(false);
		eliminaBRear.setEnabled(false);
		modificaBRear.setEnabled(false);
		allRear.setEnabled(false);
		allFront.setEnabled(false);
		idTfFront.setEnabled(false);
		idTfRear.setEnabled(false);
		
		pannelloPrincipale.add(pannelloConnessione,BorderLayout.NORTH);
	    pannelloPrincipale.add(pannelloCentrale,BorderLayout.CENTER);
	    pannelloPrincipale.add(pannelloSotto,BorderLayout.SOUTH);
		
		pack();
		this.setResizable(false);		
		// ultimoTempoData starts at construction time, so it is never null before the first front
		// reading arrives.
		Calendar cal=Calendar.getInstance();
		ultimoTempoData=cal.getTime();
	 }
	
	/**
	 * Body of the acquisition thread. Each pass reads the mode once. Mode 2 reads one TPMS line;
	 * modes 0 and 1 run a full configuration exchange, after which the mode is set to 2. The pass
	 * then updates both staleness counters. It returns on any IOException, on a failed handshake,
	 * or on a failed register step, and exits normally when connected turns false.
	 */
	public void acquisisciContinuo()
	{
		String line=null;
		boolean aggiorna=false;	
		
		while (connected)
		{
			boolean ricevutoNulla=false;
			try {
				// The mode is read through the synchronized getter because actionPerformed changes
				// it from the Swing thread with attivaRicezioneDati(1).
				if (leggiRicezioneDati()==2)
				{
					line=conn.readLineTPMS();
					if (line!=null)	analizzaFraseTpms(line);
					else ricevutoNulla=true;
				} 
				else
				{
					boolean res=true;
					if (debug)System.out.println("SCrivo M");
					// $M switches the receiver into configuration. TPMS sentences may already be
					// queued, so lines starting with $TPMS are discarded until the next other
					// line, which must begin with "Ready".
					conn.write("$M\r");
					String end=conn.readLine();
					while((end!=null) && (end.startsWith("$TPMS")))
					{
						end=conn.readLine();
						if (debug)System.out.println("In attesa ricevuto:"+end);
					}
					if (debug)System.out.println("Ricevuto stop:"+end);
					// A null reply, or any reply other than Ready, ends the session: disconnetti
					// runs here on this same thread, which is why it skips the join, and the
					// method returns.
					if ((end==null) || (!end.startsWith("Ready")))
					{
						disconnetti();
						JOptionPane.showMessageDialog(null,Language.string("Impossibile connettersi"),Language.string("ATTENZIONE"),JOptionPane.WARNING_MESSAGE);
						return;
					}
					// Only mode 1 writes. Mode 0 (set by connetti) goes directly to the read-back,
					// so the GUI first shows what the receiver already stores.
					if (leggiRicezioneDati()==1) // bisogna applicare le modifiche
					{
						if (debug)System.out.println("Invio ID");
						//Invia ID
						res=inviaId();					
						if (res) 
						{
							if (debug)System.out.println("Invio Can");
							res=inviaCan();		//inviaCan
						}
					}
					// Reading back after writing replaces the list models and CAN fields with the
					// receiver's actual contents, so the GUI shows what was stored and not what
					// was typed.
					if (res) 
					{
						if (debug)System.out.println("Ricevo ID");
						res=riceviId();			//riceviId
					}
					if (res)
					{
						if (debug)System.out.println("Ricevo Can");
						res=riceviCan();
					}
					// The mode returns to streaming even if a read or write failed. A failed step
					// has already called disconnetti and shown its message, so the thread ends here
					// without restarting the stream on the closed port.
					attivaRicezioneDati(2);
					if (!res) return;
					if (debug)System.out.println("Scrivo $S");
					// $S resumes streaming. Its single reply line is read and ignored so that it
					// does not reach readLineTPMS as a sentence.
					conn.write("$S\r");
					conn.readLine();
					//modifica del tasto applica modifiche
					applyB.setEnabled(false);
					applyB.setText("Applica modifiche");
					applyB.setBackground(null);
				}
			}
			catch (IOException ex) {
				JOptionPane.showMessageDialog(this,Language.string("Il sistema remoto non risponde,controllare la connessione"),Language.string("ATTENZIONE -2"),JOptionPane.ERROR_MESSAGE);
				disconnetti();
				return;
			}
			
			// Both sides age by the same amount each pass. Example: with data flowing but no match
			// for the front ID, 400 passes take the front counter from 0 to 800 and blank it;
			// mostraDati sets it back to 0 on each matching sentence.
			if(conteggioAggiornamentiFront<MAX_AGGIORNAMENTI)
			{
				if (!ricevutoNulla)
					conteggioAggiornamentiFront+=2;
				else
					conteggioAggiornamentiFront+=10;
			}
			// Once at the limit the counter stops growing, so the blanking repeats on every later
			// pass until a matching reading resets it.
			if (conteggioAggiornamentiFront>=MAX_AGGIORNAMENTI)
			{
				//Azzera Front
				azzeraLetturaFront();
			}
			if(conteggioAggiornamentiRear<MAX_AGGIORNAMENTI)
			{
				if (!ricevutoNulla)
					conteggioAggiornamentiRear+=2;
				else
					conteggioAggiornamentiRear+=10;
			}			
			if (conteggioAggiornamentiRear>=MAX_AGGIORNAMENTI)
			{
				azzeraLetturaRear();
			}
			
		}
	}

	/**
	 * Puts the "--- " placeholder back in all five front reading fields, the same text the
	 * constructor uses.
	 */
	public void azzeraLetturaFront()
	{
		pressioniTfFront.setText("--- ");
		temperatureTfFront.setText("--- ");
		tensioniTfFront.setText("--- ");
		segnaleTfFront.setText("--- ");
		oraTfFront.setText("--- ");
	}
	
	public void azzeraLetturaRear()
	{
		
		pressioniTfRear.setText("--- ");
		temperatureTfRear.setText("--- ");
		tensioniTfRear.setText("--- ");
		segnaleTfRear.setText("--- ");
		oraTfRear.setText("--- ");
	}

	/**
	 * Parses one sentence of the form $TPMS,id,state,voltage,temperature,pressure[,rssi]. It
	 * converts raw integers to display units and hands them to the Swing thread. Null input, a
	 * wrong prefix or any parse error drops the sentence. A missing RSSI leaves the signal raw
	 * value at 0.
	 */
	public void analizzaFraseTpms(String frase)
	{
		if (frase==null) return;
		if (!frase.startsWith("$TPMS")) return;
		StringTokenizer st = new StringTokenizer(frase,",");
		int segn=0;
		// The first token is never null here, because the startsWith check guarantees a "$TPMS"
		// prefix.
		String t=st.nextToken(); //$TPMS
		String id;
		int volt;
		int temp;
		int press;
        
		try
        {
			// The ID is kept as the raw string, so it matches list entries only when the receiver
			// sends it with the same seven-digit zero padding.
			t = st.nextToken(); id=t;					//Id
			t = st.nextToken(); //stato
			t = st.nextToken(); volt=Integer.parseInt(t);	//Voltaggio batteria
			t = st.nextToken(); temp=Integer.parseInt(t);	//Temperatura
			t = st.nextToken(); press=Integer.parseInt(t);	//Pressione
			// The state token is skipped. Any missing or non-numeric field throws and is caught
			// below, so partial sentences never update the display.
			t=""; 
			if (st.hasMoreTokens())
			{
				t=st.nextToken();							//RSSI
				segn=Integer.parseInt(t);
			}
        }
        catch (Exception ex) 
		{
        	System.err.println("Errore nel parsing della frase tpms:"+frase);
			return;
        }
		// The voltage field is shown unchanged as a percentage in mostraDati.
		double percentuale=volt; 
		// Temperature has an offset of 55: a raw 80 becomes 25 °C.
		double temperatura=temp-55;
		// Example pressure conversion: raw 150 gives (206.4 + 98.624) / 100 = 3.05, and
		// subtracting 1.0 below shows 2.05 bar.
		double pressione=(1.376*press+98.624)/100;
		// RSSI is in half-dB steps with an offset: raw 100 gives 50 - 130 = -80 dBm, and a missing
		// field (raw 0) gives -130 dBm.
		double segnale=segn/2.0-130;

		final String idF=id;
		final double pressioneF=pressione-1.0;
		final double temperaturaF=temperatura;
		final double percentualeF=percentuale;
		final double segnaleF=segnale;
		
		// The text fields are Swing components, so the update is queued for the event thread
		// instead of running on the acquisition thread.
		SwingUtilities.invokeLater(new Runnable() {
		     public void run() {
		        mostraDati(idF,pressioneF,temperaturaF,percentualeF,segnaleF);	//aggiorna la gui nel thread di Swing
		}});
		
	}

	/**
	 * Opens the selected port and checks for a "Ready" prompt. It asks for the version, sets mode
	 * 0 so the thread first loads the configuration, then starts the thread and enables the
	 * controls. It does nothing if already connected. On any exception it closes what was opened,
	 * re-enables the port choice and warns.
	 */
	public void connetti()
	{
		if (connected) return;
		if (this.sceltaCOM.getSelectedIndex()==-1)
		{
			JOptionPane.showMessageDialog(null,Language.string("Selezionare una porta"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
			return;
		}
		sceltaCOM.setEnabled(false);

		try       
		{
			// The combo index maps directly into elenco because the constructor filled the combo
			// in the same order.
			this.conn=new SerialConnection(elenco[sceltaCOM.getSelectedIndex()]);
			conn.open(5);
			conn.clear(3000);
			conn.write("\r");
			
			// The first two prompt exchanges discard their replies; only the third reply, read
			// after the timeout change, decides whether the receiver is present.
			String end=conn.readLine();
			
			conn.clear(1000);
			conn.write("\r");
			end=conn.readLine();
			
			conn.setTimeOut(1000);
			
			conn.write("\r");
			end=conn.readLine();
			// On a missing Ready, disconnetti sends $E and closes the port while connected is
			// still false and no thread exists, so the join is skipped.
			if ((end==null) || (!end.startsWith("Ready")))
			{
				disconnetti();
				JOptionPane.showMessageDialog(null,Language.string("Impossibile connettersi"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				return;
			}
			
			connettiB.setText(Language.string("Disconnetti"));
			// connected is set before the thread starts, otherwise the while loop in
			// acquisisciContinuo would exit at once.
			connected=true;
			
			//Chiedo versione per compatibilità
			conn.write("$V\r");
			end=conn.readLine();						//$VER,versione
			versione=estraiVersione(end);				//Estraggo la versione
			pannelloSotto.setBorder(BorderFactory.createTitledBorder(Language.string("Hardware settings - Vers: ")+versione));
			
			// Mode 0 makes the first loop pass read IDs and CAN settings back without writing
			// anything.
			attivaRicezioneDati(0);				//Legge la configurazione
			
			acquisitionThread=new Thread()
			{
				public void run()
				{
					acquisisciContinuo();
				}
			};
			
			// As a daemon, the thread does not keep the JVM alive if the dialog is abandoned
			// without disconnecting.
			acquisitionThread.setDaemon(true);
			acquisitionThread.start();
			canFront.setEnabled(true);
			canRear.setEnabled(true);
			sceltaBaud.setEnabled(true);
			canFrontLabel.setEnabled(true);
			canRearLabel.setEnabled(true);
			baudLabel.setEnabled(true);
			tipoMoto.setEnabled(true);
			eliminaBFront.setEnabled(true);
			modificaBFront.setEnabled(true);
			eliminaBRear.setEnabled(true);
			modificaBRear.setEnabled(true);
			allRear.setEnabled(true);
			allFront.setEnabled(true);
			idTfFront.setEnabled(true);
			idTfRear.setEnabled(true);
		}

		catch (Exception e)
		{
			e.printStackTrace();
			if (conn!=null) disconnetti();
			sceltaCOM.setEnabled(true);
			JOptionPane.showMessageDialog(null,Language.string("Impossibile connettersi"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
		}
	}
	
	/**
	 * The mode is shared between the Swing thread (Apply) and the acquisition thread. Both
	 * accessors are synchronized on the dialog, so a write is seen by the next read. Values: 0
	 * read configuration, 1 write then read, 2 stream sentences.
	 */
	public synchronized void attivaRicezioneDati(int in)
	{
		riceviDati=in;
	}
	
	public synchronized int leggiRicezioneDati()
	{
		return riceviDati;
	}
	
	/**
	 * Ends the session from either thread. It locks the controls and clears connected, then waits
	 * for the acquisition loop unless it is running on that thread. Afterwards it sends $E, drains
	 * pending lines with a short timeout and closes the port. conn must be non-null; connetti
	 * checks this before calling it from its failure path.
	 */
	public void disconnetti()
	{
		sceltaCOM.setEnabled(true);
		
		canFront.setEnabled(false);
		canRear.setEnabled(false);
		sceltaBaud.setEnabled(false);
		canFrontLabel.setEnabled(false);
		canRearLabel.setEnabled(false);
		baudLabel.setEnabled(false);
		tipoMoto.setEnabled(false);
		applyB.setEnabled(false);
		eliminaBFront.setEnabled(false);
		modificaBFront.setEnabled(false);
		eliminaBRear.setEnabled(false);
		modificaBRear.setEnabled(false);
		allRear.setEnabled(false);
		allFront.setEnabled(false);
		idTfFront.setEnabled(false);
		idTfRear.setEnabled(false);
		try 
		{
			// Clearing the flag first lets the acquisition loop finish its current pass and exit,
			// which the join below depends on.
			this.connected=false;
			pannelloSotto.setBorder(BorderFactory.createTitledBorder(Language.string("Hardware settings - Vers: ---")));
			versione=1;
			try 
			{
				// Joining from inside the acquisition thread would wait on itself forever, so that
				// case is skipped when a failed step calls disconnetti on that thread.
				if ((acquisitionThread!=null)&&(Thread.currentThread()!=acquisitionThread))
					acquisitionThread.join();
			}
			catch (InterruptedException e) {e.printStackTrace();}
			
			// After $E, the short timeout and clear let the following loop drain any remaining
			// replies until readLine returns null, before the port closes.
			conn.write("$E\r");
			conn.setTimeOut(10);
			conn.clear(1000);
		    
			while (conn.readLine()!=null);
			
			conn.close();
		}
		catch (IOException e) {e.printStackTrace(); conn.close();}
		// The button label returns to "Connetti" on both the normal and the IOException path, so
		// actionPerformed's next click connects again.
		connettiB.setText(Language.string("Connetti"));
	}

	/**
	 * Aggiorna i dati letti in real time sui textbox
	 */
	public void mostraDati(String id,double pressione,double temperatura,double tensione,double segnale)
	{
		
		// Each of the five values is written to a side only if that side's ID field holds exactly
		// this sensor ID and the ID is also in that side's list. One sentence can update both
		// sides when the same ID is selected front and rear. A pressure update also resets that
		// side's staleness counter.
		String s=String.format("%.2f bar ",pressione);
		if (idTfRear.getText().equals(id) && presenteRear(id))
		{
			pressioniTfRear.setText(s);
			conteggioAggiornamentiRear=0;
		}
			
		if (idTfFront.getText().equals(id) && presenteFront(id))
		{
			pressioniTfFront.setText(s);
			
			conteggioAggiornamentiFront=0;
		}
		s=String.format("%.2f C° ",temperatura);
		if (idTfRear.getText().equals(id) && presenteRear(id))
		{
			temperatureTfRear.setText(s);
		}
			
		if (idTfFront.getText().equals(id) && presenteFront(id))
		{
			temperatureTfFront.setText(s);
		}
		s=String.format("%.0f %% ",tensione);
		if (idTfRear.getText().equals(id) && presenteRear(id))
		{
			tensioniTfRear.setText(s);
		}
			
		if (idTfFront.getText().equals(id) && presenteFront(id))
		{
			tensioniTfFront.setText(s);
		}
		s=String.format("RSSI %.0f dBm ",segnale);
		if (idTfRear.getText().equals(id) && presenteRear(id))
		{
			segnaleTfRear.setText(s);
		}
		
		if (idTfFront.getText().equals(id) && presenteFront(id))
		{
			segnaleTfFront.setText(s);
		}
				
		// The clock shows when the reading was received locally, in HH:mm:ss, not a time sent by
		// the receiver.
		Calendar cal=Calendar.getInstance();
		SimpleDateFormat sdf=new SimpleDateFormat("HH:mm:ss");
		if (idTfRear.getText().equals(id) && presenteRear(id))
		{
			oraTfRear.setText(sdf.format(cal.getTime()));
		}	
		// Only the front side records ultimoTempo and ultimoTempoData.
		if (idTfFront.getText().equals(id) && presenteFront(id))
		{
			oraTfFront.setText(sdf.format(cal.getTime()));
			ultimoTempo=cal.getTime().getTime();
			ultimoTempoData=cal.getTime();
		}
	}
	
	// Invia al ricevitore l'elenco degli ID front e rear seguito dal marcatore di fine dati.
	
	public boolean inviaId()
	{
		
		// Register layout: 000 to 003 hold CAN settings and sensor IDs start at 004. Front IDs
		// come first, then rear IDs, then a terminator in the next free register. Example: two
		// front IDs and one rear ID use 004, 005, 006 and put the terminator in 007. Every write
		// must get a Ready reply or the session is closed and false is returned.
		try 
		{
			//Visto che si possono avere più CAN bus e più ID sui vari registri  si fa partire
			//i registri ID da 4 e quelli per configurare i BUS da 0.
			int numero=4;
			
			//SCRIVI ID Front
			for(int i=0;i<elencoSensoriLmFront.size();i++)
			{
				// numero keeps counting across the front and rear loops, so rear IDs continue
				// right after the last front register without a gap.
				if (debug)System.out.println("invio ID numero:"+i+" = "+numero);
				// Register numbers are sent as three zero-padded digits, e.g. 4 becomes "004".
				String s=String.format("%03d",numero);
				// List entries are zero-padded decimal strings, so parseInt turns "0012345" into
				// 12345.
				long valore=Integer.parseInt((String)elencoSensoriLmFront.getElementAt(i));
				// The bus is encoded in the top byte: 12345 + 0x1000000 = 16789561 is sent for a
				// front sensor. riceviId divides by 0x1000000 to recover bus 1.
				valore=valore+0x1000000;		//Bus front
				// Example command: "$WD,004,16789561". The value is sent in decimal, not hex.
				conn.write("$WD,"+s+","+valore+"\n\r");
				String end=conn.readLine();
				if (debug)System.out.println("Ricevuto-idFront:"+end);
				// Each write waits for its own Ready before the next register, keeping the
				// exchange in lockstep with the receiver.
				if ((end==null) || (!end.startsWith("Ready")))
				{
					disconnetti();
					JOptionPane.showMessageDialog(null,Language.string("Impossibile connettersi"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
					return false;
				}
				
				numero++;
			}
			
			//SCRIVI ID Rear
			for(int i=0;i<elencoSensoriLmRear.size();i++)
			{
				if (debug)System.out.println("invio ID numero:"+i+" = "+numero);
				String s=String.format("%03d",numero);
				long valore=Integer.parseInt((String)elencoSensoriLmRear.getElementAt(i));
				// Rear sensors use top byte 2: 12345 + 0x2000000 = 33566777.
				valore=valore+0x2000000;		//Bus rear
				conn.write("$WD,"+s+","+valore+"\n\r");
				String end=conn.readLine();
				if (debug)System.out.println("Ricevuto-idRear:"+end);
				if ((end==null) || (!end.startsWith("Ready")))
				{
					disconnetti();
					JOptionPane.showMessageDialog(null,Language.string("Impossibile connettersi"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
					return false;
				}
				
				numero++;
			}
			
			//Invia "fine dati"
			String s=String.format("%03d",numero);
			// The terminator 0x00FFFFFF (16777215) has top byte 0, so riceviId adds it to neither
			// list and stops reading at it.
			long valore=0x00FFFFFF;
			conn.write("$WD,"+s+","+valore+"\n\r");
			String end=conn.readLine();
			if (debug)System.out.println("Ricevuto-03:"+end);
			if ((end==null) || (!end.startsWith("Ready")))
			{
				disconnetti();
				JOptionPane.showMessageDialog(null,Language.string("Impossibile connettersi"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				return false;
			}

		}			
		catch (IOException e)
		{
			e.printStackTrace();
			disconnetti();
			JOptionPane.showMessageDialog(null,Language.string("Impossibile connettersi"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}
	
	/**
	 * Legge gli ID dei sensori dal ricevitore finchè non riceve 0x00FFFFFF o 0xFFFFFFFF.
	 */
	public boolean riceviId()
	{
		// Reads registers upward from 004 until the front/rear terminator or 0xFFFFFFFF, and sorts
		// each value into the front or rear list by its top byte. Both lists are cleared first, so
		// the GUI ends up with exactly what the receiver holds. A bad reply closes the session and
		// returns false.
		long valore=0;
		//Visto che si possono avere più CAN bus e più ID sui vari registri  si fa partire
		//i registri ID da 4 e quelli per configurare i BUS da 0.
		int numero=4;
		
		try 
		{
			elencoSensoriLmFront.clear();
			elencoSensoriLmRear.clear();
			// 0xFFFFFFFFL needs the long suffix: without it the int literal is -1 and would never
			// equal a value parsed as an unsigned 32-bit number.
			while((valore!=0x00FFFFFF)&&(valore!=0xFFFFFFFFL))
			{
				String s=String.format("%03d",numero);
				conn.write("$RD,"+s+"\n\r");
				String end=conn.readLine();
				if (debug)System.out.println("Ricevuto-id:"+end);
				if ((end==null) || (!end.startsWith("$RD")))
				{
					disconnetti();
					JOptionPane.showMessageDialog(null,Language.string("Impossibile connettersi"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
					return false;
				}
				
				// The reply was already checked to start with $RD, so the value is the parsed
				// third field, or 0 if parsing fails. 0 is neither terminator, so reading goes on
				// with the next register.
				valore=estraiValoreRicevuto(end);	
				if (debug)System.out.println("Valore Ricevuto-id:"+valore);
				// Integer division extracts the bus: 16789561 / 16777216 = 1 (front), 33566777 /
				// 16777216 = 2 (rear). Values with any other quotient, including both terminators,
				// are ignored.
				if ((valore/0x1000000)==1)			// ID del bus front
				{
					long idRicevuto=valore-0x1000000;	// torna il valore effettivo
					elencoSensoriLmFront.addElement(String.format("%07d",idRicevuto));
				}
				if ((valore/0x1000000)==2)			// ID del bus rear
				{
					long idRicevuto=valore-0x2000000;	// torna il valore effettivo
					elencoSensoriLmRear.addElement(String.format("%07d",idRicevuto));
				}
				// The register number is advanced for every value read, ignored ones included,
				// mirroring the consecutive numbering used by inviaId.
				numero++;
			}
		}	
		catch(IOException e)
		{
			e.printStackTrace();
			disconnetti();
			JOptionPane.showMessageDialog(null,Language.string("Impossibile connettersi"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
	}
	
	/**
	 * Writes register 000 (baud code), 001 and 002 (front and rear CAN IDs) and 003 (vehicle type
	 * index), each acknowledged by Ready. The CAN fields must hold valid hex: controllaFrasi
	 * rejects placeholder spaces before Apply sets mode 1.
	 */
	public boolean inviaCan()
	{	
		// The three hex digits are sent in decimal: "698" parses to 1688, sent as "$WD,001,1688".
		int front=Integer.parseInt(canFront.getText().trim(),16);
		int rear=Integer.parseInt(canRear.getText().trim(),16);
		int baud=0;
		// Combo index to receiver baud code: 125k is 7, 250k is 3, 500k is 1 and 1M is 0. An index
		// outside 0..3 falls back to code 1 (500k). riceviCan applies the reverse mapping.
		switch(sceltaBaud.getSelectedIndex())
		{
			case 0:
				baud=7;			// 125k
				break;
			case 1:
				baud=3;			// 250k
				break;
			case 2:
				baud=1;			// 500k
				break;
			case 3:
				baud=0;			// 1M
				break;
			default:
				baud=1;
			break;
		}
		try
		{
			conn.write("$WD,000,"+baud+"\n\r");
			
			String end=conn.readLine();
			if (debug)System.out.println("Ricevuto 000:"+end);
			if ((end==null) || (!end.startsWith("Ready")))
			{
				disconnetti();
				JOptionPane.showMessageDialog(null,Language.string("Impossibile connettersi"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				return false;
			}
			conn.write("$WD,001,"+front+"\n\r");	//ID can front
			end=conn.readLine();
			if (debug)System.out.println("Ricevuto 001:"+end);
			if ((end==null) || (!end.startsWith("Ready")))
			{
				disconnetti();
				JOptionPane.showMessageDialog(null,Language.string("Impossibile connettersi"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				return false;
			}
			conn.write("$WD,002,"+rear+"\n\r");	//ID can rear
			end=conn.readLine();
			if (debug)System.out.println("Ricevuto 002:"+end);
			if ((end==null) || (!end.startsWith("Ready")))
			{
				disconnetti();
				JOptionPane.showMessageDialog(null,Language.string("Impossibile connettersi"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				return false;
			}
			// The vehicle combo index is written unchanged, so the receiver gets 0, 1 or 2.
			conn.write("$WD,003,"+tipoMoto.getSelectedIndex()+"\n\r");	//Tipo Veicolo 0= default, 1= Dorna, 2= custom
			end=conn.readLine();
			if (debug)System.out.println("Ricevuto 003:"+end);
			if ((end==null) || (!end.startsWith("Ready")))
			{
				disconnetti();
				JOptionPane.showMessageDialog(null,Language.string("Impossibile connettersi"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				return false;
			}
		}
		catch (IOException ex) 
		{
			ex.printStackTrace();
			disconnetti();
			JOptionPane.showMessageDialog(null,Language.string("Impossibile connettersi"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
			return false;
		}
		return true;
		
	}
	
	/**
	 * Returns the numeric third field of a "$RD,adr,val" reply. It gives 1 for null, 2 for a line
	 * without the $RD prefix and 0 when the value is missing or not a number. All three fallbacks
	 * are values a register can legitimately hold, so callers check the prefix themselves before
	 * calling.
	 */
	public long estraiValoreRicevuto(String line)
	{
		if (line==null) return 1;
		if (!line.startsWith("$RD")) return 2;
		StringTokenizer st = new StringTokenizer(line,",");
		String t=st.nextToken(); //$RD
        try
        {
			t = st.nextToken(); //adr
			t = st.nextToken(); //val
			// Parsed as long so that values up to 0xFFFFFFFF, used as a terminator in riceviId,
			// fit without overflow.
			return Long.parseLong(t);
        }
        catch (Exception ex) 
		{
        	return 0;
        }
	}
	
	/*
	 * Estrae la versione del ricevitore
	 */
	
	public int estraiVersione(String line)
	{
		// Example: "$VER,3" yields 3. A missing line, another prefix or a non-numeric second field
		// all give version 1.
		if (line==null) return 1;
		if (!line.startsWith("$VER")) return 1;
		StringTokenizer st = new StringTokenizer(line,",");
		String t=st.nextToken(); //$VER
        try
        {
			t = st.nextToken(); //versione
			return Integer.parseInt(t);
        }
        catch (Exception ex) 
		{
        	return 1;
        }
	}
	
	/**
	 * Reads registers 000 to 003 and loads them into the baud combo, CAN ID fields and vehicle
	 * combo. It then enables or disables the CAN controls to suit the vehicle type. Any bad reply
	 * closes the session and returns false before the enable step is reached.
	 */
	public boolean riceviCan()
	{	
		int front=0,rear=0,baud=0;
		try
		{
			conn.write("$RD,000\n\r");
			String end=conn.readLine();
			if (debug)System.out.println("Ricevuto RD 000:"+end);
			if ((end==null) || (!end.startsWith("$RD")))
			{
				disconnetti();
				JOptionPane.showMessageDialog(null,Language.string("Impossibile connettersi"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				return false;
			}
			
			long valore=estraiValoreRicevuto(end);
			// Baud codes map back to combo indexes, the reverse of inviaCan; an unknown code
			// selects 125k.
			baud=(int)valore;
			
			switch(baud)
			{
			case 0:
				sceltaBaud.setSelectedIndex(3);			// 1M		
				break;
			case 1:
				sceltaBaud.setSelectedIndex(2);			// 500k	
				break;
			case 3:
				sceltaBaud.setSelectedIndex(1);			// 250k	
				break;
			case 7:
				sceltaBaud.setSelectedIndex(0);			// 125k	
				break;
			default:
				sceltaBaud.setSelectedIndex(0);
			break;
			}
			conn.write("$RD,001\n\r");
			
			end=conn.readLine();
			if (debug)System.out.println("Ricevuto RD 001:"+end);
			if ((end==null) || (!end.startsWith("$RD")))
			{
				disconnetti();
				JOptionPane.showMessageDialog(null,Language.string("Impossibile connettersi"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				return false;
			}
			valore=estraiValoreRicevuto(end);
			front=(int)valore;
			// Stored values are shown as three uppercase hex digits: 1688 is shown as "698".
			// Values above 0xFFF produce more digits than the three-character mask holds.
			String s=String.format("%03X",front);
			canFront.setText(s);
			
			conn.write("$RD,002\n\r");			
			end=conn.readLine();
			if (debug)System.out.println("Ricevuto RD 002:"+end);
			if ((end==null) || (!end.startsWith("$RD")))
			{
				disconnetti();
				JOptionPane.showMessageDialog(null,Language.string("Impossibile connettersi"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				return false;
			}
			valore=estraiValoreRicevuto(end);
			rear=(int)valore;
			s=String.format("%03X",rear);
			canRear.setText(s);
			//Ricevi tipo veicolo
			conn.write("$RD,003\n\r");			
			end=conn.readLine();
			if (debug)System.out.println("Ricevuto RD 003:"+end);
			if ((end==null) || (!end.startsWith("$RD")))
			{
				disconnetti();
				JOptionPane.showMessageDialog(null,Language.string("Impossibile connettersi"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
				return false;
			}
			valore=estraiValoreRicevuto(end);
			// The reply is used directly as a combo index. Values outside 0..2, such as an unset
			// register, and a failed parse give 0, which is Default.
			tipoMoto.setSelectedIndex((valore>=0 && valore<=2) ? (int)valore : 0);
			// The receiver accepts index 1 whatever its version, so only a warning is shown when
			// the version is below 2; the selection stays.
			if ((versione<2)&&(tipoMoto.getSelectedIndex()==1))
			{
				JOptionPane.showMessageDialog(null,Language.string("Il firmware del ricevitore non supporta questo tipo di protocollo"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
			}
			//Controlla tipo veicolo e gestisce le frasi can
			
		}
		catch (IOException ex) 
		{
			ex.printStackTrace();
			disconnetti();
			JOptionPane.showMessageDialog(null,Language.string("Impossibile connettersi"),Language.string("Attenzione"),JOptionPane.WARNING_MESSAGE);
			return false;
		}
		
		// Only the Custom type (index 2) allows editing the CAN IDs. Type 1 overwrites them with
		// fixed 600 and 604. Type 0 keeps what the receiver reported, unlike actionPerformed,
		// which resets them to 698 and 699.
		if (tipoMoto.getSelectedIndex()==2)
		{
			canFront.setEnabled(true);
			canRear.setEnabled(true);
			sceltaBaud.setEnabled(true);
			canFrontLabel.setEnabled(true);
			canRearLabel.setEnabled(true);
			baudLabel.setEnabled(true);
		}
		else
		{
			if (tipoMoto.getSelectedIndex()==1)
			{
				//Dorna
				String s=String.format("%03X",0x600);
				canFront.setText(s);
				s=String.format("%03X",0x604);
				canRear.setText(s);
			}
			canFront.setEnabled(false);
			canRear.setEnabled(false);
			// The baud combo is enabled in every branch, while its label follows the vehicle type.
			sceltaBaud.setEnabled(true);
			canFrontLabel.setEnabled(false);
			canRearLabel.setEnabled(false);
			baudLabel.setEnabled(false);
		}
		return true;
	}

	/**
	 * Linear exact-string search of the front list; presenteRear does the same for the rear list.
	 * mostraDati uses both so that readings are shown only for configured sensors.
	 */
	public boolean presenteFront(String id)
	{
		for (int i=0;i<elencoSensoriLmFront.size();i++)
        {
			if (((String)elencoSensoriLmFront.getElementAt(i)).equals(id)) 
			{
				return true;
			}
        }
		return false;
	}
	
	public boolean presenteRear(String id)
	{
		for (int i=0;i<elencoSensoriLmRear.size();i++)
        {
			if (((String)elencoSensoriLmRear.getElementAt(i)).equals(id)) 
			{
				return true;
			}
        }
		return false;
	}
	
	/**
	 * Adds the ID typed in the front field unless it is already listed or the list already holds
	 * 50 entries; in either case nothing happens and no message is shown. The change reaches the
	 * receiver only when Apply triggers inviaId.
	 */
	public void aggiungiSensoreFront()
	{
		String id=idTfFront.getText();
		
		for (int i=0;i<elencoSensoriLmFront.size();i++)
        {
			if (((String)elencoSensoriLmFront.getElementAt(i)).equals(id)) 
			{
				return;
			}
        }
		// Caps each side at 50 IDs, which with the terminator keeps the registers written by
		// inviaId within a bounded range from 004.
		if (elencoSensoriLmFront.size()<50)
		{
			elencoSensoriLmFront.addElement(id);
		}
	}

	/**
	 * Rear counterpart of aggiungiSensoreFront, with the same duplicate check and limit of 50.
	 */
	public void aggiungiSensoreRear()
	{
		String id=idTfRear.getText();
		
		for (int i=0;i<elencoSensoriLmRear.size();i++)
        {
			if (((String)elencoSensoriLmRear.getElementAt(i)).equals(id)) 
			{
				return;
			}
        }
		if (elencoSensoriLmRear.size()<50)
		{
			elencoSensoriLmRear.addElement(id);
		}
	}

	/**
	 * Removes list entries equal to the ID field text. The receiver keeps the old list until Apply
	 * writes the new one.
	 */
	public void eliminaSensoreFront()
	{
		String id=idTfFront.getText();
		for (int i=0;i<elencoSensoriLmFront.size();i++)
        {
			if (((String)elencoSensoriLmFront.getElementAt(i)).equals(id)) 
			{
				elencoSensoriLmFront.removeElementAt(i);
			}
        }
	}

	/**
	 * Rear counterpart of eliminaSensoreFront, matching on the rear ID field.
	 */
	public void eliminaSensoreRear()
	{
		String id=idTfRear.getText();
		for (int i=0;i<elencoSensoriLmRear.size();i++)
        {
			if (((String)elencoSensoriLmRear.getElementAt(i)).equals(id)) 
			{
				elencoSensoriLmRear.removeElementAt(i);
			}
        }
	}
	
	/**
	 * MaskFormatter fills unfilled slots with spaces, so a space means a partly typed ID. Any such
	 * field is reset to seven zeros, and false stops the add.
	 */
	public boolean controllaID()
	{	
		if( (idTfRear.getText().contains(" "))||(idTfFront.getText().contains(" ")) )
		{
			JOptionPane.showMessageDialog(this,Language.string("Gli ID Tpms contengono spazi."),Language.string("ATTENZIONE"),JOptionPane.ERROR_MESSAGE);
			if (idTfRear.getText().contains(" ")) idTfRear.setValue("0000000");
			if (idTfFront.getText().contains(" ")) idTfFront.setValue("0000000");
			return false;
		}	
		
		return true;
	}
	
	public boolean controllaFrasi()
	{	
		// Same placeholder check for the three-digit CAN fields. It must pass before Apply,
		// because inviaCan parses those fields as hex and would throw on a space. Offending fields
		// go back to 699 and 698.
		if( (canRear.getText().contains(" "))||(canFront.getText().contains(" ")) )
		{
			JOptionPane.showMessageDialog(this,Language.string("Gli ID CAN contengono spazi."),Language.string("ATTENZIONE"),JOptionPane.ERROR_MESSAGE);

			if (canRear.getText().contains(" ")) canRear.setValue("699");
			if (canFront.getText().contains(" ")) canFront.setValue("698");
			return false;
		}
		return true;
	}
	
	/**
	 * Closing through this method releases the serial port before the window is disposed.
	 */
	public void chiudiDialog()
	{
		if (connected)
			disconnetti();
		dispose();
	}
	
	/**
	 * Dispatches on the source, one component per branch. List and configuration edits only change
	 * local state and enable Apply; nothing reaches the receiver until Apply sets mode 1 for the
	 * acquisition thread.
	 */
	public void actionPerformed(ActionEvent e) 
	{		
		if (e.getSource().equals(connettiB))
		{
			if (connected) disconnetti();
			else connetti();
			// The readings are blanked after both connecting and disconnecting, so values from an
			// earlier session never remain on screen.
			azzeraLetturaRear();
			azzeraLetturaFront();			
		}
		if (e.getSource().equals(modificaBFront))
		{
			// A partly typed ID blocks the add; Apply stays unchanged because the method returns
			// before enabling it.
			if (!controllaID()) return;
			aggiungiSensoreFront();
			applyB.setEnabled(true);
		}
		
		if (e.getSource().equals(modificaBRear))
		{
			if (!controllaID()) return;
			aggiungiSensoreRear();
			applyB.setEnabled(true);
		}
		
		if (e.getSource().equals(eliminaBRear))
		{
			eliminaSensoreRear();
			azzeraLetturaRear();
			applyB.setEnabled(true);
		}

		if (e.getSource().equals(eliminaBFront))
		{
			eliminaSensoreFront();
			azzeraLetturaFront();
			applyB.setEnabled(true);
		}
		if (e.getSource().equals(allFront))
		{
			elencoSensoriLmFront.clear();
			azzeraLetturaFront();
			applyB.setEnabled(true);
		}
		if (e.getSource().equals(allRear))
		{
			elencoSensoriLmRear.clear();
			azzeraLetturaRear();
			applyB.setEnabled(true);
		}
		
		if(e.getSource().equals(applyB))
		{
			if (!controllaFrasi()) return;
			// The red "Writing.." state is reset by acquisisciContinuo after the read-back
			// succeeds. If a step fails, disconnetti only disables the button.
			applyB.setText("Writing..");
			applyB.setBackground(Color.red);
			// This only requests the write. The acquisition thread sees mode 1 at the start of its
			// next pass and performs the $M exchange there, off the Swing thread.
			attivaRicezioneDati(1);
		}
		if (e.getSource().equals(sceltaBaud))
		{
			System.out.println("SCelta baud....");
			applyB.setEnabled(true);
		}	
		// Choosing a vehicle type fills in its fixed CAN IDs and locks them, except for Custom,
		// which unlocks them. The selection itself is sent only when Apply writes register 003.
		if (e.getSource().equals(tipoMoto))
		{
			applyB.setEnabled(true);
			if (tipoMoto.getSelectedIndex()==2)
			{
				canFront.setEnabled(true);
				canRear.setEnabled(true);
				sceltaBaud.setEnabled(true);
				canFrontLabel.setEnabled(true);
				canRearLabel.setEnabled(true);
				baudLabel.setEnabled(true);
			}
			else
			{
				// Type 0 restores 698/699 and type 1 sets 600/604, both formatted as three hex
				// digits.
				if (tipoMoto.getSelectedIndex()==0)
				{
					//Default
					String s=String.format("%03X",0x698);
					canFront.setText(s);
					s=String.format("%03X",0x699);
					canRear.setText(s);
				}
				
				if (tipoMoto.getSelectedIndex()==1)
				{
					//Dorna
					String s=String.format("%03X",0x600);
					canFront.setText(s);
					s=String.format("%03X",0x604);
					canRear.setText(s);
				}
				canFront.setEnabled(false);
				canRear.setEnabled(false);
				sceltaBaud.setEnabled(true);
				canFrontLabel.setEnabled(false);
				canRearLabel.setEnabled(false);
				baudLabel.setEnabled(false);
			}					
		}
	}

	/**
	 * Copies the selected list entry into that side's ID field, so the delete button and
	 * mostraDati act on it, and blanks the side whose list fired. Both lists are checked on every
	 * event, so the other side's field is rewritten from its own selection too.
	 */
	public void valueChanged(ListSelectionEvent e) 
	{
		if (listFront.getSelectedIndex()!=-1)
		idTfFront.setText(""+listFront.getSelectedValue());
		
		if (e.getSource().equals(listFront))
		{	
			azzeraLetturaFront();
		}
		if (listRear.getSelectedIndex()!=-1)
		idTfRear.setText(""+listRear.getSelectedValue());
		
		if (e.getSource().equals(listRear))
		{	
			azzeraLetturaRear();
		}
			
	}

	public void windowActivated(WindowEvent e) {
		
	}

	public void windowClosed(WindowEvent e) {
		
	}

	/**
	 * Releases the port when the user closes the window while connected; windowClosed does
	 * nothing.
	 */
	public void windowClosing(WindowEvent e) {

		if (connected)	disconnetti();
		
	}

	public void windowDeactivated(WindowEvent e) {
		
	}

	public void windowDeiconified(WindowEvent e) {
		
	}

	public void windowIconified(WindowEvent e) {
		
	}

	public void windowOpened(WindowEvent e) {
		
	}
	
	public static void main(String args[])
	{
		
        try 
        {
			UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
		} catch (Exception e) {}

		// Standalone start with no owner and no port list, so the port combo is empty and Connetti
		// only reports that a port must be selected.
		TpmsCanDialog t=new TpmsCanDialog(null,null);
		t.setVisible(true);
		
	}

	public void keyPressed(KeyEvent e) {
		
	}

	public void keyReleased(KeyEvent e) {
		
	}

	public void keyTyped(KeyEvent e) {
		
	}

	/**
	 * Registered on the "value" property of canFront and canRear.
	 */
	public void propertyChange(PropertyChangeEvent evt) 
	{
		// Any committed change to either CAN ID, including the setValue calls in controllaFrasi,
		// marks the settings as needing Apply.
		applyB.setEnabled(true);
	}
}
