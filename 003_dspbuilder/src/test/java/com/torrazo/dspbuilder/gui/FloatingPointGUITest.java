/*
 * Tests the tree table of FloatingPointGUI, built from space-separated slash paths, either inside
 * the real window or, with no display, as a JTreeTable over the same SimulinkSystemModel. Rows
 * follow the expanded tree, so tests expand rows before reading by row index.
 * SimulinkSystemModel.reset refills per-port values from space-separated lists in path order. The
 * last test goes through Matlab.openFloatingPoint and checks the lines written to the given stream
 * when the window closes.
 */
package com.torrazo.dspbuilder.gui;

import static org.junit.Assert.assertEquals;

import com.torrazo.dspbuilder.gui.FloatingPointGUI.Column;
import com.torrazo.dspbuilder.treetable.JTreeTable;
import com.torrazo.dspbuilder.treetable.SimulinkSystemModel;
import com.torrazo.matlab.Matlab;

import java.awt.GraphicsEnvironment;
import java.awt.event.WindowEvent;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JScrollPane;
import javax.swing.JTree;

import org.junit.Assume;
import org.junit.Test;

public class FloatingPointGUITest
{
  /**
   * Three ports under top: gain and delay inside filter, and out::q inside my%20sub, whose %20
   * decodes to a space.
   */
  private static final String PATHS = "top/filter/gain top/filter/delay top/my%20sub/out::q";

  /** The window's table, or with no display the same table over the same model. */
  private static JTreeTable table(String paths)
  {
    if (GraphicsEnvironment.isHeadless())
    {
      return new JTreeTable(new SimulinkSystemModel(paths));
    }
    FloatingPointGUI gui = new FloatingPointGUI(paths);
    // The table is the view of the scroll pane that is the content pane's first component.
    return (JTreeTable) ((JScrollPane) gui.getContentPane().getComponent(0)).getViewport().getView();
  }

  private static String row(JTree tree, int row)
  {
    return tree.getPathForRow(row).getLastPathComponent().toString();
  }

  @Test
  public void showsThePathsItIsGiven()
  {
    JTreeTable table = table(PATHS);
    JTree tree = table.getTree();
    assertEquals(Column.values().length, table.getColumnCount());
    assertEquals("Floating Point Override", table.getColumnName(Column.FLOATING_POINT_OVERRIDE.getIndex()));
    // The top system opens expanded; names are URL-decoded and sorted.
    assertEquals(3, table.getRowCount());
    assertEquals("my sub", row(tree, 2));
    tree.expandRow(1);
    assertEquals("delay", row(tree, 2));
    assertEquals("gain", row(tree, 3));
    assertEquals("filter", table.getValueAt(3, Column.SYSTEM.getIndex()));

    SimulinkSystemModel model = (SimulinkSystemModel) tree.getModel();
    // The lists line up with PATHS: gain gets 1, sfix16_En8 and yes, delay gets 0 and double, and
    // out::q gets nothing. Row 1 is expanded again afterwards so rows 2 and 3 are delay and gain.
    model.reset(PATHS, "1 0", "sfix16_En8 double", "yes");
    tree.expandRow(1);
    int override = Column.FLOATING_POINT_OVERRIDE.getIndex();
    assertEquals(false, table.getValueAt(2, override));
    assertEquals(true, table.getValueAt(3, override));
    assertEquals("sfix16_En8", table.getValueAt(3, Column.SIGNAL_TYPE.getIndex()));
    assertEquals("yes", table.getValueAt(3, Column.LOG_FILE_PRESENT.getIndex()));
    assertEquals(null, table.getValueAt(2, Column.LOG_FILE_PRESENT.getIndex()));
  }

  @Test
  public void overrideOnASystemSetsItsPorts()
  {
    JTreeTable table = table(PATHS);
    // Row 1 is filter: its override cell is editable but its signal type is not, and setting it
    // true sets delay and gain (rows 2 and 3) but leaves my sub (row 4) false.
    table.getTree().expandRow(1);
    int override = Column.FLOATING_POINT_OVERRIDE.getIndex();
    assertEquals(true, table.isCellEditable(1, override));
    assertEquals(false, table.isCellEditable(1, Column.SIGNAL_TYPE.getIndex()));
    table.setValueAt(true, 1, override);
    assertEquals(true, table.getValueAt(2, override));
    assertEquals(true, table.getValueAt(3, override));
    assertEquals(false, table.getValueAt(4, override));
  }

  @Test
  public void matlabFillsTheWindowAndReadsTheEditedOverridesBack()
  {
    // Needs a real window, so the test is skipped when headless.
    Assume.assumeFalse("no display", GraphicsEnvironment.isHeadless());
    ByteArrayOutputStream matlab = new ByteArrayOutputStream();
    FloatingPointGUI gui = Matlab.openFloatingPoint(PATHS, "1 0 0", "double double double", "no no no", new PrintStream(matlab, true));
    JTreeTable table = (JTreeTable) ((JScrollPane) gui.getContentPane().getComponent(0)).getViewport().getView();
    // Without expanding, row 2 is my sub, so setting it true turns out::q from 0 to 1, while gain
    // keeps the 1 and delay the 0 it was opened with.
    table.setValueAt(true, 2, Column.FLOATING_POINT_OVERRIDE.getIndex());
    gui.dispatchEvent(new WindowEvent(gui, WindowEvent.WINDOW_CLOSING));
    gui.dispose();
    // Closing writes one line per port, with its decoded path and 0 or 1, sorted by path.
    assertEquals("MATLAB: top/filter/delay 0\nMATLAB: top/filter/gain 1\nMATLAB: top/my sub/out::q 1\n", matlab.toString());
  }
}
