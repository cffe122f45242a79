package com.torrazo.dspbuilder.quartusproject;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.util.velocity.IVelocityGenerator;
import com.torrazo.etc.util.velocity.VelocityGenerator;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Reads resource usage by entity and the timing paths from the compiled Quartus II project of a
 * model. The report is written as XML by the same Tcl script as the design rule report and read
 * once.
 */
public class ResourceUsageReader extends VelocityFileWriter {

	private static final String[] BY_ENTITY_TABLES = { "Fitter Resource Utilization by Entity",
			"Analysis & Synthesis Resource Utilization by Entity" };
	/** The column that names a node in full; columns that hold no resource count. */
	private static final String FULL_NAME = "Full Hierarchy Name";
	private static final List<String> NOT_RESOURCES = Arrays.asList("Library Name", "Entity Name");

	private File mdlFile;
	private NodeNameMapper nameMapper;
	private Element panels;

	public ResourceUsageReader(IMessageLogger logger, File mdlFile, NodeNameMapper nameMapper) {
		super(logger);
		this.mdlFile = mdlFile;
		this.nameMapper = nameMapper;
	}

	/**
	 * The resource types are the columns of the fitter's by-entity table (else synthesis'), the
	 * full hierarchy name column gives each row's node.
	 */
	public ResourceUsage getResourceUsage() throws DSPBuilderException, IOException {
		List<List<String>> rows = null;
		NodeList tables = getPanels().getElementsByTagName("table");
		for (int n = 0; rows == null && n < BY_ENTITY_TABLES.length; n++) {
			for (int i = 0; i < tables.getLength(); i++) {
				if (((Element) tables.item(i)).getAttribute("name").equals(BY_ENTITY_TABLES[n])) {
					rows = rows((Element) tables.item(i));
				}
			}
		}
		if (rows == null || rows.isEmpty()) {
			throw new DSPBuilderException("Resource usage report not found. Compile design using the Signal Compiler block.");
		}
		List<String> header = rows.get(0);
		int idColumn = Math.max(header.indexOf(FULL_NAME), 0);
		List<Integer> columns = new ArrayList<Integer>();
		List<String> types = new ArrayList<String>();
		for (int c = 1; c < header.size(); c++) {
			if (c != idColumn && !NOT_RESOURCES.contains(header.get(c))) {
				columns.add(c);
				types.add(header.get(c));
			}
		}
		ResourceUsage usage = new ResourceUsage(types, nameMapper);
		for (List<String> row : rows.subList(1, rows.size())) {
			List<String> values = new ArrayList<String>();
			for (int c : columns) {
				values.add(row.get(c));
			}
			usage.setResources(row.get(idColumn), values);
		}
		return usage;
	}

	/**
	 * The rows of every timing table (one with Slack, From Node and To Node columns) whose nodes
	 * lie in the model, in report order.
	 */
	public List<TimingPath> getCriticalPaths() throws DSPBuilderException, IOException {
		List<TimingPath> paths = new ArrayList<TimingPath>();
		NodeList tables = getPanels().getElementsByTagName("table");
		for (int i = 0; i < tables.getLength(); i++) {
			List<List<String>> rows = rows((Element) tables.item(i));
			if (rows.isEmpty()) {
				continue;
			}
			int slack = rows.get(0).indexOf("Slack");
			int from = rows.get(0).indexOf("From Node");
			int to = rows.get(0).indexOf("To Node");
			if (slack < 0 || from < 0 || to < 0) {
				continue;
			}
			for (List<String> row : rows.subList(1, rows.size())) {
				try {
					paths.add(new TimingPath(Arrays.asList(nameMapper.getSimulinkPath(row.get(from)),
							nameMapper.getSimulinkPath(row.get(to))), row.get(slack)));
				} catch (DSPBuilderException e) {
					// paths through nodes outside the model are left out
				}
			}
		}
		return paths;
	}

	private static List<List<String>> rows(Element table) {
		List<List<String>> rows = new ArrayList<List<String>>();
		NodeList rowNodes = table.getElementsByTagName("row");
		for (int i = 0; i < rowNodes.getLength(); i++) {
			NodeList cells = ((Element) rowNodes.item(i)).getElementsByTagName("string_cell");
			List<String> row = new ArrayList<String>();
			for (int c = 0; c < cells.getLength(); c++) {
				row.add(cells.item(c).getTextContent().trim());
			}
			rows.add(row);
		}
		return rows;
	}

	/**
	 * Runs the report script on the model's Quartus II project once and keeps its panels.
	 */
	private Element getPanels() throws DSPBuilderException, IOException {
		if (panels != null) {
			return panels;
		}
		File projectDir = MdlXml.getQuartusProjectDir(mdlFile);
		File reportFile = File.createTempFile("report", ".xml");
		IVelocityGenerator vg = new VelocityGenerator();
		vg.addToContext("PROJECTNAME", MdlXml.getQuartusProjectName(mdlFile));
		vg.addToContext("PROJECTDIR", projectDir.getAbsolutePath().replace(File.separatorChar, '/'));
		vg.addToContext("OUTFILENAME", reportFile.getAbsolutePath().replace(File.separatorChar, '/'));
		File script = generateFileInTempDir("com/torrazo/dspbuilder/quartusproject/getResourceUsage.vm", vg,
				"getResourceUsage", ".tcl");
		try {
			if (script == null || runQuartusTclScript(script, projectDir) != 0) {
				throw new DSPBuilderException("Can't read the resource usage report from Quartus II project.");
			}
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			NodeList list = factory.newDocumentBuilder().parse(reportFile).getElementsByTagName("panels");
			if (list.getLength() != 1) {
				throw new DSPBuilderException("Report element panels not found.");
			}
			panels = (Element) list.item(0);
			return panels;
		} catch (InterruptedException e) {
			throw new DSPBuilderException("Interrupted while reading the resource usage report.", e);
		} catch (ParserConfigurationException | SAXException e) {
			throw new DSPBuilderException("Error parsing report file.", e);
		} finally {
			if (script != null) {
				script.delete();
			}
			reportFile.delete();
		}
	}
}
