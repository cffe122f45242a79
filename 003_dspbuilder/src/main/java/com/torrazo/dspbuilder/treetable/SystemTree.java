/*
 * Builds and searches a tree of SystemTreeNodes addressed by lists of path elements. addNode
 * creates any missing nodes along a path, and getNode finds an existing one. Both treat the first
 * element as the root: the first path ever added names the root, and later calls skip that element
 * without checking it.
 */
package com.torrazo.dspbuilder.treetable;

import java.util.List;

public class SystemTree
{

  private SystemTreeNode root = null;

  public SystemTreeNode getNode(List<String> path)
  {
    SystemTreeNode node = getRoot();
    // The first element is not compared with the root's name.
    List<String> list = path.subList(1, path.size());
    for (String name : list)
    {
      SystemTreeNode child = node.getChildByName(name);
      if (child == null)
      {
        // Fails on the first missing element rather than returning a partial match.
        throw new IllegalArgumentException("Attempt to reference non-existent node with path : " + path);
      }
      node = child;
    }

    return node;
  }

  public void addNode(List<String> path)
  {
    if (root == null)
    {
      String rootName = path.get(0);
      root = new SystemTreeNode(rootName);
      root.setFullPath(rootName);
      root.setBlockName("");
    }

    SystemTreeNode node = root;
    StringBuilder fullPath = new StringBuilder("");
    fullPath.append(root.getName());
    List<String> list = path.subList(1, path.size());
    for (String name : list)
    {
      fullPath.append("/");
      fullPath.append(name);
      SystemTreeNode child = node.getChildByName(name);
      if (child == null)
      {
        child = new SystemTreeNode(name);
        child.setFullPath(fullPath.toString());
        child.setBlockName(name);
        node.addChild(child);
      }
      node = child;
    }
    // A "::" suffix is cut from the node's full path and block name but not from its name. [top,
    // sub, port::x] gives a node named "port::x" with full path "top/sub/port" and block name
    // "port"; a one-element path [top] sets the root's block name to "top".
    node.setFullPath(fullPath.toString().split("::")[0]);
    String paths[] = path.get(path.size() - 1).split("::");
    node.setBlockName(paths[0]);
  }

  public SystemTreeNode getRoot()
  {
    return root;
  }
}
