/*
 * Drives QsDialog against a simulated device from DispositivoDiProva, reaching components by field
 * name through the Finestre helpers and checking the messages each button produces. Tests write
 * settings from the combos and click connettiB again, then either read the device's registers
 * directly or reconnect and check that the combos are restored from the device. Each test gets its
 * own temporary folder for the device's files.
 */
package i2m.Dialog;

import static i2m.Finestre.aperta;
import static i2m.Finestre.campo;
import static i2m.Finestre.clic;
import static i2m.Finestre.esegui;
import static i2m.Finestre.suEdt;
import static i2m.Finestre.tutti;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import i2m.DispositivoDiProva;
import i2m.MainFrame;

import java.awt.event.WindowEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class QsDialogTest {

	/**
	 * Connecting to these devices is expected to produce both of these messages wherever the tests
	 * pass them together.
	 */
	static final String RICEVUTE = "Impostazioni ricevute", CORROTTI = "I Dati risultano corrotti, riscrivere le impostazioni";
	/**
	 * Indices into the tipoMoto combo.
	 */
	static final int CUSTOM = 0, DUCATI_V4 = 1, BMW_19 = 3, RSV4_18 = 4;

	@TempDir
	Path cartella;

	QsDialog dialogo(String porta) throws Exception {
		// The dialog is built on the event thread with no owner and a one-port list.
		return suEdt(() -> new QsDialog(null, new String[] { porta }));
	}

	static void scegli(QsDialog q, String combo, int indice) throws Exception {
		JComboBox<?> c = campo(q, combo);
		esegui(() -> c.setSelectedIndex(indice));
	}

	static int scelta(QsDialog q, String combo) throws Exception {
		return ((JComboBox<?>) campo(q, combo)).getSelectedIndex();
	}

	@Test
	void configuraSensoreDallaFinestraPrincipale() throws Exception {
		// The device is seeded from this register file.
		Path iniziali = Files.writeString(cartella.resolve("registri.txt"), "020=3\n");
		try (DispositivoDiProva d = new DispositivoDiProva(cartella, "--registers", iniziali.toString())) {
			MainFrame frame = suEdt(() -> new MainFrame(new String[] { d.porta }));
			// The first item of the second menu opens the Quick Shifter dialog.
			JMenuItem voce = tutti(frame.getJMenuBar().getMenu(1).getPopupMenu(), JMenuItem.class).get(0);
			esegui(voce::doClick);
			QsDialog q = aperta(QsDialog.class);

			clic(q, "connettiB", RICEVUTE, CORROTTI);
			assertEquals("Hardware settings - Vers SW: 2 Vers HW: 3", ((TitledBorder) ((JPanel) campo(q, "pannelloTasti")).getBorder()).getTitle());

			scegli(q, "tipoMoto", BMW_19);
			scegli(q, "sceltaFsr1", 2);
			scegli(q, "sceltaFsr2", 4);
			scegli(q, "sceltaVersoGlobal", 0);
			clic(q, "scriviB", "Impostazioni inviate");
			// Switching to CUSTOM before reading shows that the read restores BMW_19 from the
			// device, not from the combo's previous state.
			scegli(q, "tipoMoto", CUSTOM);
			clic(q, "leggiB", RICEVUTE);
			assertEquals(BMW_19, scelta(q, "tipoMoto"));
			assertEquals(2, scelta(q, "sceltaFsr1"));
			assertEquals(4, scelta(q, "sceltaFsr2"));
			assertEquals(0, scelta(q, "sceltaVersoGlobal"));
			clic(q, "zeroB", "Zero effettuato");
			// connettiB is clicked again, with no message expected, before the device's registers
			// are read directly.
			clic(q, "connettiB");

			// Register 7 matches the tipoMoto index in these tests: 3 for BMW_19 here, and 4 and 1
			// in moto.
			assertEquals(Map.ofEntries(Map.entry(1, -333L), Map.entry(2, -200L), Map.entry(3, 0L), Map.entry(4, -200L), Map.entry(5, -200L), Map.entry(6, 0L), Map.entry(7, 3L),
					Map.entry(8, 2L), Map.entry(14, 1L), Map.entry(18, 2276L), Map.entry(19, 1138L), Map.entry(21, 455L), Map.entry(22, 4096L), Map.entry(25, 2L)),
					d.registri(1, 2, 3, 4, 5, 6, 7, 8, 14, 18, 19, 21, 22, 25));

			clic(q, "connettiB", RICEVUTE);
			esegui(() -> q.dispatchEvent(new WindowEvent(q, WindowEvent.WINDOW_CLOSING)));
			// Closing the window leaves register 7 as written.
			assertEquals(3, d.registro(7));
			frame.dispose();
		}
	}

	@Test
	void guadagniEVersoInScritturaELettura() throws Exception {
		// These are the gains for combo indices 0 to 6. Direction 0 stores the gain negated and
		// direction 1 stores it positive, and sceltaVerso2 is set opposite to sceltaVerso1. So
		// pass i=1 expects +400 on registers 1 and 2 and -125 on registers 4 and 5.
		long[] tabella = { 500, 400, 333, 250, 200, 125, 100 };
		try (DispositivoDiProva d = new DispositivoDiProva(cartella)) {
			QsDialog q = dialogo(d.porta);
			clic(q, "connettiB", RICEVUTE, CORROTTI);
			for (int i = 0; i < 4; i++) {
				scegli(q, "sceltaFsr1", i);
				scegli(q, "sceltaFsr2", 6 - i);
				scegli(q, "sceltaVerso1", i % 2);
				scegli(q, "sceltaVerso2", (i + 1) % 2);
				clic(q, "scriviB", "Impostazioni inviate");
				clic(q, "connettiB");
				long uscita1 = i % 2 == 0 ? -tabella[i] : tabella[i], uscita2 = i % 2 == 0 ? tabella[6 - i] : -tabella[6 - i];
				// Register 7 reads 0, matching the CUSTOM index left in tipoMoto.
				assertEquals(Map.of(1, uscita1, 2, uscita1, 4, uscita2, 5, uscita2, 7, 0L), d.registri(1, 2, 4, 5, 7));
				// A different gain is selected before reconnecting, to check that the values shown
				// afterwards come from the device.
				scegli(q, "sceltaFsr1", 6);
				clic(q, "connettiB", RICEVUTE);
				assertEquals(i, scelta(q, "sceltaFsr1"));
				assertEquals(6 - i, scelta(q, "sceltaFsr2"));
				assertEquals(i % 2, scelta(q, "sceltaVerso1"));
				assertEquals((i + 1) % 2, scelta(q, "sceltaVerso2"));
			}
		}
	}

	@Test
	void moto() throws Exception {
		try (DispositivoDiProva d = new DispositivoDiProva(cartella)) {
			QsDialog q = dialogo(d.porta);
			scegli(q, "tipoMoto", RSV4_18);
			JComboBox<?> fsr1 = campo(q, "sceltaFsr1");
			assertEquals("100N", fsr1.getItemAt(0));
			assertEquals("500N", fsr1.getItemAt(6));
			assertEquals(" Soglia in estensione", ((JLabel) campo(q, "labelGain1")).getText());
			assertTrue(((JComboBox<?>) campo(q, "sceltaVersoGlobal")).isEnabled());
			assertFalse(((JComboBox<?>) campo(q, "sceltaVerso1")).isEnabled());
			scegli(q, "tipoMoto", CUSTOM);
			assertEquals("200N", fsr1.getItemAt(0));
			assertEquals(6, fsr1.getSelectedIndex());
			assertFalse(((JComboBox<?>) campo(q, "sceltaVersoGlobal")).isEnabled());
			assertTrue(((JComboBox<?>) campo(q, "sceltaVerso1")).isEnabled());
			assertTrue(((JComboBox<?>) campo(q, "sceltaVerso2")).isEnabled());

			clic(q, "connettiB", RICEVUTE, CORROTTI);
			scegli(q, "tipoMoto", RSV4_18);
			clic(q, "scriviB", "Impostazioni inviate");
			clic(q, "connettiB");
			// Between this RSV4_18 write and the DUCATI_V4 write below, only registers 7 and 25
			// differ.
			assertEquals(Map.of(7, 4L, 25, 1L, 21, 1511L, 22, 3058L, 19, 2276L), d.registri(7, 25, 21, 22, 19));
			clic(q, "connettiB", RICEVUTE);
			scegli(q, "tipoMoto", DUCATI_V4);
			clic(q, "scriviB", "Impostazioni inviate");
			clic(q, "leggiB", RICEVUTE);
			assertEquals(DUCATI_V4, scelta(q, "tipoMoto"));
			clic(q, "connettiB");
			assertEquals(Map.of(7, 1L, 25, 0L, 21, 1511L, 22, 3058L, 19, 2276L), d.registri(7, 25, 21, 22, 19));
		}
	}

	@Test
	void registriCheNonCorrispondono() throws Exception {
		// This is the baseline register file. Each pass appends one line giving another value for
		// a register the baseline already lists, and starts a fresh device from the result.
		// Connecting must still give both messages.
		String validi = "001=-100\n002=-100\n003=0\n004=-100\n005=-100\n006=0\n007=0\n008=2\n014=0\n018=2276\n019=2276\n025=0\n";
		Path file = cartella.resolve("registri.txt");
		for (String errato : new String[] { "018=1234", "002=-500", "025=2", "008=7" }) {
			Files.writeString(file, validi + errato + "\n");
			try (DispositivoDiProva d = new DispositivoDiProva(cartella, "--registers", file.toString())) {
				QsDialog q = dialogo(d.porta);
				clic(q, "connettiB", RICEVUTE, CORROTTI);
				clic(q, "connettiB");
			}
		}
	}

	@Test
	void erroriDiConnessione() throws Exception {
		// Starts a helper process that provides the port path "muto" in the temporary folder; the
		// finally block stops it even if an assertion fails.
		Process socat = DispositivoDiProva.portaMuta(cartella);
		try {
			QsDialog q = dialogo(cartella.resolve("muto").toString());
			clic(q, "connettiB", "Impossibile connettersi");
			// After a failed connection, the port combo is enabled again and the button reads
			// "Connetti   ", trailing spaces included.
			assertTrue(((JComboBox<?>) campo(q, "sceltaCOM")).isEnabled());
			assertEquals("Connetti   ", ((JButton) campo(q, "connettiB")).getText());
		} finally {
			socat.destroy();
		}
		for (String bottone : new String[] { "scriviB", "leggiB", "zeroB" }) {
			QsDialog q;
			// The device closes when this block ends. Each button below is therefore pressed on a
			// dialog whose device has gone away, and the dialog must fall back to the disconnected
			// state.
			try (DispositivoDiProva d = new DispositivoDiProva(cartella)) {
				q = dialogo(d.porta);
				clic(q, "connettiB", RICEVUTE, CORROTTI);
			}
			clic(q, bottone, "Impossibile connettersi");
			assertTrue(((JComboBox<?>) campo(q, "sceltaCOM")).isEnabled());
			assertEquals("Connetti   ", ((JButton) campo(q, "connettiB")).getText());
		}
		// Opens the dialog on its own through main; connecting straight away must ask for a port
		// to be selected.
		esegui(() -> QsDialog.main(new String[0]));
		QsDialog solo = aperta(QsDialog.class);
		clic(solo, "connettiB", "Selezionare una porta");
	}
}
