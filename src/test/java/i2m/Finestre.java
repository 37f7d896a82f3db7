package i2m;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.AWTEvent;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Per i test: ogni messaggio che il programma mostra viene annotato e chiuso con la risposta
 * scelta, ogni scelta del colore con il colore scelto; trova i componenti delle finestre.
 */
public class Finestre {

	private static final List<String> messaggi = Collections.synchronizedList(new ArrayList<String>());
	public static volatile int risposta = JOptionPane.YES_OPTION;
	/** Il colore scelto con OK; null: Annulla. */
	public static volatile Color colore = null;

	static {
		// The listener is installed when the class is first used and answers every dialog opened
		// afterwards in this JVM.
		Toolkit.getDefaultToolkit().addAWTEventListener(e -> {
			if (e.getID() == WindowEvent.WINDOW_OPENED && e.getSource() instanceof JDialog) {
				List<JOptionPane> pannelli = tutti((JDialog) e.getSource(), JOptionPane.class);
				if (!pannelli.isEmpty()) {
					messaggi.add(String.valueOf(pannelli.get(0).getMessage()));
					// risposta is read when the dialog opens, so a later change applies only to
					// dialogs opened after it.
					int r = risposta;
					// setValue is deferred to a later Swing task so the dialog finishes opening
					// before it is closed.
					SwingUtilities.invokeLater(() -> pannelli.get(0).setValue(r));
				}
				List<JColorChooser> scelte = tutti((JDialog) e.getSource(), JColorChooser.class);
				if (!scelte.isEmpty()) {
					Color c = colore;
					SwingUtilities.invokeLater(() -> {
						if (c != null)
							scelte.get(0).setColor(c);
						for (JButton b : tutti((JDialog) e.getSource(), JButton.class))
							if (b.getActionCommand().equals(c != null ? "OK" : "cancel"))
								b.doClick();
					});
				}
			}
		}, AWTEvent.WINDOW_EVENT_MASK);
	}

	/** Esegue azione nel thread di Swing fino alla sua fine; restituisce i messaggi mostrati intanto. */
	public static List<String> esegui(Runnable azione) throws Exception {
		// Clearing here means attendiMessaggio and the returned list see only messages shown from
		// this call on.
		messaggi.clear();
		SwingUtilities.invokeAndWait(azione);
		// The list is copied because the listener may still add to it from the Swing thread.
		return new ArrayList<String>(messaggi);
	}

	/** Aspetta che il messaggio testo sia stato mostrato, da qualunque thread, dopo l'ultimo esegui. */
	public static void attendiMessaggio(String testo) throws Exception {
		long fine = System.currentTimeMillis() + 30000;
		while (!messaggi.contains(testo)) {
			if (System.currentTimeMillis() > fine)
				throw new AssertionError("Messaggio non mostrato: " + testo + " (mostrati: " + messaggi + ")");
			Thread.sleep(50);
		}
	}

	/** Il clic sul bottone di nome bottone della finestra: deve mostrare esattamente messaggi. */
	public static void clic(Object finestra, String bottone, String... messaggi) throws Exception {
		JButton b = campo(finestra, bottone);
		assertEquals(List.of(messaggi), esegui(b::doClick));
	}

	/** Aspetta, fino a 30 secondi, che condizione sia vera nel thread di Swing. */
	public static void attendi(Callable<Boolean> condizione) throws Exception {
		long fine = System.currentTimeMillis() + 30000;
		while (!suEdt(condizione)) {
			if (System.currentTimeMillis() > fine)
				throw new AssertionError("Condizione mai verificata");
			Thread.sleep(20);
		}
	}

	/**
	 * Runs azione on the Swing thread and rethrows its exception here, so failures surface in the
	 * test thread.
	 */
	public static <T> T suEdt(Callable<T> azione) throws Exception {
		AtomicReference<T> risultato = new AtomicReference<T>();
		AtomicReference<Exception> errore = new AtomicReference<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				risultato.set(azione.call());
			} catch (Exception e) {
				errore.set(e);
			}
		});
		if (errore.get() != null)
			throw errore.get();
		return risultato.get();
	}

	/** Tutti i componenti di tipo tipo dentro c, nell'ordine in cui compaiono. */
	public static <T> List<T> tutti(Component c, Class<T> tipo) {
		List<T> trovati = new ArrayList<T>();
		// c itself is included when it matches, ahead of its children.
		if (tipo.isInstance(c))
			trovati.add(tipo.cast(c));
		if (c instanceof Container)
			for (Component figlio : ((Container) c).getComponents())
				trovati.addAll(tutti(figlio, tipo));
		return trovati;
	}

	/** La prima finestra aperta di tipo tipo. */
	public static <T> T aperta(Class<T> tipo) {
		for (Window w : Window.getWindows())
			if (tipo.isInstance(w) && w.isShowing())
				return tipo.cast(w);
		throw new AssertionError("Nessuna finestra " + tipo.getSimpleName());
	}

	/** Il campo privato nome di o. */
	@SuppressWarnings("unchecked")
	public static <T> T campo(Object o, String nome) throws Exception {
		// getDeclaredField finds only fields declared by o's own class, not inherited ones.
		Field f = o.getClass().getDeclaredField(nome);
		f.setAccessible(true);
		return (T) f.get(o);
	}
}
