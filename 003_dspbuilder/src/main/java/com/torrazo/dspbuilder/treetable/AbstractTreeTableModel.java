package com.torrazo.dspbuilder.treetable;

import javax.swing.event.EventListenerList;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

/**
 * Base of a TreeTableModel: keeps the root and the tree model listeners. Subclasses give the
 * children and the columns.
 */
public abstract class AbstractTreeTableModel implements TreeTableModel
{
  protected Object root;
  protected EventListenerList listenerList = new EventListenerList();

  public AbstractTreeTableModel(Object root)
  {
    this.root = root;
  }

  @Override
  public boolean isLeaf(Object node)
  {
    return getChildCount(node) == 0;
  }

  @Override
  public void valueForPathChanged(TreePath path, Object newValue)
  {
    // Values are changed through setValueAt
  }

  @Override
  public int getIndexOfChild(Object parent, Object child)
  {
    for (int i = 0; i < getChildCount(parent); i++)
    {
      if (getChild(parent, i).equals(child))
      {
        return i;
      }
    }
    return -1;
  }

  @Override
  public void addTreeModelListener(TreeModelListener l)
  {
    listenerList.add(TreeModelListener.class, l);
  }

  @Override
  public void removeTreeModelListener(TreeModelListener l)
  {
    listenerList.remove(TreeModelListener.class, l);
  }

  /**
   * Listeners are told last to first, as by the Swing tree models, so the last one added hears
   * of the change before the tree that was added first.
   */
  protected void fireTreeNodesChanged(Object source, Object[] path, int[] childIndices, Object[] children)
  {
    TreeModelEvent e = new TreeModelEvent(source, path, childIndices, children);
    TreeModelListener[] listeners = listenerList.getListeners(TreeModelListener.class);
    for (int i = listeners.length - 1; i >= 0; i--)
    {
      listeners[i].treeNodesChanged(e);
    }
  }

  protected void fireTreeStructureChanged(Object source, Object[] path, int[] childIndices, Object[] children)
  {
    TreeModelEvent e = new TreeModelEvent(source, path, childIndices, children);
    TreeModelListener[] listeners = listenerList.getListeners(TreeModelListener.class);
    for (int i = listeners.length - 1; i >= 0; i--)
    {
      listeners[i].treeStructureChanged(e);
    }
  }
}
