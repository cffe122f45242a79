/*
 * Builds and caches block templates for board configuration blocks and I/O pin components, reading
 * board and component descriptions from XML files on first use. getBlockTemplate splits a
 * "board:component" key and loads the board through getBoard. It then either wraps the board in a
 * configuration template or calls getComponentTemplate, which loads the component through
 * getComponent and adds clock, pin-location and description settings. Templates, boards and
 * components are each memoised in their own map, keyed by the name they were requested with.
 * Repeated lookups skip file parsing until clear empties all three maps.
 */
package com.torrazo.dspbuilder.simulation.components;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderLocationInfo;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.simulation.Factory;
import com.torrazo.dspbuilder.simulation.templates.AbstractBlockTemplate;
import com.torrazo.dspbuilder.simulation.templates.EditParameterDescription;
import com.torrazo.dspbuilder.simulation.templates.ElementWalker;
import com.torrazo.dspbuilder.simulation.templates.ParameterDescription;
import com.torrazo.dspbuilder.simulation.templates.XMLParser;
import com.torrazo.entityinterfaces.IPort;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class ComponentFactory extends Factory {
	
	/**
	 * Name the factory is registered under; ComponentLibrary fetches the shared instance from
	 * Cache with this string.
	 */
	public static final String COMPONENT_FACTORY = "ComponentFactory"; 
	
	/**
	 * Keyed by the full "board:component" string; both getBlockTemplate and getComponentTemplate
	 * store into it.
	 */
	private Map<String, AbstractBlockTemplate> templates = new HashMap <String, AbstractBlockTemplate>();
	private Map<String, Board> boards = new HashMap<String, Board>();
	private Map<String, Component> components = new HashMap<String, Component>();
	
	/**
	 * The key must split into exactly two parts on ':'. For example, "myboard:config" gives a
	 * board configuration template, "myboard:led0" gives a component template for led0, and
	 * "a:b:c" or "abc" throw. Because split drops trailing empty strings, "myboard:" also yields
	 * one part and throws.
	 */
	public AbstractBlockTemplate getBlockTemplate(final String key) throws DSPBuilderException {
		
		if (templates.containsKey(key)) {
			return templates.get(key);
		}
		
		String [] splitValues = key.split(":");
		
		if (splitValues.length != 2) {
			throw new DSPBuilderException("Cannot parse component data string : "+key);
		}
		
		String boardName = splitValues[0];
		String componentName = splitValues[1];

		// get the parameters for the board and the desired option
		Board board = getBoard (boardName);

		// if the unique name is "config" then we are looking at the board configuration
		// block. If not its an I/O pin.

		AbstractBlockTemplate template;

		if (componentName.equals("config")) {
			template = new BoardConfigBlockTemplate(key, board);
		} else {		
			template = getComponentTemplate(key, board,
					componentName);
		}

		// Set for both template kinds, from the board's uniquename rather than the key. For
		// example, uniquename "myboard" gives "myboard.html".
		template.setHelpFile(board.getName()+".html");

		// cache the block template
		templates.put(key, template);

		return template;
	}

	/**
	 * Chooses the clock mode from the component's direction. Output gets NEVER_CLOCKED and no
	 * component parameters. A null direction means the pin can be used either way, so it gets
	 * addComponentParameters(true) and CLOCKED_IF_INPUT. Any other direction gets
	 * addComponentParameters(false) and ALWAYS_CLOCKED. The template is cached under componentData
	 * here, so callers other than getBlockTemplate also fill the cache.
	 */
	ComponentBlockTemplate getComponentTemplate(final String componentData, Board board, final String componentName)
			throws DSPBuilderException {
		// get the information for an I/O pin component
		Component component = getComponent(componentName);

		// create the template
		ComponentBlockTemplate template = new ComponentBlockTemplate(componentData, board, component);

		// setup it's parameters
		if (component.getDirection() != IPort.Direction.Output) {
			template.addComponentParameters(component.getDirection() == null);
			if (component.getDirection() != null) {
				template.setUsesClockExpressions(ComponentBlockTemplate.ClockExpressionSwitch.ALWAYS_CLOCKED);
			} else {
				// The component can be used as either input or output
				template.setUsesClockExpressions(ComponentBlockTemplate.ClockExpressionSwitch.CLOCKED_IF_INPUT);
			}
		} else {
			template.setUsesClockExpressions(ComponentBlockTemplate.ClockExpressionSwitch.NEVER_CLOCKED);
		}

		// setup the pin location parameters
		List<String> locations = board.getComponent(componentName).getLocations();

		// When the board mapping offers more pins than the component is wide, the user picks from
		// a selector. Otherwise every location is fixed in one comma-joined "location" parameter,
		// e.g. ["A1","B2","C3"] at width 3 gives "A1,B2,C3". That branch needs at least one
		// location, since it reads the last element.
		if (component.getWidth() < locations.size()) {
			template.addPinLocationSelector(locations);
		} else {
			StringBuilder values = new StringBuilder();

			// Stops one short so the last location is appended afterwards without a trailing
			// comma.
			for (int i = 0; i < locations.size()-1; ++i) {
				values.append(locations.get(i));
				values.append(',');
			}

			values.append(locations.get(locations.size()-1));

			ParameterDescription desc = new EditParameterDescription("location", "Pin Location",
					values.toString(), false, true);
			desc.setHideIfExp("1");
			template.addParameter(desc);
		}

		// Add a description
		template.setDescription(createBlockDescription(board, component, locations).toString());

		// Cache the block
		templates.put(componentData, template);

		return template;
	}

	/**
	 * Expands %code% markers in the component documentation against the pin locations. Supported
	 * codes are %pinname% (exactly one pin), %pinlist%, %indexedpinlist% and %pinname$n%. Unknown
	 * codes, a non-integer argument or an index past the end throw DSPBuilderException. A blank
	 * line and the board display name are appended at the end.
	 */
	private StringBuilder createBlockDescription(Board board, Component component, List<String> locations) 
				throws DSPBuilderException {
		String desc = component.getDocumentation();

		// Add pin expansions
		StringBuilder documentation = new StringBuilder();

		// i is advanced inside the body. Each pass either consumes one %...% code or copies a
		// literal run up to the next '%'.
		for (int i = 0; i < desc.length();) {
			if (desc.charAt(i) == '%') {
				// if theres and unterminated '%' character in here just
				// print it and continue
				int endOfCode = desc.indexOf('%', i+1);

				// A '%' with no closing partner is copied as text. For "50% duty", "50" is copied,
				// then '%', then " duty" on the next passes.
				if (endOfCode == -1) {
					// emit the lone '%' and move on
					++i;
					documentation.append('%');
					continue;
				}

				String expansionCode = desc.substring(i+1, endOfCode);

				// check if this expansion code has an argument
				int bang = expansionCode.indexOf("$");

				if (bang == -1) {
					// no argument
					if (expansionCode.equals("pinname")) {
						if (locations.size() != 1) {
							throw new DSPBuilderException("Number of pins should be exactly 1 to use %pinname% expansion code" 
									+ expansionCode + " in component " + component.getName());
						}

						documentation.append(locations.get(0));
					} else if (expansionCode.equals("pinlist")) {
						// add a pin list three pins to a line
						int colMax = 3;
						// col counts items on the current line and wraps after the third. For
						// example, pins P1..P4 give "P1 P2 P3\nP4 ".
						int col = 1;

						for (String location : locations) {
							documentation.append(location);

							if (col < colMax) {
								documentation.append(' ');
								++col;
							} else {
								documentation.append('\n');
								col = 1;
							}
						}
					} else if (expansionCode.equals("indexedpinlist")) {
						// list the pins by index high -> low
						for (int j = locations.size()-1; j >= 0; --j) {
							// For locations [A,B] this emits "Pin 1 : B\nPin 0 : A\n".
							documentation.append(String.format("Pin %d : %s\n", j, locations.get(j)));
						}
					} else {
						throw new DSPBuilderException("Unknown %% expansion code " + expansionCode + " in component " +
								component.getName());
					}
				} else {
					// has an argument
					String command = expansionCode.substring(0, bang);
					String value = expansionCode.substring(bang+1);
					int intValue;

					try {
						// A non-numeric argument such as "pinname$x" surfaces as a
						// DSPBuilderException wrapping the parse failure.
						intValue = Integer.parseInt(value);
					} catch (Exception e) {
						throw new DSPBuilderException(e);
					}

					if (command.equals("pinname")) {
						// Example with locations [A,B,C]: "%pinname$0%" reads index 2 and gives
						// "C", "%pinname$2%" gives "A", and "%pinname$3%" throws here.
						if (locations.size() <= intValue) {
							throw new DSPBuilderException("Pin index is greater than the number of pins " +
									" in expansion code" + expansionCode + " in component " + component.getName());
						}

						// pin index is counted from high pin number to low pin number e.g.
						// if locations is 3 pins long then the pin indices are [2 1 0]
						documentation.append(locations.get(locations.size() - 1 - intValue));
					} else  {
						throw new DSPBuilderException("Unknown %% expansion code " + expansionCode + " in component " +
								component.getName());
					}
				}

				// Now skip this bit of text
				i = endOfCode + 1;
			} else {
				// copy all the characters up to the
				// next '%' or the end of the string
				int nextBang = desc.indexOf('%', i);

				// No '%' remains, so the rest is copied and the scan ends.
				if (nextBang == -1) {
					// Copy the remaining chars
					documentation.append(desc.substring(i));
					break;
				} else {
					// Copy up to the next bang
					documentation.append(desc.subSequence(i,nextBang));

					// Shift the scan start position
					i = nextBang;
				}
			}
		}

		// inform the user which board we used
		documentation.append("\n\n");
		documentation.append(board.getDisplayName());
		
		return documentation;
	}

	/**
	 * Loads <componentName>.component from the components directory, checked against the Component
	 * schema. The type attribute must name a DSPBuilderType constant, or valueOf throws. Without a
	 * direction attribute the direction stays unset, which getComponentTemplate treats as usable
	 * either way. Only documentation and display children are accepted; any other tag throws. The
	 * result is cached under componentName.
	 */
	Component getComponent(final String componentName) throws DSPBuilderException {
		if (components.containsKey(componentName)) {
			return components.get(componentName);
		}

		File componentFile = new File(DSPBuilderLocationInfo.getDSPBuilderComponentsDir(), componentName + ".component");

		if (!componentFile.canRead()) {
			throw new DSPBuilderException("Component description '" +componentFile+ "' cannot be read or does not exist");
		}

		// parse the file
		XMLParser parser = new XMLParser("com.torrazo.dspbuilder.blockset.Component.xsd");
		Element topElement = parser.loadDocument(componentFile);

		Component component = new Component(topElement.getAttribute("displayname"));

		// get the type
		component.setType(DSPBuilderType.valueOf(topElement.getAttribute("type")));

		if (topElement.hasAttribute("direction")) {
			component.setDirection(IPort.Direction.valueOf(topElement.getAttribute("direction")));
		}

		ElementWalker walker = new ElementWalker(topElement);
		Element element;

		while ((element = walker.getNextElementOrNull()) != null) {
			String tagName = element.getTagName();

			if (tagName.equals("documentation")) {
				component.setDocumentation(element.getTextContent().trim());
			} else if (tagName.equals("display")) {
				addDisplayToComponent(component, element);
			} else {
				throw new DSPBuilderException("Unknown tag '"+tagName+ "' in component element in file "+componentFile);
			}
		}

		components.put(componentName, component);

		return component;
	}

	/**
	 * An icon attribute takes precedence over the element's text as the display. Width and height
	 * are parsed as integers either way, and non-numeric values throw NumberFormatException.
	 */
	private void addDisplayToComponent(Component component, Element topElement) {
		if (topElement.hasAttribute("icon")) {
			component.setIcon(topElement.getAttribute("icon"));
		} else {
			component.setDisplay(topElement.getTextContent());
		}
		component.setIconWidth(Integer.parseInt(topElement.getAttribute("width")));
		component.setIconHeight(Integer.parseInt(topElement.getAttribute("height")));
	}


	/**
	 * Loads <boardName>.board from the boards directory, checked against the Board schema. The
	 * board is named from its uniquename attribute, which can differ from boardName, yet it is
	 * cached under boardName. Only displayname, component and configuration children are accepted.
	 */
	Board getBoard(final String boardName) throws DSPBuilderException {
		if (boards.containsKey(boardName)) {
			return boards.get(boardName);
		}

		File boardFile = new File(DSPBuilderLocationInfo.getDSPBuilderBoardsDir(), boardName + ".board");

		if (!boardFile.canRead()) {
			throw new DSPBuilderException("Board description '" +boardFile+ "' cannot be read or does not exist");
		}

		// parse the file
		XMLParser parser = new XMLParser("com.torrazo.dspbuilder.blockset.Board.xsd");
		Element topElement = parser.loadDocument(boardFile);

		Board board = new Board(topElement.getAttribute("uniquename"));

		board.setFamily(topElement.getAttribute("family"));

		ElementWalker walker = new ElementWalker(topElement);
		Element element;

		while ((element = walker.getNextElementOrNull()) != null) {
			String tagName = element.getTagName();

			if (tagName.equals("displayname")) {
				board.setDisplayName(element.getTextContent());
			} else if (tagName.equals("component")) {
				addComponentToBoard(board, element);
			} else if (tagName.equals("configuration")) {
				addConfigurationToBoard(board, element);
			} else {
				throw new DSPBuilderException("Unknown tag '"+tagName+ "' in board element in file "+boardFile);
			}
		}

		boards.put(boardName, board);

		return board;
	}

	/**
	 * A single "pin" attribute gives one location. Otherwise each child's "location" is added in
	 * document order. That order matters, because %pinname$n% counts from the end of this list and
	 * vector pin assignment numbers bits by it.
	 */
	private void addComponentToBoard(Board board, Element topElement) {
		ComponentMapping comp = new ComponentMapping(topElement.getAttribute("name"));

		if (topElement.hasAttribute("label")) {
			comp.setLabel(topElement.getAttribute("label"));
		}

		if (topElement.hasAttribute("description")) {
			comp.setDescription(topElement.getAttribute("description"));
		}

		if (topElement.hasAttribute("pin")) {
			comp.addPin(topElement.getAttribute("pin"));
		} else {
			// merge the pins into one
			ElementWalker pinWalker = new ElementWalker(topElement);
			Element pinElement;

			while ((pinElement = pinWalker.getNextElementOrNull()) != null) {
				comp.addPin(pinElement.getAttribute("location"));
			}
		}

		board.addComponentMapping(comp);
	}

	/**
	 * Takes the board icon and its integer size from the configuration element. A devices child
	 * sets the JTAG code and lists device names, and each option child becomes a BoardOption.
	 */
	private void addConfigurationToBoard(Board board, Element topElement) throws DSPBuilderException {
		board.setIcon(topElement.getAttribute("icon"));
		board.setIconWidth(Integer.parseInt(topElement.getAttribute("width")));
		board.setIconHeight(Integer.parseInt(topElement.getAttribute("height")));

		ElementWalker walker = new ElementWalker(topElement);
		Element element;

		while ((element = walker.getNextElementOrNull()) != null) {
			String tagName = element.getTagName();

			if (tagName.equals("devices")) {
				board.setJtagCode(element.getAttribute("jtag-code"));

				ElementWalker devicesWalker = new ElementWalker(element);
				Element device;

				while ((device = devicesWalker.getNextElementOrNull()) != null) {
					board.addDevice(device.getAttribute("name"));
				}
			} else if (tagName.equals("option")) {
				addOptionToBoard(board, element);
			} else {
				throw new DSPBuilderException("Unknown tag '"+tagName+ "' in configuration element");
			}
		}
	}

	/**
	 * Each child element's "location" becomes one selectable value of the option, in document
	 * order.
	 */
	private void addOptionToBoard(Board board, Element topElement) {
		BoardOption option = new BoardOption(topElement.getAttribute("name"));
		option.setLabel(topElement.getAttribute("label"));

		ElementWalker walker = new ElementWalker(topElement);
		Element element;

		while ((element = walker.getNextElementOrNull()) != null) {
			option.addValue(element.getAttribute("location"));
		}

		board.addOption(option);
	}

	/**
	 * Empties all three caches so the next lookups re-read the XML files; ComponentLibrary calls
	 * this before regenerating the library.
	 */
	void clear() {
		templates.clear();
		boards.clear();
		components.clear();
	}
}
