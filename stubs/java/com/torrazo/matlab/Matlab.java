/*
 * Stand-in for MATLAB/Simulink's part in one tool window of com.torrazo.dspbuilder.gui. It loads
 * the model through simulation/Cache and Model, creates the window's tool block from its block
 * XML, opens the window with it, passes the model file and then the block's parameters, and answers
 * the window's commands as the ActionListener of its MatlabCommandCallback:
 * updateSimulinkParams and updateChangedParameters set the changed parameters on the block,
 * alt_dspbuilder_mdl2xml answers OK when the model's .mdlxml is beside the model (else an error),
 * sim, hilite_system and alt_dspbuilder_internal_stp_plot say what was asked and answer OK.
 * The floating-point window gets the systems' overrides, signal types and logs through its
 * model's reset and, when it closes, MATLAB reads back each port's override.
 * Usage: Matlab <window> <model file>, window one of the keys of BLOCKS or IP <entity> <entity
 * file> (the IP window of an entity block), or FloatingPoint <system paths> <overrides> <signal
 * types> <logs>.
 */
package com.torrazo.matlab;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.gui.AbstractGUI;
import com.torrazo.dspbuilder.gui.AbstractToolGUI;
import com.torrazo.dspbuilder.gui.EntityGUI;
import com.torrazo.dspbuilder.gui.FloatingPointGUI;
import com.torrazo.dspbuilder.gui.HilIIGUI;
import com.torrazo.dspbuilder.gui.IMatlabConfigGUI;
import com.torrazo.dspbuilder.gui.PllGUI;
import com.torrazo.dspbuilder.gui.ResourceUsageGUI;
import com.torrazo.dspbuilder.gui.SignalCompilerGUI;
import com.torrazo.dspbuilder.gui.SignalTapAnalyzerGUI;
import com.torrazo.dspbuilder.gui.TestBenchGUI;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.Cache;
import com.torrazo.dspbuilder.simulation.MaskInitialisationException;
import com.torrazo.dspbuilder.simulation.Model;
import com.torrazo.dspbuilder.simulation.blocks.EntityBlock;
import com.torrazo.dspbuilder.simulation.templates.CheckBoxParameterDescription;
import com.torrazo.dspbuilder.simulation.templates.EntityBlockTemplate;
import com.torrazo.dspbuilder.simulation.templates.ParameterDescription;
import com.torrazo.dspbuilder.treetable.SystemTreeNode;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.etc.minieval.MiniEvalException;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public final class Matlab implements ActionListener {
	/** The windows and the block XML of each one's tool block. */
	public static final Map<String, String> BLOCKS = new LinkedHashMap<String, String>();
	static {
		String blockset = "com.torrazo.dspbuilder.blockset.";
		BLOCKS.put("SignalCompiler", blockset + "altlab.SignalCompiler");
		BLOCKS.put("TestBench", blockset + "altlab.TestBench");
		BLOCKS.put("HIL", blockset + "altlab.HIL");
		// the analyzer reads the SignalTap file of the Signal Compiler's project
		BLOCKS.put("SignalTap", blockset + "altlab.SignalCompiler");
		BLOCKS.put("ResourceUsage", blockset + "altlab.ResourceUsage");
		BLOCKS.put("PLL", blockset + "RateChange.PLL");
	}

	private static final Pattern SET_PARAM = Pattern.compile("set_param\\(simulinkHandle, '([^']*)', '((?:[^']|'')*)'\\);");

	private final Object gui;
	private final Block block;
	private final File mdl;
	private final PrintStream out;

	public Matlab(Object gui, Block block, File mdl, PrintStream out) {
		this.gui = gui;
		this.block = block;
		this.mdl = mdl;
		this.out = out;
	}

	/** The model of the file, its blocks kept by Cache under the model's system name. */
	public static Model loadModel(File mdl) throws FileNotFoundException {
		if (!mdl.isFile()) {
			throw new FileNotFoundException("Model file not found: " + mdl);
		}
		Model model = Cache.createModel(MdlXml.getSystemName(mdl));
		model.setFilename(mdl.getPath());
		return model;
	}

	/** The window's tool block, made from its block XML with the mask's default values. */
	public static Block createBlock(Model model, String window) throws DSPBuilderException, MiniEvalException {
		String template = BLOCKS.get(window);
		if (template == null) {
			throw new IllegalArgumentException("No window " + window + "; one of " + BLOCKS.keySet());
		}
		Block block = Cache.createBlock("BlockFactory", template, model.getName() + "/" + window, model);
		List<ParameterDescription> params = block.getTemplate().getParams();
		Object[] values = new Object[params.size()];
		for (int i = 0; i < values.length; i++) {
			// MATLAB evaluates an evaluable parameter: a number comes as a double
			String value = params.get(i).getDefaultValue();
			values[i] = params.get(i).isEvaluable() && value.matches("-?[0-9.]+(e-?[0-9]+)?") ? Double.valueOf(value) : value;
		}
		block.initParamsFromMatlab(values);
		return block;
	}

	/** An IP block of the entity, its file given as the entity's search path. */
	public static EntityBlock createEntityBlock(Model model, String entity, String entityFile) {
		EntityBlockTemplate template = new EntityBlockTemplate();
		EntityBlock block = new EntityBlock(template, model.getName() + "/" + entity);
		String[][] params = { { "entityName", entity }, { "searchPath", entityFile }, { "entityVersion", "" },
				{ "entityDisplayName", entity }, { "entityParameterMap", "" }, { "showResets", "on" } };
		for (String[] p : params) {
			block.getParamMap().put(p[0], p[1]);
		}
		model.addBlock(block.getName(), block);
		return block;
	}

	/** Opens the window of the block as MATLAB does; call it off the event thread. */
	public static JFrame open(String window, Block block, File mdl, PrintStream out) throws Exception {
		JFrame[] made = new JFrame[1];
		Exception[] failed = new Exception[1];
		SwingUtilities.invokeAndWait(() -> {
			try {
				made[0] = create(window, block);
			} catch (Exception e) {
				failed[0] = e;
			}
		});
		if (failed[0] != null) {
			throw failed[0];
		}
		JFrame gui = made[0];
		if (gui == null) {
			throw new DSPBuilderException("The " + window + " window could not be made for " + block.getName());
		}
		((IMatlabConfigGUI) gui).getMatlabCommandCallback().addActionListener(new Matlab(gui, block, mdl, out));
		if (gui instanceof AbstractToolGUI) {
			((AbstractToolGUI) gui).setMdlfile(mdl);
		}
		if (gui instanceof HilIIGUI) {
			((HilIIGUI) gui).setModelFile(mdl.getPath());
		}
		if (gui instanceof AbstractGUI) {
			List<ParameterDescription> params = block.getTemplate().getParams();
			Object[] names = new Object[params.size()];
			Object[] values = new Object[params.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = params.get(i).getVariableName();
				values[i] = maskValue(block, params.get(i));
			}
			((AbstractGUI) gui).setSimulinkParameters(names, values);
		}
		if (gui instanceof PllGUI) {
			SwingUtilities.invokeAndWait(((PllGUI) gui)::init);
		}
		return gui;
	}

	/** The floating-point window filled as MATLAB fills it; on closing, each port's path and override (1 or 0). */
	public static FloatingPointGUI openFloatingPoint(String paths, String overrides, String types, String logs, PrintStream out) {
		FloatingPointGUI gui = new FloatingPointGUI(paths);
		gui.getModel().reset(paths, overrides, types, logs);
		gui.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				SystemTreeNode top = (SystemTreeNode) gui.getModel().getRoot();
				for (SystemTreeNode port : SystemTreeNode.getAllLeafChildren(top, new LinkedHashSet<SystemTreeNode>())) {
					out.println("MATLAB: " + port.getBlockFullPathWithPortName() + " " + (port.isFloatingPointOverride() ? 1 : 0));
				}
			}
		});
		return gui;
	}

	/** The parameter as Simulink holds it: a check box as on or off. */
	private static String maskValue(Block block, ParameterDescription param) {
		String value = block.getParamMap().get(param.getVariableName());
		if (param instanceof CheckBoxParameterDescription) {
			return "1".equals(value) ? "on" : "off";
		}
		return value;
	}

	private static JFrame create(String window, Block block) throws DSPBuilderException {
		switch (window) {
		case "SignalCompiler":
			return new SignalCompilerGUI(block);
		case "TestBench":
			return new TestBenchGUI(block);
		case "HIL":
			return new HilIIGUI(block);
		case "SignalTap":
			return new SignalTapAnalyzerGUI(block);
		case "ResourceUsage":
			return new ResourceUsageGUI(block);
		case "PLL":
			return new PllGUI(block);
		case "IP":
			return EntityGUI.createGUI((EntityBlock) block);
		default:
			throw new IllegalArgumentException("No window " + window);
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		String command = e.getActionCommand();
		String result = "OK";
		for (String statement : command.split(";")) {
			statement = statement.trim();
			String function = statement.replaceFirst("\\(.*", "").trim();
			switch (function) {
			case "":
				break;
			case "updateSimulinkParams":
				setParameters(updateCommand());
				break;
			case "updateChangedParameters":
				Map<String, Object> changes = block.getParamMap().getChanges();
				for (Map.Entry<String, Object> change : changes.entrySet()) {
					out.println("MATLAB: set_param('" + block.getName() + "', '" + change.getKey() + "', '" + change.getValue() + "')");
				}
				changes.clear();
				break;
			case "alt_dspbuilder_mdl2xml":
				File xml = MdlXml.getXmlFile(mdl);
				if (!xml.isFile()) {
					result = "Error: " + xml.getName() + " not found beside " + mdl.getName();
				}
				break;
			case "sim":
			case "hilite_system":
			case "alt_dspbuilder_internal_stp_plot":
				out.println("MATLAB: asked " + statement);
				break;
			default:
				result = "Error: unknown command " + function;
			}
		}
		out.println("MATLAB: " + command + " -> " + result);
		try {
			Method setResult = e.getSource().getClass().getMethod("setResult", String.class);
			setResult.setAccessible(true);
			setResult.invoke(e.getSource(), result);
		} catch (ReflectiveOperationException ex) {
			throw new IllegalStateException("The command's source takes no result", ex);
		}
	}

	/** The window's set_param commands for the block, as updateSimulinkParams evaluates them. */
	private String updateCommand() {
		try {
			Object command = gui.getClass().getMethod("getSimulinkUpdateCommand").invoke(gui);
			return command == null ? "" : command.toString();
		} catch (NoSuchMethodException e) {
			return "";
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private void setParameters(String commands) {
		Matcher m = SET_PARAM.matcher(commands);
		while (m.find()) {
			String value = m.group(2).replace("''", "'");
			out.println("MATLAB: set_param('" + block.getName() + "', '" + m.group(1) + "', '" + value + "')");
			Object converted = value;
			for (ParameterDescription param : block.getTemplate().getParams()) {
				if (param.getVariableName().equals(m.group(1))) {
					try {
						converted = param.convert(value);
					} catch (MaskInitialisationException e) {
						out.println("MATLAB: " + e.getMessage());
					}
				}
			}
			block.getParamMap().put(m.group(1), converted);
		}
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("Usage: Matlab <" + String.join("|", BLOCKS.keySet()) + "> <model file>\n"
					+ "       Matlab IP <model file> <entity> <entity file>\n       Matlab FloatingPoint <system paths> <overrides> <signal types> <logs>");
			System.exit(1);
		}
		JFrame gui;
		if (args[0].equals("FloatingPoint")) {
			gui = openFloatingPoint(args[1], args[2], args[3], args[4], System.out);
		} else {
			File mdl = new File(args[1]).getAbsoluteFile(); // MATLAB names the model by its full path
			Model model = loadModel(mdl);
			Block block = args[0].equals("IP") ? createEntityBlock(model, args[2], args[3]) : createBlock(model, args[0]);
			gui = open(args[0], block, mdl, System.out);
		}
		gui.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		SwingUtilities.invokeLater(() -> gui.setVisible(true));
	}
}
