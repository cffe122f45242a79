/*
 * Builds a SignalTap II .stp file for a Quartus II project. generate() merges a Velocity template
 * into a temporary Tcl script, runs it with quartus_sh in the project directory and captures the
 * output in memory. It then keeps the node names from the marked output lines. write() turns those
 * names into an XML DOM with a session, one instance and one signal set holding the clock, config,
 * wires and trigger, and saves it indented. The constructor's values are read only by these two
 * steps, and write() runs only from generate().
 */
package com.torrazo.dspbuilder.quartusproject;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.signaltap.QuartusStpNodeMapping;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.util.velocity.IVelocityGenerator;
import com.torrazo.etc.util.velocity.VelocityGenerator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes <project>.stp in the project directory: one SignalTap II instance sampling the
 * signals of the model's SignalTap II node blocks, which a Quartus II Tcl script lists from the
 * analysed project, on the given clock with the given depth, all bits triggering on don't care.
 */
public class SignalTapFileWriter extends VelocityFileWriter {

	/**
	 * Marks the script output lines that carry node names, so "STP_NODE: top|stp_node_5[3]" gives
	 * "top|stp_node_5[3]" once the prefix is cut and the rest trimmed; any other output is
	 * ignored.
	 */
	private static final String NODE_PREFIX = "STP_NODE:";

	private String projectName;
	private File projectDir;
	/**
	 * Written as the config's sample_depth attribute.
	 */
	private int depth;
	private String clock;

	public SignalTapFileWriter(String projectName, File projectDir, int depth, String clock, IMessageLogger logger) {
		super(logger);
		this.projectName = projectName;
		this.projectDir = projectDir;
		this.depth = depth;
		this.clock = clock;
	}

	public void generate() throws IOException, InterruptedException, DSPBuilderException {
		IVelocityGenerator vg = new VelocityGenerator();
		vg.addToContext("PROJECTNAME", projectName);
		vg.addToContext("NODEFILTER", QuartusStpNodeMapping.NODE_FILTER);
		File script = generateFileInTempDir("com/torrazo/dspbuilder/quartusproject/getSignalTapNodes.vm", vg,
				"getSignalTapNodes", ".tcl");
		// generateFileInTempDir logs its own problem and returns null, so the failure becomes an
		// exception here.
		if (script == null) {
			throw new DSPBuilderException("Can't write the SignalTap II node script.");
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int rc;
		try {
			rc = runQuartusTclScript(script, projectDir, out);
		} finally {
			script.delete();
		}
		// A non-zero exit code stops before the .stp file is touched.
		if (rc != 0) {
			throw new DSPBuilderException("Can't find the SignalTap II nodes of Quartus II project " + projectName);
		}
		List<String> nodes = new ArrayList<String>();
		// \R splits on any line break, so both \n and \r\n output give the same lines.
		for (String line : out.toString().split("\\R")) {
			if (line.startsWith(NODE_PREFIX)) {
				nodes.add(line.substring(NODE_PREFIX.length()).trim());
			}
		}
		// With no marked lines the list is empty, and the file is still written with empty wire
		// vectors.
		write(nodes, new File(projectDir, projectName + ".stp"));
	}

	private void write(List<String> nodes, File stpFile) throws IOException {
		try {
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element session = add(doc, doc, "session", "jtag_chain", "", "jtag_device", "", "sof_file", projectName + ".sof");
			Element instance = add(doc, session, "instance", "entity_name", "sld_signaltap", "is_auto_node", "yes",
					"name", "auto_signaltap_0");
			Element signalSet = add(doc, instance, "signal_set", "name", "signal_set: 1");
			// A null clock is written as an empty name.
			add(doc, signalSet, "clock", "name", clock == null ? "" : clock, "polarity", "posedge", "tap_mode", "classic");
			add(doc, signalSet, "config", "ram_type", "AUTO", "sample_depth", Integer.toString(depth),
					"trigger_in_enable", "no", "trigger_out_enable", "no");
			Element signalVec = add(doc, signalSet, "signal_vec");
			// Each node goes into both vectors in the same order, so a node's position matches in
			// both.
			for (String vec : new String[] { "trigger_input_vec", "data_input_vec" }) {
				Element wires = add(doc, signalVec, vec);
				for (String node : nodes) {
					add(doc, wires, "wire", "name", node, "tap_mode", "classic");
				}
			}
			Element trigger = add(doc, signalSet, "trigger", "name", "trigger: 1", "position", "pre",
					"segment_size", "1", "trigger_type", "circular");
			// add returns the element it made, so this nests level inside events inside trigger.
			add(doc, add(doc, trigger, "events", "use_custom_flow_control", "no"), "level", "enabled", "yes",
					"name", "condition1", "type", "basic");

			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			transformer.transform(new DOMSource(doc), new StreamResult(stpFile));
		} catch (ParserConfigurationException | TransformerException e) {
			// Parser and transformer failures both reach the caller as an IOException that keeps
			// the cause.
			throw new IOException("Can't write SignalTap II file " + stpFile, e);
		}
	}

	/**
	 * Appends a new element with the given attribute name/value pairs.
	 */
	private static Element add(Document doc, org.w3c.dom.Node parent, String tag, String... attributes) {
		Element element = doc.createElement(tag);
		// Attributes must come as name/value pairs; an odd count puts the last value's index out
		// of range.
		for (int i = 0; i < attributes.length; i += 2) {
			element.setAttribute(attributes[i], attributes[i + 1]);
		}
		// Appending last means child order in the XML follows call order.
		parent.appendChild(element);
		return element;
	}
}
