/*
 * A Swing TreeNode that also holds the per-block settings shown as table columns. Children live in
 * a TreeSet ordered by name, so child indices follow name order and only one child per name is
 * kept. addChild sets the child's parent link. setValueAt and getValueAt map
 * FloatingPointGUI.Column indices onto the fields.
 */
package com.torrazo.dspbuilder.treetable;

import com.torrazo.dspbuilder.gui.FloatingPointGUI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.tree.TreeNode;

public class SystemTreeNode implements TreeNode
{

  /**
   * Compares names only. Adding a child whose name is already present leaves the set unchanged,
   * while addChild still sets that child's parent to this node.
   */
  private TreeSet<SystemTreeNode> children = new TreeSet<>(new Comparator<SystemTreeNode>()
  {
    @Override
    public int compare(SystemTreeNode t, SystemTreeNode t1)
    {
      return t.getName().compareTo(t1.getName());
    }

  });
  private SystemTreeNode parent;
  private String name;
  private String blockName;
  private String blockFullPath;
  private boolean floatingPointOverride;
  private boolean logOutput;
  private String signalNoiseRatio;
  private String logFilePresent;
  private String maxBits;
  private String signalType;

  public SystemTreeNode(String name)
  {
    this.name = name;
  }

  @Override
  public String toString()
  {
    return name;
  }

  /**
   * Fills the caller's set depth-first with every leaf below n and returns that same set; n itself
   * is never added, even when it is a leaf.
   */
  public static Set<SystemTreeNode> getAllLeafChildren(SystemTreeNode n, Set<SystemTreeNode> leaves)
  {
    final Enumeration e = n.children();
    while (e.hasMoreElements())
    {
      SystemTreeNode child = (SystemTreeNode) e.nextElement();
      if (child.isLeaf())
      {
        leaves.add(child);
      } else
      {
        getAllLeafChildren(child, leaves);
      }
    }

    return leaves;
  }

  /**
   * Returns null when no child has the name.
   */
  public SystemTreeNode getChildByName(String name)
  {
    for (SystemTreeNode child : children)
    {
      if (child.getName().equals(name))
      {
        return child;
      }
    }
    return null;
  }

  public String getName()
  {
    return name;
  }

  public void addChild(SystemTreeNode child)
  {
    children.add(child);
    child.parent = this;
  }

  @Override
  public Enumeration<SystemTreeNode> children()
  {
    return Collections.enumeration(children);
  }

  @Override
  public boolean getAllowsChildren()
  {
    return true;
  }

  @Override
  public TreeNode getChildAt(int childIndex)
  {
    // Index i is the i-th child in name order; the array is rebuilt on each call, and an index out
    // of range throws ArrayIndexOutOfBoundsException.
    return (TreeNode) children.toArray()[childIndex];
  }

  @Override
  public int getChildCount()
  {
    return children.size();
  }

  @Override
  public int getIndex(TreeNode node)
  {
    // Uses equals, which this class doesn't override, so only the same object matches; -1 when the
    // node is not a child.
    return new ArrayList<>(children).indexOf(node);
  }

  @Override
  public TreeNode getParent()
  {
    return parent;
  }

  @Override
  public boolean isLeaf()
  {
    return children.isEmpty();
  }

  /**
   * The value is cast to the field's type: Boolean for the override, String for the rest. Columns
   * without a branch here, such as SYSTEM, are ignored.
   */
  public void setValueAt(Object value, int col)
  {
    FloatingPointGUI.Column column = FloatingPointGUI.Column.typeFromIndex(col);
    if (column == FloatingPointGUI.Column.FLOATING_POINT_OVERRIDE)
    {
      setFloatingPointOverride((Boolean) value);
    } else if (column == FloatingPointGUI.Column.SIGNAL_TYPE)
    {
      setSignalType((String) value);
    } else if (column == FloatingPointGUI.Column.MAXIMUM_NUMBER_OF_BITS)
    {
      setMaxBits((String) value);
    } else if (column == FloatingPointGUI.Column.SNR)
    {
      setSNR((String) value);
    } else if (column == FloatingPointGUI.Column.LOG_FILE_PRESENT)
    {
      setLogFilePresent((String) value);
    }
  }

  /**
   * SYSTEM shows the parent's name, or "" at the root; an unmatched column also gives "".
   */
  public Object getValueAt(int col)
  {
    if (col == FloatingPointGUI.Column.SYSTEM.getIndex())
    {
      SystemTreeNode parent = (SystemTreeNode) getParent();
      if (parent != null)
      {
        return parent.getName();
      } else
      {
        return "";
      }
    } else if (col == FloatingPointGUI.Column.SIGNAL_TYPE.getIndex())
    {
      return getSignalType();
    } else if (col == FloatingPointGUI.Column.SNR.getIndex())
    {
      return getSNR();
    } else if (col == FloatingPointGUI.Column.MAXIMUM_NUMBER_OF_BITS.getIndex())
    {
      return getMaxBits();
    } else if (col == FloatingPointGUI.Column.FLOATING_POINT_OVERRIDE.getIndex())
    {
      return isFloatingPointOverride();
    } else if (col == FloatingPointGUI.Column.LOG_FILE_PRESENT.getIndex())
    {
      return getLogFilePresent();
    }
    return "";
  }

  public boolean isFloatingPointOverride()
  {
    return floatingPointOverride;
  }

  public void setFloatingPointOverride(boolean floatingPointOverride)
  {
    this.floatingPointOverride = floatingPointOverride;
  }

  public boolean isLogOutput()
  {
    return logOutput;
  }

  public void setLogOutput(boolean logOutput)
  {
    this.logOutput = logOutput;
  }

  public String getSNR()
  {
    return signalNoiseRatio;
  }

  public String getLogFilePresent()
  {
    return logFilePresent;
  }

  public void setSNR(String SNR)
  {
    this.signalNoiseRatio = SNR;
  }

  public void setLogFilePresent(String logFilePresent)
  {
    this.logFilePresent = logFilePresent;
  }

  public String getMaxBits()
  {
    return maxBits;
  }

  public void setMaxBits(String maxBits)
  {
    this.maxBits = maxBits;
  }

  public String getSignalType()
  {
    return signalType;
  }

  public void setSignalType(String signalType)
  {
    this.signalType = signalType;
  }

  public String getBlockFullPath()
  {
    return blockFullPath;
  }

  /**
   * A leaf adds its own name to the parent's full path, and any other node adds its block name. A
   * leaf "port::x" under a parent whose full path is "top/sub" gives "top/sub/port::x".
   */
  public String getBlockFullPathWithPortName()
  {
    if (this.isLeaf())
    {
      return parent.getBlockFullPath() + "/" + getName();
    } else
    {
      return parent.getBlockFullPath() + "/" + getBlockName();
    }
  }

  public void setFullPath(String blockFullPath)
  {
    this.blockFullPath = blockFullPath;
  }

  public String getBlockName()
  {
    return blockName;
  }

  public void setBlockName(String blockName)
  {
    this.blockName = blockName;
  }

}
