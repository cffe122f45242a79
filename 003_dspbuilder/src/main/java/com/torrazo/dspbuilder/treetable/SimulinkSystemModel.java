/*
 * A tree-table model over a SystemTree built from space-separated strings. reset URL-decodes each
 * entry of c into a slash-separated path and adds it to the tree. It then copies the entry at the
 * same position in b, s1 and s2 into that node's override, signal type and log-file columns.
 * FloatingPointGUI.Column sets the columns' layout, names, types and editability. Edits made
 * through the table interface fire change events, values set during reset fire none, and one
 * structure-changed event on the root follows each rebuild.
 */
package com.torrazo.dspbuilder.treetable;

import com.torrazo.dspbuilder.gui.FloatingPointGUI;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.tree.TreeNode;

/**
 * Standard Swing tree model
 *
 * Builds a tree from a path string provided by Simulink
 *
 */
public class SimulinkSystemModel extends AbstractTreeTableModel
{
  /**
   * Replaced by a fresh tree on every reset, so nodes from an earlier tree are dropped.
   */
  private SystemTree tree;

  public SimulinkSystemModel(String c)
  {
    super(null);
    // "".split(" ") gives one empty string, so the first path gets override false (because "" is
    // not "1"), signal type "" and log-file value "", and later paths get none.
    reset(c, "", "", "");
  }

  public void reset(String c, String b, String s1, String s2)
  {

    tree = new SystemTree();
    // Entries are matched by position. With c="top/a top/b" and b="1 0", top/a gets override true
    // and top/b false; a shorter list leaves the later nodes unset.
    String[] parts = c.split(" ");
    String[] fp = b.split(" ");
    String[] st = s1.split(" ");
    String[] log = s2.split(" ");
    for (int i = 0; i < parts.length; i++)
    {
      try
      {
        parts[i] = URLDecoder.decode(parts[i], "UTF-8");
      } catch (UnsupportedEncodingException e)
      {
        e.printStackTrace();
        // A decode failure ends reset early, leaving the tree partly built and firing no
        // structure-changed event.
        return;
      }
      // "top/sub/x" becomes the path [top, sub, x], whose first element names the root.
      String dirs[] = parts[i].split("/");
      List<String> path = new LinkedList<>();
      for (int j = 0; j < dirs.length; j++)
      {
        path.add(dirs[j]);
      }
      tree.addNode(path);
      if (i < fp.length)
      {
        // Only the exact string "1" turns the override on; any other text, "true" included, turns
        // it off.
        setValueAt(fp[i].equals("1"), path, FloatingPointGUI.Column.FLOATING_POINT_OVERRIDE.getIndex());
      }
      if (i < st.length)
      {
        try
        {
          st[i] = URLDecoder.decode(st[i], "UTF-8");
        } catch (UnsupportedEncodingException e)
        {
          e.printStackTrace();
          return;
        }
        setValueAt(st[i], path, FloatingPointGUI.Column.SIGNAL_TYPE.getIndex());
      }
      if (i < log.length)
      {
        setValueAt(log[i], path, FloatingPointGUI.Column.LOG_FILE_PRESENT.getIndex());
      }
    }
    // Fired once after all entries are added, so listeners reload the whole tree.
    nodeStructureChanged((SystemTreeNode) getRoot());
  }

  /**
   * Reports one node through its index in its parent, or as the root when it has no parent and is
   * the root; a node its parent doesn't list (index -1) fires nothing.
   */
  public void nodeChanged(TreeNode node)
  {
    if (listenerList != null && node != null)
    {
      TreeNode parent = node.getParent();

      if (parent != null)
      {
        int anIndex = parent.getIndex(node);
        if (anIndex != -1)
        {
          int[] cIndexs = new int[1];

          cIndexs[0] = anIndex;
          nodesChanged(parent, cIndexs);
        }
      } else if (node == getRoot())
      {
        nodesChanged(node, null);
      }
    }
  }

  /**
   * Collects the children named by the indices for the event; a null array counts as a change to
   * the root alone, and an empty array fires nothing.
   */
  public void nodesChanged(TreeNode node, int[] childIndices)
  {
    if (node != null && childIndices != null)
    {
      int cCount = childIndices.length;

      if (cCount > 0)
      {
        Object[] cChildren = new Object[cCount];

        for (int counter = 0; counter < cCount; counter++)
        {
          cChildren[counter] = node.getChildAt(childIndices[counter]);
        }
        fireTreeNodesChanged(this, getPathToRoot(node), childIndices,
            cChildren);
      }
    } else if (node == getRoot())
    {
      fireTreeNodesChanged(this, getPathToRoot(node), null, null);
    }
  }

  public void nodeStructureChanged(TreeNode node)
  {
    if (node != null)
    {
      fireTreeStructureChanged(this, getPathToRoot(node), null, null);
    }
  }

  public TreeNode[] getPathToRoot(TreeNode aNode)
  {
    return getPathToRoot(aNode, 0);
  }

  protected TreeNode[] getPathToRoot(TreeNode aNode, int depth)
  {
    TreeNode[] retNodes;
    /* Check for null, in case someone passed in a null node, or
     they passed in an element that isn't rooted at root. */
    if (aNode == null)
    {
      if (depth == 0)
      {
        return null;
      } else
      {
        retNodes = new TreeNode[depth];
      }
    } else
    {
      depth++;
      if (aNode == root)
      {
        retNodes = new TreeNode[depth];
      } else
      {
        retNodes = getPathToRoot(aNode.getParent(), depth);
        retNodes[retNodes.length - depth] = aNode;
      }
    }
    return retNodes;
  }

  @Override
  public Object getRoot()
  {
    return tree.getRoot();
  }

  @Override
  public boolean isCellEditable(Object node, int col)
  {
    // Only the SYSTEM and FLOATING_POINT_OVERRIDE columns accept edits.
    FloatingPointGUI.Column column = FloatingPointGUI.Column.typeFromIndex(col);
    if (column == FloatingPointGUI.Column.SYSTEM)
    {
      return true;
    } else if (column == FloatingPointGUI.Column.FLOATING_POINT_OVERRIDE)
    {
      return true;
    } else
    {
      return false;
    }
  }

  @Override
  public int getColumnCount()
  {
    // One column for each FloatingPointGUI.Column constant.
    return FloatingPointGUI.Column.values().length;
  }

  @Override
  public Class<? extends java.lang.Object> getColumnClass(int index)
  {
    FloatingPointGUI.Column column = FloatingPointGUI.Column.typeFromIndex(index);
    return column.getColumnType();
  }

  @Override
  public String getColumnName(int col)
  {
    FloatingPointGUI.Column column = FloatingPointGUI.Column.typeFromIndex(col);
    return column.toString();
  }

  @Override
  public Object getValueAt(Object node, int col)
  {
    SystemTreeNode n = (SystemTreeNode) node;
    return n.getValueAt(col);
  }

  /**
   * Writes the value to the node and, if it has children, to each direct child but not deeper
   * descendants. With propagate set, events fire for each child, or for the node itself only when
   * it is a leaf.
   */
  public void setValueAt(Object value, Object node, int col, boolean propagate)
  {
    SystemTreeNode n = (SystemTreeNode) node;
    n.setValueAt(value, col);
    if (!n.isLeaf())
    {
      Enumeration e = n.children();
      while (e.hasMoreElements())
      {
        SystemTreeNode child = (SystemTreeNode) e.nextElement();
        child.setValueAt(value, col);
        if (propagate)
        {
          nodeChanged(child);
        }
      }
    } else if (propagate)
    {
      nodeChanged(n);
    }

  }

  @Override
  public void setValueAt(Object value, Object node, int col)
  {
    setValueAt(value, node, col, true);
  }

  /**
   * Lookup throws IllegalArgumentException for an unknown path, and propagate is false, so reset
   * can fill in values without firing events mid-rebuild.
   */
  public void setValueAt(Object value, List<String> path, int col)
  {
    SystemTreeNode n = tree.getNode(path);
    setValueAt(value, n, col, false);
  }

  public Object getChild(Object parent, int index)
  {
    SystemTreeNode n = (SystemTreeNode) parent;
    return n.getChildAt(index);
  }

  /**
   * The first element is taken to be the root and skipped; each later element's toString is
   * matched against child names, and an unknown name gives null.
   */
  public SystemTreeNode getChild(Object[] path)
  {
    SystemTreeNode root = (SystemTreeNode) getRoot();
    if (path.length > 1)
    {
      for (int i = 1; i < path.length; i++)
      {
        root = root.getChildByName(path[i].toString());
      }
    }
    return root;
  }

  public int getChildCount(Object parent)
  {
    SystemTreeNode n = (SystemTreeNode) parent;
    return n.getChildCount();
  }
}
