/*
 * Builds the main window. It holds the channel style table, which is also handed to
 * ContenitoreGrafico and watched by SessionViewer, and the sessions tab. Its menus load or close
 * sessions, open the Quick Shifter and TPMS/CAN dialogs with the port list fixed at startup, and
 * check for updates. Loaded files go into the DanasDataStructure singleton; its change
 * notifications, plus a final SessionViewer.refreshAll, keep the views current.
 */
package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasUtils.Internet;
import i2m.DataStructure.sessionViewer.SessionViewer;
import i2m.Dialog.QsDialog;
import i2m.Dialog.TpmsCanDialog;
import i2m.grafico.ContenitoreGrafico;
import i2m.onLine.SerialConnection;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.TableCellEditor;

/**
 * La finestra principale: la tabella stili dei canali e le statistiche delle sessioni.
 */
public class MainFrame extends JFrame {

	private static final long serialVersionUID = 1L;
	private static final int VERSIONE_SOFTWARE = 1;

	private final ContenitoreGrafico contenitoreGrafico;

	public MainFrame(String[] porte) {
		super(Language.string("Datalogger"));
		// The frame registers itself with the shared structure before any of its parts is created.
		DanasDataStructure.getInstance().setMainFrame(this);
		MyTableModel stili = new MyTableModel();
		contenitoreGrafico = new ContenitoreGrafico(stili);

		SessionViewer sessionViewer = new SessionViewer();
		sessionViewer.setDataStructure(DanasDataStructure.getInstance());
		// Any change to the style table, including a colour picked through EditorColore, triggers
		// SessionViewer.updateView.
		stili.addTableModelListener(e -> SessionViewer.updateView());

		// La colonna Colore: la cella dipinta del colore del canale, un clic apre la scelta del colore
		JTable canali = new JTable(stili);
		// One label is reused to paint every Color cell; without setOpaque(true) a JLabel does not
		// fill its background, and the colour would not show.
		JLabel campione = new JLabel();
		campione.setOpaque(true);
		canali.setDefaultRenderer(Color.class, (tabella, valore, selezionata, fuoco, riga, colonna) -> {
			campione.setBackground((Color) valore);
			return campione;
		});
		canali.setDefaultEditor(Color.class, new EditorColore());

		JTabbedPane schede = new JTabbedPane();
		schede.addTab(Language.string("Canali"), new JScrollPane(canali));
		schede.addTab(Language.string("Sessioni"), sessionViewer);
		setContentPane(schede);

		JMenu menuFile = new JMenu(Language.string("File"));
		JMenuItem apri = new JMenuItem(Language.string("Apri sessioni..."));
		apri.addActionListener(e -> {
			JFileChooser scelta = new JFileChooser(new File("."));
			// Several files can be picked at once, and they all reach apriSessioni in a single
			// call.
			scelta.setMultiSelectionEnabled(true);
			if (scelta.showOpenDialog(this) == JFileChooser.APPROVE_OPTION)
				apriSessioni(scelta.getSelectedFiles());
		});
		menuFile.add(apri);
		JMenuItem chiudi = new JMenuItem(Language.string("Chiudi tutte le sessioni"));
		// Empties the session list and notifies listeners with REMOVE_DATA.
		chiudi.addActionListener(e -> DanasDataStructure.getInstance().removeAllSessions());
		menuFile.add(chiudi);

		JMenu menuStrumenti = new JMenu(Language.string("Strumenti"));
		JMenuItem qs = new JMenuItem(Language.string("Configura sensore Quick Shifter"));
		// A new dialog is built on every click, each time with the same port list chosen at
		// startup.
		qs.addActionListener(e -> new QsDialog(this, porte).setVisible(true));
		menuStrumenti.add(qs);
		JMenuItem tpms = new JMenuItem(Language.string("Configura ricevitore TPMS/Can bus"));
		tpms.addActionListener(e -> new TpmsCanDialog(this, porte).setVisible(true));
		menuStrumenti.add(tpms);

		JMenu menuAiuto = new JMenu(Language.string("Aiuto"));
		JMenuItem aggiorna = new JMenuItem(Language.string("Controlla aggiornamenti software"));
		aggiorna.addActionListener(e -> Internet.gestisciAggiornamentoSoftware(false, true));
		menuAiuto.add(aggiorna);

		JMenuBar barra = new JMenuBar();
		barra.add(menuFile);
		barra.add(menuStrumenti);
		barra.add(menuAiuto);
		setJMenuBar(barra);

		setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		setSize(1000, 700);
	}

	/**
	 * Ogni file diventa una sessione; un file che non segue il formato viene rifiutato con un
	 * messaggio e non cambia nulla.
	 */
	public void apriSessioni(File[] files) {
		// Files are handled one at a time: a failing file is reported and skipped while the rest
		// still load, and each success fires a NEW_DATA notification. refreshAll runs once after
		// the loop, even if every file failed.
		for (File f : files) {
			try {
				DanasDataStructure.getInstance().addSession(new DanasSession(f));
			} catch (IOException e) {
				JOptionPane.showMessageDialog(this, Language.string("File di sessione non valido: ") + f.getName() + "\n" + e.getMessage(), Language.string("Attenzione"), JOptionPane.WARNING_MESSAGE);
			}
		}
		SessionViewer.refreshAll();
	}

	public int getVersioneSofware() {
		// In the update tests, a published version 2 is offered as newer and a published 1 is
		// reported as already current, which matches this value.
		return VERSIONE_SOFTWARE;
	}

	public ContenitoreGrafico getContenitoreGrafico() {
		return contenitoreGrafico;
	}

	/** Apre un JColorChooser sul colore della cella: OK lo salva nel modello, Annulla lo lascia com'era. */
	private static class EditorColore extends AbstractCellEditor implements TableCellEditor {

		private static final long serialVersionUID = 1L;

		private final JButton bottone = new JButton();
		private Color colore;

		EditorColore() {
			// Without a border, the button shows only its background, which is the current colour.
			bottone.setBorderPainted(false);
			bottone.addActionListener(e -> {
				// The chooser opens on the colour captured in getTableCellEditorComponent, and
				// JColorChooser returns null when the user cancels.
				Color scelto = JColorChooser.showDialog(bottone, Language.string("Colore"), colore);
				if (scelto == null) {
					cancelCellEditing();
				} else {
					colore = scelto;
					// stopCellEditing makes the table read getCellEditorValue and store the new
					// colour in the model.
					stopCellEditing();
				}
			});
		}

		@Override
		public Object getCellEditorValue() {
			return colore;
		}

		@Override
		public Component getTableCellEditorComponent(JTable tabella, Object valore, boolean selezionata, int riga, int colonna) {
			colore = (Color) valore;
			bottone.setBackground(colore);
			return bottone;
		}
	}

	public static void main(String[] args) {
		// Ports given on the command line replace the list of serial ports found on the system.
		String[] porte = args.length > 0 ? args : SerialConnection.elencoPorte();
		// The frame is built on the Swing event thread.
		SwingUtilities.invokeLater(() -> new MainFrame(porte).setVisible(true));
	}
}
