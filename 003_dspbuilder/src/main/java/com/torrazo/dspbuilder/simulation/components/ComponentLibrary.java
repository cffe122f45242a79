/*
 * Produces an ordered list of MATLAB command strings that build a block library of boards. They
 * create a top-level library, then a subsystem per ".board" file in the boards directory. Each
 * subsystem holds a configuration block followed by one block per component, in name order. The
 * shared ComponentFactory from Cache is cleared first so every board and component file is parsed
 * afresh. CoordInfo instances lay out block positions row by row.
 */
package com.torrazo.dspbuilder.simulation.components;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderLocationInfo;
import com.torrazo.dspbuilder.evaluator.Util;
import com.torrazo.dspbuilder.simulation.Cache;
import com.torrazo.dspbuilder.simulation.templates.CoordInfo;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ComponentLibrary {

	// Amount the layout will be offset horizontally from
	// the position of the previous element
	private static final int COMPONENT_GAP_X = 60;
	// Amount the layout will be offset vertically from
	// the position of the previous element
	private static final int COMPONENT_GAP_Y = 30;
	// Horizontal margin of the layout
	private static final int COMPONENT_MARGIN_X = 60;
	// Vertical margin of the layout
	private static final int COMPONENT_MARGIN_Y = 20;

	/**
	 * Fixed icon size for each board's subsystem block in the top-level library.
	 */
	private static final int BOARD_ICON_WIDTH = 45;
	private static final int BOARD_ICON_HEIGHT = 44;

	private File boardDirectory;
	
	public ComponentLibrary() throws DSPBuilderException {
		boardDirectory = DSPBuilderLocationInfo.getDSPBuilderBoardsDir();
	}
	
	/**
	 * The commands must run in list order: each new_system precedes the blocks added to it, and
	 * each save_system follows them. The filter keeps names whose text from the last dot is
	 * ".board", so "a.b.board" passes and "board" does not.
	 */
	public List<String> getCreationCommands() throws DSPBuilderException {
		String [] boards = boardDirectory.list (new FilenameFilter() {
			public boolean accept(File dir, String name) {
				int lastDot = name.lastIndexOf('.');
				return ( lastDot >= 0 &&
						name.substring(lastDot).equals(".board"));
			}});

		List<String> result = new ArrayList<String> ();
		
		ComponentFactory factory = (ComponentFactory) Cache.getFactoryByName(ComponentFactory.COMPONENT_FACTORY);
		
		factory.clear();
		
		result.add("alt_dspbuilder_internal_new_system('boards_alteradspbuilder2', 'Library');");

		CoordInfo mainCoordInfo = new CoordInfo (COMPONENT_MARGIN_X, COMPONENT_GAP_Y, COMPONENT_GAP_X, COMPONENT_MARGIN_Y);

		for (String boardStr : boards) {
			// Strips the extension, e.g. "myboard.board" gives "myboard". That name is used for
			// getBoard and for keys such as "myboard:config".
			String boardDescription = boardStr.substring(0, boardStr.lastIndexOf('.'));
			Board board = factory.getBoard(boardDescription);

			// Each board gets its own library, e.g. "myboard_alteradspbuilder2", opened through
			// the subsystem's OpenFcn.
			String mappingString = boardDescription + "_alteradspbuilder2";
			// create a sub-system for each board
			String position = mainCoordInfo.getNextPosition(BOARD_ICON_WIDTH, BOARD_ICON_HEIGHT);

			result.add("add_block('built-in/subsystem', 'boards_alteradspbuilder2/" +
					board.getName() + "', 'OpenFcn', '"+mappingString+"', 'Position', "+position+", 'MaskDisplay'" +
							", 'image(imread(''BLOCKSET64X64.bmp'', ''bmp''))'"+
							", 'MaskIconFrame', 'off');");

			// fill out it's contents
			CoordInfo coordInfo = new CoordInfo(COMPONENT_MARGIN_X, COMPONENT_GAP_Y, COMPONENT_GAP_X, COMPONENT_MARGIN_Y);

			result.add("alt_dspbuilder_internal_new_system('"+mappingString+"', 'Library');");

			// The config block is created with the board display name, so its path for set_param
			// is built from that name too.
			String configName = mappingString+"/"+  board.getDisplayName();
			
			result.add("createSBlock('ComponentFactory', '"+mappingString+"', '"+boardDescription+":config', '" + board.getDisplayName()+"');");

			// Move the config block
			String configPosition = coordInfo.getNextPosition(board.getIconWidth(), board.getIconHeight());
			// Leaves the config block alone on the first row; components start on the next row.
			coordInfo.startNewRow();
			
			result.add("set_param('"+configName+"', 'Position', "+configPosition+");");

			List<String> componentList = new ArrayList<String> ();
			componentList.addAll(board.getComponentNames());

			// Sorting gives the component blocks a fixed layout order regardless of the board
			// file's order.
			Collections.sort(componentList);

			for (String componentStr : componentList) {
				Component component = factory.getComponent(componentStr);

				// Unlike the other arguments, label and blockPath are inserted without added
				// quotes, using the strings makeSafeMatlabString returns.
				String label = Util.makeSafeMatlabString(component.getName());
				String blockPath = Util.makeSafeMatlabString(mappingString+"/" + component.getName());
				String componentString = boardDescription+":"+componentStr;
				result.add("createSBlock('ComponentFactory', '"+mappingString+"', '"+componentString+"', "+label+");");
				
				String componentPosition = coordInfo.getNextPosition(component.getIconWidth(), component.getIconHeight());

				// Set the block's parameters : position
				result.add("set_param("+blockPath+", 'Position', " +
				               componentPosition +");");
			}
			
			// Each board library is saved after its blocks are placed; the top-level library is
			// saved last.
			result.add("save_system('"+mappingString+"', '" + mappingString + "');");
		}

		result.add("save_system('boards_alteradspbuilder2', 'boards_alteradspbuilder2');");
		
		return result;
	}

}
