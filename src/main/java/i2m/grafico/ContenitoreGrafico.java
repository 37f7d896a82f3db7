package i2m.grafico;

import i2m.MyTableModel;

/**
 * Legge dalla tabella stili quali canali sono attivi. Un solo grafico contiene tutti i canali.
 */
public class ContenitoreGrafico {

	private final MyTableModel stili;
	private final GraficoCampo grafico;

	public ContenitoreGrafico(MyTableModel stili) {
		this.stili = stili;
		this.grafico = new GraficoCampo(stili);
	}

	public int getNumCurve() {
		return stili.getRowCount();
	}

	/** La casella "Mostra info" del canale i. */
	public boolean isChannelOnInfo(int i) {
		// Column 3 of the style table must hold a Boolean.
		return (Boolean) stili.getValueAtBase(i, 3);
	}

	/** Il "Nome canale" del canale i. */
	public String getNomeAsse(int i) {
		// Column 5 of the style table must hold a String.
		return (String) stili.getValueAtBase(i, 5);
	}

	public GraficoCampo getGraficoCampo(int i) {
		// i is ignored: every channel shares the single graph.
		return grafico;
	}
}
