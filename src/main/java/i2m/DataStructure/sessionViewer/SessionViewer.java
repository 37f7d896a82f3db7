/*
 * Shows three stacked tables of per-session statistics: minimum, maximum and average. Each table
 * has one row per session and one column per channel that is switched on in the chart container,
 * leaving out the SIM1 and SIM2 value types. The models, tables, data-structure reference and
 * channel snapshot are static, so refreshAll and updateView act on whichever instance was built
 * last. refreshAll rebuilds all three models from ds.getSessions(), and updateView calls it only
 * when the live channel states differ from the saved snapshot. The panel also registers as a
 * change listener and rebuilds on REMOVE_DATA.
 */
package i2m.DataStructure.sessionViewer;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasDataStructure.DanasSession;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.Language;
import i2m.grafico.ContenitoreGrafico;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Classe per la gestione della tabella dei parametri.
 * 
 */
public class SessionViewer extends JPanel  implements ChangeListener{

	private static final long serialVersionUID = 1L;
	/**
	 * Set only through setDataStructure. refreshAll and stateChanged both dereference it, so it
	 * must be set before either runs.
	 */
	private static DanasDataStructure ds; 
	
	private static JScrollPane viewerScrollPaneMinimo;
	private static JScrollPane viewerScrollPaneMassimo;
	private static JScrollPane viewerScrollPaneAvg;

	private static JTable tableMinimo;
	private static JTable tableMassimo;
	private static JTable tableAvg;

	private static MyTableModelSess modelloMinimo;
	private static MyTableModelSess modelloMassimo;
	private static MyTableModelSess modelloAvg;

	/**
	 * Read once when the class is initialised, so the main frame and its chart container must
	 * already exist by then. A later change in the number of curves is not picked up.
	 */
	static int NUM_CURVE = DanasDataStructure.getInstance().getMainFrame().getContenitoreGrafico().getNumCurve();

	/**
	 * Records which channels were included at the last refreshAll, with SIM1 and SIM2 forced to
	 * false. updateView compares it against the live on/off state.
	 */
	static boolean[] canali = new boolean[DanasDataStructure.getInstance().getMainFrame().getContenitoreGrafico().getNumCurve()];

	/**
	 * Count of true entries in canali after the last refreshAll. Each row holds this many value
	 * cells plus the label column.
	 */
	static int canaliAttivi = 0;

	public SessionViewer() {

		modelloMinimo = new MyTableModelSess();
		modelloMassimo = new MyTableModelSess();
		modelloAvg = new MyTableModelSess();

		tableMinimo = new JTable(modelloMinimo);
		tableMinimo.getTableHeader().setReorderingAllowed(false);
		tableMinimo.setDefaultRenderer(Object.class, new MyDefaultCellRendererSess(true));
		tableMinimo.setFillsViewportHeight(true);

		tableMassimo = new JTable(modelloMassimo);
		tableMassimo.getTableHeader().setReorderingAllowed(false);
		tableMassimo.setDefaultRenderer(Object.class, new MyDefaultCellRendererSess(true));
		tableMassimo.setFillsViewportHeight(true);

		tableAvg = new JTable(modelloAvg);
		tableAvg.getTableHeader().setReorderingAllowed(false);
		tableAvg.setDefaultRenderer(Object.class, new MyDefaultCellRendererSess(true));
		tableAvg.setFillsViewportHeight(true);

		//listener
		DanasDataStructure.getInstance().addChangeListener(this);

		// Creates three equal rows, one each for minimum, maximum and average, each with a title
		// label above a scrolling table.
		setLayout(new GridLayout(3, 1));

		JPanel pannelloMinimo = new JPanel();
		JPanel pannelloMassimo = new JPanel();
		JPanel pannelloAvg = new JPanel();

		viewerScrollPaneMinimo = new JScrollPane(tableMinimo);
		viewerScrollPaneMassimo = new JScrollPane(tableMassimo);
		viewerScrollPaneAvg = new JScrollPane(tableAvg);

		Font font = new Font("sansserif", Font.BOLD, 24);
		JLabel labelMinimo = new JLabel(Language.string("Valori minimi"));
		labelMinimo.setFont(font);
		JLabel labelMassimo = new JLabel(Language.string("Valori Massimi"));
		labelMassimo.setFont(font);
		JLabel labelAvg = new JLabel(Language.string("Valori medi"));
		labelAvg.setFont(font);

		pannelloMinimo.setLayout(new BorderLayout());
		pannelloMinimo.add(labelMinimo,BorderLayout.PAGE_START);
		pannelloMinimo.add(viewerScrollPaneMinimo,BorderLayout.CENTER);

		pannelloMassimo.setLayout(new BorderLayout());
		pannelloMassimo.add(labelMassimo,BorderLayout.PAGE_START);
		pannelloMassimo.add(viewerScrollPaneMassimo,BorderLayout.CENTER);

		pannelloAvg.setLayout(new BorderLayout());
		pannelloAvg.add(labelAvg,BorderLayout.PAGE_START);
		pannelloAvg.add(viewerScrollPaneAvg,BorderLayout.CENTER);

		add(pannelloMinimo);
		add(pannelloMassimo);
		add(pannelloAvg);
	}

	/**
	 * Chiamo questa funzione se è cambiato qualcosa, ma solo se ho alcuni dati in vista.
	 * Vedo se sono cambiati i canali, in questo caso devo aggiornare tutto.
	 */
	public static void updateView(){
		boolean refresh = false;
		// Stops at the first channel whose on/off state differs from the snapshot. If none
		// differs, the tables are left as they are.
		for (int i = 0; i<NUM_CURVE;i++){
			if (canali[i] != DanasDataStructure.getInstance().getMainFrame().getContenitoreGrafico().isChannelOnInfo(i)){
				refresh = true;
				break;
			}
		}
		if (refresh){
			refreshAll();
		}
	}

	/**
	 * Inizializza la tabella.
	 * Aggiungi colonne, aggiungi righe.
	 * Va richiamata se è stata aggiunta una sessione tra quelle selezionate, se si cambiano i parametri da visualizzare etc
	 */
	public static void refreshAll(){
		// Returns quietly until a SessionViewer has been constructed, since the constructor
		// creates the models.
		if (modelloMinimo == null)return;
		if (modelloMassimo == null)return;
		if (modelloAvg == null)return;

		// The tables are emptied before the default-session check, so when there is no default
		// session all three stay empty.
		modelloMinimo.svuotaTabella();
		modelloMassimo.svuotaTabella();
		modelloAvg.svuotaTabella();

		if (ds.getDefaultSession() == null)
			return;

		System.out.println("Aggiorno sessionViewer");

		ContenitoreGrafico grafico = DanasDataStructure.getInstance().getMainFrame().getContenitoreGrafico();

		// Example: with four curves where 0, 2 and 3 are on and curve 3 is SIM1, canali ends as
		// {true, false, true, false} after the exclusion loop below.
		for (int i=0;i <NUM_CURVE;i++)
			canali[i]=DanasDataStructure.getInstance().getMainFrame().getContenitoreGrafico().isChannelOnInfo(i);

		//escludo canali SIM1 e SIM2
		for (int i=0;i <NUM_CURVE;i++){
			if (MeasuresUtil.getValueType(i)==DanasDataStructureConstants.ValueType.SIM1 || MeasuresUtil.getValueType(i)==DanasDataStructureConstants.ValueType.SIM2)
				canali[i] = false;
		}

		//numero di canali attivi
		canaliAttivi = 0;
		//aggiungo le colonne
		modelloMinimo.addColunmName("Laps");
		modelloMassimo.addColunmName("Laps");
		modelloAvg.addColunmName("Laps");
		// Columns are added in the same channel order as the cell loop below, so header and cell
		// positions refer to the same channel. In the example above canaliAttivi becomes 2 and
		// each row is {label, ch0, ch2}.
		for (int i=0;i <NUM_CURVE;i++){
			if (canali[i]){
				canaliAttivi++;
				modelloMinimo.addColunmName(grafico.getNomeAsse(i));
				modelloMassimo.addColunmName(grafico.getNomeAsse(i));
				modelloAvg.addColunmName(grafico.getNomeAsse(i));
			}
		}

		//creo i vettori delle celle
		String[] valoriMin = new String[canaliAttivi+1];				
		String[] valoriMax = new String[canaliAttivi+1];				
		String[] valoriAvg = new String[canaliAttivi+1];

		int colonna=0;
		//aggiungo ad ogni tabella una riga per ogni sessione
		for (DanasSession s : ds.getSessions()){
			// New arrays are allocated for each session rather than reusing one set, so every row
			// handed to the models has its own array.
			valoriMin = new String[canaliAttivi+1];				
			valoriMax = new String[canaliAttivi+1];				
			valoriAvg = new String[canaliAttivi+1];	

			// Column 0 labels the row with the session name and its start hour, formatted the same
			// way in all three tables.
			valoriMin[0] = s.getSessionName()+" ( "+MeasuresUtil.timeToHumanHours(s.getSessionStartHour())+" )";
			valoriMax[0] = s.getSessionName()+" ( "+MeasuresUtil.timeToHumanHours(s.getSessionStartHour())+" )";
			valoriAvg[0] = s.getSessionName()+" ( "+MeasuresUtil.timeToHumanHours(s.getSessionStartHour())+" )";
			colonna=1;
			for (int i=0;i <NUM_CURVE;i++){
				if (canali[i]){
					// Minimum and maximum go through getValorePulito with the channel's value
					// type, while the average is formatted by valueToHumanReadable with 2 as its
					// second argument.
					valoriMin[colonna] = MeasuresUtil.getValorePulito(MeasuresUtil.getValueType(i), s.getMinGenericData(MeasuresUtil.getValueType(i)));
					valoriMax[colonna] = MeasuresUtil.getValorePulito(MeasuresUtil.getValueType(i), s.getMaxGenericData(MeasuresUtil.getValueType(i)));
					valoriAvg[colonna] = MeasuresUtil.valueToHumanReadable(s.getAvgGenericData(MeasuresUtil.getValueType(i)),2);
					colonna++;
				}	
			}
			modelloMinimo.addRow(valoriMin);
			modelloMassimo.addRow(valoriMax);
			modelloAvg.addRow(valoriAvg);
		}

		// Called after every row is in, so each model's extremes are computed over the complete
		// table.
		modelloMinimo.calcolaEstremi();
		modelloMassimo.calcolaEstremi();
		modelloAvg.calcolaEstremi();
	}

	/**
	 * Sets the static reference shared by all instances. It must be called before refreshAll runs
	 * or any change event arrives.
	 */
	public void setDataStructure(DanasDataStructure dds){
		ds = dds;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		// The event object is not read; the kind of change comes from ds instead.
		DanasDataStructureConstants.ChangeType ct = ds.getChange();

		switch (ct) {
		case NEW_DATA:
			break;
		// Only data removal rebuilds the tables here. Every other change type, including NEW_DATA
		// and REFRESH_ALL, leaves them unchanged.
		case REMOVE_DATA:
			refreshAll();
			break;
		case SEL_SESSION:
			break;
		case DESEL_SESSION:
			break;
		case SEL_LAP:
			break;
		case DESEL_LAP:
			break;
		case SEL_ALL_SESSION:
			break;
		case DESEL_ALL_SESSION:
			break;
		case SEL_ALL_LAP:
			break;
		case DESEL_ALL_LAP:
			break;
		case LAP_COLOR:
			break;
		case SESSION_COLOR:
			break;
		case NEW_SETTINGS:
			break;
		case REFRESH_ALL:
			break;
		case NOTES:
			break;
		default:
			System.err.println("SessionViewer: Unknown ChangeType");
			break;
		}
	}
}
