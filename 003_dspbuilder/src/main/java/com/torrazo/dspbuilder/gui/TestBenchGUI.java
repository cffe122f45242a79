/*
 * Builds a Swing window for running a model block's test-bench flow: generating HDL, rerunning the
 * Simulink simulation, running ModelSim and comparing results. These run either step by step on
 * the Advanced tab or in one step on the Simple tab. Each button handler builds a job from the
 * current widget values and hands it to the inherited work thread, but only when that thread is
 * not busy. Widget state is loaded from a parameter map by setSimulinkParameters and written back
 * under the same five keys by getSimulinkUpdateCommand. Every widget field is null until the
 * nested parameter panel is constructed, which getParametersPanel does once, lazily.
 */
package com.torrazo.dspbuilder.gui;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.evaluator.DSPBSymbolTable;
import com.torrazo.dspbuilder.quartusproject.ProjectSettings;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.extensions.ISignalCompiler;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.dspbuilder.util.tbdiff.Difference;
import com.torrazo.dspbuilder.util.tbdiff.DifferenceManager.ERROR_LEVEL;
import com.torrazo.dspbuilder.util.tbdiff.ModelSimUnknownMisMatchDifference;
import com.torrazo.dspbuilder.util.tbdiff.TooManyMismatchDifference;
import com.torrazo.dspbuilder.workthread.CompareJob;
import com.torrazo.dspbuilder.workthread.FullHDLGenerationJob;
import com.torrazo.dspbuilder.workthread.RunFullTest;
import com.torrazo.dspbuilder.workthread.RunModelSimJob;
import com.torrazo.dspbuilder.workthread.RunSimulinkSimulationJob;

import java.awt.EventQueue;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class TestBenchGUI extends AbstractToolGUI {
	private TestBenchParameterPanel parametersPanel;
	

	/**
	 * These widget fields are assigned by the nested TestBenchParameterPanel constructor, not by
	 * this class's own constructor.
	 */
	private JComboBox unknownMatchErrorLevel;
	private JCheckBox enabled;
	private JButton generateHDLButton;
	private JButton simulinkSimulationButton;
	private JButton runModelSimButton;
	private JButton compareResultsButtons;

	private JCheckBox runModelSimGuiCheck;
	private JButton simpleRunCompare;
	private JTabbedPane tabbedButtonPanel;
	private JSpinner maxNumberMistmatches;

	/**
	 * With a block, logging goes to log.txt in the model's test-bench directory; if that file
	 * cannot be opened, init receives a null stream. A null block gives no log and a title without
	 * the model name.
	 */
	public TestBenchGUI(Block block) {
		super( "DSPBuilder - Testbench Generator", block);
		
		BufferedOutputStream logStream = null;
		
		File parentMdlFile = null;
		if (block != null) {
			File testBenchDir = MdlXml.getTestBenchDir(new File(block.getModel().getFilename()));
			parentMdlFile = new File(testBenchDir, "log.txt");
			try {
				logStream = new BufferedOutputStream(new FileOutputStream(parentMdlFile));
			} catch (FileNotFoundException e) {
				logStream = null;
			}
		}
		
		init(logStream);
		String pName ="";
		if (block!=null){
			pName = "- "+block.getModel().getName();
		}
		this.setTitle("DSPBuilder - Testbench Generator "+pName );
	}


	public JButton getGenerateHDLCallBack() {
		return generateHDLButton;
	}


	public JButton getSimulinkRunCallBack() {
		return simulinkSimulationButton;
	}


	public JButton getRunModelSimCallBack() {
		return runModelSimButton;
	}
	
	public JButton getSimpleRunFullFlowCallBack(){
		return simpleRunCompare;
	}


	public JButton getCompareResultsCallBack() {
		return compareResultsButtons;
	}

	/**
	 * The change is posted to the event queue, so it takes effect later and can be requested from
	 * any thread. If the state actually changes, the checkbox's item listener then runs
	 * updatePanelState.
	 */
	public void setIsTestBenchEnabled(final boolean isEnabledFinal) {
		EventQueue.invokeLater(new Runnable() {
			public void run() {
				enabled.setSelected(isEnabledFinal);
			}
		});

	}


	public boolean isTestBenchEnabled() {
		return enabled.isSelected();
	}


	public boolean isModelSimGuiMode() {
		return runModelSimGuiCheck.isSelected();
	}

	public void setModelSimGuiMode(boolean modelSimGui) {
		runModelSimGuiCheck.setSelected(modelSimGui);
	}

	/**
	 * Tabs are selected by title, so false always shows Simple and never Configuration.
	 */
	public void setIsAdvancedMode(boolean advanced) {
		if (advanced) {
			tabbedButtonPanel.setSelectedIndex(tabbedButtonPanel.indexOfTab("Advanced"));
		} else {
			tabbedButtonPanel.setSelectedIndex(tabbedButtonPanel.indexOfTab("Simple"));
		}

	}


	/**
	 * True only while the Advanced tab is showing; with Configuration selected this reports false,
	 * and getSimulinkUpdateCommand then writes advancedMode off.
	 */
	public boolean isAdvancedMode() {
		return tabbedButtonPanel.getSelectedIndex() == tabbedButtonPanel.indexOfTab("Advanced");
	}


	
	/**
	 * Created at most once; constructing the panel also fills in all the outer widget fields.
	 */
	@Override
	protected JPanel getParametersPanel() {
		if (parametersPanel==null){
			parametersPanel = new TestBenchParameterPanel();
			
		}
		
		return parametersPanel;
	}
	
	/**
	 * Inner, non-static class: its constructor writes the enclosing TestBenchGUI's widget fields
	 * directly.
	 */
	class TestBenchParameterPanel extends AbstractParameterPanel {
		private static final String SIMPLE_MODE = "Simple";
		private static final String ADVANCED_MODE = "Advanced";
		private static final String CONFIGURATION_MODE = "Configuration";
	
		/**
		 * Names attached to widgets with setName.
		 */
		static final String ENABLED_CHECKBOX = "ENABLED_CHECKBOX";
		static final String SIMULINK_SIMULATE_BUTTON = "SIMULINK_SIMULATE_BUTTON";
		static final String GENERATE_HDL_BUTTON = "GENERATE_HDL_BUTTON";
		static final String RUN_MODELSIM_BUTTON = "RUN_MODELSIM_BUTTON";
		static final String COMPARE_RESULTS_BUTTON = "COMPARE_RESULTS_BUTTON";
		static final String RUN_MODELSIM_CHECK = "RUN_MODELSIM_CHECK";
		
		/**
		 * All three tab panels must be built before updatePanelState runs, since it dereferences
		 * every button and the tab pane.
		 */
		public TestBenchParameterPanel() {
			enabled = new JCheckBox("Enable Test Bench generation.");
			enabled.setName(TestBenchGUI.TestBenchParameterPanel.ENABLED_CHECKBOX);
			enabled.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					updatePanelState();
				}				
			});
			
			JPanel advancedPanel = createAdvancedPanel();
			JPanel configurationPanel = createConfigurationPanel();
			JPanel simplePanel = createSimplePanel();
	
			tabbedButtonPanel = new JTabbedPane();
	
			simplePanel.setBorder(BorderFactory.createTitledBorder(""));
			advancedPanel.setBorder(BorderFactory.createTitledBorder(""));
			configurationPanel.setBorder(BorderFactory.createTitledBorder(""));
			
			tabbedButtonPanel.addTab(SIMPLE_MODE, simplePanel);
			tabbedButtonPanel.addTab(ADVANCED_MODE, advancedPanel);
			tabbedButtonPanel.addTab(CONFIGURATION_MODE, configurationPanel);
	
			GridBagConstraints gridbagConstraints = new GridBagConstraints();
			gridbagConstraints.weightx=1.0;
			gridbagConstraints.fill=GridBagConstraints.BOTH;
			gridbagConstraints.anchor=GridBagConstraints.LINE_START;
			
			JPanel space = new JPanel(new GridBagLayout());
			addToGrid(this, enabled, 0, 0, gridbagConstraints);
			
			addToGrid(this, space, 1, 0, gridbagConstraints);
			addToGrid(this, tabbedButtonPanel, 2, 0, gridbagConstraints);
			// This posts the checkbox's current value, so no item event fires; that is why
			// updatePanelState is called explicitly afterwards.
			setIsTestBenchEnabled(enabled.isSelected());
			addButtonEventListeners();
			updatePanelState();
		}
	
		private JPanel createAdvancedPanel() {
	
			JPanel advancedPanel = new JPanel(new GridBagLayout());
	
			
			generateHDLButton = new JButton("Generate HDL");
			generateHDLButton.setName(GENERATE_HDL_BUTTON);
			
			simulinkSimulationButton = new JButton("Run Simulink");
			simulinkSimulationButton.setName(SIMULINK_SIMULATE_BUTTON);

			runModelSimButton = new JButton("Run Modelsim");
			runModelSimButton.setName(RUN_MODELSIM_BUTTON);
			runModelSimGuiCheck = new JCheckBox("Launch GUI");
			runModelSimGuiCheck.setName(RUN_MODELSIM_CHECK);

			compareResultsButtons = new JButton("Compare Results");
			compareResultsButtons.setName(COMPARE_RESULTS_BUTTON);

			// row++ places the buttons in rows 0 to 3: HDL, Simulink, ModelSim, Compare.
			int row=0;
			addButton(advancedPanel, row++,  generateHDLButton, new JLabel("Generate VHDL Test Bench from simulink model."));	
			addButton(advancedPanel, row++, simulinkSimulationButton  , new JLabel("Rerun Simulink Simulation."));
			
			// Puts the label (column 1) and the Launch GUI checkbox (column 2) in one sub-panel so
			// both share the ModelSim button's row.
			JPanel modelsimLaunch =  new JPanel(new GridBagLayout());
			
			GridBagConstraints gridbagConstraints = new GridBagConstraints();
			gridbagConstraints.fill=GridBagConstraints.HORIZONTAL;
			gridbagConstraints.anchor=GridBagConstraints.LINE_START;	
			
			gridbagConstraints.weightx=1.0;
			gridbagConstraints.gridx=1;
			modelsimLaunch.add(new JLabel("Launch Test Bench in ModelSim."),gridbagConstraints);	
			
			gridbagConstraints.weightx=1.0;
			gridbagConstraints.gridx=2;
			modelsimLaunch.add(runModelSimGuiCheck, gridbagConstraints);	

			addButton(advancedPanel, row++, runModelSimButton, modelsimLaunch);
			
			addButton(advancedPanel, row++, compareResultsButtons, new JLabel("Compare Simulink and ModelSim results."));
			
			return advancedPanel;
		}
	
		private JPanel createSimplePanel() {
			JPanel simplePanel = new JPanel(new GridBagLayout());
			simpleRunCompare = new JButton("Compare against HDL");
			addButton(simplePanel, 1, simpleRunCompare , new JLabel("Compare Simulink simulation against ModelSim"));
			
			return simplePanel;
		}
		
		private JPanel createConfigurationPanel(){
			int row=0;
			JPanel configurationPanel = new JPanel(new GridBagLayout());
			// These strings are turned into levels by ERROR_LEVEL.valueOf in
			// getUnknownMatchesErrorLevel; any string that is not an exact constant name falls
			// back to Error there.
			String[] errorLevels = new String[] { "Error", "Warning", "Info" };
			JLabel unknownErrorlabel = new JLabel("Mark ModelSim Unknowns (X's) as:");
			unknownMatchErrorLevel = new JComboBox(errorLevels);
			
			addButton(configurationPanel, row++, unknownErrorlabel , unknownMatchErrorLevel);
			
			JLabel maxDisplayErrors = new JLabel("Maximum number of mismatches to display:         ");
			// Starts at DEFAULT_MAX_DIFFS, never below 0, step 1. setSimulinkParameters falls back to the
			// same default on unparsable input.
			SpinnerNumberModel spinnerModel = new SpinnerNumberModel(TooManyMismatchDifference.DEFAULT_MAX_DIFFS, 0, Integer.MAX_VALUE, 1);
			maxNumberMistmatches=new JSpinner(spinnerModel);
			
			addButton(configurationPanel, row++, maxDisplayErrors , maxNumberMistmatches);

			
			
			return configurationPanel;
		}
		
	}

	/**
	 * Enables or disables the five buttons, the GUI checkbox and the tab pane together; the
	 * error-level combo box and the mismatch spinner are left as they are.
	 */
	private void updatePanelState() {
		boolean isTestBenchEnabled = enabled.isSelected();
		generateHDLButton.setEnabled(isTestBenchEnabled);
		simulinkSimulationButton.setEnabled(isTestBenchEnabled);
		runModelSimButton.setEnabled(isTestBenchEnabled);
		compareResultsButtons.setEnabled(isTestBenchEnabled);
		runModelSimGuiCheck.setEnabled(isTestBenchEnabled);
		simpleRunCompare.setEnabled(isTestBenchEnabled);
		tabbedButtonPanel.setEnabled(isTestBenchEnabled);
	}


	/**
	 * Launches the window standalone with a null block, so no log file is opened. A look-and-feel
	 * failure is only printed, and the frame is built on the event thread through invokeAndWait.
	 */
	public static void main(String args[]) throws InterruptedException, InvocationTargetException {
		try {
			UIManager.setLookAndFeel(UIManager
					.getSystemLookAndFeelClassName());
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				TestBenchGUI mainGUI = new TestBenchGUI(null);
				mainGUI.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
				mainGUI.setVisible(true);
				mainGUI.setLocationRelativeTo(null);

				mainGUI.setMdlfile(new File("C:/mymdl.mdl"));
			}
		});
	}


	/**
	 * Single-entry immutable map: only ModelSim unknown-mismatch differences get the level chosen
	 * in the combo box.
	 */
	private Map< Class<? extends Difference>, ERROR_LEVEL> getMessageLevels() {
		return Collections.singletonMap( ModelSimUnknownMisMatchDifference.class, getUnknownMatchesErrorLevel());
	}

	
	/**
	 * Each handler silently drops the click while the work thread is busy; otherwise it reads
	 * widget values at click time, so later edits do not affect a queued job.
	 */
	private void addButtonEventListeners(){
		generateHDLButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!getWorkThread().isBusy()) {
					FullHDLGenerationJob job = new FullHDLGenerationJob(getMdlfile(), getLogStream(), getMatlabCommandCallback(),  FullHDLGenerationJob.Stage.TESTBENCH, null, createProjectSettings(), null);
					getWorkThread().addJob(job);
				}
			}
		});

		simulinkSimulationButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!getWorkThread().isBusy()){
					RunSimulinkSimulationJob job = new RunSimulinkSimulationJob(getMdlfile(), getLogStream(), getMatlabCommandCallback());
					getWorkThread().addJob(job);
				}
			}
		});
		
		runModelSimButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (!getWorkThread().isBusy()){
					RunModelSimJob job = new RunModelSimJob(getMdlfile(), getLogStream(), isModelSimGuiMode());
					getWorkThread().addJob(job);
				}
			}
		});

		compareResultsButtons.addActionListener(new ActionListener() {
			public void actionPerformed( ActionEvent e) {
				if (!getWorkThread().isBusy()){
					CompareJob job = new CompareJob(getMdlfile(), getLogStream(), getMessageLevels(), getMaxDiffs());
					getWorkThread().addJob(job);
				}
			}
		});
		
		simpleRunCompare.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				if (!getWorkThread().isBusy()){
					// Passes true where runFullAndWait passes its runModelSim argument, so the
					// one-click flow always includes the ModelSim run.
					RunFullTest job = new RunFullTest(getMdlfile(), getLogStream(), getMatlabCommandCallback(), true, createProjectSettings(), getMessageLevels(), getMaxDiffs());
					getWorkThread().addJob(job);
				}				
			}
		});
	}

	
	/**
	 * The spinner holds an Integer (minimum 0), read back via its string form; for example, a
	 * value of 50 parses to 50.
	 */
	protected int getMaxDiffs() {
		return Integer.parseInt( maxNumberMistmatches.getValue().toString());
	}

	protected void setMaxDiffs(Integer maxDiffs) {
		maxNumberMistmatches.setValue(maxDiffs);
	}

	
	/**
	 * Maps the combo selection to an enum constant; for example, "Warning" becomes
	 * ERROR_LEVEL.valueOf("Warning"), and any name valueOf rejects yields Error.
	 */
	protected ERROR_LEVEL getUnknownMatchesErrorLevel() {
		ERROR_LEVEL errorLevel;
		
		try {
			errorLevel = ERROR_LEVEL.valueOf(unknownMatchErrorLevel.getSelectedItem().toString());
		} catch (IllegalArgumentException e) {
			errorLevel = ERROR_LEVEL.Error;
		}
		
		return errorLevel;
	}

	/**
	 * valueOf is case-sensitive, so "warning" in lowercase is not a constant name and falls back
	 * to Error. The combo box is then set to the chosen level's toString.
	 */
	protected void setUnknownMatchesErrorLevel(String levelStr) {
		ERROR_LEVEL errorLevel;
		try {
			errorLevel = ERROR_LEVEL.valueOf(levelStr);
		} catch (IllegalArgumentException e) {
			errorLevel = ERROR_LEVEL.Error;
		}
		
		unknownMatchErrorLevel.setSelectedItem(errorLevel.toString());
	}
	
	/**
	 * Blocks the caller until the work thread finishes and skips the busy check the buttons make.
	 * It passes a null MATLAB callback, and returns true or rethrows the job's stored exception,
	 * never false.
	 */
	public boolean runFullAndWait(boolean runModelSim) throws InterruptedException, DSPBuilderException {
		RunFullTest job = new RunFullTest(getMdlfile(), getLogStream(), null, runModelSim, createProjectSettings(), getMessageLevels(), getMaxDiffs());
		getWorkThread().addJob(job);
		getWorkThread().waitForFinish();
		DSPBuilderException exception = job.getException();
		if(exception==null){
			return true;
		}
		else {
			throw exception;
		}
	}

	/**
	 * Keys absent from the map leave their widget unchanged. "on" in any letter case means true
	 * and every other value means false. For example, maxDisplayErrors "abc" sets the spinner to
	 * DEFAULT_MAX_DIFFS, while "25" sets it to 25. The enable flag is applied later on the event
	 * thread, unlike the other settings.
	 */
	@Override
	public void setSimulinkParameters(Map<String, String> params) {
		String enable = params.get("enable");
		if (enable != null) {
			setIsTestBenchEnabled(enable.equalsIgnoreCase("on"));
		}

		String modelSimGuiMode = params.get("modelSimGui");
		if (modelSimGuiMode != null) {
			setModelSimGuiMode(modelSimGuiMode.equalsIgnoreCase("on"));
		}

		String advancedMode = params.get("advancedMode");
		if (advancedMode != null) {
			setIsAdvancedMode(advancedMode.equalsIgnoreCase("on"));
		}
		
		String errorLevel = params.get("mismatchErrorLevel");
		if (errorLevel != null) {
			setUnknownMatchesErrorLevel(errorLevel);
		}
		
		String maxDisplayErrors = params.get("maxDisplayErrors");
		if (maxDisplayErrors != null) {
			Integer displayErrors;
			try{
				displayErrors = Integer.parseInt(maxDisplayErrors);
			}
			catch(NumberFormatException e){
				displayErrors=TooManyMismatchDifference.DEFAULT_MAX_DIFFS;
			}
			setMaxDiffs(displayErrors);
		}
	}


	/**
	 * Concatenates five set_param statements, each ending in a semicolon, using the same keys
	 * setSimulinkParameters reads. For example, the result starts "set_param(simulinkHandle,
	 * 'enable', 'on');set_param(simulinkHandle, 'modelSimGui', 'off');".
	 */
	public String getSimulinkUpdateCommand() {
		String enable = String.format("set_param(simulinkHandle, '%s', '%s');", "enable", isTestBenchEnabled() ? "on" : "off");
		String modelSimGui = String.format("set_param(simulinkHandle, '%s', '%s');", "modelSimGui", isModelSimGuiMode() ? "on" : "off");
		String advancedMode = String.format("set_param(simulinkHandle, '%s', '%s');", "advancedMode", isAdvancedMode() ? "on" : "off");
		String mismatchErrors = String.format("set_param(simulinkHandle, '%s', '%s');", "mismatchErrorLevel", getUnknownMatchesErrorLevel().toString() );
		String maxDisplayErrors = String.format("set_param(simulinkHandle, '%s', '%s');", "maxDisplayErrors", getMaxDiffs()+"" );
		return enable + modelSimGui + advancedMode+mismatchErrors+maxDisplayErrors;
	}
	
	/**
	 * Device family and name come from the model's parameters. A clock-settings failure is logged
	 * and replaced by an empty list. With no ISignalCompiler block the defaults stay false, 0 and
	 * "". With several blocks only the first is read, after a warning. An unparsable
	 * SignalTapDepth such as "abc" turns SignalTap off and leaves the depth at 0.
	 */
	private ProjectSettings createProjectSettings() {
		String deviceFamily = getBlock().getModel().getParameter("DeviceFamily");
		String deviceName = getBlock().getModel().getParameter("DeviceName");
		boolean disableEarlyHDLGeneration = getBlock().getModel().isEarlyHDLGenerationDisbaled();

		boolean enableSignalTap=false;
		int signalTapDepth=0;
		String stpClock="";
		List clockSettings;
		try {
			clockSettings = getClockSettings();
		} catch (DSPBuilderException e) {
			clockSettings = new ArrayList<>();
			getLogStream().println("Error: "+e.getMessage());
		}

		List<Block> blocks = getBlock().getModel().getAllBlocksWithExtension(ISignalCompiler.class);
		if(blocks.size()>1){
			getLogStream().println("Warning: Found duplicate SignalCompiler blocks.");
		}
		if(!blocks.isEmpty()){
			DSPBSymbolTable table = blocks.get(0).getParamMap();
			 
			enableSignalTap = table.get("EnableSignalTap").equalsIgnoreCase("on");
			
			String sTapDepth = table.get("SignalTapDepth");
			try{
				signalTapDepth= Integer.parseInt(sTapDepth);
			}
			catch(NumberFormatException nfe){
				enableSignalTap=false;
			}
			
			stpClock = table.get("StpClock");
		}
		
		return new ProjectSettings(deviceFamily, deviceName, enableSignalTap, signalTapDepth, stpClock, clockSettings, disableEarlyHDLGeneration);
	}

}
