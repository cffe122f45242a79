package com.torrazo.dspbuilder.treetable;

import javax.swing.tree.TreeModel;

/**
 * A TreeModel that can provide additional information about columns.
 */
public interface TreeTableModel extends TreeModel
{

  int getColumnCount();

  String getColumnName(int column);

  Class<? extends Object> getColumnClass(int column);

  /**
   * These are column-aware counterparts of table methods, taking a tree node in place of a row
   * index.
   */
  Object getValueAt(Object node, int column);

  boolean isCellEditable(Object node, int column);

  void setValueAt(Object aValue, Object node, int column);

}
