/*
 * Runs the update check from the main window's menu against a stub server started in a separate
 * JVM, which serves files the tests write into a temporary folder. The two tests share that server
 * and the downloaded jar, and they run in the order set by @Order. The first covers a successful
 * download. The second walks through the other outcomes in turn and ends by stopping the server.
 */
package i2m.DataStructure.danasUtils;

import static i2m.Finestre.attendiMessaggio;
import static i2m.Finestre.esegui;
import static i2m.Finestre.suEdt;
import static i2m.Finestre.tutti;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import i2m.Finestre;
import i2m.MainFrame;

import java.awt.Window;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Random;

import javax.swing.JDialog;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/**
 * Contro il server di aggiornamento di stubs/, raggiunto coi nomi del codice tramite stubs/hosts
 * (impostazioni di Surefire). La JVM legge il trust store una volta sola: un solo server per classe.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class InternetTest {

	/**
	 * The path is relative to the working directory; the tests check the downloaded jar here, and
	 * it is deleted after all tests.
	 */
	static final Path SCARICATO = Path.of("DanasPro-1.0-SNAPSHOT.jar");
	static final String DOMANDA = "E'disponibile una versione più recente. Aggiornare?";

	@TempDir
	static Path cartella;
	static Path pubblicati;
	static Process server;
	static JMenuItem controlla;

	@BeforeAll
	static void avvia() throws Exception {
		pubblicati = Files.createDirectories(cartella.resolve("download/DanasProJvm"));
		// The server runs the single-file source stubs/UpdateServer.java with the current JVM,
		// given the temporary folder and the trust store path; stderr is merged so the first line
		// can be read below.
		server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "stubs/UpdateServer.java", cartella.toString(),
				System.getProperty("javax.net.ssl.trustStore")).redirectErrorStream(true).start();
		// Blocks until the server prints its ready line; if a different line arrives, the
		// assertion message shows it.
		String riga = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
		assertTrue(riga != null && riga.startsWith("Update server ready"), riga);
		MainFrame frame = suEdt(() -> new MainFrame(new String[0]));
		// The first item of the third menu is the update check.
		controlla = tutti(frame.getJMenuBar().getMenu(2).getPopupMenu(), JMenuItem.class).get(0);
	}

	@AfterAll
	static void ferma() throws Exception {
		server.destroy();
		Files.deleteIfExists(SCARICATO);
	}

	@Test
	@Order(1)
	void versionePiuRecenteScaricata() throws Exception {
		byte[] jar = new byte[200000];
		// The fixed seed 7 makes the published jar reproducible, and it is compared byte for byte
		// with the download.
		new Random(7).nextBytes(jar);
		Files.write(pubblicati.resolve("DanasPro-1.0-SNAPSHOT.jar"), jar);
		// Version 2 is above the frame's version 1, so the check offers an update.
		Files.writeString(pubblicati.resolve("versioneProJvm.txt"), "2\n");
		Finestre.risposta = JOptionPane.YES_OPTION;
		esegui(controlla::doClick);
		attendiMessaggio(DOMANDA);
		attendiMessaggio("Riavviare Danas per rendere operativi gli aggiornamenti.");
		assertArrayEquals(jar, Files.readAllBytes(SCARICATO));
		assertTrue(List.of(Window.getWindows()).stream().anyMatch(w -> w instanceof JDialog && "Download".equals(((JDialog) w).getTitle())));
	}

	@Test
	@Order(2)
	void altriEsiti() throws Exception {
		Files.deleteIfExists(SCARICATO);
		Files.writeString(pubblicati.resolve("versioneProJvm.txt"), "2\n");
		Finestre.risposta = JOptionPane.NO_OPTION;
		esegui(controlla::doClick);
		attendiMessaggio(DOMANDA);
		// A one-second pause lets any download start before the test checks that none was written.
		Thread.sleep(1000);
		assertFalse(Files.exists(SCARICATO));
		Finestre.risposta = JOptionPane.YES_OPTION;

		// A jar already in place, with the jar missing from the server, must come through the
		// failed download unchanged.
		byte[] installato = { 1, 2, 3 };
		Files.write(SCARICATO, installato);
		Files.delete(pubblicati.resolve("DanasPro-1.0-SNAPSHOT.jar"));
		esegui(controlla::doClick);
		attendiMessaggio("Errore durante il download degli aggiornamenti");
		assertArrayEquals(installato, Files.readAllBytes(SCARICATO));

		Files.writeString(pubblicati.resolve("versioneProJvm.txt"), "1\n");
		esegui(controlla::doClick);
		attendiMessaggio("Il software è già aggiornato.");

		Files.delete(pubblicati.resolve("versioneProJvm.txt"));
		esegui(controlla::doClick);
		attendiMessaggio("Errore durante la lettura della versione software");

		server.destroy();
		// Waiting for the process to end makes sure the server is gone before the last click.
		server.waitFor();
		esegui(controlla::doClick);
		attendiMessaggio("Connessione a internet non rilevata.");
	}
}
