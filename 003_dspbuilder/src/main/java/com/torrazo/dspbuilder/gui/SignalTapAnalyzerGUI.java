/*
 * Shows a window for one model block that loads the SignalTap II configuration of the block's
 * Quartus project, lists its nodes in a trigger panel and, on Acquire, writes the configuration
 * and runs a MATLAB plot command. setQuartusProject finds the .stp file and reads it into the
 * shared StpConfig, which the trigger panel, the JTAG listener and the Acquire handler all read
 * and change. When the config is not yet configured, the JTAG listener and Acquire read the file
 * again. A model-wide StpFileChangedEvent also rereads it and refreshes the tree. Acquire builds
 * the MatlabSiganlInfo list returned by getMatlabSignalInfo.
 */
package com.torrazo.dspbuilder.gui;

import com.torrazo.dspbuilder.common.IDSPBListener;
import com.torrazo.dspbuilder.signaltap.StpConfig;
import com.torrazo.dspbuilder.signaltap.StpException;
import com.torrazo.dspbuilder.simulation.AbstractBlock;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.IBlockListener;
import com.torrazo.dspbuilder.simulation.Model;
import com.torrazo.dspbuilder.simulation.extensions.ISignalTapNode;
import com.torrazo.dspbuilder.simulink.SimulinkPath;
import com.torrazo.dspbuilder.util.MdlXml;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class SignalTapAnalyzerGUI extends AbstractToolGUI {
    private static final int INITIALHEIGHT = 700;

    private File stpFile;
    /**
     * This one StpConfig is handed to the trigger panel as well, so readFile, setTriggerLevels,
     * the JTAG setters and write all act on the same parsed state.
     */
    private StpConfig stpConfig = new StpConfig();
    /**
     * Stays null until an Acquire gets past writing the file and reading bit positions, and each
     * such Acquire builds a new list.
     */
    private Collection<MatlabSiganlInfo> matlabSignalInfos;
    private SignalTapTriggerPanel signalTapTriggerPanel;
    private JtagPanel jtagPanel;

    public SignalTapAnalyzerGUI(Block block) {
	super("SignalTap II Logic Analyzer", block);

	// Must exist before getParametersPanel runs, because that method places this panel in the
	// layout.
	signalTapTriggerPanel = new SignalTapTriggerPanel(stpConfig, block);

	init(null);

	IDSPBListener<StpFileChangedEvent> listener = new IDSPBListener<StpFileChangedEvent>() {
        @Override
        public void receiveEvent(StpFileChangedEvent event) {
            // The event can arrive before any project has been set, while stpFile is still null.
            // Read errors are ignored, and because setNodes is skipped the tree keeps its old
            // content.
            if (stpConfig == null || stpFile == null) {
                return;
            }
            try {
                stpConfig.readFile(stpFile);
            } catch (IOException e) {
                return;
            } catch (StpException e) {
                return;
            }
            signalTapTriggerPanel.setNodes(stpConfig);
        }
    };

	// Registered on the model so that any StpFileChangedEvent posted there rereads the file. The
	// block listener below removes it when the block is removed, so a removed block's window stops
	// reacting.
	block.getModel().registerEventListener(StpFileChangedEvent.class, listener);

	block.addBlockListener(new IBlockListener() {
        @Override
        public void blockRenamed(AbstractBlock block) { }
        @SuppressWarnings("unchecked")
        @Override
        public void blockRemoved(AbstractBlock removed) {
            getBlock().getModel().removeEventListener(
                    StpFileChangedEvent.class, listener);
        }
    });
    }

    @Override
    protected void setQuartusProject(File file) {
	super.setQuartusProject(file);
		
	// The .stp path is derived from the project file. A parse or read failure is only logged.
	// setNodes still runs, so an unconfigured config leaves the tree holding just its root.
	stpFile = MdlXml.getQuartusStpFile(file);

	try {
	    stpConfig.readFile(stpFile);
	} catch (StpException e) {
	    getLogStream().println("Cannot parse SignalTap II file " + stpFile.getAbsolutePath() + "\n"
		    + "Compile the design using the Signal Compiler block before using the SignalTap II Logic Analyzer.");
	} catch (IOException e) {
	    getLogStream().println("Cannot read SignalTap II file " + stpFile.getAbsolutePath() + "\n"
		    + "Compile the design using the Signal Compiler block before using the SignalTap II Logic Analyzer.");
	}
		
	signalTapTriggerPanel.setNodes(stpConfig);
    }

    @Override
    protected JPanel getParametersPanel() {
	
	// Each call creates a new JtagPanel and overwrites the field, and getJtagPanel returns the
	// latest one.
	jtagPanel = new JtagPanel();
	
	JPanel parameters = new JPanel(new GridBagLayout());
	
	GridBagConstraints panelConstraints = new GridBagConstraints();
	panelConstraints.weightx = 1.0;
	panelConstraints.fill = GridBagConstraints.BOTH;
	panelConstraints.anchor = GridBagConstraints.LINE_START;
	

	GridBagConstraints buttonConstraints = new GridBagConstraints();
	buttonConstraints.weightx = 1.0;
	buttonConstraints.fill = GridBagConstraints.NONE;
	
	JButton acquireButton = new JButton("Acquire");
		//Create JPanel to hold jtag and acquire button
	JPanel acquireJtagPanel = new JPanel(new GridBagLayout());
	acquireJtagPanel.setBorder(BorderFactory.createTitledBorder(""));
	// x is the column index: the JTAG panel goes in column 0 and the button in column 1, both on
	// row 0.
	int x=0;
	//Add jtagPanel to JPanel
	AbstractParameterPanel.addToGrid(acquireJtagPanel, jtagPanel, x++, 0, panelConstraints);
	//Add acquireButton to JPanel
	AbstractParameterPanel.addToGrid(acquireJtagPanel, acquireButton, x++, 0 , buttonConstraints);
	
	//Place acquireJtagPanel onto parameterPanel
	x=0;
	// The outer grid uses the same scheme: the JTAG and Acquire box goes in column 0 and the
	// trigger panel in column 1.
	AbstractParameterPanel.addToGrid(parameters, acquireJtagPanel, x++, 0, panelConstraints);
	//Place trigger panel onto parameterPanel
	AbstractParameterPanel.addToGrid(parameters, signalTapTriggerPanel, x++, 0, panelConstraints);

	//Handle Events
	
	jtagPanel.addItemListener(new ItemListener() {
	    @Override
	    public void itemStateChanged(ItemEvent e) {
	    	// The file may not have parsed when the project was set, so reading is retried here;
	    	// on failure the error is logged and Acquire applies the device choice after a later read.
	    	if (!stpConfig.isConfigured()) {
			    try {
					stpConfig.readFile(stpFile);
					signalTapTriggerPanel.setNodes(stpConfig);
			    } catch (StpException e1) {
					getLogStream().println("Can't parse SignalTap II file " + stpFile.getAbsolutePath());
					return;
			    } catch (IOException e1) {
				getLogStream().println("Can't read SignalTap II file " + stpFile.getAbsolutePath());
				return;
			    }			
	    	}
			applyJtagChoice();
	    }
	});
	
	acquireButton.addActionListener(new ActionListener() {
	    
	    @Override
	    public void actionPerformed(ActionEvent e) {
			PrintStream logStream = getLogStream();
			
			// Without a selected device, nothing is written or plotted.
			if (jtagPanel.getDeviceName() == null) {
				return;
			}

			// On a fresh read the tree is refreshed and the run stops if the config is still
			// unconfigured. The JTAG choice is applied only on this path; an already configured
			// config keeps whatever device and cable were last set.
			if (!stpConfig.isConfigured()) {
			    try {
					stpConfig.readFile(stpFile);
			    } catch (IOException e1) {
					logStream.println("Can't read SignalTap II file " + stpFile.getAbsolutePath());
			    } catch (StpException e1) {
					logStream.println("Can't parse SignalTap II file " + stpFile.getAbsolutePath());
			    }
			    signalTapTriggerPanel.setNodes(stpConfig);
				if (!stpConfig.isConfigured()) {
					return;
				}
				applyJtagChoice();
			}
			
			try {
			    // The configuration is written before the plot command runs. A failure to open or
			    // write the file is logged and the plot is skipped.
			    stpConfig.write();
			} catch (FileNotFoundException e1) {
			    logStream.println("Can't open SignalTap II file " + stpFile.getAbsolutePath() + " for writing.");
			    return;
			} catch (IOException e1) {
			    logStream.println("Can't write SignalTap II file " + stpFile.getAbsolutePath());
			    return;
			}
			Map<Integer, String> posMap = null;
			try {
				// Maps each node id to its bit-position string. A file the config does not
				// recognise stops the acquisition.
				posMap = stpConfig.getBitPositionsForMatlab();
			} catch (StpException e1) {
			    logStream.println("Unrecognized SignalTap II file " + stpFile.getAbsolutePath() + ". Re-run synthesis using the Signal Compiler block.");
			    return;
			}

			
			Model model = getBlock().getModel();

			matlabSignalInfos = new ArrayList<>(posMap.size());

			//Iterate over all stpNodes in the model
			for(Block stpNode : model.getAllBlocksWithExtension(ISignalTapNode.class)) {
			    //get bit positions for this stpNode from the stpMap
			    String bitPositions = posMap.get(Integer.parseInt(stpNode.getParamMap().get("id")));

			    //get stpNodes path
			    String matlabPath = stpNode.getName();

			    //check if the data type is undefined
			    AbstractPortDescription stpInPort = stpNode.getInPorts().get(0);
			    // Only the first input port is checked, and the three warnings are printed once
			    // for each node that has no type.
			    if(stpInPort.getType() == null){
			    	logStream.println("Warning: Data type unknown for SignalTap II nodes.");
			    	logStream.println("Warning:    Assuming unsigned integer types.");
			    	logStream.println("Warning:    Update diagram (ctrl-d) to perform type propagation.");
			    }
			    
			    //Create a matlab signal info object
			    matlabSignalInfos.add(new MatlabSiganlInfo(matlabPath, bitPositions));
			}//for (Block stpNode

			// Single quotes are doubled so the path stays one MATLAB string literal
			String args = "('" + stpFile.getAbsolutePath().replace("'", "''") + "', GUI);";
			// For example, a file at /work/it's.stp gives the command
			// alt_dspbuilder_internal_stp_plot('/work/it''s.stp', GUI);
			getMatlabCommandCallback().executeMatlabCommand("alt_dspbuilder_internal_stp_plot" + args);
		}//actionPerformed
	});//addActionListener
	
	return parameters;
    }

    /**
     * Returns null until the first Acquire that reaches the node loop.
     */
    public Collection<MatlabSiganlInfo> getMatlabSignalInfo() {
	return matlabSignalInfos;
    }
    
    
    
    @Deprecated
    public String getSimulinkUpdateCommand() {
	// Always returns null.
	return null;
    }

    @Override
    public void setSimulinkParameters(Map<String, String> instantiationParameters) {
	
    }

    /**
     * Pairs a block path with the bit-position string for that node. The signal name and the path
     * both come from the SimulinkPath built from the given path.
     */
    public static class MatlabSiganlInfo {
	private String bitPositions;
	private SimulinkPath blockPath;

	public String getBitPositions() {
	    return bitPositions;
	}

	public String getSignalName() {
	    return blockPath.getName();
	}
	
	public String getBlockPath() {
	    return blockPath.getPath();
	}
	
	public MatlabSiganlInfo(String path, String bitPositions) {
	    blockPath = new SimulinkPath(path);
	    this.bitPositions = bitPositions;
	}
    }

    /**
     * Standalone entry point that builds the window on the event thread with a null block, reads a
     * fixed .stp file and fills the trigger tree from it.
     */
    public static void main(String[] args) throws Exception {
	
	SwingUtilities.invokeAndWait(new Runnable() {
	    
	    @Override
	    public void run() {
		SignalTapAnalyzerGUI stpGUI = new SignalTapAnalyzerGUI(null);
		stpGUI.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		stpGUI.setVisible(true);
		stpGUI.stpFile = new File("d:\\stp\\new.stp");

		try {
		    stpGUI.stpConfig.readFile(stpGUI.stpFile);

		} catch (IOException e) {
		    e.printStackTrace();
		} catch (StpException e) {
		    e.printStackTrace();
		}
		stpGUI.signalTapTriggerPanel.setNodes(stpGUI.stpConfig);
		
		try {
		    stpGUI.stpConfig.getTriggerLevels();
		} catch (StpException e) {
		    e.printStackTrace();
		}
	    }
	});
    }

    JtagPanel getJtagPanel() {
    	return jtagPanel;
    }
    
    @Override
	protected int getInitialHeight() {
		return INITIALHEIGHT;
	}

    /** Puts the JTAG panel's device and cable into the SignalTap configuration. */
    private void applyJtagChoice() {
	// The device is set only when a name is selected, and the cable only when its name is
	// non-null, so null values never overwrite earlier settings.
	int selectedDevice = jtagPanel.getDeviceIndex();
	long deviceID = jtagPanel.getDeviceId();
	String deviceName = jtagPanel.getDeviceName();
	String jtagChainName = jtagPanel.getCableName();
	if( deviceName != null ) {
		stpConfig.setJtagDevice(selectedDevice, deviceName, deviceID );
	}
	if( jtagChainName != null ) {
		stpConfig.setJtagChain( jtagChainName );
	}
    }
}
