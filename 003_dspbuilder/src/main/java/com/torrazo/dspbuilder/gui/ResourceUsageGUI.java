package com.torrazo.dspbuilder.gui;

import com.torrazo.dspbuilder.common.IDSPBListener;
import com.torrazo.dspbuilder.quartusproject.ResourceUsage;
import com.torrazo.dspbuilder.quartusproject.TimingPath;
import com.torrazo.dspbuilder.simulation.AbstractBlock;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.IBlockListener;
import com.torrazo.dspbuilder.simulation.Model;
import com.torrazo.dspbuilder.simulation.extensions.IResourceReporter;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/*
 * This is the main GUI for viewing the resources used by a design.
 */
public class ResourceUsageGUI extends AbstractGUI 
{
  private static final int COUNT_COLUMN_WIDTH = 100;
  private static final int RESOURCE_COLUMN_WIDTH = 300;
  private JTable resourceTable;
  private JTree tree;

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.torrazo.dspbuilder.gui.AbstractGUI#setDescription(java.lang.String)
   */
  @Override
  public void setDescription(String description)
  {
    // Not necessary here
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * com.torrazo.dspbuilder.gui.AbstractGUI#setSimulinkParameters(java.util.Map)
   */
  @Override
  public void setSimulinkParameters(Map<String, String> parameters)
  {
    // Not necessary here
  }

  /**
   * Creates and renders the GUI. Sets up listeners for hearing about new timing
   * results.
   * 
   * @param block The block that has this GUI
   */
  public ResourceUsageGUI(Block block)
  {
    super("DSPBuilder - Resource Usage", block);

    JTabbedPane tabbedPane = new JTabbedPane();

    // ResourceTab's constructor assigns the outer tree and resourceTable fields, so it has to run
    // before setResourceUsage below, which writes to both.
    ResourceTab resourceTab = new ResourceTab();
    final TimingTab timingTab = new TimingTab();
    tabbedPane.addTab("Resources", resourceTab);
    tabbedPane.addTab("Timing", timingTab);
    this.add(tabbedPane);

    IResourceReporter reporter = block
    .getExtension(IResourceReporter.class);

    IDSPBListener<TimingResultsEvent> timingListner = new IDSPBListener<TimingResultsEvent>()
    {
      public void receiveEvent(TimingResultsEvent event)
      {
        timingTab.setTimingPaths(event.getCriticalPaths());
      }
    };

    IDSPBListener<ResourceUsageEvent> resourceListner = new IDSPBListener<ResourceUsageEvent>()
    {
      public void receiveEvent(ResourceUsageEvent event)
      {
        setResourceUsage(event.getResourceUsage());
      }
    };

    Model model = getBlock().getModel();
    model.registerEventListener(TimingResultsEvent.class, timingListner);
    model.registerEventListener(ResourceUsageEvent.class, resourceListner);
    
    // Removes the two model listeners when the block is removed, so the model stops pushing
    // results into this window.
    block.addBlockListener(new IBlockListener()
    {
      public void blockRemoved(AbstractBlock block) {
        Model blockModel = getBlock().getModel();
        blockModel.removeEventListener(TimingResultsEvent.class, (IDSPBListener) timingListner);
        blockModel.removeEventListener(ResourceUsageEvent.class, (IDSPBListener) resourceListner);
      }

      public void blockRenamed(AbstractBlock block)
      {
      }
    });

    ResourceUsage resourceUsage = reporter.getResourceUsage();
    // Null means no compile results yet, and the tree then keeps its placeholder node.
    if (resourceUsage != null)
    {
      setResourceUsage(resourceUsage);
    }
    timingTab.setTimingPaths(reporter.getCriticalPaths());
    this.pack();
    
    // Hide GUI if the block is deleted
    getBlock().addBlockListener(new IBlockListener()
    {
      
      public void blockRemoved(AbstractBlock block) {
        setVisible(false);
      }

      public void blockRenamed(AbstractBlock block)
      {
      }
    });
  }

  /*
   * Update the GUI to accommodate a new design's resource usage information
   */
  public void setResourceUsage(ResourceUsage resourceUsage)
  {
    ResourceUsageTree tree = new ResourceUsageTree();
    List<ResourceUsage.ModuleResourceUsage> list = resourceUsage.getModuleResourceUsage();
    List<String> resourceTypes = resourceUsage.getResourceTypes();
    // A new model makes JTable rebuild its columns, which drops preferred widths set earlier. That
    // is why the widths are set again after filling. Each row gets its type name and a blank count
    // until a tree node is selected.
    resourceTable.setModel(new ResourceTableModel(resourceTypes.size()));
    int row = 0;
    for (String resource : resourceTypes)
    {
      resourceTable.setValueAt(resource, row, 0);
      resourceTable.setValueAt("", row++, 1);
    }

    for (ResourceUsage.ModuleResourceUsage m : list)
    {
      // addNode must come first. It creates every missing node on the path, while addResourceUsage
      // only walks existing nodes and returns false, storing nothing, when one is missing.
      tree.addNode(m.getHeirarchyNames());
      tree.addResourceUsage(m);
    }
    
    // Always update the column width
    resourceTable.getColumnModel().getColumn(0).setPreferredWidth(RESOURCE_COLUMN_WIDTH);
    resourceTable.getColumnModel().getColumn(1).setPreferredWidth(COUNT_COLUMN_WIDTH);

    ResourceUsageTreeNode root = tree.getRoot();
    // If the module list was empty, root is still null and the tree model gets a null root.
    DefaultTreeModel treeModel = new DefaultTreeModel(root);

    this.tree.setModel(treeModel);    
    // Refreshes the tree's UI delegate for the new model, queued on the Swing event thread.
    SwingUtilities.invokeLater(new Runnable()
    {
      public void run()
      {
        ResourceUsageGUI.this.tree.updateUI();
      }
    });
  }


  public List<ResourceTestInfo> getResourcesForTest() {
    // This is only valid once setResourceUsage has installed a ResourceUsageTreeNode root. Before
    // that the root is the DefaultMutableTreeNode placeholder and this cast throws
    // ClassCastException.
    ResourceUsageTreeNode root = (ResourceUsageTreeNode)tree.getModel().getRoot();
    List<ResourceTestInfo> results = new ArrayList<ResourceTestInfo>();
    recursiveGetUsage(root, results);

    return results;
  }
  
  /**
   * Pre-order walk, so a node is listed before its children, and children come in name order.
   * Intermediate nodes that no module entry named have a null usage list.
   */
  private static void recursiveGetUsage(ResourceUsageTreeNode root, List<ResourceTestInfo> results)
  {
    results.add(new ResourceTestInfo(root.toString(), root.getUsage()));
    int num = root.getChildCount();
    for (int i = 0; i < num; i++) {
      recursiveGetUsage((ResourceUsageTreeNode)root.getChildAt(i), results);
    }
  }

  /*
   * Escapes single quotes so the value can be placed inside a quoted
   *  MATLAB string literal.
   */
  private static String escapeMatlabString(String value)
  {
    // MATLAB escapes a quote inside a quoted literal by doubling it, so a'b is written as 'a''b'.
    // A null comes back as null, which StringBuffer.append writes as the text null.
    return value == null ? null : value.replace("'", "''");
  }
  
  public static class ResourceTestInfo {
    ResourceTestInfo(String name, List<String> usage) {
      this.name = name;
      this.usage = usage;
    }
    
    public String getName() {
      return name;
    }
    
    public List<String> getUsage() {
      return usage;
    }
    
    private String name;
    private List<String> usage;
  }
  
  /*
   * Static class for handling the implementation of the timing results
   *  table.
   */
  private static class TimingTableModel extends AbstractTableModel
  {
    private static final int NUM_COLUMNS = 3;
    private Object[][] data;

    /**
     * Creates a holder for all of the data shown in the timing table
     *  (Source, Destination, Slack)
     * @param length Number of timing results
     */
    public TimingTableModel(int length)
    {
      data = new Object[length][NUM_COLUMNS];
    }

    /**
     * Replaces all rows with empty cells and fires a full data change so JTable re-reads the row
     * count.
     */
    public void reset(int length)
    {
      data = new Object[length][NUM_COLUMNS];
      fireTableDataChanged();
    }

    @Override
    public String getColumnName(int column)
    {
      String string = null;
      switch (column)
      {
      case 0:
        string = "Source";
        break;
      case 1:
        string = "Destination";
        break;
      case 2:
        string = "Slack";
        break;
      default:
        string = "";
      }

      return string;
    }

    public int getColumnCount()
    {
      return NUM_COLUMNS;
    }

    public int getRowCount()
    {
      return data.length;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
      return data[rowIndex][columnIndex];
    }

    @Override
    public Class<? extends Object> getColumnClass(int columnIndex)
    {
      // Declaring Integer for Slack makes JTable use its number renderer for that column.
      return columnIndex == 2 ? Integer.class : String.class;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
      data[rowIndex][columnIndex] = value;
      fireTableCellUpdated(rowIndex, columnIndex);
    }
  }

  /*
   * Static class for handling the implementation of the resource usage table
   */
  private static class ResourceTableModel extends AbstractTableModel
  {
    private Object[][] data;

    /**
     * Holds all of the resource type information for the resourceTable
     * @param length Number of resource types for the target architecture
     */
    public ResourceTableModel(int length)
    {
      data = new Object[length][2];
    }

    public int getColumnCount()
    {
      return 2;
    }

    public int getRowCount()
    {
      return data.length;
    }

    public Object getValueAt(int rowIndex, int columnIndex)
    {
      return data[rowIndex][columnIndex];
    }

    @Override
    public Class<? extends Object> getColumnClass(int columnIndex)
    {
      return columnIndex == 0 ? String.class : Integer.class;
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex)
    {
      // Fires no event, unlike TimingTableModel, so callers repaint the table themselves.
      data[rowIndex][columnIndex] = value;
    }
  }

  /*
   * Internal class for organizing all of the information pertaining to
   *  a design's timing results.
   */
  private class TimingTab extends JPanel
  {
    /**
     * Source and destination of the last highlighted row. The next button press first turns these
     * off with 'none' before highlighting the new pair.
     */
    private List<String> hilitedBlocks;
    private static final int BLOCK_COLUMN_WIDTH = 200;
    private static final int SLACK_COLUMN_WIDTH = 100;
    private JTable table = new JTable(new TimingTableModel(0));

    /**
     * Creates the layout for showing the source and destination blocks
     *  of timing paths.  Also includes a "Highlight path" button.
     */
    public TimingTab()
    {
      super(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.BOTH;
      gbc.anchor = GridBagConstraints.NORTH;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      gbc.gridx = 0;
      gbc.gridy = 0;
      add(new JScrollPane(table), gbc);
      JButton button = new JButton("Highlight path");
      gbc.fill = GridBagConstraints.NONE;
      gbc.gridy++;
      add(button, gbc);
      
      button.addActionListener(new ActionListener()
      {
        public void actionPerformed(ActionEvent e)
        {
          StringBuffer command = new StringBuffer();
          if (hilitedBlocks != null && hilitedBlocks.size() > 0)
          {
            for (String block : hilitedBlocks)
            {
              command.append("hilite_system(");
              command.append("'");
              command.append(escapeMatlabString(block));
              command.append("'");
              command.append(", 'none');");
            }
            hilitedBlocks = null;
          }
          int selectedRow = table.getSelectedRow();
          if (selectedRow != -1)
          {
            String source = (String) table.getValueAt(selectedRow, 0);
            String destination = (String) table.getValueAt(selectedRow, 1);
            // For source a and destination b this appends hilite_system('a'); hilite_system('b');
            // after any turn-off commands.
            command.append("hilite_system(");
            command.append("'");
            command.append(escapeMatlabString(source));
            command.append("')");
            command.append("; hilite_system(");
            command.append("'");
            command.append(escapeMatlabString(destination));
            command.append("');");

            getMatlabCommandCallback().executeMatlabCommand(
              command.toString());
            // Remembered only after the command was sent, so the next press can turn them off.
            hilitedBlocks = new ArrayList<String>(2);
            hilitedBlocks.add(source);
            hilitedBlocks.add(destination);
          }
        }
      });

      table.getColumnModel().getColumn(0).setPreferredWidth(BLOCK_COLUMN_WIDTH);
      table.getColumnModel().getColumn(1).setPreferredWidth(BLOCK_COLUMN_WIDTH);
      table.getColumnModel().getColumn(2).setPreferredWidth(SLACK_COLUMN_WIDTH);
    }

    /**
     * Updates the table with new timing information
     * @param collection The list of timing paths returned by the timing
     *  compilation
     */
    public void setTimingPaths(List<TimingPath> collection)
    {
      // Orders node lists by length first, then element by element, so two paths are equal only
      // with the same nodes in the same order. For example, [a, b] sorts before [a, b, c], and [a,
      // c] sorts after [a, b].
      Comparator<List<String>> comparator = new Comparator<List<String>>()
      {
        public int compare(List<String> o1, List<String> o2)
        {
          int n1 = o1.size();
          int n2 = o2.size();

          if (n1 > n2)
          {
            return 1;
          }
          else if (n1 < n2)
          {
            return -1;
          }

          for (int i = 0; i < n1; i++)
          {
            int n = o1.get(i).compareTo(o2.get(i));
            if (n != 0)
            {
              return n;
            }
          }

          return 0;
        }
      };

      // Blocks highlighted from an earlier result are no longer tracked for turning off once new
      // results arrive.
      hilitedBlocks = null;
      SortedSet<List<String>> names = new TreeSet<List<String>>(comparator);

      List<TimingPath> copyPaths = new ArrayList<TimingPath>();
      for (TimingPath path : collection)
      {
        List<String> nodes = path.getNodes();
        // Empty node lists are dropped because each row needs a first and last node. Of paths with
        // identical node lists only the first is kept, and input order is otherwise preserved.
        if (nodes.size() > 0 && !names.contains(nodes))
        {
          names.add(nodes);
          copyPaths.add(path);
        }
      }

      ((TimingTableModel) table.getModel()).reset(copyPaths.size());
      // Single selection because the highlight button acts on one selected row.
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

      int row = 0;

      for (TimingPath path : copyPaths)
      {
        List<String> nodes = path.getNodes();
        // Source is the first node and destination the last; nodes in between are not shown.
        table.setValueAt(nodes.get(0), row, 0);
        table.setValueAt(nodes.get(nodes.size() - 1), row, 1);
        table.setValueAt(path.getSlack(), row, 2);
        row++;
      }
    }
  }

  /*
   * Internal class for creating the layout of all information pertaining to
   *  a design's resource consumption results.  Handles the layout for the
   *  table and textual resource usage information.
   */
  private class ResourceTab extends JPanel
  {

    private static final int WIDTH = 400;
    private static final int HEIGHT = 300;

    /**
     * Creates the layout for showing the tree and table of reported resource
     *  usage for the current compiled design
     */
    public ResourceTab()
    {
      this.setLayout(new GridBagLayout());

      DefaultTreeModel model = new DefaultTreeModel(
        new DefaultMutableTreeNode(
          "Compile the design using Signal Compiler"));

      tree = new JTree(model);
      resourceTable = new JTable(1, 1);

      tree.setExpandsSelectedPaths(true);
      JScrollPane view = new JScrollPane();
      view.setPreferredSize(new Dimension(WIDTH, HEIGHT));
      view.setViewportView(tree);

      ResourceUsagePanel resourceUsagePanel = new ResourceUsagePanel(view);
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weightx = 1.0;
      gbc.weighty = 1.0;
      this.add(resourceUsagePanel, gbc);

      tree.addTreeSelectionListener(new TreeSelectionListener()
      {
        public void valueChanged(TreeSelectionEvent e)
        {
          // Before any compile the tree holds only its placeholder, and the table has no count
          // column yet.
          if (!(tree.getModel().getRoot() instanceof ResourceUsageTreeNode))
          {
            return;
          }
          TreePath tp = tree.getSelectionPath();
          // No selection, or a node that no module entry named (no usage list), blanks every count
          // cell.
          if (tp == null || ((ResourceUsageTreeNode) tp.getLastPathComponent()).getUsage() == null)
          {
            for (int i = 0; i < resourceTable.getRowCount(); i++)
            {
              resourceTable.setValueAt("", i, 1);
            }
          }
          else
          {
            ResourceUsageTreeNode node = (ResourceUsageTreeNode) tp
            .getLastPathComponent();
            List<String> usage = node.getUsage();
            int i = 0;
            // The i-th numeric count goes to row i, the row of the i-th resource type. i advances
            // only on a successful parse.
            for (String u : usage)
            {
              try
              {
                // trim lets padded counts such as " 12 " parse as 12.
                int value = Integer.parseInt(u.trim());
                resourceTable.setValueAt(value, i++, 1);
              }
              catch (NumberFormatException nfe)
              {
                // Non-numeric counts are skipped
              }
            }
          }
          // ResourceTableModel.setValueAt fires no table event, so without this repaint the new
          // counts would not show until something else repaints the table.
          resourceTable.repaint();
        }

      });
      
      SwingUtilities.invokeLater(new Runnable()
      {
        public void run()
        {
          tree.updateUI();
        }
      });
    }
  }

  /*
   * A panel which holds the components of the resourceUsage information
   *  
   * @see javax.swing.JPanel
   */
  private class ResourceUsagePanel extends JPanel
  {

    /**
     * Organizes a component with the resourceTable
     * 
     * @param component The JComponent with the resource usage information
     */
    public ResourceUsagePanel(JComponent component)
    {
      super(new GridBagLayout());
      GridBagConstraints gbc = new GridBagConstraints();
      gbc.gridx = 0;
      gbc.gridy = 0;
      gbc.fill = GridBagConstraints.BOTH;
      gbc.weightx = 1.0;
      // The tree gets all extra vertical space, while the table below has weight 0 and keeps its
      // preferred height. The table is added without a scroll pane, so JTable shows no column
      // header.
      gbc.weighty = 2.0;
      gbc.anchor = GridBagConstraints.NORTH;

      this.add(component, gbc);
      gbc.gridy++;
      gbc.weighty = 0.0;
      gbc.fill = GridBagConstraints.HORIZONTAL;
      gbc.anchor = GridBagConstraints.SOUTH;
      this.add(resourceTable, gbc);
    }
  }

  /*
   * A wrapper class for relating a module's heirarchy name to all of it's
   *  resource usage.
   * 
   * @see javax.swing.tree.TreeNode
   */
  private static class ResourceUsageTreeNode implements TreeNode
  {
    /**
     * Children are kept sorted and unique by name, and getChildAt, getIndex and children() all
     * follow this name order. A null name would fail in this comparator.
     */
    private TreeSet<ResourceUsageTreeNode> children = new TreeSet<ResourceUsageTreeNode>(
      new Comparator<ResourceUsageTreeNode>()
        {
          public int compare(ResourceUsageTreeNode o1,
                             ResourceUsageTreeNode o2)
          {
            return o1.getName().compareTo(o2.getName());
          }
        });
    private ResourceUsageTreeNode parent;
    private String name;
    private List<String> resourceCounts;

    /**
     * Creates the node with the module's name (hierarchy not included).
     * @param name The module's name (typically the last item in the
     *  hierarchical name).
     */
    public ResourceUsageTreeNode(String name)
    {
      this.name = name;
    }

    @Override
    public String toString()
    {
      return this.name;
    }

    public void setUsage(List<String> resourceCounts)
    {
      this.resourceCounts = resourceCounts;
    }

    public List<String> getUsage()
    {
      return resourceCounts;
    }

    public ResourceUsageTreeNode getChildByName(String name)
    {
      for (ResourceUsageTreeNode child : children)
      {
        if (child.getName().equals(name))
        {
          return child;
        }
      }
      return null;
    }

    private String getName()
    {
      return name;
    }

    /**
     * @param child
     * @see java.util.TreeSet#add(java.lang.Object)
     */
    public void addChild(ResourceUsageTreeNode child)
    {
      // addNode only adds a child after getChildByName found none, so TreeSet never discards a
      // same-named child here.
      children.add(child);
      child.parent = this;
    }

    public Enumeration<? extends TreeNode> children()
    {
      return Collections.enumeration(children);
    }

    public boolean getAllowsChildren()
    {
      return true;
    }

    public TreeNode getChildAt(int index)
    {
      // Copies the set to an array on every call, so each index lookup costs time linear in the
      // number of children.
      return (TreeNode) children.toArray()[index];
    }

    public int getChildCount()
    {
      return children.size();
    }

    public int getIndex(TreeNode node)
    {
      List<ResourceUsageTreeNode> list = new ArrayList<ResourceUsageTreeNode>(
        children);

      // List.indexOf yields -1 when node is not a child.
      return list.indexOf(node);
    }

    public TreeNode getParent()
    {
      return this.parent;
    }

    public boolean isLeaf()
    {
      return children.isEmpty();
    }
  }

  /*
   * Defines the structure of the heirarchical resource usage tree
   */
  private static class ResourceUsageTree
  {

    private ResourceUsageTreeNode root = null;

    public ResourceUsageTree()
    {
    }

    /**
     * Expects a non-empty hierarchy name list, since names.get(0) is read whenever the root is
     * still unset.
     */
    public boolean addResourceUsage(ResourceUsage.ModuleResourceUsage mod) {
      List<String> names = mod.getHeirarchyNames();
      if (this.root == null)
      {
        String name = names.get(0);
        this.root = new ResourceUsageTreeNode(name);
      }
      ResourceUsageTreeNode cursor = this.root;
      // The first name is taken as the root and is never compared, so every module lands under the
      // one root whatever its first name is. For [top, a, b] the walk goes root, then a, then b.
      for (String name : names.subList(1, names.size()))
      {
        ResourceUsageTreeNode node = cursor.getChildByName(name);
        if (node == null)
        {
          return false;
        }
        cursor = node;
      }
      
      cursor.setUsage(mod.getResourceCounts());
      return true;
    }
    
    /**
     * Add the heirarchical name of a module.  Will create intermediate
     *  nodes if they are not already present in the tree.
     * @param names The fully scoped name for a module
     */
    public void addNode(List<String> names)
    {
      if (this.root == null)
      {
        String name = names.get(0);
        this.root = new ResourceUsageTreeNode(name);
      }
      ResourceUsageTreeNode cursor = this.root;
      for (String name : names.subList(1, names.size()))
      {
        ResourceUsageTreeNode node = cursor.getChildByName(name);
        if (node == null)
        {
          node = new ResourceUsageTreeNode(name);
          cursor.addChild(node);
        }

        cursor = node;
      }
    }

    public ResourceUsageTreeNode getRoot()
    {
      return this.root;
    }
  }
}
