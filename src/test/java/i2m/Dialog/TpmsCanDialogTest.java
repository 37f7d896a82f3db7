/*
 * Drives the TPMS/CAN dialog end to end against the serial device started by DispositivoDiProva,
 * which answers register reads and writes and streams $TPMS lines. Each test writes a register
 * file and connects. It then checks how the registers map onto the widgets and edits through the
 * widgets. Finally it applies and rereads, or disconnects and reads the registers back through the
 * freed port. Widgets are reached by their private field names through Finestre, and attendi polls
 * for work done by the dialog's acquisition thread.
 */
package i2m.Dialog;

import static i2m.Finestre.aperta;
import static i2m.Finestre.attendi;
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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TpmsCanDialogTest {

	/**
	 * Id registers hold the id plus FRONT or REAR, so 0x1000000 + 1111111 is listed as front
	 * sensor 1111111; ids stored after FINE are not listed.
	 */
	static final long FRONT = 0x1000000, REAR = 0x2000000, FINE = 0x00FFFFFF;

	@TempDir
	Path cartella;

	/**
	 * The file names and the device port cartella/tty never change, so a second device in one test
	 * may start only after the first has been closed by its try-with-resources block.
	 */
	DispositivoDiProva dispositivo(String registri, String... tpms) throws Exception {
		Path fileRegistri = Files.writeString(cartella.resolve("registri.txt"), registri);
		Path fileTpms = Files.write(cartella.resolve("tpms.txt"), List.of(tpms));
		return new DispositivoDiProva(cartella, "--registers", fileRegistri.toString(), "--tpms", fileTpms.toString());
	}

	static TpmsCanDialog dialogo(String porta) throws Exception {
		return suEdt(() -> new TpmsCanDialog(null, new String[] { porta }));
	}

	static List<Object> elenco(TpmsCanDialog t, String nome) throws Exception {
		DefaultListModel<?> modello = campo(t, nome);
		return suEdt(() -> new ArrayList<Object>(List.of(modello.toArray())));
	}

	static String testo(TpmsCanDialog t, String nome) throws Exception {
		return ((JTextField) campo(t, nome)).getText();
	}

	static void scrivi(TpmsCanDialog t, String nome, String testo) throws Exception {
		JTextField campo = campo(t, nome);
		esegui(() -> campo.setText(testo));
	}

	static void scegli(TpmsCanDialog t, String combo, int indice) throws Exception {
		JComboBox<?> c = campo(t, combo);
		esegui(() -> c.setSelectedIndex(indice));
	}

	/** Connette e aspetta che il thread di acquisizione abbia letto la configurazione. */
	static void connetti(TpmsCanDialog t) throws Exception {
		clic(t, "connettiB");
		JButton applica = campo(t, "applyB");
		attendi(() -> t.leggiRicezioneDati() == 2 && !applica.isEnabled());
	}

	/** Applica le modifiche e aspetta che il thread le abbia scritte e rilette. */
	static void applica(TpmsCanDialog t) throws Exception {
		JButton applica = campo(t, "applyB");
		assertTrue(applica.isEnabled());
		// The label is read in the same EDT task as the click, so it is seen as Writing.. before
		// the acquisition thread has written and restored it.
		assertEquals("Writing..", suEdt(() -> {
			applica.doClick();
			return applica.getText();
		}));
		attendi(() -> applica.getText().equals("Applica modifiche") && !applica.isEnabled());
	}

	@Test
	void configuraRicevitoreDallaFinestraPrincipale() throws Exception {
		// 291 is 0x123 and 1110 is 0x456, shown in hex as canFront 123 and canRear 456; 000=1
		// selects baud index 2 and 003=2 selects type 2.
		String registri = "000=1\n001=291\n002=1110\n003=2\n004=" + (FRONT + 1111111) + "\n005=" + (REAR + 2222222) + "\n006=" + FINE + "\n";
		try (DispositivoDiProva d = dispositivo(registri)) {
			MainFrame frame = suEdt(() -> new MainFrame(new String[] { d.porta }));
			// The dialog is opened as a user would, through the second item of the frame's second
			// menu, then found among the showing windows.
			JMenuItem voce = tutti(frame.getJMenuBar().getMenu(1).getPopupMenu(), JMenuItem.class).get(1);
			esegui(voce::doClick);
			TpmsCanDialog t = aperta(TpmsCanDialog.class);

			connetti(t);
			assertEquals("Hardware settings - Vers: 2", ((TitledBorder) ((JPanel) campo(t, "pannelloSotto")).getBorder()).getTitle());
			assertEquals(List.of("1111111"), elenco(t, "elencoSensoriLmFront"));
			assertEquals(List.of("2222222"), elenco(t, "elencoSensoriLmRear"));
			assertEquals("123", testo(t, "canFront"));
			assertEquals("456", testo(t, "canRear"));
			assertEquals(2, ((JComboBox<?>) campo(t, "sceltaBaud")).getSelectedIndex());
			assertEquals(2, ((JComboBox<?>) campo(t, "tipoMoto")).getSelectedIndex());

			scrivi(t, "idTfFront", "3333333");
			clic(t, "modificaBFront");
			scrivi(t, "idTfRear", "4444444");
			clic(t, "modificaBRear");
			scegli(t, "tipoMoto", 0);
			scegli(t, "sceltaBaud", 1);
			applica(t);
			assertEquals(List.of("1111111", "3333333"), elenco(t, "elencoSensoriLmFront"));
			assertEquals(List.of("2222222", "4444444"), elenco(t, "elencoSensoriLmRear"));
			assertEquals("698", testo(t, "canFront"));
			assertEquals(1, ((JComboBox<?>) campo(t, "sceltaBaud")).getSelectedIndex());

			// This click disconnects; the acquisition thread must have ended so that d.registri
			// can open the port itself.
			clic(t, "connettiB");
			assertFalse(((Thread) campo(t, "acquisitionThread")).isAlive());
			// Applying rewrites the registers from the start: baud index 1 as 3, CAN ids 0x698 and
			// 0x699, type 0, then every front id, every rear id, and FINE right after them.
			assertEquals(Map.of(0, 3L, 1, 0x698L, 2, 0x699L, 3, 0L, 4, FRONT + 1111111, 5, FRONT + 3333333, 6, REAR + 2222222, 7, REAR + 4444444, 8, FINE), d.registri(0, 1, 2, 3, 4, 5, 6, 7, 8));

			connetti(t);
			assertEquals(List.of("1111111", "3333333"), elenco(t, "elencoSensoriLmFront"));
			// Closing while connected must free the port, or d.registro could not open it.
			esegui(() -> t.dispatchEvent(new WindowEvent(t, WindowEvent.WINDOW_CLOSING)));
			assertEquals(0, d.registro(3));
			frame.dispose();
		}
	}

	@Test
	void lettureInTempoReale() throws Exception {
		// One front line and 500 rear lines at the device's 10 ms pace, so front sensor 0001111
		// arrives about every five seconds and is cleared in between.
		String[] tpms = new String[501];
		tpms[0] = "$TPMS,0001111,0,80,80,100,100";
		for (int i = 1; i < tpms.length; i++)
			tpms[i] = "$TPMS,5555555,0,50,60,70,80";
		String registri = "004=" + (FRONT + 1111) + "\n005=" + (REAR + 5555555) + "\n006=" + FINE + "\n";
		try (DispositivoDiProva d = dispositivo(registri, tpms)) {
			TpmsCanDialog t = dialogo(d.porta);
			connetti(t);
			JList<?> lista = campo(t, "listFront");
			esegui(() -> lista.setSelectedIndex(0));
			assertEquals("0001111", testo(t, "idTfFront"));
			// le letture vengono azzerate dal thread di acquisizione, non da quello di Swing: si attende una lettura intera
			String pressione = String.format("%.2f bar ", (1.376 * 100 + 98.624) / 100 - 1.0), temperatura = String.format("%.2f C° ", 25.0);
			attendi(() -> testo(t, "pressioniTfFront").equals(pressione) && testo(t, "temperatureTfFront").equals(temperatura) && testo(t, "tensioniTfFront").equals("80 % ")
					&& testo(t, "segnaleTfFront").equals("RSSI -80 dBm ") && testo(t, "oraTfFront").matches("\\d\\d:\\d\\d:\\d\\d"));
			attendi(() -> testo(t, "pressioniTfFront").equals("--- ") && testo(t, "oraTfFront").equals("--- "));
			// With no rear entry selected, the rear pressure keeps the placeholder although rear
			// sensor 5555555 streams all the time.
			assertEquals("--- ", testo(t, "pressioniTfRear"));
			clic(t, "connettiB");
		}
	}

	@Test
	void letturaIdFinoAlMarcatoreDiFine() throws Exception {
		// Register 007 holds a valid front id after FINE and must not be listed; ids are padded to
		// seven digits.
		String registri = "004=" + (FRONT + 1) + "\n005=" + (REAR + 2) + "\n006=" + FINE + "\n007=" + (FRONT + 3) + "\n";
		try (DispositivoDiProva d = dispositivo(registri)) {
			TpmsCanDialog t = dialogo(d.porta);
			connetti(t);
			assertEquals(List.of("0000001"), elenco(t, "elencoSensoriLmFront"));
			assertEquals(List.of("0000002"), elenco(t, "elencoSensoriLmRear"));
			scrivi(t, "idTfFront", "0000001");
			clic(t, "eliminaBFront");
			assertEquals(List.of(), elenco(t, "elencoSensoriLmFront"));
			clic(t, "connettiB");
		}
		// Without FINE, the single rear id at 004 must still be the only id listed.
		try (DispositivoDiProva d = dispositivo("004=" + (REAR + 9) + "\n")) {
			TpmsCanDialog t = dialogo(d.porta);
			connetti(t);
			assertEquals(List.of(), elenco(t, "elencoSensoriLmFront"));
			assertEquals(List.of("0000009"), elenco(t, "elencoSensoriLmRear"));
			clic(t, "connettiB");
		}
	}

	@Test
	void codiciBaud() throws Exception {
		// Baud register 5 is shown as index 0; each index is applied and reread, and index 0,
		// applied last, is stored as 7.
		try (DispositivoDiProva d = dispositivo("000=5\n003=2\n")) {
			TpmsCanDialog t = dialogo(d.porta);
			connetti(t);
			assertEquals(0, ((JComboBox<?>) campo(t, "sceltaBaud")).getSelectedIndex());
			for (int indice : new int[] { 3, 2, 1, 0 }) {
				scegli(t, "sceltaBaud", indice);
				applica(t);
				assertEquals(indice, ((JComboBox<?>) campo(t, "sceltaBaud")).getSelectedIndex());
			}
			clic(t, "connettiB");
			assertEquals(7, d.registro(0));
		}
		try (DispositivoDiProva d = dispositivo("003=7\n")) {
			TpmsCanDialog t = dialogo(d.porta);
			connetti(t);
			assertEquals(0, ((JComboBox<?>) campo(t, "tipoMoto")).getSelectedIndex());
			clic(t, "connettiB");
		}
	}

	@Test
	void modificaIdETipoMoto() throws Exception {
		String registri = "003=2\n004=" + (FRONT + 1111111) + "\n005=" + (FRONT + 3333333) + "\n006=" + (REAR + 2222222) + "\n007=" + FINE + "\n";
		try (DispositivoDiProva d = dispositivo(registri)) {
			TpmsCanDialog t = dialogo(d.porta);
			connetti(t);
			JButton applica = campo(t, "applyB");
			// A three-character id is refused with one message, the field resets to 0000000, the
			// list is unchanged and Apply stays disabled.
			scrivi(t, "idTfFront", "123");
			clic(t, "modificaBFront", "Gli ID Tpms contengono spazi.");
			assertEquals("0000000", testo(t, "idTfFront"));
			assertEquals(List.of("1111111", "3333333"), elenco(t, "elencoSensoriLmFront"));
			assertFalse(applica.isEnabled());
			scrivi(t, "idTfFront", "1111111");
			clic(t, "eliminaBFront");
			assertEquals(List.of("3333333"), elenco(t, "elencoSensoriLmFront"));
			assertTrue(applica.isEnabled());
			clic(t, "allRear");
			assertEquals(List.of(), elenco(t, "elencoSensoriLmRear"));

			JFormattedTextField canFront = campo(t, "canFront");
			// Types 0 and 1 set fixed CAN ids and lock the front field; only type 2 lets the ids
			// be typed.
			scegli(t, "tipoMoto", 1);
			assertEquals("600", testo(t, "canFront"));
			assertEquals("604", testo(t, "canRear"));
			assertFalse(canFront.isEnabled());
			scegli(t, "tipoMoto", 0);
			assertEquals("698", testo(t, "canFront"));
			assertEquals("699", testo(t, "canRear"));
			assertFalse(canFront.isEnabled());
			scegli(t, "tipoMoto", 2);
			assertTrue(canFront.isEnabled());
			// A one-character CAN id makes Apply show one message and restore canRear to 699
			// without starting a write, as the unchanged label shows.
			scrivi(t, "canRear", "7");
			clic(t, "applyB", "Gli ID CAN contengono spazi.");
			assertEquals("699", testo(t, "canRear"));
			assertEquals("Applica modifiche", applica.getText());
			clic(t, "connettiB");
		}
	}

	@Test
	void erroriDiConnessione() throws Exception {
		// socat makes a pseudo-terminal at cartella/muto that nobody answers, destroyed in the
		// finally block even when an assertion fails.
		Process socat = DispositivoDiProva.portaMuta(cartella);
		try {
			TpmsCanDialog t = dialogo(cartella.resolve("muto").toString());
			clic(t, "connettiB", "Impossibile connettersi");
			assertTrue(((JComboBox<?>) campo(t, "sceltaCOM")).isEnabled());
			assertEquals("Connetti", ((JButton) campo(t, "connettiB")).getText());
		} finally {
			socat.destroy();
		}
		// With no arguments, main opens a dialog without a port, so connecting only asks for one.
		esegui(() -> TpmsCanDialog.main(new String[0]));
		TpmsCanDialog solo = aperta(TpmsCanDialog.class);
		clic(solo, "connettiB", "Selezionare una porta");
	}
}
