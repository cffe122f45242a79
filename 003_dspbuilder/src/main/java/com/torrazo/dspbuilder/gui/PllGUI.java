/*
 * A Swing dialog that edits a PLL block's settings: the input clock (either one picked from a
 * combo or the model's default clock), how many output clocks there are (one to nine), and a
 * period multiplier, divider and export flag for each output. setSimulinkParameters parses array
 * strings into the nested PllParametersPanel. That panel keeps three fixed-length ListenableLists
 * and redraws the computed output periods whenever a multiplier or divider changes. OK and Apply
 * both call legalityCheckSetParams, which writes a temporary config file and runs PllCmd for the
 * model's device family. Only when PllCmd reports success does it ask the MATLAB callback to run
 * updateSimulinkParams; getSimulinkUpdateCommand formats the panel state back into set_param
 * commands.
 */
package com.torrazo.dspbuilder.gui;

import com.torrazo.dspbuilder.common.DSPBLocationException;
import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.externalcommands.PllCmd;
import com.torrazo.dspbuilder.simulation.AbstractBlock;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.IBlockListener;
import com.torrazo.dspbuilder.simulation.IClock;
import com.torrazo.dspbuilder.util.EFamily;
import com.torrazo.dspbuilder.util.VhdlTime;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

public class PllGUI extends AbstractGUI {
	
	//Default dialog size
	private static final int HEIGHT = 500;
	/**
	 * Fixed dialog size. The constructor applies it after pack() and init() applies it again, so
	 * the packed preferred size never stays in effect.
	 */
	private static final int WIDTH = 450;

	private DescriptionPanel descriptionPanel = new DescriptionPanel();
	/**
	 * This is the fixed length of every per-output list and the highest entry in the clock-count
	 * combo.
	 */
	static final private int MAX_NUM_CLOCKS = 9;
	private PllParametersPanel parameterPanel;
	
	/**
	 * The description panel goes at the top, the parameter panel in the centre and the
	 * OK/Cancel/Apply buttons at the bottom.
	 */
	public PllGUI(Block block) {
		super("PLL configuration", block);
		getContentPane().add(descriptionPanel, BorderLayout.PAGE_START);
		
		ButtonPanel okCancelButtonPanel  = ButtonPanel.createOKAppyButtonPanel();
		getContentPane().add(okCancelButtonPanel, BorderLayout.PAGE_END);
		// OK hides the dialog only when the legality check passes; an illegal configuration leaves
		// the dialog open with its error labels showing.
		okCancelButtonPanel.getButton(ButtonPanel.BUTTON.OK).addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						if (legalityCheckSetParams()) {
							setVisible(false);
						}
					}
				}
			);
		okCancelButtonPanel.getButton(ButtonPanel.BUTTON.CANCEL).addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					setVisible(false);
				}
			}
		);
		// Apply runs the same check and push as OK but never closes the dialog.
		okCancelButtonPanel.getButton(ButtonPanel.BUTTON.APPLY).addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						legalityCheckSetParams();
					}
				}
			);
		parameterPanel = new PllParametersPanel();
		getContentPane().add(parameterPanel, BorderLayout.CENTER);
		
		// When the block is removed, a programmatic Cancel click hides the dialog. Renames are
		// ignored.
		if (getBlock()!=null) {
			//Must check that AbstractBlock isn't null !
			
			getBlock().addBlockListener(
				new IBlockListener() {

					public void blockRemoved(AbstractBlock block) {
						okCancelButtonPanel.getButton(ButtonPanel.BUTTON.CANCEL).doClick();
					}

					public void blockRenamed(AbstractBlock block) {
					}
					});
				}
		
		// pack() lays out the components first; setSize then overrides the packed size, and a null
		// parent centres the dialog on the screen.
		pack();
		setSize(WIDTH, HEIGHT);
		setLocationRelativeTo(null);
	}
	
	/**
	 * Refreshes the clock choices and rebuilds the output names from the current block name, then
	 * resets the size and centring.
	 */
	public void init() {
		parameterPanel.updateInputClockCombo();
		parameterPanel.updateOutputSelectionCombo();
		setSize(WIDTH, HEIGHT);
		setLocationRelativeTo(null);
	}
	
	/**
	 * Builds six semicolon-terminated set_param calls. For example, three outputs give num_clocks
	 * '3' and clock_mult '[1, 1, 1, 1, 1, 1, 1, 1, 1]', because all nine entries are always
	 * written.
	 */
	@Deprecated
	public String getSimulinkUpdateCommand() {
		StringBuffer sb = new StringBuffer();
		String multStr, divStr, expStr, baseClockStr, inputClockStr;
		
		multStr = intListToString(parameterPanel.getMultiplyValues());
		divStr = intListToString(parameterPanel.getDivideValues());
		expStr = boolListToString(parameterPanel.getExportValues());
		baseClockStr = 	parameterPanel.getUseBaseClock() ? "on":"off";
		inputClockStr = parameterPanel.getSelectedInputClock().toString();
		
		sb.append(String.format("set_param(simulinkHandle, '%s', '%s');", "clock_mult", multStr));
		sb.append(String.format("set_param(simulinkHandle, '%s', '%s');", "clock_divide", divStr));
		sb.append(String.format("set_param(simulinkHandle, '%s', '%s');", "clock_export", expStr));
		sb.append(String.format("set_param(simulinkHandle, '%s', '%s');", "num_clocks", parameterPanel.getNumClocks()));
		sb.append(String.format("set_param(simulinkHandle, '%s', '%s');", "use_base_clock", baseClockStr));
		sb.append(String.format("set_param(simulinkHandle, '%s', '%s');", "input_clock", inputClockStr));
		return sb.toString();
	}


	/**
	 * num_clocks is applied before the lists on purpose. setNumClocks can rebuild the output
	 * combo, which selects the first output, and the setMultiply/Divide/ExportValues calls read
	 * that selected index to refresh the text fields.
	 */
	@Override
	public void setSimulinkParameters(Map<String, String> argumentMap) {
		List<Integer> mults, divs;
		List<Boolean> exps;
		int numClocks;
		String mult, div, exp;
		mult = argumentMap.get("clock_mult");
		div = argumentMap.get("clock_divide");
		exp = argumentMap.get("clock_export");
		// A value outside 1 to 9 is parsed here but then silently ignored by setNumClocks.
		numClocks = Integer.parseInt(argumentMap.get("num_clocks"));
		parameterPanel.setNumClocks(numClocks);
		// If a string fails to parse, for example "[]" or "[1, x]", the panel's current values are
		// kept instead.
		try {
			mults = parseArray(mult);
		} catch (DSPBuilderException e) {
			mults = new ArrayList<Integer>(parameterPanel.getMultiplyValues());
		}
		try {
			divs = parseArray(div);
		} catch (DSPBuilderException e) {
			divs = new ArrayList<Integer>(parameterPanel.getDivideValues());
		}
		try {
			exps = parseBoolArray(exp);
		} catch (DSPBuilderException e) {
			exps = new ArrayList<Boolean>(parameterPanel.getExportValues());
		}
		
		// Pads each list to MAX_NUM_CLOCKS with neutral values (1 for mult and div, false for
		// export), then cuts it to exactly that length. Extra entries are dropped. A fallback list
		// is a copy of the panel's values, and it always holds MAX_NUM_CLOCKS entries already, so
		// the loop never adds to it.
		for (int i=mults.size(); i < MAX_NUM_CLOCKS; ++i) {
			mults.add(1);
		}
		mults = mults.subList(0, MAX_NUM_CLOCKS);
		
		for (int i=divs.size(); i < MAX_NUM_CLOCKS; ++i) {
			divs.add(1);
		}
		divs = divs.subList(0, MAX_NUM_CLOCKS);
		
		for (int i=exps.size(); i < MAX_NUM_CLOCKS; ++i) {
			exps.add(false);
		}
		exps = exps.subList(0, MAX_NUM_CLOCKS);
		
		parameterPanel.setMultiplyValues(mults);
		parameterPanel.setDivideValues(divs);
		parameterPanel.setExportValues(exps);
		{
			// Any value other than exactly "off", including "on", selects the base clock.
			if (argumentMap.get("use_base_clock").equals("off")) {
				parameterPanel.setUseBaseClock(false);
			} else {
				parameterPanel.setUseBaseClock(true);
			}
		}
		{
			// A blank name is ignored by setInputClock; an unknown name is added to the combo as
			// an illegal entry.
			String val = argumentMap.get("input_clock");
			parameterPanel.setInputClock(val);
		}
		
	}

	@Override
	public void setDescription(String description) {
		descriptionPanel.setDescription(description);
	}

	/**
	 * Returns the text after the last '/'. For example, "top/sub/PLL" gives "PLL", and a name with
	 * no '/' is returned whole because lastIndexOf gives -1 and adding one gives 0.
	 */
	private String getOutputClockBaseName() {
		String blockPath = this.getBlock().getName();
		return blockPath.substring(blockPath.lastIndexOf('/')+1);
	}
	
	/**
	 * Accepts either a bracketed list such as "[2, 3, 4]" or the older bare style separated by
	 * double spaces. Any element that is not an integer raises DSPBuilderException, so the caller
	 * falls back to its current values.
	 */
	private static List<Integer> parseArray(String str) throws DSPBuilderException {
		List<Integer> list = new LinkedList<Integer>();
		int end = str.lastIndexOf(']');
		int start = str.indexOf('[');
		// With no brackets at all, "2  3  4" becomes "2,3,4" and end becomes the full length.
		// Since start is -1, the substring that follows starts at 0.
		if (start==-1 && end==-1) {
			//parse old style *fancy* comma separated values:
			str = str.replace("  ", ",");
			end = str.length();
		}
		// "[2, 3]" becomes "2, 3". If the brackets leave start+1 past end, the substring call
		// fails, and that failure is reported as DSPBuilderException.
		try {
			str = str.substring(start+1, end);
		} catch (IndexOutOfBoundsException e) {
			throw new DSPBuilderException();
		}
		
		// An empty body such as "[]" splits into one empty string, which fails parseInt, so an
		// empty list is never returned.
		String[] strValues = str.split(",");
		for (String strVal: strValues) {
			strVal = strVal.trim();
			int val;
			try {
				val = Integer.parseInt(strVal);
			} catch (NumberFormatException e) {
				throw new DSPBuilderException();
			}
			list.add(val);
		}
		// The result is a growable ArrayList because setSimulinkParameters appends padding entries
		// to it.
		return new ArrayList<Integer>(list);
	}
	
	/**
	 * Reuses parseArray and maps 0 to false and 1 to true. For example, "[1, 0]" gives [true,
	 * false], and any other integer is rejected.
	 */
	private static List<Boolean> parseBoolArray(String str) throws DSPBuilderException {
		List<Integer> ints = parseArray(str);
		List<Boolean> bools = new ArrayList<Boolean>(ints.size());
		for (int i: ints) {
			switch (i) {
			case 0:
				bools.add(false);
				break;
			case 1:
				bools.add(true);
				break;
			default:
				throw new DSPBuilderException("Only values '0' and '1' are allowed.");
			}
		}
		return bools;
	}

	/**
	 * Formats the list in the bracketed style that parseArray reads back. For example, [1, 2, 3]
	 * gives "[1, 2, 3]" and an empty list gives "[]".
	 */
	private static String intListToString(List<Integer> list) {
		StringBuffer sb = new StringBuffer();
		sb.append('[');
		// Despite its name, the flag becomes true after the first element; from then on each
		// element is preceded by ", ".
		boolean first = false;
		for (Integer i : list) {
			if (!first) {
				first = true;
			} else {
				sb.append(", ");
			}
			sb.append(i.toString());
		}
		sb.append(']');
		return sb.toString();
	}

	/**
	 * Writes true as 1 and false as 0, the inverse of parseBoolArray. For example, [true, false]
	 * gives "[1, 0]".
	 */
	private static String boolListToString(List<Boolean> list) {
		List<Integer> ints = new ArrayList<Integer>(list.size());
		for (Boolean b : list) {
			ints.add(b ? 1 : 0);
		}
		return intListToString(ints);
	}
	
	/**
	 * Describes the current settings in a temporary "pll*.cfg" file, asks PllCmd whether the
	 * device family can implement them, and deletes the file afterwards. Configuration and period
	 * errors give false, so OK and Apply refuse to push the parameters.
	 */
	private boolean canImplement() {
		File configFile = null;
		{
			File tempFile;
			try {
				int numClocks = parameterPanel.getNumClocks();
				List<Integer> multv = parameterPanel.getMultiplyValues();
				List<Integer> divv = parameterPanel.getDivideValues();
				ClockCombo.IClockWrapper selectedInputClock = parameterPanel.getInputClock();
				// getPeriod may raise DSPBuilderException, for example for an input clock wrapper
				// that does not resolve to a real clock. That exception makes the check return
				// false.
				double v = selectedInputClock.getPeriod();
				// The period comes back in seconds and is written to the file in picoseconds.
				double pv = VhdlTime.UNIT.ps.secondsToUnit(v);
				tempFile = File.createTempFile("pll", ".cfg");
				FileWriter fw = new FileWriter(tempFile);
				// The header line carries the number of active outputs and the input period. For
				// example, a 10 ns input with three outputs gives "synthesize 3 period 10000.0".
				fw.write("synthesize "+numClocks+" "+
						"period "+pv+"\n");
				for (int i=0;i<numClocks; ++i) {
					// One tap line is written per active output, with fixed duty 50, phase 0 and
					// delay 0. List entries past numClocks are not written.
					fw.write(String.format("tap %d mult %d div %d duty 50 phase 0 delay 0\n", i, divv.get(i), multv.get(i)));
				}
				fw.write("\n\n");
				fw.close();
				configFile = tempFile;
			} catch (IOException e) {
				return false;
			} catch (DSPBuilderException e) {
				return false;
			} catch (NullPointerException e) {
				return true;
			}
		}
		
		// The DeviceFamily parameter of the block's model picks the PLL description: Cyclone III,
		// III LS and IV E use "fast_pll", Cyclone IV GX uses "GPLL", and every other family uses
		// "enhanced_pll".
		String family = getBlock().getModel().getParameter("DeviceFamily");
		EFamily famEnum = EFamily.getValue(family);
		String deviceDescription;
		switch (famEnum) {
		case CYCLONEIII:
		case CYCLONEIIILS:
			deviceDescription = "fast_pll";
			break;
		case CYCLONEIVE:
			deviceDescription = "fast_pll";
			break;
		case CYCLONEIVGX:
			deviceDescription = "GPLL";
			break;
		default:
			deviceDescription = "enhanced_pll";
			break;
		}
		
		boolean legal;
		
		try {
			legal = PllCmd.run(family, deviceDescription, configFile);
		} catch (DSPBLocationException | InterruptedException | IOException e) {
			// Return false rather than forward Exception to GUI:
			legal = false;
		} 
		
		// The temporary file is removed whatever PllCmd reported.
		configFile.delete();
		return legal;
	}
	
	/**
	 * Shows or hides both illegal-configuration labels from the check result. Only on success does
	 * it ask MATLAB to pull the parameters, and it returns whether OK may close the dialog.
	 */
	private boolean legalityCheckSetParams() {
		boolean canImplement = canImplement();
		parameterPanel.setIllegalConfig(!canImplement);
		if (!canImplement) {
			return false;
		} else {
			getMatlabCommandCallback().executeMatlabCommand("updateSimulinkParams(GUI,simulinkHandle);");
			return true;
		}
	}

	/**
	 * A list wrapper that notifies ChangeListeners on add, set and setList. The panel uses it so
	 * that edits to multipliers or dividers redraw the period display.
	 */
	private static class ListenableList<T> {
		private List<T> list;
		private List<ChangeListener> listeners = new LinkedList<ChangeListener>();
		public ListenableList(List<T> list) {
			this.list = list;
		}
		/**
		 * Stores the caller's list itself, not a copy, so later set calls write into that list.
		 */
		public void setList(List<T> list) {
			this.list = list;
			fireChangeEvent();
		}

		/**
		 * Returns a read-only view of the list held right now. A view taken before setList keeps
		 * showing the old list.
		 */
		public List<T> getList() {
			return Collections.unmodifiableList(list);
		}

		public void addChangeListener(ChangeListener cl) {
			listeners.add(cl);
		}

		/**
		 * Notifies from an array snapshot, so a listener that registers another listener during
		 * notification does not disturb the loop.
		 */
		private void fireChangeEvent() {
			ChangeListener[] cl = new ChangeListener[listeners.size()];
			cl = listeners.toArray(cl);
			for (ChangeListener c: cl) {
				c.stateChanged(new ChangeEvent(this));
			}
		}
		
		public boolean add(T obj) {
			boolean ret = list.add(obj);
			fireChangeEvent();
			return ret;
		}

		/**
		 * Reads fire no event; only changes do.
		 */
		public T get(int index) {
			return list.get(index);
		}

		public T set(int index, T element) {
			T ret = list.set(index, element);
			fireChangeEvent();
			return ret;
		}
	}
	
	/**
	 * A callback that receives a parsed value from a text field.
	 */
	private interface IUpdater<T> {

		void update(T newVal);
	}
	
	/**
	 * Forwards every integer typed into a text component to an IUpdater. Zero and negative values
	 * pass through unchanged; a zero divider makes the period display's double division yield
	 * infinity.
	 */
	static private class TextFieldUpdateListner implements
			DocumentListener {
		private IUpdater<Integer> updater;
		private JTextComponent comp;
		public TextFieldUpdateListner(JTextComponent comp, IUpdater<Integer> updater) {
			this.updater = updater;
			this.comp = comp;
		}

		private void update() {
			String txt = comp.getText();
			Integer updateValue;
			try {
				updateValue = Integer.parseInt(txt);
			} catch (NumberFormatException e) {
				// Non-numeric input is ignored.
				return;
			}
			updater.update(updateValue);
		}
		
		/**
		 * Attribute-only changes do not alter the text, so they are ignored.
		 */
		public void changedUpdate(DocumentEvent e) {
		}
		public void insertUpdate(DocumentEvent e) {
			update();
		}
		/**
		 * setText fires a remove and then an insert. The remove leaves empty text, which fails to
		 * parse and is skipped, so only the final value reaches the updater.
		 */
		public void removeUpdate(DocumentEvent e) {
			update();
		}
		
	}

	/**
	 * Holds the editing widgets and the three ListenableLists. The lists always keep
	 * MAX_NUM_CLOCKS entries, so any index from the output combo (0 to numClocks-1) is valid. The
	 * multiplier, divider and export controls edit the entry of the output currently selected in
	 * outputSelectionCombo.
	 */
	class PllParametersPanel extends AbstractParameterPanel {

		private static final int COMBOWIDTH = 150;
		private static final int ERROR_PANEL_HEIGHT = 50;
		private static final int HORIZONTAL_PAD = 5;
		private static final int OUTPUT_PERIOD_ROWS = 3;
		/**
		 * RGB value used as the foreground colour of every error label.
		 */
		private static final int ERROR_COLOR = 0xff0000;
		private static final int MULT_DIV_WIDTH = 4;
		private JComboBox numClocksCombo;
		private JCheckBox baseClockCheckBox;
		private ClockCombo inputClocksCombo;
		private ListenableList<Integer> multiplyValues;
		private ListenableList<Integer> divideValues;
		private ListenableList<Boolean> exportValues;
		private JComboBox outputSelectionCombo;
		private JTextField multiplier;
		private JTextField divider;
		private JCheckBox export;
		private JLabel illegalConfigLabel;
		private JLabel illegalConfigLabel2;
		private JLabel noMatchingClockLable;
		private JTextArea outputPeriodDisplay;
		private JLabel unsupportedFamilyLabel;
		private JLabel clockExceptionLable;
		
		/**
		 * initFields must run first, because every listener below refers to fields it creates.
		 */
		PllParametersPanel() {
			initFields();

			// Using the base clock disables the input-clock combo. The clock check and the period
			// display are then recomputed against the model's default clock.
			baseClockCheckBox.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					boolean baseClock = baseClockCheckBox.isSelected();
					inputClocksCombo.setEnabled(!baseClock);
					checkInputClock();
					updatePeriodDisplay();
				}
			});

			// This listener is registered before the items are added. Adding 1 to the empty combo
			// selects it automatically and fires SELECTED, which fills the output combo with one
			// output.
			numClocksCombo.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						updateOutputSelectionCombo();
						updatePeriodDisplay();
					}
				}
			});

			// Items are 1 to 9 in order, so a clock count n sits at index n-1, which setNumClocks
			// relies on.
			for (int i = 1; i <= MAX_NUM_CLOCKS; ++i) {
				numClocksCombo.addItem(i);
			}

			// Typed multiplier and divider values go into the slot of the currently selected
			// output.
			IUpdater<Integer> updater = new IUpdater<Integer> () {
				public void update(Integer newVal) {
					multiplyValues.set(outputSelectionCombo.getSelectedIndex(), newVal);
				}
			};
			multiplier.getDocument().addDocumentListener(new TextFieldUpdateListner(multiplier, updater));
			
			updater = new IUpdater<Integer> () {
				public void update(Integer newVal) {
					divideValues.set(outputSelectionCombo.getSelectedIndex(), newVal);
				}
			};
			divider.getDocument().addDocumentListener(new TextFieldUpdateListner(divider, updater));
			
			// Only an action event writes to exportValues, so a user click updates the list while
			// the programmatic setSelected in the selection listener and setExportValues does not.
			export.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent arg0) {
					exportValues.set(outputSelectionCombo.getSelectedIndex(), export.isSelected());
				}
			});

			// Loads the selected output's values into the fields. The setText calls run through
			// the document listeners, which write the same values back to the same slot.
			outputSelectionCombo.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent e) {
					if (e.getStateChange() == ItemEvent.SELECTED) {
						int selIndex = outputSelectionCombo.getSelectedIndex();
						if (selIndex < 0) {
							return;
						}
						String s = multiplyValues.get(selIndex).toString();
						multiplier.setText(s);
						divider.setText(divideValues.get(selIndex).toString());
						export.setSelected(exportValues.get(selIndex));
					}
				}
			});

			// Multiplier and divider changes redraw the periods; export changes do not affect
			// them, so exportValues gets no listener.
			divideValues.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					updatePeriodDisplay();
				}
			});

			multiplyValues.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent e) {
					updatePeriodDisplay();
				}
			});

			JScrollPane outputPeriodDisplayPane = new JScrollPane();
			outputPeriodDisplayPane.setViewportView(outputPeriodDisplay);

			// The label stays hidden unless filling the clock combo fails, in which case the
			// failure message is shown in red.
			clockExceptionLable.setVisible(false);
			try {
				inputClocksCombo.update();
			} catch (DSPBuilderException e) {
				clockExceptionLable.setText(e.getMessage());
				clockExceptionLable.setVisible(true);
			}
			updatePeriodDisplay();
			GridBagConstraints constr = new GridBagConstraints();
			constr.weightx = 1.0d;
			constr.weighty = 2.0d;
			constr.fill = GridBagConstraints.HORIZONTAL;
			constr.anchor = GridBagConstraints.NORTH;

			JPanel errorPanel = new JPanel(new GridBagLayout());
			setupErrorPanel(errorPanel);
			JPanel outputClocksPanel = new JPanel(new GridBagLayout());
			outputClocksPanel.setBorder(BorderFactory.createTitledBorder("Output Clocks"));
			setupOutClockPanel(outputClocksPanel);
			JPanel inputClocksPanel = new JPanel(new GridBagLayout());
			setupInputClocksPanel(inputClocksPanel);
			
			// The sections are stacked top to bottom: period display, input-clock settings,
			// output-clock settings, then the error labels.
			int y = 0;
			addToGrid(PllParametersPanel.this, outputPeriodDisplayPane, y++, 0, constr);
			addToGrid(PllParametersPanel.this, inputClocksPanel, y++, 0, constr);
			addToGrid(PllParametersPanel.this, outputClocksPanel, y++, 0, constr);
			addToGrid(PllParametersPanel.this, errorPanel, y++, 0, constr);
			
		}
		
		/**
		 * The preferred height is fixed at ERROR_PANEL_HEIGHT, so the panel keeps its room while
		 * error labels are hidden and later shown.
		 */
		private void setupErrorPanel(JPanel errorPanel) {
			GridBagConstraints constr = new GridBagConstraints();
			constr.fill = GridBagConstraints.NONE;
			constr.anchor = GridBagConstraints.LINE_START;
			constr.insets = new Insets(0, HORIZONTAL_PAD, 0, HORIZONTAL_PAD);
			int x = 0;
			addToGrid(errorPanel, noMatchingClockLable, x++, 0, constr);
			addToGrid(errorPanel, illegalConfigLabel, x++, 0, constr);
			addToGrid(errorPanel, illegalConfigLabel2, x++, 0, constr);
			addToGrid(errorPanel, unsupportedFamilyLabel, x++, 0, constr);
			addToGrid(errorPanel, clockExceptionLable, x++, 0, constr);
			
			Dimension d = errorPanel.getPreferredSize();
			d.height = ERROR_PANEL_HEIGHT;
			errorPanel.setPreferredSize(d);
		}
		
		/**
		 * The input clock label, combo and base-clock checkbox share one index value, with the
		 * fourth argument going 0, 1, 2. The output-count label, with gridwidth 2, and its combo
		 * share the next index value.
		 */
		private void setupInputClocksPanel(JPanel inputClocksPanel) {
			GridBagConstraints constr = new GridBagConstraints();
			constr.fill = GridBagConstraints.NONE;
			constr.anchor = GridBagConstraints.LINE_START;
			constr.insets = new Insets(0, HORIZONTAL_PAD, 0, HORIZONTAL_PAD);
			GridBagConstraints constrWide = new GridBagConstraints();
			constrWide.fill = GridBagConstraints.NONE;
			constrWide.anchor = GridBagConstraints.LINE_START;
			constrWide.insets = new Insets(0, HORIZONTAL_PAD, 0, HORIZONTAL_PAD);
			constrWide.gridwidth = 2;

			JLabel inputClockLabel = new JLabel("Input Clock:");
			JLabel numOutputClocksLabel = new JLabel("Number of Output Clocks:");

			int y = 0;
			addToGrid(inputClocksPanel, inputClockLabel, y, 0, constr);
			addToGrid(inputClocksPanel, inputClocksCombo, y, 1, constr);
			addToGrid(inputClocksPanel, baseClockCheckBox, y++, 2, constr);
			addToGrid(inputClocksPanel, numOutputClocksLabel, y, 0, constrWide);
			addToGrid(inputClocksPanel, numClocksCombo, y++, 2, constr);
		}
		/**
		 * The output selector comes first, followed by the multiplier and divider fields with
		 * their labels, then the export checkbox spanning two cells.
		 */
		private void setupOutClockPanel(JPanel outputClocksPanel) {
			GridBagConstraints constr = new GridBagConstraints();
			constr.fill = GridBagConstraints.NONE;
			constr.anchor = GridBagConstraints.LINE_START;
			constr.insets = new Insets(0, HORIZONTAL_PAD, 0, HORIZONTAL_PAD);
			GridBagConstraints constrWide = new GridBagConstraints();
			constrWide.fill = GridBagConstraints.NONE;
			constrWide.anchor = GridBagConstraints.LINE_START;
			constrWide.insets = new Insets(0, HORIZONTAL_PAD, 0, HORIZONTAL_PAD);
			constrWide.gridwidth = 2;
			
			int y = 0;
			JLabel multiplierLabel = new JLabel("Period Multiplier:");
			JLabel dividerLabel = new JLabel("Period Divider:");
			
			addToGrid(outputClocksPanel, outputSelectionCombo, y, 0, constr);
			addToGrid(outputClocksPanel, multiplierLabel, y, 1, constr);
			addToGrid(outputClocksPanel, multiplier, y++, 2, constr);
			addToGrid(outputClocksPanel, dividerLabel, y, 1, constr);
			addToGrid(outputClocksPanel, divider, y++, 2, constr);
			
			addToGrid(outputClocksPanel, export, y++, 1, constrWide);
		}
		
		/**
		 * Every output starts with multiplier 1, divider 1 and no export. The lists are created
		 * full length here and are never shortened by the panel.
		 */
		private void initFields() {
			multiplyValues = new ListenableList<Integer>(new ArrayList<Integer>(MAX_NUM_CLOCKS));
			divideValues = new ListenableList<Integer>(new ArrayList<Integer>(MAX_NUM_CLOCKS));
			exportValues = new ListenableList<Boolean>(new ArrayList<Boolean>(MAX_NUM_CLOCKS));
			for (int i = 0; i < MAX_NUM_CLOCKS; ++i) {
				multiplyValues.add(1);
				divideValues.add(1);
				exportValues.add(false);
			}

			// Changes in the clock combo re-run the clock check and redraw the periods.
			inputClocksCombo = new ClockCombo(PllGUI.this.getBlock(),new ClockCombo.ICallback () {
				public void work() {
					checkInputClock();
					updatePeriodDisplay();
				}
			});
			inputClocksCombo.setPreferredSize(new Dimension(COMBOWIDTH, inputClocksCombo.getPreferredSize().height));

			baseClockCheckBox = new JCheckBox("Use Base Clock");
			
			numClocksCombo = new JComboBox();
			
			outputSelectionCombo = new JComboBox();
			outputSelectionCombo.setPreferredSize(new Dimension(COMBOWIDTH, outputSelectionCombo.getPreferredSize().height));

			multiplier = new JTextField(MULT_DIV_WIDTH);
			divider = new JTextField(MULT_DIV_WIDTH);

			export = new JCheckBox("Export as Output Pin");

			illegalConfigLabel = new JLabel("Cannot implement configuration.");
			
			illegalConfigLabel2 = new JLabel("   Update multiplier and divider values and click 'Apply'.");
			
			noMatchingClockLable = new JLabel("Selected Input Clock does not match any clock in the design.");
			
			unsupportedFamilyLabel = new JLabel("The PLL block does not support the selected family.");
			
			clockExceptionLable = new JLabel();
			
			// A read-only, word-wrapped area three rows high that shows the computed output
			// periods.
			outputPeriodDisplay = new JTextArea(OUTPUT_PERIOD_ROWS, 1);
			outputPeriodDisplay.setLineWrap(true);
			outputPeriodDisplay.setWrapStyleWord(true);
			outputPeriodDisplay.setEditable(false);
			
			illegalConfigLabel.setForeground(new Color(ERROR_COLOR));
			illegalConfigLabel.setVisible(false);
			illegalConfigLabel2.setForeground(new Color(ERROR_COLOR));
			illegalConfigLabel2.setVisible(false);
			noMatchingClockLable.setForeground(new Color(ERROR_COLOR));
			noMatchingClockLable.setVisible(false);
			unsupportedFamilyLabel.setForeground(new Color(ERROR_COLOR));
			unsupportedFamilyLabel.setVisible(false);
			clockExceptionLable.setForeground(new Color(ERROR_COLOR));
			clockExceptionLable.setVisible(false);
		}

		/**
		 * Each active output's period is the input period times its multiplier divided by its
		 * divider. For example, a 10 ns input with multiplier 2 and divider 5 gives 4 ns, and
		 * outputs are joined with ", ".
		 */
		private void updatePeriodDisplay() {
			StringBuffer sb = new StringBuffer();
			ClockCombo.IClockWrapper w = getInputClock();
			try {
				double v = w.getPeriod();
				sb.append("Output periods:\n");
				for (int i=0; i<getNumClocks(); ++i) {
					double d = divideValues.get(i);
					double m = multiplyValues.get(i);
					double p = v * m / d;
					if (i!=0) {
						sb.append(", ");
					}
					sb.append(VhdlTime.toString(p));
				}
			} catch (DSPBuilderException e) {
				outputPeriodDisplay.setText(sb.toString());
				return;
			}
			outputPeriodDisplay.setText(sb.toString());
		}

		/**
		 * Shows the warning whenever the effective input clock, base clock or chosen one, reports
		 * that it does not exist.
		 */
		private void checkInputClock() {
			boolean visible = false;
			if (!getInputClock().exists()) {
				visible = true;
			}
			noMatchingClockLable.setVisible(visible);
		}

		/**
		 * In base-clock mode, recalculates the model's clocks and returns the first default clock.
		 * A calculation error or a missing default clock yields an illegal wrapper labelled "Clock
		 * Error" or "base clock". Otherwise the combo's selection is returned, or a "none" wrapper
		 * when nothing is selected, so this method never returns null.
		 */
		private ClockCombo.IClockWrapper getInputClock() {
			if (getUseBaseClock()) {
				try {
					PllGUI.this.getBlock().getModel().calculateClocks();
				} catch (DSPBuilderException e) {
					return new ClockCombo.IllegalClockWrapper("Clock Error");
				}
				for (IClock c : PllGUI.this.getBlock().getModel().getClocks()) {
					if (c.isDefault()) {
						return new ClockCombo.ClockWrapper(c);
					}
				}
				return new ClockCombo.IllegalClockWrapper("base clock");
			} else {
				ClockCombo.IClockWrapper w = (ClockCombo.IClockWrapper) inputClocksCombo
						.getSelectedItem();
				if (w == null) {
					w = new ClockCombo.IllegalClockWrapper("none");
				}
				return w;
			}
		}

		/**
		 * Toggles both lines of the illegal-configuration message together.
		 */
		public void setIllegalConfig(boolean err) {
			illegalConfigLabel.setVisible(err);
			illegalConfigLabel2.setVisible(err);
		}
		
		public void setUnsupportedFamily(boolean isUnsupported) {
			unsupportedFamilyLabel.setVisible(isUnsupported);
		}

		public int getNumClocks() {
			return (Integer) numClocksCombo.getSelectedItem();
		}

		/**
		 * Counts outside 1 to MAX_NUM_CLOCKS are ignored. Selecting a different count fires the
		 * combo listener, which rebuilds the output names.
		 */
		public void setNumClocks(int numClocks) {
			if (numClocks < 1 || numClocks > MAX_NUM_CLOCKS) {
				return;
			}
			numClocksCombo.setSelectedIndex(numClocks - 1);
		}

		public boolean getUseBaseClock() {
			return baseClockCheckBox.isSelected();
		}

		public void setUseBaseClock(boolean newBaseClock) {
			baseClockCheckBox.setSelected(newBaseClock);
		}

		public void updateInputClockCombo() {
			clockExceptionLable.setVisible(false);
			try {
				inputClocksCombo.update();
			} catch (DSPBuilderException e) {
				clockExceptionLable.setText(e.getMessage());
				clockExceptionLable.setVisible(true);
			}
		}


		public List<Integer> getDivideValues() {
			return divideValues.getList();
		}

		/**
		 * Stores the given list itself, then shows the selected output's divider in its field.
		 */
		public void setDivideValues(List<Integer> divideValues) {
			this.divideValues.setList(divideValues);
			int index = outputSelectionCombo.getSelectedIndex();
			divider.setText(divideValues.get(index).toString());
		}

		public List<Integer> getMultiplyValues() {
			return multiplyValues.getList();
		}

		public void setMultiplyValues(List<Integer> multiplyValues) {
			this.multiplyValues.setList(multiplyValues);
			int index = outputSelectionCombo.getSelectedIndex();
			multiplier.setText(multiplyValues.get(index).toString());
		}

		public List<Boolean> getExportValues() {
			return exportValues.getList();
		}

		/**
		 * setSelected does not fire the export action listener, so this write is not copied back
		 * into the list.
		 */
		public void setExportValues(List<Boolean> exportValues) {
			this.exportValues.setList(exportValues);
			int index = outputSelectionCombo.getSelectedIndex();
			export.setSelected(exportValues.get(index));
		}

		/**
		 * Unlike getInputClock, this ignores base-clock mode and can return null.
		 */
		public ClockCombo.IClockWrapper getSelectedInputClock() {
			return (ClockCombo.IClockWrapper) inputClocksCombo.getSelectedItem();
		}
		
		/**
		 * Matches combo items by their toString text. If several items match, the loop keeps the
		 * last match. The clock check is re-run after the selection.
		 */
		public void setInputClock(String clockName) {
			if (clockName.trim().length() == 0) {
				return;
			}
			int comboNumItems = inputClocksCombo.getItemCount();
			int clockMatchIndex = -1;
			for (int x  = 0; x < comboNumItems; ++x) {
				String currentItem = inputClocksCombo.getItemAt(x).toString();
				if (currentItem.equals(clockName)) {
					clockMatchIndex = x;
				}
			}
			if (clockMatchIndex == -1) {
				// Unknown clock name: add it as an illegal entry so it can still be selected
				clockMatchIndex = comboNumItems;
				inputClocksCombo.addItem(new ClockCombo.IllegalClockWrapper(clockName));
			}
			inputClocksCombo.setSelectedIndex(clockMatchIndex);
			checkInputClock();
		}
		
		/**
		 * Rebuilds one entry per active output, named from the block. For example, block "top/PLL"
		 * with three clocks gives PLL_clk0, PLL_clk1 and PLL_clk2, and adding the first entry to
		 * the emptied combo selects output 0.
		 */
		private void updateOutputSelectionCombo() {
			int numClocks = (Integer) numClocksCombo.getSelectedItem();
			outputSelectionCombo.removeAllItems();
			String outputClockBaseName = getOutputClockBaseName();
			for (int i = 0; i < numClocks; ++i) {
				outputSelectionCombo.addItem(outputClockBaseName + "_clk" + Integer.toString(i));
			}
		}
	}
}
