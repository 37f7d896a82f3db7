package i2m.onLine;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import com.fazecast.jSerialComm.SerialPort;

/**
 * Porta seriale a righe di testo: 115200 baud, 8N1, nessun controllo di flusso.
 */
public class SerialConnection {

	private final SerialPort porta;
	private int timeOut;
	// byte già ricevuti e non ancora restituiti da readLine
	private final StringBuilder ricevuti = new StringBuilder();

	public SerialConnection(String porta) {
		this.porta = SerialPort.getCommPort(porta);
	}

	public void open(int secondi) throws IOException {
		// Parameters are set before openPort, so the port opens already configured.
		porta.setComPortParameters(115200, 8, SerialPort.ONE_STOP_BIT, SerialPort.NO_PARITY);
		porta.setFlowControl(SerialPort.FLOW_CONTROL_DISABLED);
		// Converts seconds to ms: open(3) gives a 3000 ms readLine timeout. setTimeOut takes ms
		// directly.
		timeOut = secondi * 1000;
		if (!porta.openPort())
			throw new IOException("Impossibile aprire la porta " + porta.getSystemPortPath());
	}

	public void setTimeOut(int ms) {
		timeOut = ms;
	}

	/** Legge e scarta quello che arriva durante ms millisecondi. */
	public void clear(int ms) throws IOException {
		long fine = System.currentTimeMillis() + ms;
		while (System.currentTimeMillis() < fine)
			leggi(fine);
		// Also drops bytes buffered before the call, so the next readLine starts from fresh data.
		ricevuti.setLength(0);
	}

	public void write(String s) throws IOException {
		// Characters outside ASCII are sent as '?'.
		byte[] dati = s.getBytes(StandardCharsets.US_ASCII);
		// A short write counts as a failure.
		if (porta.writeBytes(dati, dati.length) != dati.length)
			throw new IOException("Scrittura fallita su " + porta.getSystemPortPath());
	}

	/**
	 * La prossima riga non vuota, senza il suo terminatore (\r, \n o \r\n); null se nessuna riga
	 * intera arriva entro il timeout.
	 */
	public String readLine() throws IOException {
		// The deadline covers the whole call, not each read.
		long fine = System.currentTimeMillis() + timeOut;
		while (true) {
			for (int i = 0; i < ricevuti.length(); i++) {
				char c = ricevuti.charAt(i);
				if (c == '\r' || c == '\n') {
					// The terminator is consumed. "\r\n" leaves an empty line between them, which
					// is skipped here.
					String riga = ricevuti.substring(0, i);
					ricevuti.delete(0, i + 1);
					if (!riga.isEmpty())
						return riga;
					// Restarts the scan on the shortened buffer, since the loop's i++ brings i
					// back to 0.
					i = -1;
				}
			}
			if (System.currentTimeMillis() >= fine)
				return null;
			leggi(fine);
		}
	}

	/** Una riga del flusso TPMS, come readLine. */
	public String readLineTPMS() throws IOException {
		return readLine();
	}

	public void close() {
		porta.closePort();
	}

	/** I nomi di sistema delle porte seriali presenti. */
	public static String[] elencoPorte() {
		SerialPort[] porte = SerialPort.getCommPorts();
		String[] elenco = new String[porte.length];
		for (int i = 0; i < porte.length; i++)
			elenco[i] = porte[i].getSystemPortPath();
		return elenco;
	}

	/** Aggiunge a ricevuti i byte che arrivano prima dell'istante fine. */
	private void leggi(long fine) throws IOException {
		long attesa = fine - System.currentTimeMillis();
		if (attesa <= 0)
			return;
		// In semi-blocking mode the read returns as soon as some bytes arrive, or after attesa ms,
		// so no read runs past fine.
		porta.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING, (int) attesa, 0);
		byte[] buffer = new byte[1024];
		int letti = porta.readBytes(buffer, buffer.length);
		// readBytes returns -1 on error. After a timeout it returns 0, which appends nothing.
		if (letti < 0)
			throw new IOException("Lettura fallita su " + porta.getSystemPortPath());
		ricevuti.append(new String(buffer, 0, letti, StandardCharsets.US_ASCII));
	}
}
