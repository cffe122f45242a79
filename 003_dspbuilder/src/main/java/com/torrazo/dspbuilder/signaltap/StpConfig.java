package com.torrazo.dspbuilder.signaltap;

import com.torrazo.dspbuilder.signaltap.QuartusStpNodeMapping.Bit;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * A SignalTap II (.stp) file held as XML: the session's JTAG chain and device, the instance's
 * signal set (clock, sample depth, trigger and data wires) and its basic trigger condition, the
 * text of the trigger's level element, e.g. "'top|stp_node_1[0]' == high &amp;&amp; ...".
 */
public class StpConfig {

	private static final String TRIGGER_VEC = "trigger_input_vec";
	private static final String DATA_VEC = "data_input_vec";
	private static final String[] REQUIRED = { "instance", "config", TRIGGER_VEC, DATA_VEC, "level" };
	private static final Pattern TERM = Pattern.compile("'(.+)'\\s*==\\s*(.+)");

	private File file;
	/** Null until a file is read. */
	private Document document;

	public StpConfig() {
	}

	public StpConfig(File file) throws IOException, StpException {
		readFile(file);
	}

	/**
	 * Reads the file; on failure the config is left unconfigured.
	 */
	public void readFile(File stpFile) throws IOException, StpException {
		document = null;
		file = stpFile;
		Document doc;
		try {
			doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(stpFile);
		} catch (SAXException | ParserConfigurationException e) {
			throw new StpException("Cannot parse SignalTap II file " + stpFile + ": " + e.getMessage());
		}
		if (!"session".equals(doc.getDocumentElement().getTagName())) {
			throw new StpException("Not a SignalTap II file: " + stpFile);
		}
		for (String tag : REQUIRED) {
			if (doc.getElementsByTagName(tag).getLength() == 0) {
				throw new StpException("SignalTap II file " + stpFile + " has no " + tag);
			}
		}
		document = doc;
	}

	public boolean isConfigured() {
		return document != null;
	}

	/**
	 * Writes the config back to the file it was read from.
	 */
	public void write() throws IOException {
		try {
			TransformerFactory.newInstance().newTransformer().transform(new DOMSource(document), new StreamResult(file));
		} catch (TransformerException e) {
			throw new IOException("Cannot write SignalTap II file " + file, e);
		}
	}

	/**
	 * Trigger level of every node bit among the trigger wires.
	 */
	public Map<Bit, ETriggerLevel> getTriggerLevels() throws StpException {
		Map<String, ETriggerLevel> conditions = getConditions();
		Map<Bit, ETriggerLevel> levels = new HashMap<Bit, ETriggerLevel>();
		for (Map.Entry<String, Bit> wire : getBits(TRIGGER_VEC).entrySet()) {
			levels.put(wire.getValue(), conditions.getOrDefault(wire.getKey(), ETriggerLevel.DONT_CARE));
		}
		return levels;
	}

	/**
	 * Sets the levels of the node bits found in the map; other wires keep theirs.
	 */
	public void setTriggerLevels(Map<Bit, ETriggerLevel> triggerLevels) throws StpException {
		Map<String, ETriggerLevel> conditions = getConditions();
		for (Map.Entry<String, Bit> wire : getBits(TRIGGER_VEC).entrySet()) {
			ETriggerLevel level = triggerLevels.get(wire.getValue());
			if (level != null) {
				conditions.put(wire.getKey(), level);
			}
		}
		StringJoiner text = new StringJoiner(" && ");
		for (Map.Entry<String, ETriggerLevel> condition : conditions.entrySet()) {
			if (condition.getValue() != ETriggerLevel.DONT_CARE) {
				text.add("'" + condition.getKey() + "' == " + condition.getValue().getStpName());
			}
		}
		Element level = element("level");
		for (Node child = level.getFirstChild(); child != null;) {
			Node next = child.getNextSibling();
			if (child.getNodeType() == Node.TEXT_NODE) {
				level.removeChild(child);
			}
			child = next;
		}
		level.insertBefore(document.createTextNode(text.toString()), level.getFirstChild());
	}

	/**
	 * The nodes among the trigger wires in id order, each named by its alias if it has one, else
	 * by its Quartus II name.
	 */
	public List<SignalTapNode> getNodes(Map<Integer, String> aliasMap) throws StpException {
		Map<String, ETriggerLevel> conditions = getConditions();
		Map<Integer, String> names = new TreeMap<Integer, String>();
		Map<Integer, TreeMap<Integer, SignalTapBit>> bits = new HashMap<Integer, TreeMap<Integer, SignalTapBit>>();
		for (Map.Entry<String, Bit> wire : getBits(TRIGGER_VEC).entrySet()) {
			int id = wire.getValue().getId();
			names.putIfAbsent(id, wire.getKey().replaceFirst("\\[\\d+\\]$", ""));
			bits.computeIfAbsent(id, k -> new TreeMap<Integer, SignalTapBit>()).put(wire.getValue().getBitIndex(),
					new SignalTapBit(wire.getValue().getBitIndex(),
							conditions.getOrDefault(wire.getKey(), ETriggerLevel.DONT_CARE)));
		}
		List<SignalTapNode> nodes = new ArrayList<SignalTapNode>();
		for (Map.Entry<Integer, String> name : names.entrySet()) {
			String alias = aliasMap.get(name.getKey());
			nodes.add(new SignalTapNode(alias != null ? alias : name.getValue(), name.getKey(),
					new ArrayList<SignalTapBit>(bits.get(name.getKey()).values())));
		}
		return nodes;
	}

	/**
	 * For each node id, the positions of its bits among the data wires, bit 0 first, as a MATLAB
	 * row vector such as "[4 5 6]".
	 */
	public Map<Integer, String> getBitPositionsForMatlab() throws StpException {
		Map<Integer, TreeMap<Integer, Integer>> positions = new HashMap<Integer, TreeMap<Integer, Integer>>();
		for (Bit bit : getBits(DATA_VEC).values()) {
			positions.computeIfAbsent(bit.getId(), k -> new TreeMap<Integer, Integer>()).put(bit.getBitIndex(), bit.getPosition());
		}
		Map<Integer, String> vectors = new HashMap<Integer, String>();
		for (Map.Entry<Integer, TreeMap<Integer, Integer>> node : positions.entrySet()) {
			StringJoiner vector = new StringJoiner(" ", "[", "]");
			node.getValue().values().forEach(p -> vector.add(p.toString()));
			vectors.put(node.getKey(), vector.toString());
		}
		return vectors;
	}

	public String getJtagChain() {
		return document.getDocumentElement().getAttribute("jtag_chain");
	}

	public void setJtagChain(String jtagChain) {
		document.getDocumentElement().setAttribute("jtag_chain", jtagChain);
	}

	public String getJtagDevice() {
		return document.getDocumentElement().getAttribute("jtag_device");
	}

	public void setJtagDevice(String jtagDevice) {
		document.getDocumentElement().setAttribute("jtag_device", jtagDevice);
	}

	/**
	 * @param index one-based position of the device in the JTAG chain
	 */
	public void setJtagDevice(int index, String name, long deviceId) {
		setJtagDevice(String.format("@%d: %s (0x%08X)", index, name, deviceId));
	}

	public int getDepth() {
		return Integer.parseInt(element("config").getAttribute("sample_depth"));
	}

	private Element element(String tag) {
		return (Element) document.getElementsByTagName(tag).item(0);
	}

	/**
	 * Node bits among the wires of a signal vector by wire name, in wire order.
	 */
	private Map<String, Bit> getBits(String vecTag) throws StpException {
		if (document == null) {
			throw new StpException("No SignalTap II file has been read.");
		}
		Map<String, Bit> bits = new LinkedHashMap<String, Bit>();
		NodeList wires = element(vecTag).getElementsByTagName("wire");
		for (int i = 0; i < wires.getLength(); i++) {
			String name = ((Element) wires.item(i)).getAttribute("name");
			Bit bit = QuartusStpNodeMapping.getBit(name, i);
			if (bit != null) {
				bits.put(name, bit);
			}
		}
		return bits;
	}

	/**
	 * The basic trigger condition by wire name, in the order of the condition text.
	 */
	private Map<String, ETriggerLevel> getConditions() throws StpException {
		Map<String, ETriggerLevel> conditions = new LinkedHashMap<String, ETriggerLevel>();
		if (document == null) {
			return conditions;
		}
		StringBuilder text = new StringBuilder();
		for (Node child = element("level").getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child.getNodeType() == Node.TEXT_NODE) {
				text.append(child.getNodeValue());
			}
		}
		for (String term : text.toString().split("&&")) {
			Matcher m = TERM.matcher(term.trim());
			if (m.matches()) {
				conditions.put(m.group(1), ETriggerLevel.fromStpName(m.group(2).trim()));
			}
		}
		return conditions;
	}
}
