package com.torrazo.dspbuilder.gui;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.QuartusReportInfo;
import com.torrazo.dspbuilder.quartusproject.ProjectSettings;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.blocks.HilIIBlock;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.dspbuilder.workthread.FullHDLGenerationJob;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.filechooser.FileFilter;

/**
 * GUI for the HIL II Flow.
 * 
 */
public class HilIIGUI extends AbstractToolGUI {

	private static final int INITIALHEIGHT = 700;

	// buttons etc
	private JButton chooseModelButton;
	@SuppressWarnings("unused")
	private JLabel chooseModelLabel;

	private JButton compileModelButton;
	private JButton programDeviceButton;
	@SuppressWarnings("unused")
	// storage for value returned by jtagPanel
	private JtagPanel jtagPanel;
	private JEditorPane deviceNameBox;
	private JCheckBox burstModeCheckbox; // HIL2
	private JEditorPane burstLengthBox; // HIL2
	private JCheckBox frameModeCheckbox; // HIL2
	private JLabel inputSyncLabel; // HIL2
	private JLabel outputSyncLabel; // HIL2
	private JComboBox inputSyncCombo; // HIL2
	private JComboBox outputSyncCombo; // HIL2
	private String[] inputSignalNames; // HIL2: input signal names
	private String[] outputSignalNames; // HIL2: output signal
	private HilIIParameterPanel paramPanel;

	// other stuff
	private JFileChooser chooser;
	private File entityFile;

	private String modelDirectory;
	private String qProjectName;
	
	private String deviceName;
	private String deviceFamily;
	private QuartusReportInfo quartusReportInfo;
	
	
	private final static int MINWIDTH = 50;

	private HilIIBlock hil2Block;
	
	public HilIIGUI(Block block) {
		super("DSPBuilder - Hardware In the Loop", block);
		init(null);
	}


	@Override
	protected JPanel getParametersPanel() {
		// Built once and cached. Its constructor also attaches every button listener, so building
		// it again would register the listeners twice.
		if (paramPanel == null) {
			paramPanel = new HilIIParameterPanel();
		}
		return paramPanel;
	}
	/**
	 * Standalone entry point, opens the GUI without a block.
	 * 
	 * @param args
	 * @throws Exception
	 */
	public static void main(String args[]) throws Exception {
		try {
			// If the system look and feel fails, the trace is printed and the default look and
			// feel is kept.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The frame is built and shown on the event dispatch thread. invokeAndWait blocks main
		// until it is visible.
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {

				// The frame opens without a block. Actions that cast or use the block need one
				// set.
				HilIIGUI iigui = new HilIIGUI(null);
				iigui.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				iigui.setVisible(true);

			}
		});
	}

	private void addButtonEventListeners() {

		/*
		 * Event Listeners
		 */
		chooseModelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The chooser is created once. Its starting directory is fixed on the first open:
				// the parent of the chosen model if there is one, otherwise modelDirectory. Later
				// opens reuse the chooser's own last location.
				if (chooser == null) {
					chooser = new JFileChooser();

					if (entityFile != null) {
						chooser.setCurrentDirectory(entityFile.getParentFile());
					} else if (modelDirectory != null) {
						chooser.setCurrentDirectory(new File(modelDirectory));
					}

					// With the accept-all filter removed, only .mdl files can be picked.
					// Directories stay visible so the user can navigate.
					chooser.setAcceptAllFileFilterUsed(false);
					chooser.setFileFilter(new FileFilter() {

						public boolean accept(File file) {
							if (file.isDirectory()) {
								return true;
							}

							// The extension check ignores case, so ".MDL" is also accepted.
							if (file.getName().toLowerCase().endsWith(".mdl")) {
								return true;
							}
							return false;
						}

						public String getDescription() {
							return "*.mdl";
						}
					});
				}

				int returnVal = chooser.showOpenDialog(null);

				if (returnVal == JFileChooser.APPROVE_OPTION) {
					getLogStream().println(
							"Model selected: " + chooser.getSelectedFile()
									+ "\n");

					entityFile = chooser.getSelectedFile();
					createHilEntityFromModelFile(entityFile);
					
				} else if (entityFile != null) {
					getLogStream().println(
							"Action cancelled. Use old model "
									+ entityFile.getName() + "\n");
				} else {
					getLogStream().println(
							"Action cancelled. No model was selected!\n");
				}
			}
		});

		burstModeCheckbox.addActionListener(new ActionListener() { // HIL II
					public void actionPerformed(ActionEvent actionEvent) {
						// Burst length and frame mode can be edited only while burst mode is
						// selected.
						if (getBurstModeCheckEnabled()) {
							burstLengthBox.setEnabled(true);
							frameModeCheckbox.setEnabled(true);
						} else {
							burstLengthBox.setEnabled(false);
							// setSelected does not fire this box's ActionListener, so the
							// frame-mode listener will not run here. The sync combos are therefore
							// disabled directly below, which keeps frame mode from staying active
							// while burst mode is off.
							frameModeCheckbox.setSelected(false); // disable
																	// frame
																	// mode
							frameModeCheckbox.setEnabled(false); // force false
																	// (is this
																	// correct?)

							// also need to disable frame mode options
							inputSyncCombo.setEnabled(false);
							outputSyncCombo.setEnabled(false);
						}

					}
				});

		frameModeCheckbox.addActionListener(new ActionListener() { // HIL II
					public void actionPerformed(ActionEvent actionEvent) {
						boolean frameModeEnabled = getFrameModeCheckEnabled();

						try {
							if (frameModeEnabled) {
								// enable the input sync signal select combo box
								inputSyncCombo.setEnabled(true);
								// fill it with the signals
								inputSignalNames = getInputSignalNames();
								// This drops the "Select signal" placeholder. The list is rebuilt
								// each time frame mode is switched on, so it reflects the ports of
								// the current block.
								inputSyncCombo.removeAllItems();
								for (int i = 0; i < inputSignalNames.length; i++) {
									inputSyncCombo.addItem(inputSignalNames[i]);
								}
								// enable the output sync signal select combo
								// box
								outputSyncCombo.setEnabled(true);
								// fill it with the signals
								outputSignalNames = getOutputSignalNames();
								outputSyncCombo.removeAllItems();
								for (int i = 0; i < outputSignalNames.length; i++) {
									outputSyncCombo
											.addItem(outputSignalNames[i]);
								}

							} else {
								inputSyncCombo.setEnabled(false);
								outputSyncCombo.setEnabled(false);
							}

						} catch (DSPBuilderException e) {
							e.printStackTrace(); // the user is also notified below
							appendMessage("Error: " + e.getMessage() + "\n");
							frameModeCheckbox.setSelected(false);
							inputSyncCombo.setEnabled(false);
							outputSyncCombo.setEnabled(false);
						}
					}
				});

		compileModelButton.addActionListener(new ActionListener() { // Hil II
					public void actionPerformed(ActionEvent actionEvent) {
						deviceName = deviceNameBox.getText();
						// Compilation requires a device name. An empty box only logs a hint and
						// starts nothing.
						if (deviceName == null || deviceName.length() == 0) {
							getLogStream()
									.println(
											"Please enter a device name matching  the DSP development board \n");
						} else {
							compileHilEntity();
						}
					}
				});

	}

	private void createHilEntityFromModelFile(File entityFile2) {

		IMessageLogger messageLogger = new IMessageLogger() {

			// This limit applies per logger, and a new logger is created for each model load, so
			// the count starts again at zero for every chosen file.
			static final int MAX_MESSAGES = 10; // max messages to display, HilIIGUI only.
			
			private int count = 0;

			// Only messages with severity zero or higher are counted. With 15 such messages, the
			// first 10 are shown, the 11th is replaced by the skip note, and the last 4 are
			// counted silently.
			public void receiveMessage(IMessage message) {
				if (message.getLevel().getSeverity() >= 0) {
					if(count < MAX_MESSAGES) {
						appendMessage(message.getProblemDescription() + "\n");
					}
					else if(count == MAX_MESSAGES) {
						appendMessage("... (further messages skipped)\n");
					}
					count++;
				}
			}
		};

		try {
			// This assumes the GUI was opened for a HilIIBlock. Entry through main passes a null
			// block.
			hil2Block = (HilIIBlock) getBlock();
			hil2Block.readHilEntityFromModel(entityFile2, modelDirectory,
					messageLogger);
			// update the block parameter list in MatLab
			applyParametersToSimulinkBlock();
		} catch (DSPBuilderException e) {
			appendMessage("Internal error: " + e.getMessage() + "\n");
			appendMessage("Failed to create HIL block from model: " + entityFile2  + "\n");
		}

	}

	/**
	 * Populate HDL and Quartus project
	 */
	private void compileHilEntity() {
		// Nothing can be built before a model has been chosen.
		if (entityFile == null) {
			getLogStream().println("Please choose a model first\n");
			return;
		}

		// A job is queued only when the work thread is idle. The block still receives qProjectName
		// below, which may come from an earlier doCreateProject call if this one was skipped.
		if (!getWorkThread().isBusy()) {
			doCreateProject(); // steps thru FullHDLGenerationJob cases
		}
		
		// now we get the name of the Quartus project from our MDL file.
		if(qProjectName != null && qProjectName.length() != 0) { // make sure we got a non-zero length name
			hil2Block.setQProjectName(qProjectName); // we tell the HilIIBlock
													 //  to cause Quartus to 
													 // compile this project
		}										 
	}
	
	@Override
	public void setSimulinkParameters(Map<String, String> parameters) {
		// to-do: not finished yet...
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {

			}
		});

	}

	public String getSimulinkUpdateCommand() {
		return new StringBuffer().toString();
	}


	@Override
	protected int getInitialHeight() {
		return INITIALHEIGHT;
	}

	public void init() {
		// nothing to do	
	}


	// grab the modelDirectory from the model file path
	public void setModelFile(String modelFileName) {
		File modelFile = new File(modelFileName);
		// getParent returns null for a bare file name with no directory part. In that case
		// modelDirectory becomes null.
		modelDirectory = modelFile.getParent();
	}

	
	/**
	 * Save this Block to the mdl file via matlab
	 * 
	 * @throws DSPBuilderException
	 */
	private void applyParametersToSimulinkBlock() throws DSPBuilderException {
		// Make the cursor appear busy and then revert back to normal after the
		// action is completed. Ideally
		// this would be better associated with change of param panes but
		// unfortunately the GUI will not redraw
		// the cursor until the action is completed.
		try {
			setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			executeUpdateSimulinkParams();
		} finally {
			setCursor(Cursor.getDefaultCursor());
		}
	}

	protected void executeUpdateSimulinkParams() {
		// This runs a fixed MATLAB command through the callback. The names javahandle and
		// simulinkHandle must exist in the MATLAB session.
		getMatlabCommandCallback().executeMatlabCommand("updateChangedParameters(javahandle,simulinkHandle);");
	}

	
	// convenience method
	private boolean getBurstModeCheckEnabled() {
		return burstModeCheckbox.isSelected();
	}

	// convenience method
	private boolean getFrameModeCheckEnabled() {
		return frameModeCheckbox.isSelected();
	}

	private ProjectSettings createProjectSettings() throws DSPBuilderException {
		try {
			return new ProjectSettings(deviceFamily, deviceName, false, 0, "",
					getClockSettings());
		} catch (DSPBuilderException e) {
			// The error is logged here so that doCreateProject can return silently. The user has
			// already seen the cause by then.
			getLogStream().println("Error: " + e.getMessage());
			throw e;
		}
	}

	@SuppressWarnings("unchecked")
	private void doCreateProject() {
		ProjectSettings projectSettings;
		try {
			projectSettings = createProjectSettings();
		} catch (DSPBuilderException e) {
			return;
		}

		FullHDLGenerationJob job = new FullHDLGenerationJob(entityFile,
				getLogStream(), getMatlabCommandCallback(),
				FullHDLGenerationJob.Stage.CREATE_PROJECT, null, projectSettings, quartusReportInfo);
		// Queuing returns at once, so HDL generation and project creation happen after this method
		// returns.
		getWorkThread().addJob(job);
		
		// we get the Quartus project name now too, for subsequent compilations.
		qProjectName = MdlXml.getQuartusProjectName(entityFile);

	}

	private String[] getInputSignalNames() throws DSPBuilderException {
		if (hil2Block == null) {
			throw new DSPBuilderException("No model has been selected.");
		}
		String[] inputSignalNames = hil2Block.getInputPortNames();
		// This ensures the combo offers exactly one entry per input port. On a mismatch, the
		// frame-mode listener catches the exception and prints it.
		if (hil2Block.getNumberOfInputs() != inputSignalNames.length) {
			throw new DSPBuilderException(
					"Internal Error:  number of input does not match the number of input names.");
		}
		return inputSignalNames;
	}

	private String[] getOutputSignalNames() throws DSPBuilderException {
		String[] outputNames = hil2Block.getOutputPortNames();

		// This is the same count check as for inputs, applied to the output ports.
		if (hil2Block.getNumberOfOutputs() != outputNames.length) {
			throw new DSPBuilderException(
					"Internal Error: Value of n_output_port does not match the number of output port names.");
		}
		return outputNames;
	}

	@SuppressWarnings("serial")
	class HilIIParameterPanel extends AbstractParameterPanel {

		/**
		 * Create the param panel and fill it
		 */
		public HilIIParameterPanel() {
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.weightx = 1.0;
			constraints.fill = GridBagConstraints.BOTH;
			constraints.anchor = GridBagConstraints.LINE_START;

			JPanel configTabPanel = new JPanel(new GridBagLayout());
			setupConfigureTabPane(configTabPanel);

			JPanel compileOptionsTabPanel = new JPanel(new GridBagLayout());
			setupCompileOptionsTabPane(compileOptionsTabPanel);

			// will contain a checkbox for burst mode and another for frame mode
			JPanel operationOptionsTabPanel = new JPanel(new GridBagLayout());
			setupOperationOptionsPane(operationOptionsTabPanel);

			// the JTabbedPane is like a notebook widget or a
			// bunch of overlapping cards
			JTabbedPane tabPane = new JTabbedPane();
			// The tabs appear in insertion order: configure, operation mode, then compile.
			tabPane.addTab("Configure HIL", configTabPanel);
			tabPane.addTab("Operation Mode", operationOptionsTabPanel);
			tabPane.addTab("Compile HIL", compileOptionsTabPanel);
			int curRow = 0;
			addToGrid(this, tabPane, curRow++, 0, constraints);

			// The listeners refer to the buttons, checkboxes and combos built by the three setup
			// calls above, so this call must come after them.
			addButtonEventListeners();

		} // end HilIIParameterPanel constructor

		/**
		 * This(tab) pane contains stuff like the select file button
		 * 
		 * @param tabPanel
		 *            - the tab
		 */
		private void setupConfigureTabPane(JPanel tabPanel) {
			// basic layout stuff
			GridBagConstraints tabPaneConstraints = new GridBagConstraints();
			tabPaneConstraints.weightx = 1.0;
			tabPaneConstraints.fill = GridBagConstraints.BOTH;
			tabPaneConstraints.anchor = GridBagConstraints.LINE_START;
			tabPaneConstraints.gridx = 0;
			tabPaneConstraints.gridy = 0;
			tabPaneConstraints.gridwidth = 1;
			tabPaneConstraints.gridheight = 1;

			// use the outerPanel to enclose the others
			JPanel configureOuterPanel = new JPanel(new GridBagLayout());

			int row = 0;

			JPanel selectModelPanel = new JPanel(new GridBagLayout());

			selectModelPanel.setBorder(BorderFactory.createTitledBorder(""));
			addToGrid(configureOuterPanel, selectModelPanel, row++, 0,
					tabPaneConstraints);

			chooseModelButton = new JButton(" Choose  ");
			chooseModelLabel = new JLabel("Select a model file");
			addButton(selectModelPanel, 0, chooseModelButton, chooseModelLabel);

			int col = 0;
			// add to the tabbed pane
			addToGrid(tabPanel, configureOuterPanel, col++, 0, tabPaneConstraints);

		} // end of setupConfigureTabPane

		/**
		 * This tab panel contains stuff like program button, serial number
		 * select and JTAG select
		 * 
		 * @param tabPanel
		 */
		private void setupCompileOptionsTabPane(JPanel tabPanel) {
			// basic layout stuff
			GridBagConstraints tabPaneConstraints = new GridBagConstraints();
			tabPaneConstraints.weightx = 1.0;
			// A zero weighty gives this tab no extra vertical space when the window grows.
			tabPaneConstraints.weighty = 0.0; // for look only (aesthetic)
			tabPaneConstraints.fill = GridBagConstraints.BOTH;
			tabPaneConstraints.anchor = GridBagConstraints.LINE_START;

			int row = 0; // for gridbag layout

			/*
			 * Cable JTAG configuration
			 */
			// use the outerPanel to enclose the others
			JPanel hardwareOuterPanel = new JPanel(new GridBagLayout());

			JPanel jtagConfigurePanel = new JPanel(new GridBagLayout());
			jtagConfigurePanel.setBorder(BorderFactory.createTitledBorder(""));

			addToGrid(hardwareOuterPanel, jtagConfigurePanel, row++, 0,
					tabPaneConstraints);

			jtagPanel = new JtagPanel(); // add the jtag panel
			addToGrid(jtagConfigurePanel, jtagPanel, 0, 0, tabPaneConstraints);

			/*
			 * Specify Device
			 */
			JPanel selectDevicePane = new JPanel(new GridBagLayout());
			selectDevicePane.setBorder(BorderFactory.createTitledBorder(""));

			addToGrid(hardwareOuterPanel, selectDevicePane, row++, 0,
					tabPaneConstraints);

			JPanel subPane = new JPanel(new GridBagLayout());

			// The shared constraints are switched to NONE only for subPane, so the device row
			// keeps its natural size. BOTH is restored below for the label and the text box.
			tabPaneConstraints.fill = GridBagConstraints.NONE;
			addToGrid(selectDevicePane, subPane, 0, 0, tabPaneConstraints);

			int col = 0;

			JLabel specifyDeviceLabel = new JLabel(" Specify Device: ");
			tabPaneConstraints.fill = GridBagConstraints.BOTH; // this oughta
																// work
			addToGrid(subPane, specifyDeviceLabel, col, 0, tabPaneConstraints);
			subPane.add(specifyDeviceLabel);

			deviceNameBox = new JEditorPane();

			Dimension pref = deviceNameBox.getPreferredSize();
			// The device box is widened by MINWIDTH beyond its preferred width. For example, a
			// preferred width of 100 gives 150.
			deviceNameBox.setSize(MINWIDTH + pref.width, pref.height);

			addToGrid(subPane, deviceNameBox, col++, 1, tabPaneConstraints);
			/*
			 * Compile and program buttons
			 */
			// ugly grid bag-ography below
			JPanel buttonPanel = new JPanel(new GridBagLayout());
			addToGrid(hardwareOuterPanel, buttonPanel, row++, 0,
					tabPaneConstraints);

			int buttonCol = 0;

			JPanel subpanel1 = new JPanel(new GridBagLayout());

			addToGrid(buttonPanel, subpanel1, buttonCol++, 0, tabPaneConstraints);

			subpanel1.setBorder(BorderFactory.createTitledBorder(""));
			// list of buttons
			compileModelButton = new JButton("Compile");
			JLabel buttonLabel;
			buttonLabel = new JLabel("Compile HIL project");
			addButton(subpanel1, 0, compileModelButton, buttonLabel);

			JPanel subpanel2 = new JPanel(new GridBagLayout());
			addToGrid(buttonPanel, subpanel2, buttonCol++, 0,
					tabPaneConstraints);

			subpanel2.setBorder(BorderFactory.createTitledBorder(""));
			programDeviceButton = new JButton("Program");
			buttonLabel = new JLabel("Program selected device");
			addButton(subpanel2, 0, programDeviceButton, buttonLabel);

			addToGrid(tabPanel, hardwareOuterPanel, 0, 0,
					tabPaneConstraints);

		} // end of setupCompileOptionsTabPane

		/**
		 * 
		 * @param tabPanel
		 */
		private void setupOperationOptionsPane(JPanel tabPanel) {
			// basic layout stuff
			GridBagConstraints tabPaneConstraints = new GridBagConstraints();
			tabPaneConstraints.weightx = 1.0;
			tabPaneConstraints.fill = GridBagConstraints.BOTH;
			tabPaneConstraints.anchor = GridBagConstraints.LINE_START;
			int row = 0;
			// HIL II operational parameters
			// outer panel (may need to enclose this in scroll pane)
			JPanel hil2OperationalOptionsPanel = new JPanel(new GridBagLayout());
			// super panel
			JPanel burstModePanel = new JPanel(new GridBagLayout());

			addToGrid(hil2OperationalOptionsPanel, burstModePanel, row++, 0,
					tabPaneConstraints);
			// set border and title
			burstModePanel.setBorder(BorderFactory
					.createTitledBorder("Burst mode"));
			int curRow = 0;

			JPanel textboxPanel = new JPanel(new GridBagLayout());
			addToGrid(burstModePanel, textboxPanel, curRow++, 0,
					tabPaneConstraints);
			addToGrid(
					textboxPanel,
					new JLabel(
							"<html>Burst mode allows faster HIL operation, but introduces latency on the outputs equaled to the burst length specified</html>"),
					0, 0, tabPaneConstraints);
			JPanel burstModeCheckBoxPanel = new JPanel(new GridBagLayout());
			// placed second in burstModePanel
			addToGrid(burstModePanel, burstModeCheckBoxPanel, curRow++, 0,
					tabPaneConstraints);
			int checkBoxRow = 0;
			// sub panel
			JPanel burstModeCheckBoxSubPanel = new JPanel(new GridBagLayout());
			// put it in burstModeCheckBoxPanel
			addToGrid(burstModeCheckBoxPanel, burstModeCheckBoxSubPanel, checkBoxRow++, 0,
					tabPaneConstraints);
			// burst mode checkbox
			burstModeCheckbox = new JCheckBox("Apply burst mode ");
			burstModeCheckbox.setSelected(false); // by default do not apply
											// this default value should come
											// from saved xml params stored in
											// HIL2block TODO Discuss
			addToGrid(burstModeCheckBoxSubPanel, burstModeCheckbox, 0, 0,
					tabPaneConstraints);

			// fill vertically
			GridBagConstraints burstLengthConstraints = new GridBagConstraints();
			burstLengthConstraints.weightx = 1.0;
			burstLengthConstraints.fill = GridBagConstraints.VERTICAL;
			burstLengthConstraints.anchor = GridBagConstraints.LINE_START;
			// sub-sub pane
			JPanel textPanelBurstLengthValues = new JPanel(new GridBagLayout());
			// put this to the right of the burstModeCheckBox
			addToGrid(burstModeCheckBoxSubPanel, textPanelBurstLengthValues, 0, 2,
					burstLengthConstraints);
			burstLengthConstraints.anchor = GridBagConstraints.LINE_END;
			JPanel textPanelBurstLabel = new JPanel(new GridBagLayout());
			// put burstLengthLabelPanel between the checkbox and the value
			addToGrid(burstModeCheckBoxSubPanel, textPanelBurstLabel, 0, 1,
					burstLengthConstraints);

			burstLengthBox = new JEditorPane();
			// The box starts disabled with 1024 as its text. It becomes editable only when burst
			// mode is checked.
			burstLengthBox.setText("1024"); // TODO get default value from saved
											// params in HilIIBlock
			burstLengthBox.setEnabled(false); // greyed out unless burstMode is
												// enabled
			// enter value_ to right of"fixed" text label
			addToGrid(textPanelBurstLengthValues, burstLengthBox, 0, 0,
					tabPaneConstraints);

			// static "fixed" text label
			JLabel burstLengthLabel = new JLabel(" Burst Length: ");
			// so have two columns, the label and the value to the right

			addToGrid(textPanelBurstLabel, burstLengthLabel, 0, 0,
					tabPaneConstraints);

			// ---------------------------------------------------------------------------------------
			JPanel frameModePanel = new JPanel(new GridBagLayout());
			// set border and title
			frameModePanel.setBorder(BorderFactory
					.createTitledBorder("Frame mode"));
			addToGrid(burstModeCheckBoxPanel, frameModePanel, checkBoxRow++, 0,
					tabPaneConstraints);

			int curRow2 = 0;

			GridBagConstraints frameModeTextConstraints = new GridBagConstraints();
			frameModeTextConstraints.weightx = 1.0;
			frameModeTextConstraints.fill = GridBagConstraints.BOTH;
			frameModeTextConstraints.anchor = GridBagConstraints.LINE_END;

			JPanel frameModeTextLabel = new JPanel(new GridBagLayout());
			addToGrid(frameModePanel, frameModeTextLabel, curRow2++, 0,
					tabPaneConstraints);
			addToGrid(
					frameModeTextLabel,
					new JLabel(
							"<html>Frame mode allows to compensate for the delay, by re-synchonizing outputs to inputs</html>"),
					0, 0, tabPaneConstraints);

			// this has the checkbox and the 2 comboboxes
			JPanel frameModePanel2 = new JPanel(new GridBagLayout());
			addToGrid(frameModePanel, frameModePanel2, curRow2++, 0,
					tabPaneConstraints);

			// outputs and checkbox panel
			JPanel frameModePanelSub1 = new JPanel(new GridBagLayout());
			// put it in frameModePanel2
			addToGrid(frameModePanel2, frameModePanelSub1, curRow2, 0,
					frameModeTextConstraints);

			frameModeCheckbox = new JCheckBox("Apply frame mode");
			// This starts disabled to match burst mode, which starts unchecked.
			frameModeCheckbox.setEnabled(false); // burst mode not enabled, so
											// greyed out
			addToGrid(frameModePanelSub1, frameModeCheckbox, 0, 0,
					tabPaneConstraints);

			// this will have 2 panes for the signal select combo boxes each with
			// label above
			JPanel frameModePanel2sub = new JPanel(new GridBagLayout());
			frameModePanel2sub.setBorder(BorderFactory.createTitledBorder(""));
			addToGrid(frameModePanelSub1, frameModePanel2sub, 0, 1,
					frameModeTextConstraints);

			// ---------------------------------------------------------------------------------------
			GridBagConstraints frameModePanel2subConstraints = new GridBagConstraints();
			frameModePanel2subConstraints.weightx = 1.0;
			frameModePanel2subConstraints.fill = GridBagConstraints.BOTH;
			frameModePanel2subConstraints.anchor = GridBagConstraints.LINE_END;

			// add the label for the input sync signal select combo
			JPanel frameModeInputSyncLabelPanel = new JPanel(new GridBagLayout());

			addToGrid(frameModePanel2sub, frameModeInputSyncLabelPanel, 0, 1,
					frameModePanel2subConstraints);
			inputSyncLabel = new JLabel("  Input sync. signal:");
			addToGrid(frameModeInputSyncLabelPanel, inputSyncLabel, 0, 0,
					frameModePanel2subConstraints);

			// add the label for the output sync signal select combo
			JPanel frameModeOutputSyncLabelPanel = new JPanel(
					new GridBagLayout());
			addToGrid(frameModePanel2sub, frameModeOutputSyncLabelPanel, 1, 1,
					frameModePanel2subConstraints);
			outputSyncLabel = new JLabel("Output sync. signal:");
			addToGrid(frameModeOutputSyncLabelPanel, outputSyncLabel, 0, 0,
					frameModePanel2subConstraints);

			// add the combo boxes for selecting the input sync signal
			frameModePanel2subConstraints.anchor = GridBagConstraints.LINE_START;
			frameModePanel2subConstraints.fill = GridBagConstraints.BOTH;

			JPanel frameModeInputSyncComboPanel = new JPanel(
					new GridBagLayout());
			addToGrid(frameModePanel2sub, frameModeInputSyncComboPanel, 0, 2,
					frameModePanel2subConstraints);
			inputSyncCombo = new JComboBox(); // no type specified, i.e. no
												// param
			// put a bogus entry in the combo box until the enable check box is
			// checked
			inputSyncCombo.addItem("Select signal");
			inputSyncCombo.setEnabled(false); // greyed out unless it's enabled
			addToGrid(frameModeInputSyncComboPanel, inputSyncCombo, 0, 0,
					frameModePanel2subConstraints);

			// add the combo boxes for selecting the output sync signal
			JPanel frameModeOutputSyncComboPanel = new JPanel(
					new GridBagLayout());
			addToGrid(frameModePanel2sub, frameModeOutputSyncComboPanel, 1, 2,
					frameModePanel2subConstraints);
			outputSyncCombo = new JComboBox();
			// This is the same placeholder as for the input combo. The frame-mode listener
			// replaces it with the output port names.
			outputSyncCombo.addItem("Select signal");
			// put a bogus entry in the combo box until the enable check box is
			// checked
			outputSyncCombo.setEnabled(false); // greyed out unless it's enabled

			addToGrid(frameModeOutputSyncComboPanel, outputSyncCombo, 0, 0,
					frameModePanel2subConstraints);

			// ---------------------------------------------------------------------------------------
			// HIL II Operating mode is the 2nd tab

			addToGrid(tabPanel, hil2OperationalOptionsPanel, 0, 0,
					tabPaneConstraints);

		}

	}// end HilIIParameterPanel

}
