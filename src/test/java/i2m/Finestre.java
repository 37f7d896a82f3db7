package i2m;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Per i test: trova i componenti delle finestre e risponde ai messaggi che il programma mostra. */
public class Finestre {

	/** Aspetta un messaggio, lo chiude con risposta e ne restituisce il testo. */
	public static String rispondi(int risposta) throws Exception {
		long fine = System.currentTimeMillis() + 30000;
		while (System.currentTimeMillis() < fine) {
			String testo = suEdt(() -> {
				for (Window w : Window.getWindows()) {
					List<JOptionPane> pannelli = tutti(w, JOptionPane.class);
					if (w.isShowing() && w instanceof JDialog && !pannelli.isEmpty()) {
						pannelli.get(0).setValue(risposta);
						return String.valueOf(pannelli.get(0).getMessage());
					}
				}
				return null;
			});
			if (testo != null)
				return testo;
			Thread.sleep(50);
		}
		throw new AssertionError("Nessun messaggio mostrato");
	}

	/** Aspetta un messaggio, lo chiude e ne restituisce il testo. */
	public static String chiudiMessaggio() throws Exception {
		return rispondi(JOptionPane.OK_OPTION);
	}

	/** Nessun messaggio aperto in questo momento. */
	public static boolean nessunMessaggio() throws Exception {
		return suEdt(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && !tutti(w, JOptionPane.class).isEmpty())
					return false;
			return true;
		});
	}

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
		if (tipo.isInstance(c))
			trovati.add(tipo.cast(c));
		if (c instanceof Container)
			for (Component figlio : ((Container) c).getComponents())
				trovati.addAll(tutti(figlio, tipo));
		return trovati;
	}

	/** Il campo privato nome di o. */
	@SuppressWarnings("unchecked")
	public static <T> T campo(Object o, String nome) throws Exception {
		Field f = o.getClass().getDeclaredField(nome);
		f.setAccessible(true);
		return (T) f.get(o);
	}
}
