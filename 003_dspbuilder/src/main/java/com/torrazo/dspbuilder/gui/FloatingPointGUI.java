package com.torrazo.dspbuilder.gui;

import com.torrazo.dspbuilder.treetable.JTreeTable;
import com.torrazo.dspbuilder.treetable.SimulinkSystemModel;
import com.torrazo.dspbuilder.treetable.TreeTableModel;

import javax.swing.JFrame;
import javax.swing.JScrollPane;

/*
 * Shows the systems of a Simulink model as a tree table: for each system and port its
 * floating-point override, signal type, bit count, SNR and whether a log file is present.
 */
public class FloatingPointGUI extends JFrame
{
  /**
   * The columns of the tree table, in their order; the text is the column header.
   */
  public enum Column
  {
    SYSTEM("System", TreeTableModel.class),
    FLOATING_POINT_OVERRIDE("Floating Point Override", Boolean.class),
    SIGNAL_TYPE("Signal Type", String.class),
    MAXIMUM_NUMBER_OF_BITS("Maximum Number of Bits", String.class),
    SNR("SNR", String.class),
    LOG_FILE_PRESENT("Log File Present", String.class);

    private final String header;
    private final Class<? extends Object> columnType;

    Column(String header, Class<? extends Object> columnType)
    {
      this.header = header;
      this.columnType = columnType;
    }

    public int getIndex()
    {
      return ordinal();
    }

    public Class<? extends Object> getColumnType()
    {
      return columnType;
    }

    @Override
    public String toString()
    {
      return header;
    }

    /**
     * Returns null for an index that is no column.
     */
    public static Column typeFromIndex(int index)
    {
      for (Column column : values())
      {
        if (column.getIndex() == index)
        {
          return column;
        }
      }
      return null;
    }
  }

  private static final int SYSTEM_COLUMN_WIDTH = 200;

  private final SimulinkSystemModel model;

  /**
   * @param systems the paths as MATLAB gives them: URL-encoded and slash-separated, one space
   *          between paths; the first name of the first path is the top system
   */
  public FloatingPointGUI(String systems)
  {
    super("DSPBuilder - Floating Point");
    model = new SimulinkSystemModel(systems);
    JTreeTable table = new JTreeTable(model);
    table.getColumnModel().getColumn(Column.SYSTEM.getIndex()).setPreferredWidth(SYSTEM_COLUMN_WIDTH);
    add(new JScrollPane(table));
    pack();
  }

  /**
   * The host fills it through reset and reads the edited overrides back from its nodes.
   */
  public SimulinkSystemModel getModel()
  {
    return model;
  }
}
