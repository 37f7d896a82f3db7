/*
 * STAND-IN for the serial devices the two configurators talk to: the quick-shifter sensor
 * (i2m.Dialog.QsDialog) and the TPMS/CAN bus receiver (i2m.Dialog.TpmsCanDialog). A device is not
 * rebuilt: this only answers their register protocol over a pseudo-terminal made by socat.
 *
 *   java stubs/SerialDevice.java LINK [--registers FILE] [--tpms FILE]
 *
 * LINK is the path the program opens as its serial port (for example /tmp/ttyQS). Commands end
 * with \r (a \n before it is ignored); each reply is one line ending \r\n:
 *   \r -> Ready            $V -> $VER,2          $RD,nnn -> $RD,nnn,value (never written: 4294967295)
 *   $WD,nnn,value -> Ready (stored)              $Z, $U -> Ready
 *   $S -> Ready, then the TPMS stream starts     $M, $E -> the stream stops, Ready
 * --registers: nnn=value lines to start from. --tpms: $TPMS,id,stato,volt,temp,press,rssi lines,
 * sent one every 10 ms from the top of the file while the stream runs, over and over.
 */
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class SerialDevice {

	static final long CANCELLATO = 4294967295L;

	final Map<Integer, Long> registri = new TreeMap<>();
	final List<String> tpms = new ArrayList<>();
	OutputStream versoPorta;
	volatile boolean flusso = false;
	int prossimaTpms = 0;

	public static void main(String[] args) throws Exception {
		SerialDevice d = new SerialDevice();
		String link = args[0];
		for (int i = 1; i + 1 < args.length; i += 2) {
			List<String> righe = Files.readAllLines(Path.of(args[i + 1]), StandardCharsets.UTF_8);
			for (String riga : righe) {
				riga = riga.trim();
				if (riga.isEmpty())
					continue;
				if (args[i].equals("--registers")) {
					String[] parti = riga.split("=");
					d.registri.put(Integer.parseInt(parti[0].trim()), Long.parseLong(parti[1].trim()));
				} else if (args[i].equals("--tpms")) {
					d.tpms.add(riga);
				}
			}
		}
		Files.deleteIfExists(Path.of(link));
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,ignoreeof,link=" + link, "STDIO")
				.redirectError(ProcessBuilder.Redirect.INHERIT).start();
		Runtime.getRuntime().addShutdownHook(new Thread(socat::destroy));
		d.versoPorta = socat.getOutputStream();
		while (!new File(link).exists())
			Thread.sleep(20);
		System.out.println("Serial device ready on " + link);
		Thread t = new Thread(d::inviaTpms);
		t.setDaemon(true);
		t.start();
		d.ascolta(socat.getInputStream());
		System.exit(0);
	}

	/** Reads the commands the program sends until socat ends. */
	void ascolta(InputStream daPorta) throws IOException {
		StringBuilder comando = new StringBuilder();
		int c;
		while ((c = daPorta.read()) != -1) {
			if (c == '\r') {
				rispondi(comando.toString().trim());
				comando.setLength(0);
			} else if (c != '\n') {
				comando.append((char) c);
			}
		}
	}

	void rispondi(String comando) throws IOException {
		String[] parti = comando.split(",");
		switch (parti[0]) {
		case "":
		case "$Z":
		case "$U":
			invia("Ready");
			break;
		case "$V":
			invia("$VER,2");
			break;
		case "$RD":
			invia("$RD," + parti[1] + "," + registri.getOrDefault(Integer.parseInt(parti[1]), CANCELLATO));
			break;
		case "$WD":
			registri.put(Integer.parseInt(parti[1]), Long.parseLong(parti[2]));
			invia("Ready");
			break;
		case "$S":
			synchronized (this) {
				invia("Ready");
				prossimaTpms = 0;
				flusso = true;
			}
			break;
		case "$M":
		case "$E":
			synchronized (this) {
				flusso = false;
				invia("Ready");
			}
			break;
		default:
			System.out.println("Unknown command: " + comando);
		}
	}

	synchronized void invia(String riga) throws IOException {
		versoPorta.write((riga + "\r\n").getBytes(StandardCharsets.US_ASCII));
		versoPorta.flush();
	}

	/** Sends the TPMS lines at a steady pace while the stream runs. */
	void inviaTpms() {
		try {
			while (true) {
				Thread.sleep(10);
				synchronized (this) {
					if (flusso && !tpms.isEmpty()) {
						invia(tpms.get(prossimaTpms));
						prossimaTpms = (prossimaTpms + 1) % tpms.size();
					}
				}
			}
		} catch (InterruptedException | IOException e) {
			e.printStackTrace();
		}
	}
}
