/*
 * When built with evidenzia true, it colours the unselected cells that the model marks as a
 * column's lowest or highest value; otherwise it paints cells with the table's own background.
 */
package i2m.DataStructure.sessionViewer;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Con evidenzia attivo colora la cella più bassa e quella più alta di ogni colonna, come le ha
 * trovate MyTableModelSess.calcolaEstremi.
 */
public class MyDefaultCellRendererSess extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;
	private static final Color COLORE_MINIMO = new Color(153, 204, 255);
	private static final Color COLORE_MASSIMO = new Color(255, 153, 153);
	private final boolean evidenzia;

	public MyDefaultCellRendererSess(boolean evidenzia) {
		this.evidenzia = evidenzia;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		if (!isSelected) {
			// The table's model must be a MyTableModelSess, or this cast throws.
			MyTableModelSess modello = (MyTableModelSess) table.getModel();
			// The minimum is tested first, so a cell that is both minimum and maximum, as in a
			// one-row column, gets the minimum colour.
			if (evidenzia && modello.isMinimo(row, column))
				setBackground(COLORE_MINIMO);
			else if (evidenzia && modello.isMassimo(row, column))
				setBackground(COLORE_MASSIMO);
			else
				setBackground(table.getBackground());
		}
		return this;
	}
}
