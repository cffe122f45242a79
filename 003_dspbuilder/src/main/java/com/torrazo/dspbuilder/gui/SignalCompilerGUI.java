/*
 * Provides the Swing settings window for a model block: it chooses the device family and part,
 * sets capture-probe options (stp depth and clock), and starts project creation, full compile,
 * synthesis, fitting, design checks, device programming and HDL export. getParametersPanel lazily
 * builds SignalCompilerParameterPanel, whose constructor creates most of this class's widget
 * fields and then wires the buttons. Each run reads the widgets through createProjectSettings into
 * a ProjectSettings and queues a FullHDLGenerationJob or ExportHDLJob on the shared work thread;
 * every button handler queues nothing while that thread is busy. setSimulinkParameters copies
 * stored block parameters into the widgets on the event thread. getSimulinkUpdateCommand reads the
 * widgets back into the model and into a set_param command string.
 */
package com.torrazo.dspbuilder.gui;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.IDSPBEvent;
import com.torrazo.dspbuilder.common.IDSPBEventHandler;
import com.torrazo.dspbuilder.common.IDSPBListener;
import com.torrazo.dspbuilder.common.QuartusReportInfo;
import com.torrazo.dspbuilder.externalcommands.RunQuartus;
import com.torrazo.dspbuilder.quartusproject.ProjectSettings;
import com.torrazo.dspbuilder.signaltap.StpException;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.IClock;
import com.torrazo.dspbuilder.simulation.Model;
import com.torrazo.dspbuilder.simulation.extensions.IBoardBlock;
import com.torrazo.dspbuilder.simulation.extensions.IResourceReporter;
import com.torrazo.dspbuilder.util.EFamily;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.dspbuilder.workthread.ExportHDLJob;
import com.torrazo.dspbuilder.workthread.FullHDLGenerationJob;
import com.torrazo.dspbuilder.workthread.FullHDLGenerationJob.Stage;
import com.torrazo.dspbuilder.workthread.WorkThreadManager;
import com.torrazo.etc.util.RelativePath;

import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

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
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;

public class SignalCompilerGUI extends AbstractToolGUI
{

    /**
     * Poll interval in milliseconds for the test* methods, which sleep this long between isBusy
     * checks.
     */
    private static final int                 SLEEPTIME            = 100;
    /**
     * Window height handed to the base class through getInitialHeight.
     */
    private static final int                 INITIALHEIGHT        = 700;

    /**
     * The buttons are created in the SignalCompilerParameterPanel constructor and wired in
     * addButtonEventListeners. programAdvancedButton and programSimpleButton share one listener.
     */
    private JButton                          fullCompileButton;
    private JButton                          analyzeButton;
    private JButton                          synthesisButton;
    private JButton                          fitterButton;
    private JButton                          programAdvancedButton;
    private JButton                          programSimpleButton;
    private JButton                          drcButton;
    /**
     * Created on the first getParametersPanel call and reused afterwards. It is also the parent
     * component of the export folder dialog.
     */
    private SignalCompilerParameterPanel     paramPanel;
    /**
     * Its state decides whether depthCombo, stpUseDefaultClockCheckbox and stpClockCombo are
     * enabled.
     */
    private JCheckBox                        signalTapCheckbox;

    private FamilySelectorPanel              familySelector;
    /**
     * Supplies the device index and cable name for programming. The Simple tab shows a second view
     * of it obtained from getNewView.
     */
    private JtagPanel                        jtagPanel;
    /**
     * The instance is a JLabel subclass whose setText adds a fixed prefix, so callers pass only
     * the path.
     */
    private JLabel                           quartusProject;
    private JCheckBox                        disableEarlyHDLGenerationCheckbox;

    private JComboBox                        depthCombo;
    private ClockCombo                       stpClockCombo;
    private JCheckBox                        stpUseDefaultClockCheckbox;
    /**
     * Shared with every queued job, which fills it with report data. It is assigned only after
     * init returns, so code running before then sees null; the getDrc* accessors check for that.
     */
    private QuartusReportInfo                quartusReportInfo;

    /**
     * Its current directory doubles as the remembered export folder, which
     * getSimulinkUpdateCommand writes out as ExportDir.
     */
    private JFileChooser                     exportHDLFileChooser;

    /**
     * A null block is accepted only by the standalone main entry.
     */
    public SignalCompilerGUI(Block block)
    {
        super("DSPBuilder - Signal Compiler",block);
        init(null);
        // Built after init so that it can take the callback that getMatlabCommandCallback returns.
        quartusReportInfo = new QuartusReportInfo(getMatlabCommandCallback());        
    }

    /**
     * Returns the same panel on every call, so the widget fields it creates are assigned only
     * once.
     */
    @Override
	protected JPanel getParametersPanel() {
		if(paramPanel==null){
    		paramPanel = new SignalCompilerParameterPanel();
		}
		return paramPanel;
	}
    	

    /**
     * Standalone launch. If the look and feel cannot be set, the error is only printed. The frame
     * is then built on the event dispatch thread with a null block, and closing it exits the JVM.
     */
    public static void main(String[] args) throws Exception
    {

        try
        {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e)
        {
            e.printStackTrace();
        }

        // Schedule a job for the event dispatch thread:
        // creating and showing this application's GUI.
        SwingUtilities.invokeAndWait(new Runnable()
        {
            public void run()
            {
                SignalCompilerGUI gui = new SignalCompilerGUI(null);
                gui.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                gui.setVisible(true);
            }
        });
    }

    /**
     * The base class records the file first. The label changes only when both the model file and
     * the new project file are non-null, and it shows the path relative to the model file's folder
     * as RelativePath.generate produces it.
     */
    @Override
    protected void setQuartusProject(File file)
    {
        super.setQuartusProject(file);
        File mdlfile = getMdlfile();
        if(mdlfile!=null){
            if(file!=null){
                setQuartuProject(RelativePath.generate(mdlfile.getParentFile(), file));
            }
        }
    }
    /**
     * Currently identical to getFamilyForQuartus; when the board checkbox is set, it throws unless
     * the model holds exactly one board block.
     */
    public String getFamilyForDisplay() throws DSPBuilderException
    {    	
        return familySelector.getFamilyForDisplay();
    }
    public void setQuartuProject(String projectPath)
    {
        quartusProject.setText(projectPath);
    }

    /**
     * When the board checkbox is selected, the value comes from the model's single board block;
     * otherwise it is the text typed in the device box.
     */
    public String getDeviceName() throws DSPBuilderException
    {
        return familySelector.getDeviceName();
    }
        
    public String getFamilyForQuartus() throws DSPBuilderException
    {
        return familySelector.getFamilyForQuartus();
    }

    /**
     * Reads the values on the caller's thread and applies them on the event dispatch thread,
     * because Swing widgets must be changed there. A missing key leaves the matching widget
     * unchanged.
     */
    @Override
    public void setSimulinkParameters(Map<String, String> params)
    {
        final String family = params.get("DeviceFamily");
        final String device = params.get("DeviceName");
        final String stpEnabled = params.get("EnableSignalTap");
        final String depthText = params.get("SignalTapDepth");
        // A depth that is not a number, or not one of the EStpDepth values, falls back to the
        // default. For example "128" selects D_128, while "100" or "abc" both end on the default
        // D_128. With no SignalTapDepth key, depth stays null and the combo is left alone.
        EStpDepth depth = null;
        if (depthText != null) {
			try {
				depth = EStpDepth.getByValue(Integer.parseInt(depthText));
			} catch (NumberFormatException | StpException e) {
				depth = EStpDepth.getDefault();
			}

		}
        // Final copy so that the anonymous Runnable can capture it.
        final EStpDepth stpDepth = depth;
        final String disableEarlyHDLGen = params.get("DisableEarlyHDLGeneration");
        final String stpUseDefaultClock = params.get("StpUseDefaultClock");
        final String useBoardBlock = params.get("UseBoardBlock");
        final String stpClock = params.get("StpClock");
        final String exportDirString = params.get("ExportDir");
        Runnable r = new Runnable()
        {

            public void run()
            {
                // The family is set before the device name; the two values are independent
                // widgets, so a device text is kept even if the family name has no match.
                if (family != null)
                {
                    familySelector.setFamily(family);
                }
                if (device != null)
                {
                    familySelector.setDeviceName(device);
                }
                // The enable flag is applied before the default-clock flag, because
                // setSignalTapUseDefaultClock reads the enable checkbox to decide whether the
                // clock combo is enabled. Any value other than "on" (ignoring case) counts as off.
                if (stpEnabled != null)
                {
                    setSignalTapEnabled(stpEnabled.equalsIgnoreCase("on"));
                }
                if (stpUseDefaultClock != null) {
                	setSignalTapUseDefaultClock(stpUseDefaultClock.
                			equalsIgnoreCase("on"));
				}
                // setUseBoardBlock changes the checkbox without firing its action listener, so
                // unlike a user click, it does not copy the board block's family and device into
                // the fields.
                if (useBoardBlock != null) {
                	 setUseBoardBlock(
                			   (useBoardBlock.equalsIgnoreCase("on")));
				}
                // A saved clock name that is not in the current list is added as an
                // IllegalClockWrapper entry so that it still shows as selected.
                if(stpClock!=null){
                	setStpClockName(stpClock);
                }
                // An empty ExportDir string means the model file's folder.
                if (exportDirString != null) {
					setExportDirString(exportDirString);
				}
                
                if(disableEarlyHDLGen!=null){
                	setEarlyHDLGenerationDisabled(
                			disableEarlyHDLGen.equalsIgnoreCase("on"));
                }

                // The depth is selected last; setSelectedItem takes the enum constant itself,
                // which matches the items added in setupSignalTapPanel.
                if (stpDepth != null)
                {
                    depthCombo.setSelectedItem(stpDepth);
                }
            }
        };
        try
        {
            // invokeAndWait blocks until the widgets are updated. The library forbids calling it
            // from the event dispatch thread itself. Failures inside the Runnable are logged
            // here.
            SwingUtilities.invokeAndWait(r);
        } catch (InvocationTargetException e)
        {
            // Reports the exception thrown inside the Runnable, unwrapped from
            // InvocationTargetException.
            getLogStream().println("Error: " + e.getCause());
        } catch (InterruptedException e)
        {
            // Restores the interrupt flag so that code further up the call stack can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Family, device and the early-HDL flag are written straight into the model and also into the
     * command. The other settings go only into the returned string, where each pair becomes
     * "set_param(simulinkHandle, 'Name', 'value');". For example, a depth of 1K adds
     * "set_param(simulinkHandle, 'SignalTapDepth', '1024');".
     */
    public String getSimulinkUpdateCommand()
    {
        Model model = getBlock().getModel();
        String command = "";
        try
        {
            // Family and device share one try block, so if either lookup throws (for example, no
            // board block), neither is written or added to the command.
            String family = getFamilyForQuartus();
            String device = getDeviceName();
            model.setParameter("DeviceFamily", family);
            model.setParameter("DeviceName", device);
            command = command + String.format("set_param(simulinkHandle, '%s', '%s');", "DeviceFamily", family);
            command = command + String.format("set_param(simulinkHandle, '%s', '%s');", "DeviceName", device);
        } catch (DSPBuilderException e)
        {
            e.toString();
        }
        boolean earlyHDLDisabled = getEarlyHDLGenerationDisabled();
        model.setParameter("DisableEarlyHDLGeneration",earlyHDLDisabled?"on":"off");
        command += String.format("set_param(simulinkHandle, '%s', '%s');", "DisableEarlyHDLGeneration", earlyHDLDisabled?"on":"off");
        command += String.format("set_param(simulinkHandle, '%s', '%s');", "UseBoardBlock", getUseBoardBlock()?"on":"off");
        command += String.format("set_param(simulinkHandle, '%s', '%s');", "EnableSignalTap", getSignalTapEnabled() ? "on" : "off");
        // The numeric depth is stored, not the display name, which matches the Integer.parseInt in
        // setSimulinkParameters.
        command += String.format("set_param(simulinkHandle, '%s', '%s');", "SignalTapDepth", Integer.toString(getStpDepth()));
        // StpClock is left out of the command when no valid clock can be resolved.
        try {
        	command += String.format("set_param(simulinkHandle, '%s', '%s');", "StpClock", getStpClockName());
        } catch (DSPBuilderException ex) {
        	ex.toString();
        };

        command += String.format("set_param(simulinkHandle, '%s', '%s');", "StpUseDefaultClock", getSignalTapUseDefaultClock() ? "on" : "off");
        // ExportDir is stored as an absolute path, so the empty-string form handled in
        // setExportDirString is never written back from here.
        if(exportHDLFileChooser!=null){
	        File selectedDir = exportHDLFileChooser.getCurrentDirectory();
	        command += String.format("set_param(simulinkHandle, '%s', '%s');",
	        		"ExportDir",
	        		selectedDir.getAbsolutePath());
        }
        return command;
    }

    
    /**
     * Index 0 means that no device is chosen in the JTAG panel. The file name is built from the
     * model's system name: a system "top" gives "top.sof" and "top_time_limited.sof" in the
     * project directory. Only the bare file name is passed on to RunQuartus.getProgrammerOptions.
     */
    private String[] getProgrammerOptions() throws DSPBuilderException
    {        
        int deviceIndex = jtagPanel.getDeviceIndex();
        if (deviceIndex == 0)
        {
            throw new DSPBuilderException("Please select a device to program.");
        }
        String cableName = jtagPanel.getCableName();
        String sofFileName = MdlXml.getSystemName(getMdlfile()) + ".sof";
        String timeLimitedSofFileName = MdlXml.getSystemName(getMdlfile()) + "_time_limited.sof";
        File sofFile = new File(MdlXml.getQuartusProjectDir(getMdlfile()), sofFileName);
        File timeLimitedSofFile = new File(MdlXml.getQuartusProjectDir(getMdlfile()), timeLimitedSofFileName);
        // use the newest one
        if (sofFile.exists() && timeLimitedSofFile.exists())
        {
            if (timeLimitedSofFile.lastModified() > sofFile.lastModified())
            {
                sofFileName = timeLimitedSofFileName;
            }
        }
        else if (sofFile.exists())
        {
            // use the regular one
        }
        else if (timeLimitedSofFile.exists())
        {
            sofFileName = timeLimitedSofFileName;
        } else {
        	throw new DSPBuilderException("SRAM Object File not found. Please run Fitter before programming the device.");
        }

        return RunQuartus.getProgrammerOptions(cableName, deviceIndex, sofFileName);
    }
    /**
     * A missing stp clock is tolerated when stp is disabled, and an empty clock name is then
     * passed on. When stp is enabled, the error is logged and rethrown. Every caller just returns
     * on this exception because the message has already been logged here.
     */
    private ProjectSettings createProjectSettings() throws DSPBuilderException
    {
        String signalTapClockName = "";
    	try{
        	signalTapClockName = getStpClockName();
        }catch (DSPBuilderException e){
        	if(getSignalTapEnabled()){        
        		getLogStream().println("Selected SignalTap II clock does not exist.");
    			throw e;
        	}
        }
        // Family or device lookup failures, such as a missing or duplicated board block, are
        // logged with an "Error: " prefix and rethrown.
        try{
        	return new ProjectSettings(getFamilyForQuartus(),
                                   getDeviceName(),getSignalTapEnabled(),getStpDepth(),
                                   signalTapClockName,getClockSettings(),getEarlyHDLGenerationDisabled());
        } catch (DSPBuilderException e){
			getLogStream().println("Error: " + e.getMessage());
        	throw e;
        }
    }
    /**
     * An empty string resets the chooser to the model file's folder; any other string is used as a
     * path as given.
     */
    private void setExportDirString(String exportDirString) {
    	File file = null;
    	if (exportDirString.equals("")) {
			file = getMdlfile().getParentFile();
		}else{
			file = new File(exportDirString);
		}
    	
    	exportHDLFileChooser.setCurrentDirectory(file);
    }

	/**
	 * With the default-clock checkbox set, the name comes from the model's default clock;
	 * otherwise it comes from the selected combo entry. Either way, it throws a message-less
	 * DSPBuilderException when no usable clock is found: no default clock, no selection, or an
	 * entry whose exists() is false.
	 */
	private String getStpClockName() throws DSPBuilderException{
		String clkname = null;
		if (getSignalTapUseDefaultClock()) {
			IClock baseClock = getBlock().getModel().getDefaultClock();
			if (baseClock != null) {
				clkname = baseClock.getName();
			}else{
				throw new DSPBuilderException();
			}
		}else{
        ClockCombo.IClockWrapper wrapper = ((ClockCombo.IClockWrapper)stpClockCombo.getSelectedItem());
        if(wrapper!=null && wrapper.exists()){
        	clkname = wrapper.toString();
        }else{
        	throw new DSPBuilderException();
        }
		}
		return clkname;
	}

	/**
	 * Compares each entry's toString with the path. If several entries match, the last one stays
	 * selected. With no match, a placeholder entry is appended and selected.
	 */
	private void setStpClockName(String path) {
        int numItems = stpClockCombo.getItemCount();
        boolean found = false;
        for(int i=0;i<numItems;i++)
        {
            ClockCombo.IClockWrapper item = (ClockCombo.IClockWrapper)stpClockCombo.getItemAt(i);
            if(item!=null && item.toString().equals(path)){
            	stpClockCombo.setSelectedIndex(i);
            	found = true;
            }
        }
        if(!found){
        	ClockCombo.IllegalClockWrapper wrapper = new ClockCombo.IllegalClockWrapper(path);
        	stpClockCombo.addItem( wrapper);
        	stpClockCombo.setSelectedItem(wrapper);
        }
	}
    /**
     * Returns the numeric value, not the label; for example, "1K" gives 1024. A selection is
     * expected, since the cast result is dereferenced directly.
     */
    private int getStpDepth()
    {
        return ((EStpDepth)depthCombo.getSelectedItem()).getValue();
    }
    private boolean getSignalTapEnabled(){
    	return signalTapCheckbox.isSelected();
    }
    private boolean getSignalTapUseDefaultClock(){
    	return stpUseDefaultClockCheckbox.isSelected();
    }
	/**
	 * The clock combo is usable only when stp is enabled and the base clock is not chosen.
	 */
	private void setSignalTapUseDefaultClock(boolean useDefault) {
		stpUseDefaultClockCheckbox.setSelected(useDefault);
		stpClockCombo.setEnabled(getSignalTapEnabled() && !useDefault);
	}
	/**
	 * Selecting the board block greys out the manual family and device inputs, because the getters
	 * then ignore them.
	 */
	private void  setUseBoardBlock(boolean b)
	{
	    familySelector.useBoardCheckbox.setSelected(b);
	    familySelector.deviceBox.setEnabled(!b);
	    familySelector.familyCombo.setEnabled(!b);
	}
	private void  setEarlyHDLGenerationDisabled(boolean disable){
		   disableEarlyHDLGenerationCheckbox.setSelected(disable);
	}
	private boolean getUseBoardBlock()
	{
		return familySelector.useBoardCheckbox.isSelected();
	}
	private boolean getEarlyHDLGenerationDisabled(){
    	return disableEarlyHDLGenerationCheckbox.isSelected();
    }
	/**
	 * Repeats the signalTapCheckbox listener's logic, for use when the value is set from code,
	 * since setSelected does not fire action events.
	 */
	private void setSignalTapEnabled(boolean enabled){
		signalTapCheckbox.setSelected(enabled);
		depthCombo.setEnabled(enabled);
		stpUseDefaultClockCheckbox.setEnabled(enabled);
		stpClockCombo.setEnabled(enabled && !getSignalTapUseDefaultClock());
	}
    private void addButtonEventListeners()
    {
        ActionListener actionListener;
        actionListener = new ActionListener()
        {

            // No busy check here because doSynthesis performs its own.
            public void actionPerformed(ActionEvent e)
            {
              doSynthesis(true);
            }
        };
        synthesisButton.addActionListener(actionListener);
        actionListener = new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {                
                if (!getWorkThread().isBusy())
                    doFitting();
            }
        };
        fitterButton.addActionListener(actionListener);
        actionListener = new ActionListener()
        {

            // Shared by both Program buttons. Programmer options are resolved before project
            // settings, and a failure in either aborts with nothing queued. Programmer errors are
            // logged here, while createProjectSettings logs its own.
            public void actionPerformed(ActionEvent e)
            {
                if (!getWorkThread().isBusy())
                {
                    // Only the PROGRAM stage receives extra options; the other stages run with the
                    // job's defaults.
                    Map<Stage, String[]> stageOptions = new TreeMap<Stage, String[]>();
                    try
                    {
                        stageOptions.put(Stage.PROGRAM, getProgrammerOptions());
                    } catch (DSPBuilderException e2)
                    {
                        getLogStream().println(e2.getMessage());
                        return;
                    }
                    ProjectSettings settings ;
                    try{
                    	settings = createProjectSettings();
                    }catch(DSPBuilderException ex){
                    	return;
                    }
                    FullHDLGenerationJob hdlJob = new FullHDLGenerationJob(getMdlfile(),
                            getLogStream(), getMatlabCommandCallback(), Stage.PROGRAM, stageOptions,
                            settings, quartusReportInfo);
                    getWorkThread().addJob(hdlJob);
                }
            }
        };
        programAdvancedButton.addActionListener(actionListener);
        programSimpleButton.addActionListener(actionListener);
        actionListener = new ActionListener()
        {

            public void actionPerformed(ActionEvent e)
            {
                if (!getWorkThread().isBusy())
                    doDRC();
            }
        };
        drcButton.addActionListener(actionListener);
        actionListener = new ActionListener()
        {

            public void actionPerformed(ActionEvent ae)
            {
                if (!getWorkThread().isBusy())
                    doCompile(true);
            }
        };
        fullCompileButton.addActionListener(actionListener);
        actionListener = new ActionListener()
        {

            public void actionPerformed(ActionEvent ae)
            {
                if (!getWorkThread().isBusy())
                   doCreateProject();
            }
        };
        analyzeButton.addActionListener(actionListener);
    }
    
	@Override
	protected int getInitialHeight() {
		return INITIALHEIGHT;
	}


	
	/**
	 * Maps each resource-reporter extension to its block's name and hands the map to
	 * quartusReportInfo, replacing the previous one. This runs before compile and fit so that the
	 * report can be attributed to the current blocks.
	 */
	private void updateResourceBlocks(){
		
		List<Block> resourceBlocks = getBlock().getModel().getAllBlocksWithExtension(IResourceReporter.class);
		List<IResourceReporter> resources = new ArrayList<IResourceReporter>(resourceBlocks.size());
		Map<IResourceReporter,String> names = new HashMap<IResourceReporter,String>();
		for(Block resourceBlock: resourceBlocks){
			String name = resourceBlock.getName();
			IResourceReporter resource = resourceBlock.getExtension(IResourceReporter.class);
			names.put(resource, name);
			resources.add(resource);
		}
		quartusReportInfo.setResourceBlocks(names);
	}
	/**
	 * Queues only the CREATE_PROJECT stage, with no stage options.
	 */
	private void doCreateProject(){
        ProjectSettings settings;
        try{
        	settings = createProjectSettings();
        }catch(DSPBuilderException e){
        	return;
        }       
		FullHDLGenerationJob hdlJob = new FullHDLGenerationJob(getMdlfile(),
				getLogStream(), getMatlabCommandCallback(),
				Stage.CREATE_PROJECT, null, settings,
				quartusReportInfo);
		getWorkThread().addJob(hdlJob);
	}    
    /**
     * Synchronous variant for scripted use. It queues a compile with no result callback and polls
     * every SLEEPTIME ms until the work thread is idle. If createProjectSettings fails, nothing is
     * queued and it returns as soon as the thread is idle. An interrupt makes it return early,
     * possibly before the job has finished.
     */
    public void testCompile()
    {
        doCompile(false);
        WorkThreadManager work = getWorkThread();
        while (work.isBusy())
        {
            try
            {
                Thread.sleep(SLEEPTIME);
            } catch (InterruptedException e)
            {
                return;
            }
        }
    }

    /**
     * Because doSynthesis skips when the thread is busy, a call during other work queues nothing
     * and only waits for that work to end.
     */
    public void testSynthesis()
    {
        doSynthesis(false);
        WorkThreadManager work = getWorkThread();
        while (work.isBusy())
        {
            try
            {
                Thread.sleep(SLEEPTIME);
            } catch (InterruptedException e)
            {
                return;
            }
        }
    }

    /**
     * Waits the same way as testCompile; doFitting itself does not check isBusy, so its job is
     * queued even when the thread is busy.
     */
    public void testFitting()
    {
        doFitting();
        WorkThreadManager work = getWorkThread();
        while (work.isBusy())
        {
            try
            {
                Thread.sleep(SLEEPTIME);
            } catch (InterruptedException e)
            {
                return;
            }
        }
    }

    /**
     * Waits the same way as testCompile; the design-check job is queued even when the thread is
     * busy.
     */
    public void testDRC()
    {
        doDRC();
        WorkThreadManager work = getWorkThread();
        while (work.isBusy())
        {
            try
            {
                Thread.sleep(SLEEPTIME);
            } catch (InterruptedException e)
            {
                return;
            }
        }
    }
    
    /**
     * Returns the count string from the last design-check report, or null before quartusReportInfo
     * exists. The two accessors below follow the same rule.
     */
    public String getDrcCriticalViolationCount() {
    	String criticalViolationCount = null;
		if(quartusReportInfo != null){
			criticalViolationCount = quartusReportInfo.getCriticalViolationCount();
		}
		return criticalViolationCount;
	}

	public String getDrcHighViolationCount() {
	  	String HighViolationCount = null;
		if(quartusReportInfo != null){
			HighViolationCount = quartusReportInfo.getHighViolationCount();
		}
		return HighViolationCount;
	}

	public String getDrcMediumViolationCount() {
	    String MediumViolationCount = null;
		if(quartusReportInfo != null){
			MediumViolationCount = quartusReportInfo.getMediumViolationCount();
		}
		return MediumViolationCount;
	}


    /**
     * With showResult false, a null callback is passed, so the job runs without the callback that
     * getMatlabCommandCallback would supply.
     */
    private void doCompile(boolean showResult)
    {

        ProjectSettings settings;
        try{
        	settings = createProjectSettings();
        }catch(DSPBuilderException e){
        	return;
        }

        updateResourceBlocks();
        
        MatlabCommandCallback cb = showResult ?  getMatlabCommandCallback() : null;
        FullHDLGenerationJob hdlJob = new FullHDLGenerationJob(getMdlfile(), getLogStream(),
                cb, Stage.FULL_COMPILE, null, settings,
                quartusReportInfo);
        // Forwards each event the job fires to the model's event bus. Registering and removing
        // listeners do nothing, because this object only relays events.
        hdlJob.setEventForwarder(new IDSPBEventHandler() {
			
			@Override
			public <T extends IDSPBEvent> void removeEventListener(Class<T> eventCls,
					IDSPBListener<T> listener) {
				// Handler does not handle events.
			}
			
			@Override
			public <T extends IDSPBEvent> void registerEventListener(
					Class<T> eventCls, IDSPBListener<T> listener) {
				// Handler does not handle events.
			}
			
			@Override
			public <T extends IDSPBEvent> void fireEvent(Class<T> eventCls, T event) {
				getBlock().getModel().fireEvent(eventCls, event);
			}
		});
        getWorkThread().addJob(hdlJob);
    }

    /**
     * Unlike compile and synthesis, fitting always passes the callback and sets no event
     * forwarder.
     */
    private void doFitting()
    {
        ProjectSettings settings;
        try{
        	settings = createProjectSettings();
        }catch(DSPBuilderException e){
        	return;
        }        
        updateResourceBlocks();
        FullHDLGenerationJob hdlJob = new FullHDLGenerationJob(getMdlfile(), getLogStream(),
                getMatlabCommandCallback(), Stage.FITTING, null, settings,quartusReportInfo);
        getWorkThread().addJob(hdlJob);
    }

    /**
     * Resource blocks are not refreshed before the design-check run.
     */
    private void doDRC()
    {
        ProjectSettings settings;
        try{
        	settings = createProjectSettings();
        }catch(DSPBuilderException e){
        	return;
        }        
        FullHDLGenerationJob hdlJob = new FullHDLGenerationJob(getMdlfile(), getLogStream(),
                getMatlabCommandCallback(), Stage.DESIGN_ASSISTANT, null, settings,quartusReportInfo);
        getWorkThread().addJob(hdlJob);
    }

    /**
     * The busy check lives here, so both the Synthesis button and testSynthesis queue nothing
     * while other work runs.
     */
    private void doSynthesis(boolean showResult)
    {
        if (!getWorkThread().isBusy())
        {
            ProjectSettings settings;
            try{
            	settings = createProjectSettings();
            }catch(DSPBuilderException e){
            	return;
            }
            
            MatlabCommandCallback cb = showResult ?  getMatlabCommandCallback() : null;
            
            FullHDLGenerationJob hdlJob = new FullHDLGenerationJob(getMdlfile(), getLogStream(),
                    cb, Stage.SYNTHESIS, null, settings,
                    quartusReportInfo);
            hdlJob.setEventForwarder(new IDSPBEventHandler() {
    			
    			@Override
    			public <T extends IDSPBEvent> void removeEventListener(Class<T> eventCls,
    					IDSPBListener<T> listener) {
    				// Handler does not handle events.
    			}
    			
    			@Override
    			public <T extends IDSPBEvent> void registerEventListener(
    					Class<T> eventCls, IDSPBListener<T> listener) {
    				// Handler does not handle events.
    			}
    			
    			@Override
    			public <T extends IDSPBEvent> void fireEvent(Class<T> eventCls, T event) {
    				getBlock().getModel().fireEvent(eventCls, event);
    			}
    		});
            getWorkThread().addJob(hdlJob);
        }
    }

    /**
     * The family and device choice, either entered by hand or taken from the model's single board
     * block when useBoardCheckbox is selected.
     */
    private class FamilySelectorPanel extends JPanel
    {
        private JComboBox          familyCombo;
        private JEditorPane        deviceBox;
        private JCheckBox          useBoardCheckbox = new JCheckBox("Use Board Block to Specify Device");

        FamilySelectorPanel()
        {
            super(new FlowLayout(FlowLayout.LEFT));
            JPanel core = new JPanel(new FlowLayout(FlowLayout.LEFT));
            JPanel leftPanel = new JPanel(new GridLayout(2, 1));
            JPanel rightPanel = new JPanel(new GridLayout(2, 1));
            EFamily[] familyValues = EFamily.values();
            familyCombo = new JComboBox(familyValues);
            deviceBox = new JEditorPane();
            rightPanel.add(familyCombo);
            rightPanel.add(deviceBox);
            leftPanel.add(new JLabel("Family: "));
            leftPanel.add(new JLabel("Device: "));
            core.add(leftPanel);
            core.add(rightPanel);
            useBoardCheckbox.addActionListener(new ActionListener()
            {

                // Runs only on user clicks. When the box is checked, the board block's family and
                // device are copied into the combo and text box, so they still show those values
                // if the box is later cleared. If there is no board block, or more than one, the
                // error is logged and the fields keep their old values.
                public void actionPerformed(ActionEvent ae)
                {
                    boolean useBoard = useBoardCheckbox.isSelected();
                    familyCombo.setEnabled(!useBoard);
                    deviceBox.setEnabled(!useBoard);
                    if (useBoard)
                    {
                        try
                        {
                            setFamily(getFamilyForQuartus());
                            setDeviceName(getDeviceName());
                        } catch (DSPBuilderException e)
                        {
                            getLogStream().println("Error: " + e.getMessage());
                        }
                    }
                }
            });
            add(core);
            add(useBoardCheckbox);
        }

        public String getFamilyForDisplay() throws DSPBuilderException
        {            
            return getFamilyForQuartus();

        }
        /**
         * Board mode requires exactly one block with the IBoardBlock extension: none or several
         * throws with a message. Otherwise, the family is the selected EFamily's toString.
         */
        public String getFamilyForQuartus() throws DSPBuilderException
        {
            if (useBoardCheckbox.isSelected())
            {
                List<Block> boardBlocks = getBlock().getModel().getAllBlocksWithExtension(
                        IBoardBlock.class);
                if (boardBlocks.isEmpty())
                {
                    throw new DSPBuilderException("No Board Component Found.");
                }
                if (boardBlocks.size() > 1)
                {
                    throw new DSPBuilderException("Multiple Board Components Found.");
                }
                IBoardBlock blockExtension = boardBlocks.get(0).getExtension(
                        IBoardBlock.class);
                return blockExtension.getFamily();
            }
            return ((EFamily)familyCombo.getSelectedItem()).toString();
        }

        /**
         * Maps the stored string back to an EFamily constant through EFamily.getValue before
         * selecting it.
         */
        private void setFamily(String family)
        {
            familyCombo.setSelectedItem(EFamily.getValue(family));
        }

        /**
         * Uses the same single-board-block rule as getFamilyForQuartus; otherwise, the text of the
         * device box is returned verbatim.
         */
        public String getDeviceName() throws DSPBuilderException
        {
            if (useBoardCheckbox.isSelected())
            {
                List<Block> boardBlocks = getBlock().getModel().getAllBlocksWithExtension(
                        IBoardBlock.class);
                if (boardBlocks.isEmpty())
                {
                    throw new DSPBuilderException("No Board Component Found.");
                }
                if (boardBlocks.size() > 1)
                {
                    throw new DSPBuilderException("Multiple Board Components Found.");
                }
                IBoardBlock blockExtension = boardBlocks.get(0).getExtension(
                        IBoardBlock.class);
                return blockExtension.getDevice();
            }
            return deviceBox.getText();
        }

        public void setDeviceName(String device)
        {
            deviceBox.setText(device);
        }

    }
    /**
     * Its constructor creates most of the outer class's widget fields. The order matters:
     * jtagPanel must exist before setupSimpleTabPane asks it for a view, and every button and stp
     * widget must exist before addButtonEventListeners runs.
     */
    class SignalCompilerParameterPanel extends AbstractParameterPanel
    {
        private static final String HDL_EXPORT_DESCRIPTION = 
                "Export synthesizable HDL to a directory.  The directory will be created if required and the existing contents will be overwritten.";        
        public SignalCompilerParameterPanel()
        {
            // Anonymous JLabel subclass that adds the fixed prefix on every setText call,
            // including the initial "<undefined>".
            quartusProject = new JLabel()
            {
                @Override
                public void setText(String text)
                {
                    super.setText("Quartus II Project: " + text);
                }
            };
            familySelector = new FamilySelectorPanel();

            quartusProject.setText("<undefined>");
            fullCompileButton = new JButton("Compile");
            analyzeButton = new JButton("Analyze");
            synthesisButton = new JButton("Synthesis");
            fitterButton = new JButton("Fitter");
            programAdvancedButton = new JButton("Program");
            // Two separate Program buttons are needed, because a Swing component can sit in only
            // one parent and both the Simple and Advanced tabs show one.
            programSimpleButton = new JButton("Program");
            drcButton = new JButton("Design Assistant");
            jtagPanel = new JtagPanel();

            GridBagConstraints c = new GridBagConstraints();
            c.weightx = 1.0;
            c.fill = GridBagConstraints.BOTH;
            c.anchor = GridBagConstraints.LINE_START;
            JTabbedPane tabs = new JTabbedPane();
            JPanel signalTapPanel = new JPanel(new GridBagLayout());
            JPanel simplePanel = new JPanel(new GridBagLayout());
            JPanel advancedPanel = new JPanel(new GridBagLayout());
            JPanel buttonPanel = new JPanel(new GridBagLayout());
            JPanel exportPanel = new JPanel(new GridBagLayout());
            JPanel optionsPanel = new JPanel(new GridBagLayout());
            tabs.addTab("Simple", simplePanel);
            tabs.addTab("Advanced", advancedPanel);
            tabs.addTab("SignalTap II", signalTapPanel);
            tabs.addTab("Export", exportPanel);
            tabs.addTab("Options", optionsPanel);

            setupSimpleTabPane(simplePanel);
            setupExportHDLPanel(exportPanel);
            setupSignalTapPanel(signalTapPanel);
            setupOptionsPanel(optionsPanel);
            
            int row = 0;
                  
            // The Advanced tab stacks the per-stage buttons above the JTAG device panel.
            addToGrid(advancedPanel, buttonPanel, row++, 0, c);
            addToGrid(advancedPanel, jtagPanel, row++, 0, c);
            int buttonRow = 0;
            addButton(buttonPanel, buttonRow++, analyzeButton, new JLabel("Analyze DSP Builder System."));
            addButton(buttonPanel, buttonRow++, synthesisButton, new JLabel("Run Quartus II Synthesis."));
            addButton(buttonPanel, buttonRow++, fitterButton, new JLabel("Run Quartus II Fitter."));
            addButton(buttonPanel, buttonRow++, drcButton, new JLabel("Run Quartus II Design Assistant."));
            addButton(buttonPanel, buttonRow++, programAdvancedButton, new JLabel("Program Selected Device."));
            
            int simpleRow = 0;
            addToGrid(this, quartusProject, simpleRow++, 0, c);
            addToGrid(this, familySelector,simpleRow++,0,c);
            addToGrid(this, tabs, simpleRow++, 0, c);
        
            // Wiring happens only here, after every button has been created, because the listeners
            // are attached directly to these fields.
            SignalCompilerGUI.this.addButtonEventListeners();
            
            // Refreshes the clock list once more after setupSignalTapPanel's refresh. Failures
            // here are not logged.
            try {
            	stpClockCombo.update();
			} catch (DSPBuilderException e) {
				e.toString();
			}
        }

		/**
		 * The read-only text area uses the panel's background and font so that it reads like a
		 * label. The chooser accepts directories only.
		 */
		private void setupExportHDLPanel(JPanel exportPanel) {
            JTextArea textArea = new JTextArea();
            textArea.setLineWrap(true);
            textArea.setWrapStyleWord(true);
            textArea.setEditable(false);
            textArea.setBackground(this.getBackground());
            textArea.setFont(this.getFont());
            textArea.setText(HDL_EXPORT_DESCRIPTION);
            exportHDLFileChooser = new JFileChooser();
            exportHDLFileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
            exportHDLFileChooser.setDialogTitle("Export HDL to directory");
            
            JPanel panel = new JPanel(new GridBagLayout());
            panel.setBorder(BorderFactory.createTitledBorder("Export Synthesizable HDL"));
            JButton exportHDLButton = new JButton("Export");
            exportHDLButton.addActionListener(new HDLExportActionListener());
            int col = 0;
            int row = 0;
            GridBagHelper.addComponent(panel, 
            		col, row,
            		1, 1, 1.0, 1.0, 
            		GridBagConstraints.HORIZONTAL,
            		textArea);
            GridBagHelper.addComponent(panel,
            		col+1, row,
            		1, 1, 1.0, 1.0, 
            		GridBagConstraints.NONE, 
            		exportHDLButton);
            GridBagHelper.addComponent(exportPanel, 
            		0, 0,
            		1, 1, 
            		1.0, 0.0, 
            		GridBagConstraints.HORIZONTAL, 
            		panel);
		}

		/**
		 * Lays out the three-step compile, select and program flow. The device selector here is a
		 * second view obtained from jtagPanel, so it stays separate from the Advanced tab's panel.
		 */
		private void setupSimpleTabPane(JPanel simplePanel) {
			JtagPanel jtagView = jtagPanel.getNewView();
			GridBagConstraints c1 = new GridBagConstraints();
            c1.weightx = 1.0;
            c1.fill = GridBagConstraints.BOTH;
            c1.anchor = GridBagConstraints.LINE_START;
            GridBagConstraints c2 = new GridBagConstraints();
            c2.weightx = 1.0;
            c2.fill = GridBagConstraints.NONE;
            c2.anchor = GridBagConstraints.LINE_START;
            JPanel selectDevicePanel = new JPanel(new GridBagLayout());
            JPanel p1 = new JPanel();
            p1.add(fullCompileButton);
            p1.setBorder(BorderFactory.createTitledBorder("Step 1 - Compile Design"));
            int jtagViewRow = 0;
            addToGrid(selectDevicePanel, jtagView, jtagViewRow++, 0, c1);
            selectDevicePanel.setBorder(BorderFactory.createTitledBorder("Step 2 - Select Device to Program"));
            JPanel programPanel = new JPanel();
            programPanel.add(programSimpleButton);
            programPanel.setBorder(BorderFactory.createTitledBorder("Step 3 - Program Device"));
            int simpleTabRow = 0;
            addToGrid(simplePanel, p1, simpleTabRow++, 0, c1);
            addToGrid(simplePanel, selectDevicePanel, simpleTabRow++, 0, c1);
            addToGrid(simplePanel, programPanel, simpleTabRow++, 0, c1);				
		}

		/**
		 * Only the early-HDL checkbox lives here; its state goes into ProjectSettings and the
		 * DisableEarlyHDLGeneration parameter.
		 */
		private void setupOptionsPanel(JPanel optionsPanel) {
			disableEarlyHDLGenerationCheckbox = new JCheckBox("Disable Early HDL Generation to Restore Previous Flow");
			JPanel p = new JPanel(new GridBagLayout());
			p.setBorder(BorderFactory.createTitledBorder("Control HDL Generation"));
			GridBagHelper.addComponent(p, 
					0, 0, 
					1, 1, 1.0, 1.0, 
					GridBagConstraints.NONE, 
					disableEarlyHDLGenerationCheckbox);
			GridBagHelper.addComponent(optionsPanel, 
					0, 0, 
					1, 1, 
					1.0, 0.0, 
					GridBagConstraints.HORIZONTAL, 
					p);
		}			

		/**
		 * Fills depthCombo with every EStpDepth in declaration order, from 2 up to 8K. The clock
		 * combo is given a callback that does nothing.
		 */
		private void setupSignalTapPanel(JPanel signalTapPanel) {

            depthCombo = new JComboBox();
            for(EStpDepth depth : EStpDepth.values())
    		{
            	depthCombo.addItem(depth);
    		}
            
            
            stpClockCombo =  new ClockCombo(getBlock(),new ClockCombo.ICallback() {
				
				@Override
				public void work() {
				}
			});
            try {
            	stpClockCombo.update();
			} catch (DSPBuilderException e) {
				e.toString();
			}
            
            signalTapCheckbox = new JCheckBox("Enable SignalTap II");            
            // The clock combo is enabled only when stp is on and the base-clock option is off. For
            // example, with stp on and the base clock checked, only the depth and base-clock
            // controls are usable.
            signalTapCheckbox.addActionListener(new ActionListener() {		
				@Override
				public void actionPerformed(ActionEvent e) {
					boolean enabled = getSignalTapEnabled();
					depthCombo.setEnabled(enabled);
					stpUseDefaultClockCheckbox.setEnabled(enabled);
					stpClockCombo.setEnabled(enabled && !getSignalTapUseDefaultClock());
				}
			});
            stpUseDefaultClockCheckbox = new JCheckBox("Use Base Clock");
            stpUseDefaultClockCheckbox.addActionListener(new ActionListener() {
				
				@Override
				public void actionPerformed(ActionEvent e) {
					stpClockCombo.setEnabled(getSignalTapEnabled() && 
							!getSignalTapUseDefaultClock());
				}
			});
            
            // Starts with every stp control disabled to match the unchecked box;
            // setSimulinkParameters later restores the saved state.
            depthCombo.setEnabled(false);
            stpClockCombo.setEnabled(false);
            stpUseDefaultClockCheckbox.setEnabled(false);
            signalTapCheckbox.setSelected(false);
            
            stpClockCombo.addAncestorListener(new AncestorListener() {
				
				@Override
				public void ancestorRemoved(AncestorEvent event) {
				}
				
				@Override
				public void ancestorMoved(AncestorEvent event) {
				}
				
				// Rebuilds the clock list whenever the combo or one of its ancestors is added or
				// made visible, such as when its tab is shown, so that the list follows the
				// current model. Errors are logged.
				@Override
				public void ancestorAdded(AncestorEvent event) {
					try {
						stpClockCombo.update();
					} catch (DSPBuilderException e) {
						getLogStream().println("Error: " + e.getMessage());
					}
				}
			});
            int row = 0;
            GridBagConstraints c101 = new GridBagConstraints();
            c101.weightx = 1.0;
            c101.fill = GridBagConstraints.NONE;
            c101.anchor = GridBagConstraints.LINE_START;
            JPanel clkpanel = new JPanel();
            clkpanel.add(new JLabel("SignalTap II clock"));
            clkpanel.add(stpClockCombo);
            clkpanel.add(stpUseDefaultClockCheckbox);
            JPanel depthPanel = new JPanel();
            depthPanel.add(new JLabel("SignalTap II depth"));
            depthPanel.add(depthCombo);
            addToGrid(signalTapPanel, signalTapCheckbox, row++, 0, c101);
            addToGrid(signalTapPanel, depthPanel, row++, 0, c101);
            addToGrid(signalTapPanel, clkpanel, row++, 0, c101);
		}

    }
    
    /**
     * Handles the Export button. The work runs later on the event thread and does nothing while
     * the work thread is busy. If the remembered folder no longer exists, it falls back to the
     * model file's folder. After the dialog is approved, the chosen folder becomes the chooser's
     * current directory, which getSimulinkUpdateCommand then saves as ExportDir. If
     * createProjectSettings fails, nothing is queued.
     */
    class HDLExportActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent e) {
			SwingUtilities.invokeLater(new Runnable() {		
				@Override
				public void run() {
					if (getWorkThread().isBusy()) return;

					if (!exportHDLFileChooser.getCurrentDirectory().exists()) {
						exportHDLFileChooser.setCurrentDirectory(getMdlfile().getParentFile());
					}
					if (exportHDLFileChooser.showDialog(paramPanel, "Export HDL") != JFileChooser.APPROVE_OPTION) {
						return;
					}

					File folder = exportHDLFileChooser.getSelectedFile();
					if (folder == null) return;
					exportHDLFileChooser.setCurrentDirectory(folder);
                    ProjectSettings settings;
                    try{
                    	settings = createProjectSettings();
                    }catch(DSPBuilderException e2){
                    	return;
                    }
                    ExportHDLJob exportHDLJob = new ExportHDLJob(getMdlfile(), getLogStream(), getMatlabCommandCallback(),
                    		settings, folder);
                    getWorkThread().addJob(exportHDLJob);
				}
			});
		}
    	
    }
    /**
     * Allowed capture depths: powers of two from 2 to 8192. Multiples of 1024 are shown with a K
     * suffix, so "8K" stands for 8192.
     */
    private enum EStpDepth
    {            
        D_2("2",2),
        D_4("4",4),
        D_8("8",8),
        D_16("16",16),
        D_32("32",32),
        D_64("64",64),
        D_128("128",128),
        D_256("256",256),
        D_512("512",512),
        D_1K("1K",1024),
        D_2K("2K",2048),
        D_4K("4K",4096),
        D_8K("8K",8192);
        
        private int value;
        private String  displayName;
        EStpDepth(String name, int value)      
        {               
            this.displayName = name;            
            this.value=value;       
        }
        /**
         * The combo shows this label, while getValue supplies the number that is stored and sent
         * to the job.
         */
        public String toString()
        {
            return displayName;
        }
        public int getValue()
        {            
            return value;        
        }                       
        /**
         * Linear search by numeric value. Any value outside the list, such as 100, throws
         * StpException, which setSimulinkParameters turns into the default.
         */
        public static EStpDepth getByValue(int value) throws StpException
        {                    
            for (EStpDepth depth : EStpDepth.values())   
            {                
                if(depth.getValue()==value)                
                {                     
                    return depth;                 
                }            
            }            
            throw new StpException("Illegal SignalTap II depth.");        
        }
        /**
         * D_128, used when a stored depth cannot be parsed or matched.
         */
        public static EStpDepth getDefault(){
        	return D_128;
        }
    }
    
}
