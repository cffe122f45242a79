/*
 * Collects clocks and ports for an imported HDL entity and writes them out as an XML entity
 * description. Callers first register clocks with addClock and keep the returned Clock to link to
 * ports, then add ports with addPort, and finally call writeFile. writeFile emits one clock
 * interface per clock, one interface per port and a closing hdl element that names the source
 * entity and language. Clocks and ports are written in the order they were added.
 */
package com.torrazo.dspbuilder.serialisation;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.sun.org.apache.xerces.internal.dom.DocumentImpl;
import com.sun.org.apache.xml.internal.serialize.OutputFormat;
import com.sun.org.apache.xml.internal.serialize.XMLSerializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class EntityImportFileWriter {

	private File entityImportFile;
	private String sourceEntityName;
	private String entityName;
	private String language;
	private List<Port> ports = new ArrayList<Port>();
	private List<Clock> clocks = new ArrayList<Clock>();

	public void addPort(String name, String role,
			IPort.Direction direction, String vhdlType,
			int width, Clock clock) {
		Port port = new Port(name, role, direction, vhdlType, width, clock);
		ports.add(port);
	}

	/**
	 * The returned Clock is the handle addPort expects; passing it there makes writeFile add an
	 * associate element naming this clock inside that port's interface.
	 */
	public Clock addClock(String clockName, String clockPortName, String resetPortName, boolean activeHigh) {
		Clock clock = new Clock(clockName, clockPortName, resetPortName, activeHigh);
		clocks.add(clock);
		return clock;
	}

	/**
	 * The whole DOM is built before the output file is opened, so the file is not touched if
	 * building fails; the stream is closed in finally even if serialisation throws.
	 */
	public void writeFile() throws IOException {
		// Import file format is below.
		// <entity name="entityName">
		// <interface name="CLOCK_NAME" bustype="clock" direction="end">
		// <port direction="Input" name="CLOCK_PORT_NAME" role="clk" vhdl-type="STD_LOGIC" width="1"/>
		// </interface>
		// <interface name="PORT_NAME" bustype="PORT_ROLE" direction="{end|start}">
		// <port direction="Input" name="PORT_NAME" role="PORT_ROLE" vhdl-type="VHDL_TYPE" width="PORT_WIDTH"/>
		// </interface>
		// <hdl>
		// <native language="VHDL" hdl-name="ALT_DSPBUILDER_BLACKBOX_HDL_NAME"/>
		// </hdl>
		// </entity>

		// Construct XML document

		Document doc = new DocumentImpl();
		Element root = doc.createElement("entity");
		doc.appendChild(root);
		root.setAttribute("name", entityName);
		
		// Clock interfaces go first, so they come before every port interface that names them in
		// an associate element.
		for (Clock clock : clocks) {
			root.appendChild(clock.createElement(doc));
		}
		
		for (Port port : ports) {
			Element interfaceElement = doc.createElement("interface");
			interfaceElement.setAttribute("name", port.getName());
			interfaceElement.setAttribute("bustype", port.getRole());
			Clock c = port.getClock();
			if (c != null) {
				Element clockElement = doc.createElement("associate");
				clockElement.setAttribute("name", c.getName());
				interfaceElement.appendChild(clockElement);
			}
			// Input ports become interface ends, and every other direction, for example Output,
			// becomes a start.
			interfaceElement.setAttribute("direction", port.getDirection() == IPort.Direction.Input ? "end" : "start");
			
			Element portElement = doc.createElement("port");
			portElement.setAttribute("direction", port.getDirection().toString());
			portElement.setAttribute("name", port.getName());
			portElement.setAttribute("role", port.getRole());
			portElement.setAttribute("vhdl-type", port.getVHDLType());
			portElement.setAttribute("width", String.valueOf(port.getWidth()));
			interfaceElement.appendChild(portElement);
			
			root.appendChild(interfaceElement);
		}
		

		Element hdl = doc.createElement("hdl");
		Element nativeElement = doc.createElement("native");
		// hdl-name is the entity's name in the source HDL, while the root element carries the name
		// it is imported under.
		nativeElement.setAttribute("hdl-name", sourceEntityName);
		nativeElement.setAttribute("language", language);
		hdl.appendChild(nativeElement);
		root.appendChild(hdl);

		// Write out the XML
		FileOutputStream directOutput = new FileOutputStream(entityImportFile);
		try {
			OutputFormat format = new OutputFormat();
			XMLSerializer serializer = new XMLSerializer(directOutput, format);
			serializer.asDOMSerializer();
			serializer.serialize(doc.getDocumentElement());
		} finally {
			directOutput.close();
		}
	}

	/**
	 * Only VHDL and VERILOG map to a language string; any other value of the enum throws, so a
	 * writer is never created without a language.
	 */
	public EntityImportFileWriter(File entityImportFile, String sourceEntityName, String entityName, IModuleGenerateHDL.HDLLanguage language) throws DSPBuilderException {
		this.entityImportFile = entityImportFile;
		this.sourceEntityName = sourceEntityName;
		this.entityName = entityName;
		switch(language){
		case VHDL:
			this.language = "VHDL";
			break;
		case VERILOG:
			this.language = "VERILOG";
			break;
		default:
			throw new DSPBuilderException("Unsupported language " + language + ". Failed to import entity " + sourceEntityName);
		}
	}

	/**
	 * Plain value holder for one data port; writeFile gives it its own interface, whose name and
	 * bustype are the port's name and role.
	 */
	private static class Port {
		private String name;
		private IPort.Direction direction;
		private String role;
		private int width;
		private String vhdlType;
		private Clock clock;
		public Port(String name, String role, IPort.Direction direction, String vhdlType, int width, Clock clock) {
			this.name = name;
			this.role = role;
			this.direction = direction;
			this.vhdlType = vhdlType;
			this.width = width;
			this.clock = clock;
		}
		public Clock getClock() {
			return clock;
		}
		public IPort.Direction getDirection() {
			return direction;
		}
		public String getName() {
			return name;
		}
		public String getRole() {
			return role;
		}
		public int getWidth() {
			return width;
		}
		public String getVHDLType() {
			return vhdlType;
		}
	}

	/**
	 * Clock handed out by addClock; its name is what port interfaces refer to in their associate
	 * elements.
	 */
	public static class Clock {
		private String name;
		private String clockPortName;
		private String resetPortName;
		private boolean activeHigh;

		Clock(String clockName, String clockPortName, String resetPortName, boolean activeHigh) {
			this.name = clockName;
			this.clockPortName = clockPortName;
			this.resetPortName = resetPortName;
			this.activeHigh = activeHigh;
		}
		
		String getName() {
			return name;
		}

		/**
		 * Returns an end interface with bustype clock holding a one-bit STD_LOGIC clock input.
		 * When resetPortName is non-empty it also holds a one-bit reset input, so resetPortName
		 * must not be null.
		 */
		public Node createElement(Document doc) {
			Element interfaceElement = doc.createElement("interface");
			interfaceElement.setAttribute("name", name);
			interfaceElement.setAttribute("bustype", "clock");
			interfaceElement.setAttribute("direction", "end");
			
			Element portElement = doc.createElement("port");
			portElement.setAttribute("direction", "Input");
			portElement.setAttribute("name", clockPortName);
			portElement.setAttribute("role", "clk");
			portElement.setAttribute("vhdl-type", "STD_LOGIC");
			portElement.setAttribute("width", "1");
			interfaceElement.appendChild(portElement);
			
			if (!resetPortName.isEmpty()) {
				Element resetPortElement = doc.createElement("port");
				resetPortElement.setAttribute("direction", "Input");
				resetPortElement.setAttribute("name", resetPortName);
				// An active-high reset gets the role reset, an active-low one gets reset_n.
				resetPortElement.setAttribute("role", activeHigh ? "reset" : "reset_n");
				resetPortElement.setAttribute("vhdl-type", "STD_LOGIC");
				resetPortElement.setAttribute("width", "1");
				interfaceElement.appendChild(resetPortElement);
			}

			return interfaceElement;
		}
	}
}
