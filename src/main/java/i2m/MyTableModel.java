/*
 * Holds the per-channel plot settings behind a Swing table, with one row per channel and fifteen
 * columns per row. The columns are a position icon, three Boolean toggles, a channel label and
 * name, a color, two line icons, a minimum and maximum, two bounds labelled as percentages, and a
 * reference type and value. Every cell lives in the stiliGrafico array, which table views read
 * through getValueAt and getColumnClass and write through setValueAt after asking isCellEditable.
 * Those two methods tie the axis checkbox (column 1) to the visualize checkbox (column 2) and the
 * show-info checkbox (column 3), and they cap a chart's axes using the count from the chart
 * container in DanasDataStructure. getValueAtBase and setInfoAtBase reach the same array directly,
 * without those rules and without change events.
 */
package i2m;

import i2m.DataStructure.danasDataStructure.DanasDataStructure;
import i2m.DataStructure.danasDataStructure.DanasDataStructureConstants;
import i2m.DataStructure.danasUtils.MeasuresUtil;

import java.awt.Color;

import javax.swing.ImageIcon;
import javax.swing.table.AbstractTableModel;

/**
 * Table model with a fixed set of rows and columns: nothing here adds or removes rows, so both
 * counts stay constant for the life of an instance. Listener registration and the
 * fireTableCellUpdated notifications come from AbstractTableModel. Every edit made through the
 * table view is filtered first by isCellEditable and then by the checkbox rules in setValueAt.
 */
public class MyTableModel extends AbstractTableModel
{
    // Per l'icona che rappresenta lo stile della linea
    private ImageIcon iconaSottile = new ImageIcon(getClass().getResource("/pix/line_normal.gif"));
    /**
     * iconaSottile and iconaMedia sit in columns 7 and 8 of every row, so those columns hold
     * ImageIcon values. For the same reason getColumnClass reports ImageIcon for both columns.
     */
    private ImageIcon iconaMedia = new ImageIcon(getClass().getResource("/pix/line_medium.gif"));
    /**
     * The resource path begins with a slash, so Class.getResource resolves it from the classpath
     * root rather than relative to the i2m package. The same holds for every icon field here.
     */
    private ImageIcon iconaGrossa = new ImageIcon(getClass().getResource("/pix/line_heavy.gif"));
    /**
     * iconaUp and iconaDn fill column 0 (Posizione). Rows from the first channel through d(Vel.
     * GPS) start with iconaUp, and every row from d(RPM) onward starts with iconaDn.
     */
    private ImageIcon iconaUp = new ImageIcon(getClass().getResource("/pix/go-up.png"));
    private ImageIcon iconaDn = new ImageIcon(getClass().getResource("/pix/go-down.png"));
    private ImageIcon iconaPuntini = new ImageIcon(getClass().getResource("/pix/line_dotted.gif"));
    private ImageIcon iconaTratteggio = new ImageIcon(getClass().getResource("/pix/line_hatched.gif"));
    private ImageIcon iconaPuntoLinea = new ImageIcon(getClass().getResource("/pix/line_alternate.gif"));

    /**
     * AbstractTableModel is Serializable, so a fixed identifier keeps the serialized form's
     * version number from changing on its own when the class changes.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Upper bound on axes per chart, checked against getNumeroAssi() of the row's chart.
     * setValueAt turns an axis on only while that count is below this value. With 4 as the bound,
     * a chart that already has 3 axes accepts another, and one that has 4 refuses a fifth.
     */
    private final int NUMERO_MAX_ASSI = 4;
    
    /**
     * Header labels indexed by column number. The indexes match the cell positions in each
     * stiliGrafico row: 1 to 3 are the three checkboxes, 4 and 5 the channel label and name, 9 and
     * 10 the minimum and maximum, and 13 and 14 the reference type and value. The array
     * initializer runs once per instance, so the headers keep whatever Language.string returned
     * when the model was built.
     */
    private String[] columnNames = {Language.string("Posizione"), Language.string("Mostra asse"), Language.string("Visualizza"), Language.string("Mostra info"), Language.string("Canale"),
        Language.string("Nome canale"), Language.string("Colore"), Language.string("Spessore linea"), Language.string("Stile linea"), Language.string("Valore minimo"), Language.string("Valore massimo"),
        Language.string("Sotto %"), Language.string("Sopra %"), Language.string("Tipo Ref."), Language.string("Valore Ref.")};

    /**
     * Cell store, one inner array per channel row with fifteen entries in header order. The
     * declaration must stay below the icon fields: instance initializers run in textual order, so
     * moving it above them would put null icons into the rows. Every row starts with all three
     * checkboxes false and "No Ref" with reference value 0.0. The default range is -10.0 to 10.0
     * for the first four rows, 0.0 to 7.0 for Marce calc., 0.0 to 10.0 for Rapp.marce, and 0.0 to
     * 15000.0 for the rest.
     */
    private Object[][] stiliGrafico = {
        {   iconaUp,
            false,
            false,
            false,
            Language.string("Vel. GPS"),
            Language.string("Vel. GPS"),
            new Color(153, 0, 153),
            iconaSottile,
            iconaMedia,
            -10.0,
            10.0,
            0.0,
            100.0,
            "No Ref",
            0.0},
        {iconaUp, false, false, false, "RPM", "RPM", new Color(0, 3, 232), iconaSottile, iconaMedia, -10.0, 10.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaUp, false, false, false, Language.string("Velocita1"), Language.string("Vel Post"), new Color(153, 51, 255), iconaSottile, iconaMedia, -10.0, 10.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaUp, false, false, false, Language.string("Velocita2"), Language.string("Vel Ant"), new Color(255, 51, 255), iconaSottile, iconaMedia, -10.0, 10.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaUp, false, false, false, "Analog1", "Analog1", new Color(255, 0, 102), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaUp, false, false, false, "Analog2", "Analog2", new Color(255, 102, 0), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaUp, false, false, false, "Analog3", "Analog3", new Color(255, 204, 0), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaUp, false, false, false, "Analog4", "Analog4", new Color(255, 255, 0), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaUp, false, false, false, "Analog5", "Analog5", new Color(102, 255, 0), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaUp, false, false, false, "Analog6", "Analog6", new Color(0, 255, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaUp, false, false, false, "Analog7", "Analog7", new Color(0, 170, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaUp, false, false, false, "Analog8", "Analog8", new Color(0, 100, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaUp, false, false, false, "Ext-1", "Ext-1", new Color(0, 170, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaUp, false, false, false, "Ext-2", "Ext-2", new Color(0, 100, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaUp, false, false, false, "Ext-3", "Ext-3", new Color(0, 100, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaUp, false, false, false, "Ext-4", "Ext-4", new Color(0, 100, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaUp, false, false, false, "d(" + Language.string("Vel. GPS") + ")", "d(" + Language.string("Vel. GPS") + ")", new Color(153, 94, 153), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "d(RPM)", "d(RPM)", new Color(102, 153, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "d(" + Language.string("Velocita1") + ")", "d(" + Language.string("Vel post") + ")", new Color(153, 153, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "d(" + Language.string("Velocita2") + ")", "d(" + Language.string("Vel ant") + ")", new Color(255, 153, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "d(Analog1)", "d(Analog1)", new Color(255, 204, 204), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "d(Analog2)", "d(Analog2)", new Color(255, 153, 153), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "d(Analog3)", "d(Analog3)", new Color(255, 204, 102), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "d(Analog4)", "d(Analog4)", new Color(255, 255, 153), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "d(Analog5)", "d(Analog5)", new Color(204, 255, 153), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "d(Analog6)", "d(Analog6)", new Color(0, 153, 153), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "d(Analog7)", "d(Analog7)", new Color(251, 51, 53), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "d(Analog8)", "d(Analog8)", new Color(204, 0, 204), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "d(Ext-1)", "d(Ext-1)", new Color(251, 51, 53), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "d(Ext-2)", "d(Ext-2)", new Color(204, 0, 204), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "d(Ext-3)", "d(Ext-3)", new Color(251, 51, 53), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "d(Ext-4)", "d(Ext-4)", new Color(204, 0, 204), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("Marce calc."), Language.string("Marce calc."), new Color(0, 153, 153), iconaSottile, iconaMedia, 0.0, 7.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("Rapp.marce"), Language.string("Rapp.marce"), new Color(0, 153, 153), iconaSottile, iconaMedia, 0.0, 10.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Sim.Rpm", "Sim.Rpm", new Color(0, 204, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Sim.Gear", "Sim.Gear", new Color(153, 153, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Multi1 channel", "Multi1 channel", new Color(153, 120, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Multi2 channel", "Multi2 channel", new Color(153, 140, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Multi3 channel", "Multi3 channel", new Color(153, 160, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Multi4 channel", "Multi4 channel", new Color(153, 180, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Multi5 channel", "Multi5 channel", new Color(153, 200, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Multi6 channel", "Multi6 channel", new Color(153, 220, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Multi7 channel", "Multi7 channel", new Color(153, 240, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Multi8 channel", "Multi8 channel", new Color(153, 240, 235), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Multi9 channel", "Multi9 channel", new Color(153, 240, 215), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Multi10 channel", "Multi10 channel", new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "GPS Angle", "GPS Angle", new Color(153, 240, 205), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "ACC_LAT", "ACC_LAT", new Color(153, 160, 205), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Altitud.", "Altitud.", new Color(153, 160, 205), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Delay", "Delay", new Color(153, 170, 205), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Slip", "Slip", new Color(153, 170, 205), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Math 1", "Math 1", new Color(153, 120, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Math 2", "Math 2", new Color(153, 140, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Math 3", "Math 3", new Color(153, 160, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Math 4", "Math 4", new Color(153, 180, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Math 5", "Math 5", new Color(153, 200, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Math 6", "Math 6", new Color(153, 220, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Math 7", "Math 7", new Color(153, 240, 255), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Math 8", "Math 8", new Color(153, 240, 235), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Math 9", "Math 9", new Color(153, 240, 215), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, "Math 10", "Math 10", new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("Cuore"), Language.string("Cuore"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("P_ANT"), Language.string("P_ANT"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("T_ANT"), Language.string("T_ANT"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("P_POST"), Language.string("P_POST"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("T_POST"), Language.string("T_POST"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN1"), Language.string("CAN1"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN2"), Language.string("CAN2"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN3"), Language.string("CAN3"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN4"), Language.string("CAN4"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN5"), Language.string("CAN5"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN6"), Language.string("CAN6"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN7"), Language.string("CAN7"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN8"), Language.string("CAN8"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN9"), Language.string("CAN9"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN10"), Language.string("CAN10"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN11"), Language.string("CAN11"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN12"), Language.string("CAN12"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN13"), Language.string("CAN13"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN14"), Language.string("CAN14"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN15"), Language.string("CAN15"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN16"), Language.string("CAN16"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN17"), Language.string("CAN17"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN18"), Language.string("CAN18"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN19"), Language.string("CAN19"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN20"), Language.string("CAN20"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN21"), Language.string("CAN21"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN22"), Language.string("CAN22"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN23"), Language.string("CAN23"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN24"), Language.string("CAN24"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN25"), Language.string("CAN25"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN26"), Language.string("CAN26"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN27"), Language.string("CAN27"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN28"), Language.string("CAN28"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN29"), Language.string("CAN29"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN30"), Language.string("CAN30"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN31"), Language.string("CAN31"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN32"), Language.string("CAN32"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN33"), Language.string("CAN33"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN34"), Language.string("CAN34"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN35"), Language.string("CAN35"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN36"), Language.string("CAN36"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN37"), Language.string("CAN37"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN38"), Language.string("CAN38"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN39"), Language.string("CAN39"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN40"), Language.string("CAN40"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN41"), Language.string("CAN41"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN42"), Language.string("CAN42"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN43"), Language.string("CAN43"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN44"), Language.string("CAN44"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN45"), Language.string("CAN45"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN46"), Language.string("CAN46"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN47"), Language.string("CAN47"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN48"), Language.string("CAN48"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN49"), Language.string("CAN49"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN50"), Language.string("CAN50"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN51"), Language.string("CAN51"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN52"), Language.string("CAN52"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN53"), Language.string("CAN53"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN54"), Language.string("CAN54"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN55"), Language.string("CAN55"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN56"), Language.string("CAN56"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN57"), Language.string("CAN57"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN58"), Language.string("CAN58"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN59"), Language.string("CAN59"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN60"), Language.string("CAN60"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN61"), Language.string("CAN61"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN62"), Language.string("CAN62"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN63"), Language.string("CAN63"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN64"), Language.string("CAN64"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN65"), Language.string("CAN65"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN66"), Language.string("CAN66"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN67"), Language.string("CAN67"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN68"), Language.string("CAN68"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN69"), Language.string("CAN69"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN70"), Language.string("CAN70"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN71"), Language.string("CAN71"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN72"), Language.string("CAN72"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN73"), Language.string("CAN73"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN74"), Language.string("CAN74"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN75"), Language.string("CAN75"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN76"), Language.string("CAN76"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN77"), Language.string("CAN77"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN78"), Language.string("CAN78"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN79"), Language.string("CAN79"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN80"), Language.string("CAN80"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN81"), Language.string("CAN81"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN82"), Language.string("CAN82"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN83"), Language.string("CAN83"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN84"), Language.string("CAN84"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN85"), Language.string("CAN85"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN86"), Language.string("CAN86"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN87"), Language.string("CAN87"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN88"), Language.string("CAN88"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN89"), Language.string("CAN89"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN90"), Language.string("CAN90"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN91"), Language.string("CAN91"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN92"), Language.string("CAN92"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN93"), Language.string("CAN93"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN94"), Language.string("CAN94"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN95"), Language.string("CAN95"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN96"), Language.string("CAN96"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN97"), Language.string("CAN97"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN98"), Language.string("CAN98"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN99"), Language.string("CAN99"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN100"), Language.string("CAN100"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN101"), Language.string("CAN101"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN102"), Language.string("CAN102"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN103"), Language.string("CAN103"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN104"), Language.string("CAN104"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN105"), Language.string("CAN105"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN106"), Language.string("CAN106"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN107"), Language.string("CAN107"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN108"), Language.string("CAN108"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN109"), Language.string("CAN109"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN110"), Language.string("CAN110"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN111"), Language.string("CAN111"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN112"), Language.string("CAN112"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN113"), Language.string("CAN113"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN114"), Language.string("CAN114"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN115"), Language.string("CAN115"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN116"), Language.string("CAN116"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN117"), Language.string("CAN117"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN118"), Language.string("CAN118"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN119"), Language.string("CAN119"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN120"), Language.string("CAN120"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN121"), Language.string("CAN121"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN122"), Language.string("CAN122"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN123"), Language.string("CAN123"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN124"), Language.string("CAN124"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN125"), Language.string("CAN125"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN126"), Language.string("CAN126"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN127"), Language.string("CAN127"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0},
        {iconaDn, false, false, false, Language.string("CAN128"), Language.string("CAN128"), new Color(153, 240, 195), iconaSottile, iconaMedia, 0.0, 15000.0, 0.0, 100.0, "No Ref", 0.0}
    };

    /**
     * Column count comes from the header array, so every row of stiliGrafico must hold at least
     * that many entries or getValueAt will go past the end of a row.
     */
    @Override
    public int getColumnCount() {
        // Fifteen labels give fifteen columns, matching the fifteen values in each shown row.
        return columnNames.length;
    }

    /**
     * Row count is the length of the fixed row table, so it never changes after construction.
     */
    @Override
    public int getRowCount() {
        // Each inner array counts as one row, whatever its contents.
        return stiliGrafico.length;
    }

    /**
     * Supplies the header text by index. A column outside 0 to 14 raises
     * ArrayIndexOutOfBoundsException from the array access.
     */
    @Override
    public String getColumnName(int col) {
        // The label comes straight from the array filled at construction, with no lookup at call
        // time.
        return columnNames[col];
    }

    /**
     * Returns the stored object itself with no conversion, so the view gets back exactly what
     * setValueAt or setInfoAtBase last put there.
     */
    @Override
    public Object getValueAt(int row, int col) {
        // An out-of-range row or column raises ArrayIndexOutOfBoundsException.
        return stiliGrafico[row][col];
    }

    /**
     * Reads the array directly instead of calling getValueAt, so it keeps returning the stored
     * cell even if a subclass overrides getValueAt. It is the read-side counterpart of
     * setInfoAtBase.
     */
    public Object getValueAtBase(int row, int col) {

        // Same array access as getValueAt.
        return stiliGrafico[row][col];
    }

    /**
     * Decides the renderer and editor type per column from the runtime class of row 0's cell. In
     * the defaults that gives ImageIcon for columns 0, 7 and 8, Boolean for 1 to 3, String for 4,
     * 5 and 13, Color for 6, and Double for 9 to 12 and 14.
     */
    @Override
    public Class<? extends Object> getColumnClass(int c) {
        // Row 0 stands in for the whole column. A null in row 0 would throw here, and storing a
        // value of another type in row 0 changes the class reported for the whole column. Every
        // row is expected to hold the same type in each column.
        return getValueAt(0, c).getClass();
    }

    /**
     * Checks run in order and the first match decides. Show info is locked on the DELAY row, the
     * channel label and name columns are always locked, and show info is locked on the two
     * simulated rows while the simulation flag is on. The axis checkbox opens only when visualize
     * is ticked on that row. Any other cell is editable.
     */
    @Override
    public boolean isCellEditable(int row, int col) {
        // Column 3 is show info. The row is found by asking MeasuresUtil for the position of the
        // DELAY value type, so this lock follows that mapping rather than a fixed row number.
        if (col == 3 && row == MeasuresUtil.getPositionType(DanasDataStructureConstants.ValueType.DELAY)) {
            // Rejected before any other rule runs, so the simulation flag has no effect on this
            // row.
            return false;
        }
        // Columns 4 and 5 hold the channel label and name, which this model never lets the table
        // view edit.
        if (col == 4 || col == 5) {
            // Locked for every row, whatever the other flags say.
            return false;
        }
        // While the gear simulation flag is on, show info is locked for the two simulated
        // channels, Sim.Rpm and Sim.Gear.
        if (DanasDataStructure.getInstance().getSimulazioneMarcieAttiva() && col == 3 && (MeasuresUtil.getValueType(row) == DanasDataStructureConstants.ValueType.SIM1 || MeasuresUtil.getValueType(row) == DanasDataStructureConstants.ValueType.SIM2)) {
            // Only column 3 is locked here. The other columns of those rows still fall through to
            // the remaining checks.
            return false;
        }

        // The axis checkbox opens only when the same row's visualize cell (column 2, reached as
        // col + 1) is true. Because setValueAt clears the axis cell whenever visualize goes false,
        // user edits can't leave an axis ticked on a row that isn't visualized.
        if (col == 1 && !(Boolean) stiliGrafico[row][col + 1]) {
            // Unticked visualize keeps the axis checkbox closed, which matches the false value
            // setValueAt has already stored there.
            return false;
        } else {
            // Every cell not caught above is editable, including the numeric range, colors and
            // reference columns.
            return true;
        }

    }

    /**
     * Any column other than 1 is stored at once. Column 1 is handled by its own branch, and column
     * 2 then also updates columns 1 and 3. Ticking the axis checkbox is accepted only while the
     * row's chart has fewer than NUMERO_MAX_ASSI axes. Columns 1 and 2 expect Boolean values,
     * because they are cast and unboxed.
     */
    @Override
    public void setValueAt(Object value, int row, int col) {

        // For column 2 this write happens before the column 2 block below. The visualize value is
        // therefore already in the array by the time that block runs.
        if (col != 1) {
            // Stored as given, with no type or range check, so the next getValueAt returns this
            // exact object.
            stiliGrafico[row][col] = value;
        } else {
            // Selezione per riga assi
            //Verifica che l'interazione utente sia valida
            if (!(Boolean) value) { // Se messo a false, nessun controllo
                // Unticking an axis is always accepted, since it can only lower the chart's axis
                // count.
                stiliGrafico[row][col] = false;
                // Tells listeners only about this cell; no other column changes on this path.
                fireTableCellUpdated(row, col);
                // Returning here keeps the column 2 block and the final notification from running
                // for this edit.
                return;
            } else if (DanasDataStructure.getInstance().getMainFrame().getContenitoreGrafico().getGraficoCampo(row).getNumeroAssi() < NUMERO_MAX_ASSI) {
                // The row index is passed to getGraficoCampo to reach this row's chart. Example:
                // with NUMERO_MAX_ASSI at 4, a count of 3 gets here and the tick is stored.
                stiliGrafico[row][col] = true;
                // Notifies listeners that the axis cell changed.
                fireTableCellUpdated(row, col);
                // The rejected case, a chart already at 4 axes, does not return here. It stores
                // nothing and falls through to the final notification.
                return;
            }
        }

        // Runs after column 2's value was already stored at the top. The block updates the axis
        // cell (col - 1) and the show-info cell (col + 1) to match.
        if (col == 2) { // Selezione per riga visualization
            // Ticking visualize also ticks the axis cell, but only while the row's chart is below
            // the axis cap. Example: at 4 axes, visualize and show info become true while the axis
            // cell keeps its previous value.
            if ((Boolean) value && DanasDataStructure.getInstance().getMainFrame().getContenitoreGrafico().getGraficoCampo(row).getNumeroAssi() < NUMERO_MAX_ASSI) {
                // Axis cell turned on together with visualize.
                stiliGrafico[row][col - 1] = true;
                fireTableCellUpdated(row, col - 1);  // Coordinate corrispondenti alla colonna checkbox
            }
            // Turning visualize off clears both neighbours, so no row is left with an axis or show
            // info while it isn't visualized.
            if (!(Boolean) value) { // Se non viene mostrata allora non può essere "visualizzata"
                // The axis cell is cleared, which keeps the rule that isCellEditable enforces on
                // column 1.
                stiliGrafico[row][col - 1] = false;
                // Show info is cleared as well. Of the changed cells, only columns 1 and 2 are
                // notified on this path.
                stiliGrafico[row][col + 1] = false;
                // The cleared axis cell is announced so a view showing it updates.
                fireTableCellUpdated(row, col - 1);  // Coordinate corrispondenti alla colonna checkbox
            } else {
                // Ticking visualize always ticks show info, whether or not the axis cap allowed
                // the axis cell to turn on. Column 3 gets no notification of its own here.
                stiliGrafico[row][col + 1] = true;
            }

            //Infatti in questo caso devo resettare la riga dei check visualization
            fireTableCellUpdated(row, col);
            // Returning here skips the common notification below, which would only repeat the
            // event just fired for column 2.
            return;

        }
        // Reached by every column except 2, including a refused axis tick that changed nothing.
        // Firing in that case makes the view read the cell again and show the stored value instead
        // of the refused tick.
        fireTableCellUpdated(row, col);
    }

    /**
     * Writes a cell directly without any of setValueAt's rules or any change event, so linked
     * checkboxes are not updated and listeners are not told. A caller that needs the view
     * refreshed has to fire the event itself.
     */
    public void setInfoAtBase(Object value, int row, int col) {
        // Any object is accepted. A value of the wrong type in row 0 changes what getColumnClass
        // reports for that column.
        stiliGrafico[row][col] = value;
    }

    /**
     * Nested callback type declaring a reorder from one index to another. MyTableModel itself does
     * not implement it, since the class only extends AbstractTableModel.
     */
    public interface Reorderable {

        /**
         * Takes the source and target positions as two ints. Nothing in this model defines how
         * they map to rows of stiliGrafico.
         */
        void reorder(int from, int to);
    }
}
