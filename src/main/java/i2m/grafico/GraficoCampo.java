package i2m.grafico;

import i2m.MyTableModel;

/**
 * Il grafico che disegna i canali. Qui conta solo gli assi: nessun lavoro di questo programma
 * disegna un grafico.
 */
public class GraficoCampo {

	private final MyTableModel stili;

	public GraficoCampo(MyTableModel stili) {
		this.stili = stili;
	}

	/** Quante righe della tabella stili hanno "Mostra asse" attivo. */
	public int getNumeroAssi() {
		int assi = 0;
		// Counts the rows whose column 1 holds true.
		for (int i = 0; i < stili.getRowCount(); i++)
			if ((Boolean) stili.getValueAtBase(i, 1))
				assi++;
		return assi;
	}
}
