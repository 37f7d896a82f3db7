package i2m.DataStructure.danasUtils;

import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants.ValueType;

import java.util.Locale;

public class MeasuresUtil {

	/** Il tipo del canale alla riga riga della tabella stili. */
	public static ValueType getValueType(int riga) {
		// Relies on the style table listing channels in enum declaration order. A row at or beyond
		// values().length throws.
		return ValueType.values()[riga];
	}

	/** La riga del canale tipo nella tabella stili: l'inverso di getValueType. */
	public static int getPositionType(ValueType tipo) {
		return tipo.ordinal();
	}

	/** Un'ora del giorno in ms come HH:mm:ss. */
	public static String timeToHumanHours(long ms) {
		long secondi = ms / 1000;
		// Hours wrap at 24: 45296000 ms gives 12:34:56, and 90000000 ms gives 01:00:00.
		return String.format("%02d:%02d:%02d", (secondi / 3600) % 24, (secondi / 60) % 60, secondi % 60);
	}

	public static String valueToHumanReadable(double valore, int decimali) {
		// Locale.ROOT keeps '.' as the decimal separator whatever the JVM locale, so
		// Double.parseDouble can read the text back.
		return String.format(Locale.ROOT, "%." + decimali + "f", valore);
	}

	/** Il valore come lo mostra il suo canale: interi per giri, marce e simulazioni, altrimenti due decimali. */
	public static String getValorePulito(ValueType tipo, double valore) {
		switch (tipo) {
		case RPM:
		case MARCE_CALC:
		case SIM1:
		case SIM2:
			return valueToHumanReadable(valore, 0);
		default:
			return valueToHumanReadable(valore, 2);
		}
	}
}
