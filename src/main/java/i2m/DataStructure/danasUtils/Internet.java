/*
 * Supports a software update check: it downloads a URL into a local file, reads a version number
 * from a downloaded text file, probes a host's reachability with a socket, and copies files.
 * gestisciAggiornamentoSoftware chains these on a worker thread. It probes connectivity, fetches
 * the remote version and compares it with the running version reported by the main frame. If the
 * user confirms, it starts a second thread that downloads the new jar to a temp file and copies it
 * into the working directory. The newJvm flag chooses which set of remote files is used, both for
 * the version and for the download; only the non-newJvm branch also fetches a language file.
 */
package i2m.DataStructure.danasUtils;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.Language;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

public class Internet {

	/**
	 * Returns true only after the whole stream has been copied. Any IOException from opening,
	 * reading or writing is reported as a missing file and yields false. A malformed address
	 * prints its stack trace and falls through to the final false. FileOutputStream creates or
	 * truncates the local file before any byte is read.
	 */
	public static boolean downloadFile(String remoteFile, String localFile) throws IOException {
		try {
			URL url = new URL(remoteFile);
			try (BufferedInputStream in = new BufferedInputStream(url.openStream());
					BufferedOutputStream bout = new BufferedOutputStream(new FileOutputStream(localFile), 1024)) {
				byte[] data = new byte[1024];
				int count = 0;
				// read returns -1 at end of stream, which ends the loop. Writing count bytes
				// rather than 1024 keeps a short last chunk, so 2500 bytes arrive as 1024, 1024
				// and 452.
				while ((count = in.read(data, 0, 1024)) > 0) {
					bout.write(data, 0, count);
				}
			}

			System.out.println(remoteFile + " - Download Successful.");
			return true;
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			System.out.println("The file "+remoteFile+" doesn't exist.");
			return false;
		}
		return false;
	}

	/**
	 * Scarica da internet il file di versione e ne legge un intero che rappresenta la versione disponibile su internet.
	 * 
	 * @param newJvm sceglie quale file di versione scaricare
	 * @return Se 0 allora la versione piu recente non può essere determinata.
	 */
	public static int getVersioneInternet(boolean newJvm) {
		int versione = 0;
		try {
			// The version file goes to a fresh temporary file so that only its first line has to
			// be parsed.
			File temp = File.createTempFile("tempfileVersione", ".tmp");

			boolean res = false;
			if (newJvm)
				res = downloadFile("https://vendor.example/download/DanasProJvm/versioneProJvm.txt", temp.getAbsolutePath());
			else
				res = downloadFile("https://vendor.example/download/versionePro.txt", temp.getAbsolutePath());
			// A failed download maps to the same 0 that callers treat as "version unknown".
			if (res == false)
				return 0;

			try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(temp)))) {
				String line = in.readLine();
				if (line != null) {
					// A first line that is not a plain integer, for example one with spaces around
					// it, makes valueOf throw, and the empty catch then leaves versione at 0. An
					// empty file also gives 0, because readLine returns null.
					versione = Integer.valueOf(line);
					System.out.println("Log:linea internet=" + line + " versione=" + versione);
				}
			}
		} catch (Exception e) {
		}

		return versione;
	}

	/**
	 * Ritorna true se c'è la connessione ad internet.
	 */
	public static boolean testConnessioneInternet() {
		return testInet("www.google.com");
	}

	/**
	 * Treats the host as reachable if a TCP connection to port 80 completes within 3000 ms. A name
	 * that cannot be resolved leaves the address unresolved, so connect throws and the method
	 * returns false. The finally block closes the socket on both paths.
	 */
	public static boolean testInet(String site) {

		Socket sock = new Socket();
		System.out.println("creo InetSocketAddress");
		InetSocketAddress addr = new InetSocketAddress(site, 80);
		System.out.println("creato InetSocketAddress");

		try {
			sock.connect(addr, 3000);
		} catch (IOException e) {
			return false;
		} finally {
			try {
				sock.close();
			} catch (IOException e) {
			}
		}
		return true;
	}

	/**
	 * Nota: l'operazione sfrutta un altro thread.
	 * 
	 * @param background
	 * @param newJvm
	 */
	public static void gestisciAggiornamentoSoftware(final boolean background,final boolean newJvm) {

		// Runs the whole check off the caller's thread, so the blocking probe and downloads do not
		// hold it up. In background mode the no-connection, unreadable-version and already-current
		// outcomes stay silent. The update prompt and the download result are shown in either
		// mode.
		Thread t1 = new Thread(new Runnable() {
			@Override
			public void run() {
				if (!testConnessioneInternet()) {
					if (!background)
						JOptionPane.showMessageDialog(null, Language.string("Connessione a internet non rilevata."), Language.string("Attenzione"), JOptionPane.WARNING_MESSAGE);
					return;
				}

				int versione = getVersioneInternet(newJvm);
				if (versione == 0) {
					if (!background)
						JOptionPane.showMessageDialog(null, Language.string("Errore durante la lettura della versione software"), Language.string("Attenzione"), JOptionPane.WARNING_MESSAGE);
					return;
				}
				System.out.println("Versione attuale=" + DanasDataStructure.getInstance().getMainFrame().getVersioneSofware());
				// Versions are compared as plain integers, and 0 has already been filtered out
				// above. For example, a remote 105 against a local 104 offers the update.
				if (versione > DanasDataStructure.getInstance().getMainFrame().getVersioneSofware()) {
					int res = JOptionPane.showConfirmDialog(null, Language.string("E'disponibile una versione più recente. Aggiornare?"), Language.string("Attenzione"), JOptionPane.YES_NO_OPTION);

					// Closing the dialog is handled the same way as answering No.
					if (res == JOptionPane.CLOSED_OPTION) {
						return;
					} else if (res == JOptionPane.NO_OPTION) {
						return;
					} else {
						//download da internet  
						final JDialog dlg = new JDialog(DanasDataStructure.getInstance().getMainFrame(), "Download", false);
						dlg.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
						dlg.setResizable(true);

						// progress bar
						final JProgressBar progressBar = new JProgressBar(0, 500);
						progressBar.setIndeterminate(true);

						final JPanel panel = new JPanel();

						panel.setLayout(new GridLayout(2, 1));
						panel.add(new JLabel(Language.string("Download in corso..")));
						panel.add(progressBar);

						dlg.add(panel, BorderLayout.PAGE_START);

						panel.setBorder(BorderFactory.createEmptyBorder(10, 20, 20, 20));
						dlg.setLocationRelativeTo(null);
						dlg.setSize(400, 150);
						// pack resizes the dialog to the panel's preferred size, which replaces
						// the setSize call before it.
						dlg.pack();
						dlg.setVisible(true);

						final String s = Language.string("Riavviare Danas per rendere operativi gli aggiornamenti.");
						Thread t = new Thread(new Runnable() {
							@Override
							public void run() {
								try {
									System.out.println("INIZIO DOWNLOAD aggiornamenti");
									// Each file is downloaded to a temp file first and copied over
									// its target only after that download succeeds, so a failed
									// download leaves the existing target file untouched. A false
									// return is turned into an IOException, so a single catch
									// handles every failure.
									File temp = File.createTempFile("tempDownloadDanas", ".tmp");
									if (newJvm) {
										if (!Internet.downloadFile("https://vendor.example/download/DanasProJvm/DanasPro-1.0-SNAPSHOT.jar", temp.getAbsolutePath()))
											throw new IOException("Download fallito");
										copy(temp, new File("./DanasPro-1.0-SNAPSHOT.jar"));
									}else{
										if (!Internet.downloadFile("https://vendor.example/download/DanasPro.jar", temp.getAbsolutePath()))
											throw new IOException("Download fallito");
										copy(temp, new File("./DanasPro.jar"));

										File tempLingua = File.createTempFile("tempDownloadLingua", ".tmp");
										if (!Internet.downloadFile("https://www.vendor.example/download/language.en", tempLingua.getAbsolutePath()))
											throw new IOException("Download fallito");
										// The language file is written under a new name in ./lang.
										// That directory must already exist, or FileOutputStream
										// throws and the error dialog is shown.
										copy(tempLingua, new File("./lang/languageNew.en"));
									}
									
									System.out.println("FINE DOWNLOAD");
									dlg.setVisible(false);
									JOptionPane.showMessageDialog(null, s, Language.string("Attenzione"), JOptionPane.INFORMATION_MESSAGE);

								} catch (IOException e) {
									e.printStackTrace();
									dlg.setVisible(false);
									JOptionPane.showMessageDialog(null, Language.string("Errore durante il download degli aggiornamenti"), Language.string("Attenzione"), JOptionPane.WARNING_MESSAGE);
								}
							}
						});
						t.start();
					}

				} else {
					if (!background)
						JOptionPane.showMessageDialog(null, Language.string("Il software è già aggiornato."), Language.string("Attenzione"), JOptionPane.INFORMATION_MESSAGE);
				}
			}
		});

		t1.start();
	}

	/**
	 * Copies src into dst in 1 KB chunks, creating or truncating dst. Try-with-resources closes
	 * both streams even when a read or write throws.
	 */
	public static void copy(File src, File dst) throws IOException {
		try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
			// Transfer bytes from in to out
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) > 0) {
				out.write(buf, 0, len);
			}
		}
	}

}
