/*
 * Reads a semicolon-separated sample file once, in the constructor, and keeps the first sample's
 * TEMPO value plus the minimum, maximum and average of each channel; the raw rows are dropped when
 * the constructor returns. The statistics sit in three arrays indexed by ValueType ordinal, so a
 * channel the file does not contain reads back as NaN. A format problem found while reading stops
 * construction with a translated IOException.
 */
package i2m.DataStructure.danasDataStructure;

import i2m.Language;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

/**
 * Una sessione letta da un file di testo: la prima riga ha i nomi delle colonne separati da ';',
 * la prima è TEMPO (ora del giorno in ms), le altre sono nomi di ValueType; poi una riga per
 * campione, numeri col punto decimale.
 */
public class DanasSession {

	private final String sessionName;
	private final long sessionStartHour;
	private final double[] minimi = new double[ValueType.values().length];
	private final double[] massimi = new double[ValueType.values().length];
	private final double[] medi = new double[ValueType.values().length];

	public DanasSession(File file) throws IOException {
		String nome = file.getName();
		// Only the last extension is cut, so "giro.2.txt" becomes "giro.2"; a name with no dot is
		// kept whole.
		sessionName = nome.contains(".") ? nome.substring(0, nome.lastIndexOf('.')) : nome;
		List<String> righe = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		if (righe.size() < 2)
			throw new IOException(Language.string("Il file non contiene campioni"));
		String[] colonne = righe.get(0).trim().split(";");
		if (!colonne[0].equals("TEMPO"))
			throw new IOException(Language.string("La prima colonna deve essere TEMPO"));
		// tipi[0] stays null because column 0 is TEMPO; only columns 1 onward get a type.
		ValueType[] tipi = new ValueType[colonne.length];
		for (int c = 1; c < colonne.length; c++) {
			try {
				tipi[c] = ValueType.valueOf(colonne[c]);
			} catch (IllegalArgumentException e) {
				throw new IOException(Language.string("Canale sconosciuto: ") + colonne[c]);
			}
		}
		// NaN marks channels absent from the file; the loop at the end overwrites only the
		// channels named in the header.
		Arrays.fill(minimi, Double.NaN);
		Arrays.fill(massimi, Double.NaN);
		Arrays.fill(medi, Double.NaN);
		double[][] campioni = new double[righe.size() - 1][];
		for (int r = 1; r < righe.size(); r++) {
			String[] valori = righe.get(r).trim().split(";");
			// Every data row must have exactly as many fields as the header; row numbers in the
			// messages count the header as row 1.
			if (valori.length != colonne.length)
				throw new IOException(Language.string("Numero di valori errato alla riga ") + (r + 1));
			campioni[r - 1] = new double[valori.length];
			for (int c = 0; c < valori.length; c++) {
				try {
					campioni[r - 1][c] = Double.parseDouble(valori[c]);
				} catch (NumberFormatException e) {
					throw new IOException(Language.string("Valore non numerico alla riga ") + (r + 1) + ": " + valori[c]);
				}
			}
		}
		// Row 0 exists because files with fewer than two lines were rejected above; the cast drops
		// any fraction.
		sessionStartHour = (long) campioni[0][0];
		for (int c = 1; c < colonne.length; c++) {
			double min = Double.POSITIVE_INFINITY, max = Double.NEGATIVE_INFINITY, somma = 0;
			for (double[] campione : campioni) {
				min = Math.min(min, campione[c]);
				max = Math.max(max, campione[c]);
				somma += campione[c];
			}
			// If the header names the same channel twice, the later column's results overwrite the
			// earlier ones. Example: values 2, 4 and 9 give min 2, max 9 and average 5.
			minimi[tipi[c].ordinal()] = min;
			massimi[tipi[c].ordinal()] = max;
			medi[tipi[c].ordinal()] = somma / campioni.length;
		}
	}

	public String getSessionName() {
		return sessionName;
	}

	/** L'ora del giorno del primo campione, in ms. */
	public long getSessionStartHour() {
		return sessionStartHour;
	}

	public double getMinGenericData(ValueType tipo) {
		return minimi[tipo.ordinal()];
	}

	public double getMaxGenericData(ValueType tipo) {
		return massimi[tipo.ordinal()];
	}

	public double getAvgGenericData(ValueType tipo) {
		return medi[tipo.ordinal()];
	}
}
