package i2m;

import i2m.onLine.SerialConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** Per i test: avvia il dispositivo seriale di stubs/ su una porta in cartella e ne legge i registri. */
public class DispositivoDiProva implements AutoCloseable {

	public final String porta;
	private final Process processo;

	/** opzioni: --registers FILE, --tpms FILE. */
	public DispositivoDiProva(Path cartella, String... opzioni) throws IOException {
		porta = cartella.resolve("tty").toString();
		// The stub path is relative, so the tests must run from the project folder.
		List<String> comando = new ArrayList<String>(Arrays.asList(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "stubs/SerialDevice.java", porta));
		comando.addAll(Arrays.asList(opzioni));
		processo = new ProcessBuilder(comando).redirectErrorStream(true).start();
		BufferedReader uscita = new BufferedReader(new InputStreamReader(processo.getInputStream()));
		// The device prints this line only once its port link exists; opening the port before then
		// would fail.
		String riga = uscita.readLine();
		if (riga == null || !riga.startsWith("Serial device ready"))
			throw new IOException("Il dispositivo non parte: " + riga);
		// Keeps draining the device output so the process never blocks on a full pipe.
		Thread t = new Thread(() -> uscita.lines().forEach(System.out::println));
		t.setDaemon(true);
		t.start();
	}

	/** Una porta su cartella/muto dove nessun dispositivo risponde; il processo va chiuso. */
	public static Process portaMuta(Path cartella) throws Exception {
		Path muto = cartella.resolve("muto");
		Process socat = new ProcessBuilder("socat", "pty,raw,echo=0,ignoreeof,link=" + muto, "EXEC:sleep 60").start();
		while (!Files.exists(muto))
			Thread.sleep(20);
		return socat;
	}

	/** Legge il registro con $RD, come il programma: la porta deve essere libera. */
	public long registro(int numero) throws IOException {
		SerialConnection c = new SerialConnection(porta);
		c.open(2);
		try {
			c.write(String.format("$RD,%03d\r", numero));
			String[] risposta = c.readLine().split(",");
			// The reply is "$RD,nnn,value", so the value is the third field.
			return Long.parseLong(risposta[2]);
		} finally {
			c.close();
		}
	}

	/** I registri numeri, letti a porta libera. */
	public Map<Integer, Long> registri(int... numeri) throws IOException {
		Map<Integer, Long> valori = new TreeMap<Integer, Long>();
		for (int n : numeri)
			valori.put(n, registro(n));
		return valori;
	}

	@Override
	public void close() throws InterruptedException {
		processo.destroy();
		// Waiting ensures the process has ended before the same test starts another device on the
		// same tty path.
		processo.waitFor();
	}
}
