/*
 * Tests the main window's channel table and the session statistics it drives, on a fresh MainFrame
 * each time. Cells are toggled through setValueAt only where the table allows editing, as a real
 * click would end. Colour and message dialogs are answered automatically by Finestre. Sessions are
 * opened from small semicolon files and checked through the SessionViewer's statistics tables.
 */
package i2m;

import static i2m.Finestre.suEdt;
import static i2m.Finestre.tutti;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;
import i2m.DataStructure.danasUtils.MeasuresUtil;
import i2m.DataStructure.sessionViewer.SessionViewer;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MainFrameTest {

	/**
	 * Column indices of the channel table, then row indices of channels in it.
	 */
	static final int ASSE = 1, VISUALIZZA = 2, INFO = 3, COLORE = 6;
	static final int VEL_GPS = 0, RPM = 1, SIM_RPM = 34;

	@TempDir
	Path cartella;
	MainFrame frame;
	JTable canali;

	@BeforeEach
	void apri() throws Exception {
		frame = suEdt(() -> new MainFrame(new String[0]));
		canali = tutti(frame, JTable.class).get(0);
	}

	@AfterEach
	void chiudi() throws Exception {
		suEdt(() -> {
			// DanasDataStructure is a singleton, so without this removal a later test would see
			// earlier sessions.
			DanasDataStructure.getInstance().removeAllSessions();
			frame.dispose();
			return null;
		});
	}

	/** Un clic su una casella della tabella canali, come lo fa la JTable. */
	void clicca(int riga, int colonna) throws Exception {
		suEdt(() -> {
			// A locked cell is left untouched, so clicking it does nothing.
			if (canali.isCellEditable(riga, colonna))
				canali.setValueAt(!(Boolean) canali.getValueAt(riga, colonna), riga, colonna);
			return null;
		});
	}

	boolean casella(int riga, int colonna) {
		return (Boolean) canali.getValueAt(riga, colonna);
	}

	@Test
	void visualizzaAccendeESpegneAsseEInfo() throws Exception {
		clicca(RPM, VISUALIZZA);
		assertTrue(casella(RPM, ASSE));
		assertTrue(casella(RPM, INFO));
		clicca(RPM, VISUALIZZA);
		assertFalse(casella(RPM, ASSE));
		assertFalse(casella(RPM, INFO));
	}

	@Test
	void oltreQuattroAssiIlQuintoCanaleResta() throws Exception {
		for (int riga = 0; riga < 5; riga++)
			clicca(riga, VISUALIZZA);
		for (int riga = 0; riga < 4; riga++)
			assertTrue(casella(riga, ASSE));
		assertFalse(casella(4, ASSE));
		assertTrue(casella(4, INFO));
		clicca(4, ASSE);
		assertFalse(casella(4, ASSE));
		clicca(0, ASSE);
		clicca(4, ASSE);
		assertTrue(casella(4, ASSE));
	}

	@Test
	void caselleBloccate() {
		assertFalse(canali.isCellEditable(RPM, ASSE));
		assertFalse(canali.isCellEditable(RPM, 4));
		assertFalse(canali.isCellEditable(RPM, 5));
		// The Delay row is found by its position type; its info cell is locked while the row above
		// stays editable.
		int delay = MeasuresUtil.getPositionType(ValueType.DELAY);
		assertEquals("Delay", canali.getValueAt(delay, 4));
		assertFalse(canali.isCellEditable(delay, INFO));
		assertTrue(canali.isCellEditable(delay - 1, INFO));
	}

	/** Un clic sulla cella Colore del canale: la scelta del colore viene risposta con Finestre.colore. */
	void scegliColore(int riga, Color scelto) throws Exception {
		// The automatic answer reads this value when the dialog opens, so it is set before the
		// click; null cancels.
		Finestre.colore = scelto;
		suEdt(() -> {
			canali.editCellAt(riga, COLORE);
			((JButton) canali.getEditorComponent()).doClick();
			return null;
		});
		assertFalse(canali.isEditing());
	}

	@Test
	void coloreDelCanale() throws Exception {
		assertEquals(new Color(153, 0, 153), sfondo(canali, VEL_GPS, COLORE));
		scegliColore(VEL_GPS, Color.GREEN);
		assertEquals(Color.GREEN, canali.getValueAt(VEL_GPS, COLORE));
		assertEquals(Color.GREEN, sfondo(canali, VEL_GPS, COLORE));
		assertEquals(new Color(0, 3, 232), sfondo(canali, RPM, COLORE));
		scegliColore(VEL_GPS, null);
		assertEquals(Color.GREEN, canali.getValueAt(VEL_GPS, COLORE));
	}

	File sessione(String nome, String testo) throws Exception {
		return Files.writeString(cartella.resolve(nome), testo).toFile();
	}

	List<JTable> tabelleStatistiche() {
		return tutti(tutti(frame, SessionViewer.class).get(0), JTable.class);
	}

	Color sfondo(JTable t, int riga, int colonna) throws Exception {
		return suEdt(() -> t.prepareRenderer(t.getCellRenderer(riga, colonna), riga, colonna).getBackground());
	}

	@Test
	void statisticheDelleSessioni() throws Exception {
		clicca(VEL_GPS, VISUALIZZA);
		clicca(RPM, VISUALIZZA);
		clicca(SIM_RPM, VISUALIZZA);
		// 36000000 ms is ten hours, labelled 10:00:00; 50400000 gives 14:00:00.
		File giro1 = sessione("giro1.txt", "TEMPO;RPM;VEL_GPS;SIM1\n36000000;5000;100.5;3\n36000100;9000;120.25;4\n36000200;7000;110;5\n");
		File giro2 = sessione("giro2.txt", "TEMPO;RPM;VEL_GPS\n50400000;4000;90\n50400100;12000;150.5\n");
		SwingUtilities.invokeAndWait(() -> frame.apriSessioni(new File[] { giro1, giro2 }));

		List<JTable> tabelle = tabelleStatistiche();
		// Minimum, maximum and mean per session: giro1 speed (100.5 + 120.25 + 110) / 3 = 110.25,
		// giro2 RPM (4000 + 12000) / 2 = 8000.00.
		String[][][] attesi = {
				{ { "giro1 ( 10:00:00 )", "100.50", "5000" }, { "giro2 ( 14:00:00 )", "90.00", "4000" } },
				{ { "giro1 ( 10:00:00 )", "120.25", "9000" }, { "giro2 ( 14:00:00 )", "150.50", "12000" } },
				{ { "giro1 ( 10:00:00 )", "110.25", "7000.00" }, { "giro2 ( 14:00:00 )", "120.25", "8000.00" } } };
		for (int t = 0; t < 3; t++) {
			JTable tabella = tabelle.get(t);
			// SIM_RPM is displayed too, yet only Vel. GPS and RPM get columns.
			assertEquals(3, tabella.getColumnCount());
			assertEquals("Vel. GPS", tabella.getColumnName(1));
			assertEquals("RPM", tabella.getColumnName(2));
			assertEquals(2, tabella.getRowCount());
			for (int r = 0; r < 2; r++)
				for (int c = 0; c < 3; c++)
					assertEquals(attesi[t][r][c], tabella.getValueAt(r, c));
		}
		JTable minimi = tabelle.get(0);
		Color normale = sfondo(minimi, 0, 0);
		assertEquals(normale, sfondo(minimi, 1, 0));
		assertNotEquals(normale, sfondo(minimi, 1, 2));
		assertNotEquals(normale, sfondo(minimi, 0, 2));
		assertNotEquals(sfondo(minimi, 1, 2), sfondo(minimi, 0, 2));

		// Turning RPM info off drops its column; turning it on restores it after Vel. GPS.
		clicca(RPM, INFO);
		assertEquals(2, minimi.getColumnCount());
		clicca(RPM, INFO);
		assertEquals("RPM", minimi.getColumnName(2));

		JMenuItem chiudiTutte = tutti(frame.getJMenuBar().getMenu(0).getPopupMenu(), JMenuItem.class).get(1);
		SwingUtilities.invokeAndWait(chiudiTutte::doClick);
		for (JTable tabella : tabelle)
			assertEquals(0, tabella.getRowCount());
	}

	@Test
	void fileDiSessioneRifiutato() throws Exception {
		clicca(RPM, VISUALIZZA);
		File buono = sessione("buono.txt", "TEMPO;RPM\n1000;5000\n");
		SwingUtilities.invokeAndWait(() -> frame.apriSessioni(new File[] { buono }));
		// A first column not named TEMPO, an unknown channel, a decimal comma, a short row and no
		// data rows.
		String[] rotti = { "ORA;RPM\n1000;5000\n", "TEMPO;GIRI\n1000;5000\n", "TEMPO;RPM\n1000;5000,5\n", "TEMPO;RPM\n1000\n", "TEMPO;RPM\n" };
		for (String testo : rotti) {
			File rotto = sessione("rotto.txt", testo);
			// Each must give one message naming the file and leave the good session as the only
			// one, with RPM 5000.
			List<String> messaggi = Finestre.esegui(() -> frame.apriSessioni(new File[] { rotto }));
			assertEquals(1, messaggi.size());
			assertTrue(messaggi.get(0).startsWith("File di sessione non valido: rotto.txt"));
			JTable minimi = tabelleStatistiche().get(0);
			assertEquals(1, minimi.getRowCount());
			assertEquals("5000", minimi.getValueAt(0, 1));
			assertEquals(1, DanasDataStructure.getInstance().getSessions().size());
		}
	}
}
