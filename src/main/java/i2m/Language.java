package i2m;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Locale;

/**
 * Traduzione dei testi mostrati all'utente. I testi nel codice sono in italiano; se la lingua
 * della JVM non è l'italiano ed esiste lang/language.<codice>, le sue righe
 * "testo italiano=traduzione" vengono lette una volta sola.
 */
public class Language {

	private static HashMap<String, String> traduzioni = null;

	public static synchronized String string(String testo) {
		// Loaded lazily, once. The method is synchronized so that two threads cannot load it
		// together.
		if (traduzioni == null) {
			traduzioni = new HashMap<String, String>();
			String lingua = Locale.getDefault().getLanguage();
			Path file = Path.of("lang", "language." + lingua);
			// Italian needs no file. Without a file, every text comes back unchanged.
			if (!lingua.equals("it") && Files.exists(file)) {
				try {
					for (String riga : Files.readAllLines(file, StandardCharsets.UTF_8)) {
						// Splits at the first '=', so keys cannot contain '=' but translations
						// can. Lines without '=' or starting with it are ignored.
						int uguale = riga.indexOf('=');
						if (uguale > 0)
							traduzioni.put(riga.substring(0, uguale), riga.substring(uguale + 1));
					}
				} catch (IOException e) {
					// On a read error, whatever was loaded so far is kept. The map is no longer
					// null, so the file is not read again.
					e.printStackTrace();
				}
			}
		}
		return traduzioni.getOrDefault(testo, testo);
	}
}
