/*
 * Shows the nodes of a SignalTap configuration as a tree, with one parent per node and one leaf
 * per bit labelled with its index and trigger level, and lets the user assign a trigger level to
 * the selected bits. setNodes rebuilds the tree from the StpConfig. It uses the model's SignalTap
 * node blocks to supply aliases keyed by id. The Change button updates the selected leaves,
 * collects the level of every leaf through getTriggerLevels and writes them into the same
 * StpConfig. Tree redraws are queued on the Swing event thread.
 */
package com.torrazo.dspbuilder.gui;

import com.torrazo.dspbuilder.signaltap.ETriggerLevel;
import com.torrazo.dspbuilder.signaltap.QuartusStpNodeMapping;
import com.torrazo.dspbuilder.signaltap.SignalTapBit;
import com.torrazo.dspbuilder.signaltap.SignalTapNode;
import com.torrazo.dspbuilder.signaltap.StpConfig;
import com.torrazo.dspbuilder.signaltap.StpException;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.Model;
import com.torrazo.dspbuilder.simulation.extensions.ISignalTapNode;
import com.torrazo.etc.minieval.MiniEvalException;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

public class SignalTapTriggerPanel extends JPanel {

    private static final int WIDTH = 300;
    private static final int HEIGHT = 300;
    private JTree tree;
    private JComboBox comboBox;
    /**
     * May be null; setNodes then passes an empty alias map to the config.
     */
    private Block block;

    public SignalTapTriggerPanel(final StpConfig stpConfig, Block block) {
	super(new GridBagLayout());

	setBorder(BorderFactory.createTitledBorder("Trigger Levels"));
	this.block = block;

	StpTreeNode root = new StpTreeNode("SignalTap II Nodes");
	DefaultTreeModel treeModel = new DefaultTreeModel(root);

	tree = new JTree(treeModel);
	tree.setExpandsSelectedPaths(true);

	JScrollPane scrollPane = new JScrollPane();
	scrollPane.setPreferredSize(new Dimension(WIDTH, HEIGHT));
	scrollPane.setViewportView(tree);

	// With an unconfigured config at construction time, the tree shows only its root until a later
	// setNodes call.
	setNodes(stpConfig);

	
	final Runnable updateTree = new Runnable() {
	    
	    @Override
	    public void run() {
		tree.updateUI();
	    }
	};

	SwingUtilities.invokeLater(updateTree);

	comboBox = new JComboBox(ETriggerLevel.values());

	GridBagConstraints gbc = new GridBagConstraints();
	gbc.anchor = GridBagConstraints.NORTH;
	gbc.weightx = 1.0;
	gbc.fill = GridBagConstraints.HORIZONTAL;

	JButton button = new JButton("Change");

	JPanel comboPanel = new JPanel(new GridBagLayout());
	comboPanel.setBorder(BorderFactory.createTitledBorder("Set Trigger Level"));

	AbstractParameterPanel.addToGrid(comboPanel, comboBox, 0, 0, gbc);
	AbstractParameterPanel.addToGrid(comboPanel, button, 1, 0, gbc);

	AbstractParameterPanel.addToGrid(this, scrollPane, 0, 0, gbc);
	AbstractParameterPanel.addToGrid(this, comboPanel, 0, 1, gbc);

	button.addActionListener(new ActionListener() {
	    
	    @Override
	    public void actionPerformed(ActionEvent e) {
		if (!stpConfig.isConfigured()) {
		    return;
		}
		ETriggerLevel trigger = (ETriggerLevel) comboBox.getSelectedItem();

		TreePath[] paths = tree.getSelectionPaths();

		if (paths == null) {
		    return;
		}

		List<StpTreeNode> selectedNodes = new LinkedList<SignalTapTriggerPanel.StpTreeNode>();

		for (TreePath path : paths) {
		    StpTreeNode treeNode = (StpTreeNode) path.getLastPathComponent();

		    // Selecting a node row covers all of its bits, a bit row covers just that bit, and the
		    // root covers every bit. A bit chosen both directly and through its node is simply set
		    // twice to the same level.
		    selectedNodes.addAll(treeNode.getLeaves());
		}

		for (StpTreeNode selectedNode : selectedNodes) {
		    Object object = selectedNode.getUserObject();

		    if (object instanceof BitLabel) {
			BitLabel bitLabel = (BitLabel) object;
			// BitLabel swaps in a new SignalTapBit rather than changing the existing one, so the
			// tree only shows the new level after the queued redraw.
			bitLabel.setTriggerLevel(trigger);
		    }
		}

		SwingUtilities.invokeLater(updateTree);

		try {
		    // Every leaf's level is sent, not only the changed ones, and the file is then written.
		    // Either failure is shown in an error dialog.
		    stpConfig.setTriggerLevels(getTriggerLevels());
		    stpConfig.write();
		} catch (StpException e1) {
		    e1.printStackTrace();
		    JOptionPane.showMessageDialog(SignalTapTriggerPanel.this, e1.getMessage(), "Trigger Levels",
			    JOptionPane.ERROR_MESSAGE);

		} catch (IOException e1) {
		    e1.printStackTrace();
		    JOptionPane.showMessageDialog(SignalTapTriggerPanel.this, e1.getMessage(), "Trigger Levels",
			    JOptionPane.ERROR_MESSAGE);
		}
	    }
	});
    }

    public void setNodes(final StpConfig stpConfig) {
	StpTreeNode root = (StpTreeNode) tree.getModel().getRoot();
	// The tree is cleared first, so an unconfigured config or a failed lookup leaves only the root
	// showing.
	root.removeAllChildren();

	final Runnable updateTree = new Runnable() {
	    
	    @Override
	    public void run() {
		tree.updateUI();
	    }
	};

	if (!stpConfig.isConfigured()) {
	    SwingUtilities.invokeLater(updateTree);
	    
	    return;
	}
	
	Map<Integer, String> aliasMap = new HashMap<Integer, String>();

	if (block != null) {
	    Model model = block.getModel();

	    Collection<Block> stpBlocks = model.getAllBlocksWithExtension(ISignalTapNode.class);

	    for (Block stpBlock : stpBlocks) {
		ISignalTapNode stpNode = stpBlock.getExtension(ISignalTapNode.class);

		Integer id;
		try {
		    id = stpNode.getId();
		} catch (MiniEvalException e) {
		    e.printStackTrace();
		    // One id that fails to evaluate abandons the whole rebuild; the cleared tree is redrawn.
		    SwingUtilities.invokeLater(updateTree);
		    return;
		}
		String blockName = stpBlock.getName();
		// For example, "top/sub/probe" gives the alias "probe". A name without '/' is used whole,
		// because lastIndexOf returns -1 and substring(0) keeps everything.
		String alias = blockName.substring(blockName.lastIndexOf('/') + 1);

		// If two blocks share an id, the block visited later sets the alias.
		aliasMap.put(id, alias);
	    }
	}

	List<SignalTapNode> nodes = null;

	try {
	    // The aliases are handed to the config keyed by node id. A StpException leaves the tree
	    // cleared.
	    nodes = stpConfig.getNodes(aliasMap);
	} catch (StpException e) {
	    e.printStackTrace();
	    SwingUtilities.invokeLater(updateTree);
	    return;
	}

	for (SignalTapNode node : nodes) {
	    NodeLabel nodeLabel = new NodeLabel(node.getName(), node.getId());

	    StpTreeNode stpNode = new StpTreeNode(nodeLabel);

	    List<SignalTapBit> bits = node.getBits();

	    for (SignalTapBit bit : bits) {
		BitLabel bitLabel = new BitLabel(bit);
		stpNode.add(new StpTreeNode(bitLabel));
	    }
	    root.add(stpNode);
	}


	SwingUtilities.invokeLater(updateTree);
    }

    /**
     * Walks every leaf and keys each bit's level by its parent's node id and the bit index. The
     * root on its own, and any node without bits, are leaves that hold no BitLabel, so they are
     * skipped.
     */
    public Map<QuartusStpNodeMapping.Bit, ETriggerLevel> getTriggerLevels() {
	Map<QuartusStpNodeMapping.Bit, ETriggerLevel> map = new HashMap<QuartusStpNodeMapping.Bit, ETriggerLevel>();

	StpTreeNode root = (StpTreeNode) tree.getModel().getRoot();

	List<StpTreeNode> leaves = root.getLeaves();

	for (StpTreeNode leave : leaves) {
	    Object object = leave.getUserObject();

	    if (object instanceof BitLabel) {
		BitLabel bitLabel = (BitLabel) object;

		StpTreeNode parent = (StpTreeNode) leave.getParent();

		NodeLabel nodeLabel = (NodeLabel) parent.getUserObject();

		int bitIndex = bitLabel.getBitIndex();
		int id = nodeLabel.getId();
		ETriggerLevel triggerLevel = bitLabel.getTriggerLevel();

		map.put(new QuartusStpNodeMapping.Bit(id, bitIndex, -1), triggerLevel);
	    }
	}

	return map;
    }

    /**
     * toString supplies the text JTree draws for a node row.
     */
    private static class NodeLabel {
	private String displayName;
	private Integer id;

	public NodeLabel(String displayName, int id) {
	    this.displayName = displayName;
	    this.id = id;
	}

	@Override
	public String toString() {
	    return displayName;
	}

	public String getDisplayName() {
	    return displayName;
	}

	public Integer getId() {
	    return id;
	}
    }

    private static class BitLabel {

	private SignalTapBit bit;

	@Override
	public String toString() {
	    // For example, bit 3 is drawn as "3 - " followed by its trigger level.
	    return bit.getBitIndex() + " - " + bit.getTriggerLevel();
	}

	public BitLabel(SignalTapBit bit) {
	    this.bit = bit;
	}

	/**
	 * Keeps the bit index and replaces only the level.
	 */
	public void setTriggerLevel(ETriggerLevel trigger) {
	    bit = new SignalTapBit(bit.getBitIndex(), trigger);
	}

	public int getBitIndex() {
	    return bit.getBitIndex();
	}

	public ETriggerLevel getTriggerLevel() {
	    return bit.getTriggerLevel();
	}
    }

    private static class StpTreeNode extends DefaultMutableTreeNode {

	public StpTreeNode(Object userObject) {
	    super(userObject);
	}

	/**
	 * Collects leaves depth-first in child order, and a node that is itself a leaf returns just
	 * itself.
	 */
	public List<StpTreeNode> getLeaves() {
	    List<StpTreeNode> leaves = new LinkedList<SignalTapTriggerPanel.StpTreeNode>();

	    if (this.isLeaf()) {
		leaves.add(this);
	    }
	    else {
		Enumeration<?> children = children();

		while (children.hasMoreElements()) {
		    StpTreeNode child = (StpTreeNode) children.nextElement();

		    leaves.addAll(child.getLeaves());
		}
	    }

	    return leaves;
	}
    }
}
