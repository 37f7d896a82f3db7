package i2m.DataStructure.sessionViewer;

import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.table.AbstractTableModel;

/**
 * Modello di una tabella delle statistiche: una colonna per canale, una riga per sessione.
 */
public class MyTableModelSess extends AbstractTableModel {

	private static final long serialVersionUID = 1L;
	private final ArrayList<String> colonne = new ArrayList<String>();
	private final ArrayList<String[]> righe = new ArrayList<String[]>();
	// per ogni colonna la riga del valore più basso e di quello più alto, -1 se nessuna
	private int[] rigaMinimo = new int[0];
	private int[] rigaMassimo = new int[0];

	public void addColunmName(String nome) {
		colonne.add(nome);
		// This is a structure change, so the JTable rebuilds its columns.
		fireTableStructureChanged();
	}

	public void addRow(String[] riga) {
		righe.add(riga);
		fireTableRowsInserted(righe.size() - 1, righe.size() - 1);
	}

	public void svuotaTabella() {
		colonne.clear();
		righe.clear();
		rigaMinimo = new int[0];
		rigaMassimo = new int[0];
		fireTableStructureChanged();
	}

	/** Per ogni colonna dopo la prima trova la riga col numero più basso e quella col più alto. */
	public void calcolaEstremi() {
		// Sized from the current columns. Columns added later have no entry, and isMinimo and
		// isMassimo answer false for them.
		rigaMinimo = new int[colonne.size()];
		rigaMassimo = new int[colonne.size()];
		Arrays.fill(rigaMinimo, -1);
		Arrays.fill(rigaMassimo, -1);
		// Column 0 is skipped, so it is never highlighted.
		for (int c = 1; c < colonne.size(); c++) {
			double min = 0, max = 0;
			for (int r = 0; r < righe.size(); r++) {
				double valore;
				try {
					// Non-numeric text, null cells and rows shorter than the column count all
					// throw a RuntimeException and are skipped.
					valore = Double.parseDouble(righe.get(r)[c]);
				} catch (RuntimeException e) {
					continue;
				}
				if (Double.isNaN(valore))
					continue;
				// The -1 check seeds min and max from the first valid value, so the starting 0
				// never counts. Because the comparisons are strict, ties keep the earliest row.
				if (rigaMinimo[c] == -1 || valore < min) {
					min = valore;
					rigaMinimo[c] = r;
				}
				if (rigaMassimo[c] == -1 || valore > max) {
					max = valore;
					rigaMassimo[c] = r;
				}
			}
		}
		// Fires a data change so the renderer repaints the highlights.
		fireTableDataChanged();
	}

	boolean isMinimo(int riga, int colonna) {
		// The length check covers the empty arrays left by svuotaTabella and a table never
		// measured.
		return colonna < rigaMinimo.length && rigaMinimo[colonna] == riga;
	}

	boolean isMassimo(int riga, int colonna) {
		return colonna < rigaMassimo.length && rigaMassimo[colonna] == riga;
	}

	@Override
	public int getRowCount() {
		return righe.size();
	}

	@Override
	public int getColumnCount() {
		return colonne.size();
	}

	@Override
	public String getColumnName(int col) {
		return colonne.get(col);
	}

	@Override
	public Object getValueAt(int row, int col) {
		return righe.get(row)[col];
	}

	@Override
	public boolean isCellEditable(int row, int col) {
		return false;
	}
}
