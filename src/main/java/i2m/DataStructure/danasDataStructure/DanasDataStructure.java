package i2m.DataStructure.danasDataStructure;

import i2m.MainFrame;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ChangeType;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Contenitore unico delle sessioni caricate. Ogni modifica viene notificata ai listener, che
 * leggono il tipo di modifica con getChange().
 */
public class DanasDataStructure {

	/**
	 * Created eagerly, so getInstance never returns null and every caller shares the same sessions
	 * and listeners.
	 */
	private static final DanasDataStructure instance = new DanasDataStructure();

	private MainFrame mainFrame;
	private final ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();
	private final ArrayList<DanasSession> sessions = new ArrayList<DanasSession>();
	private ChangeType change;

	public static DanasDataStructure getInstance() {
		return instance;
	}

	public MainFrame getMainFrame() {
		return mainFrame;
	}

	public void setMainFrame(MainFrame mainFrame) {
		this.mainFrame = mainFrame;
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	/**
	 * Returns the live list: changes made through it fire no notification.
	 */
	public ArrayList<DanasSession> getSessions() {
		return sessions;
	}

	/** La prima sessione caricata, o null se non ce ne sono. */
	public DanasSession getDefaultSession() {
		return sessions.isEmpty() ? null : sessions.get(0);
	}

	public void addSession(DanasSession s) {
		sessions.add(s);
		notifica(ChangeType.NEW_DATA);
	}

	public void removeAllSessions() {
		// REMOVE_DATA is sent even when the list was already empty.
		sessions.clear();
		notifica(ChangeType.REMOVE_DATA);
	}

	public ChangeType getChange() {
		return change;
	}

	/** Nessuna parte di questo programma attiva la simulazione marce. */
	public boolean getSimulazioneMarcieAttiva() {
		return false;
	}

	private void notifica(ChangeType ct) {
		// Set before the loop so that each listener calling getChange() sees the type of this
		// change.
		change = ct;
		for (ChangeListener l : listeners)
			l.stateChanged(new ChangeEvent(this));
	}
}
