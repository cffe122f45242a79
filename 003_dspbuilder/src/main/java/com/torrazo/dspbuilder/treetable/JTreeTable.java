package com.torrazo.dspbuilder.treetable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * A JTable over a TreeTableModel. Its rows are the visible rows of a JTree, which is drawn in the
 * column whose class is TreeTableModel; a mouse press in that column goes to the tree, so the
 * nodes expand and collapse there.
 */
public class JTreeTable extends JTable
{
  private TreeTableCellRenderer tree;

  public JTreeTable(TreeTableModel treeTableModel)
  {
    tree = new TreeTableCellRenderer(treeTableModel);
    setModel(new TreeTableModelAdapter(treeTableModel, tree));
    setDefaultRenderer(TreeTableModel.class, tree);
    setDefaultEditor(TreeTableModel.class, new TreeTableCellEditor());
    setShowGrid(false);
    setIntercellSpacing(new Dimension(0, 0));
    tree.setRowHeight(getRowHeight());
  }

  /**
   * The tree and the table must keep the same row height, or the rows no longer line up.
   */
  @Override
  public void setRowHeight(int rowHeight)
  {
    super.setRowHeight(rowHeight);
    // JTable's constructor calls this before the tree exists.
    if (tree != null)
    {
      tree.setRowHeight(rowHeight);
    }
  }

  public JTree getTree()
  {
    return tree;
  }

  /**
   * The whole tree as tall as the table, painted shifted up so that only the row asked for shows
   * in the cell.
   */
  private class TreeTableCellRenderer extends JTree implements TableCellRenderer
  {
    private int visibleRow;

    public TreeTableCellRenderer(TreeTableModel model)
    {
      super(model);
    }

    @Override
    public void setBounds(int x, int y, int w, int h)
    {
      super.setBounds(x, 0, w, JTreeTable.this.getHeight());
    }

    @Override
    public void paint(Graphics g)
    {
      g.translate(0, -visibleRow * getRowHeight());
      super.paint(g);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value,
        boolean isSelected, boolean hasFocus, int row, int column)
    {
      setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
      visibleRow = row;
      return this;
    }
  }

  /**
   * Never edits: a mouse event that would start editing is passed on to the tree, moved into the
   * tree's coordinates.
   */
  private class TreeTableCellEditor extends AbstractCellEditor implements TableCellEditor
  {
    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
        int row, int column)
    {
      return tree;
    }

    @Override
    public Object getCellEditorValue()
    {
      return null;
    }

    @Override
    public boolean isCellEditable(EventObject e)
    {
      if (e instanceof MouseEvent)
      {
        MouseEvent me = (MouseEvent) e;
        int x = me.getX() - getCellRect(0, columnAtPoint(me.getPoint()), true).x;
        tree.dispatchEvent(new MouseEvent(tree, me.getID(), me.getWhen(), me.getModifiersEx(),
            x, me.getY(), me.getClickCount(), me.isPopupTrigger(), me.getButton()));
      }
      return false;
    }
  }

  /**
   * Table rows are the tree's visible rows. Expanding or collapsing redraws the table at once;
   * a change of the model waits until the tree, which also listens to the model, has seen it.
   */
  private static class TreeTableModelAdapter extends AbstractTableModel implements TreeModelListener
  {
    private final TreeTableModel model;
    private final JTree tree;

    public TreeTableModelAdapter(TreeTableModel model, JTree tree)
    {
      this.model = model;
      this.tree = tree;
      tree.addTreeExpansionListener(new TreeExpansionListener()
      {
        @Override
        public void treeExpanded(TreeExpansionEvent event)
        {
          fireTableDataChanged();
        }

        @Override
        public void treeCollapsed(TreeExpansionEvent event)
        {
          fireTableDataChanged();
        }
      });
      model.addTreeModelListener(this);
    }

    private Object nodeForRow(int row)
    {
      return tree.getPathForRow(row).getLastPathComponent();
    }

    @Override
    public int getColumnCount()
    {
      return model.getColumnCount();
    }

    @Override
    public String getColumnName(int column)
    {
      return model.getColumnName(column);
    }

    @Override
    public Class<?> getColumnClass(int column)
    {
      return model.getColumnClass(column);
    }

    @Override
    public int getRowCount()
    {
      return tree.getRowCount();
    }

    @Override
    public Object getValueAt(int row, int column)
    {
      return model.getValueAt(nodeForRow(row), column);
    }

    @Override
    public boolean isCellEditable(int row, int column)
    {
      return model.isCellEditable(nodeForRow(row), column);
    }

    @Override
    public void setValueAt(Object value, int row, int column)
    {
      model.setValueAt(value, nodeForRow(row), column);
    }

    private void delayedFireTableDataChanged()
    {
      SwingUtilities.invokeLater(this::fireTableDataChanged);
    }

    @Override
    public void treeNodesChanged(TreeModelEvent e)
    {
      delayedFireTableDataChanged();
    }

    @Override
    public void treeNodesInserted(TreeModelEvent e)
    {
      delayedFireTableDataChanged();
    }

    @Override
    public void treeNodesRemoved(TreeModelEvent e)
    {
      delayedFireTableDataChanged();
    }

    @Override
    public void treeStructureChanged(TreeModelEvent e)
    {
      delayedFireTableDataChanged();
    }
  }
}
