/*
 * Represents one library read from an XML document and emits the command strings that build and
 * save it as a library model. load parses the document once, recording name, size and description,
 * and fills an ordered child list with cached blocks, recursively loaded nested libraries, block
 * references, model-file blocks and forwards. getCreationCommands then walks the tree twice,
 * creation pass first and reference pass second, with one shared block map. load must run before
 * either pass, since mdlname, description and image are set only there.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.simulation.Cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LibraryTemplate extends Template {
	private final static String BLOCKREFERENCE_TAG = "blockref";
	private final static String BLOCKREFERENCE_VALUE_ATTR = "value";
	private final static String BLOCKREFERENCE_PARAMETER_TAG = "parameter";
	private final static String BLOCKREFERENCE_NAME_ATTR = "name";
	private final static String BLOCKREFERENCE_PATH_ATTR = "path";
	private static final String TOP_LEVEL_LIBRARY_NAME = "com.torrazo.dspbuilder.blockset.Altelink";
	private static LibraryTemplate topLevelLibrary = null;

	private String lib;
	private List<Template> contents = new ArrayList<Template>();
	private String description;
	private String mdlname;
	private String image;
	private boolean loaded = false;
	private boolean hidden = false;
	private static LibraryTemplateParser parser = new LibraryTemplateParser();
	private CoordInfo ci = new CoordInfo();

	public LibraryTemplate(String lib) {
		this.lib = lib;
	}

	/**
	 * Created lazily on the first call and reused afterwards; it is not loaded here, so callers
	 * still have to call load.
	 */
	public static LibraryTemplate getTopLevelLibrary() {
		if (topLevelLibrary == null)
			topLevelLibrary = new LibraryTemplate(TOP_LEVEL_LIBRARY_NAME);

		return topLevelLibrary;

	}

	public void load(boolean silent) throws DSPBuilderException {
		// The flag is set before parsing, so any later call on the same object returns at once
		// without reading the document again.
		if (loaded == true)
			return;
		else
			loaded = true;

		int refblocks = 0;
		int regblocks = 0;
		int libblocks = 0;
		int mdlblocks = 0;
		int forwardblocks = 0;

		Element root = parser.loadDocument(lib, "xml");

		setName(root.getAttribute("name"));
		mdlname = root.getAttribute("mdlname");
		description = root.getAttribute("description");
		image = root.getAttribute("image");
		// Width and height are required on the root: an absent or non-numeric value makes parseInt
		// throw NumberFormatException.
		setWidth(Integer.parseInt(root.getAttribute("width")));
		setHeight(Integer.parseInt(root.getAttribute("height")));

		ElementWalker w = new ElementWalker(root);
		Element e;
		while ((e = w.getNextElementOrNull()) != null) {

			if (e.getTagName().equals("block")) {

				add(Cache.getBlockTemplate("BlockFactory", e
						.getAttribute("path")));

				regblocks++;

			} else if (e.getTagName().equals("library")) {
				LibraryTemplate tl = new LibraryTemplate(e
						.getAttribute("path"));
				// Marked before it loads; a hidden library still builds and saves its own model
				// but adds no block to its parent.
				if (e.hasAttribute("hidden"))
					tl.setHidden(Boolean.parseBoolean(e
							.getAttribute("hidden")));
				tl.load(silent);
				add(tl);
				libblocks++;

			} else if (e.getTagName().equals(BLOCKREFERENCE_TAG)) {
				BlockReferenceTemplate t = createBlockReference(e);
				contents.add(t);
				refblocks++;
			} else if (e.getTagName().equals("mdl")) {
				BlockModelTemplate t = new BlockModelTemplate(
						e.getAttribute("name"), e.getAttribute("file"));

				if (e.hasAttribute("width"))
					t.setWidth(Integer.parseInt(e.getAttribute("width")));

				if (e.hasAttribute("height"))
					t.setHeight(Integer.parseInt(e.getAttribute("height")));

				contents.add(t);
				mdlblocks++;
			} else if (e.getTagName().equals("forward")) {
				contents.add(new BlockForwardTemplate(e.getAttribute("name"),
						e.getAttribute("path")));
				forwardblocks++;
			}
		}

		// Each kind is reported with a plural form chosen by its count, e.g. 1 gives "Added 1
		// library to" and 3 gives "Added 3 libraries to".
		if (silent == false) {
			if (libblocks > 0)
				System.out.println("Added " + libblocks + " librar"
						+ (libblocks == 1 ? "y" : "ies") + " to " + mdlname);

			if (regblocks > 0)
				System.out.println("Added " + regblocks + " block"
						+ (regblocks == 1 ? "" : "s") + " to " + mdlname);

			if (refblocks > 0)
				System.out.println("Added " + refblocks + " reference block"
						+ (refblocks == 1 ? "" : "s") + " to " + mdlname);

			if (mdlblocks > 0)
				System.out.println("Added " + mdlblocks + " mdl block"
						+ (mdlblocks == 1 ? "" : "s") + " to " + mdlname);

			if (forwardblocks > 0)
				System.out.println("Added " + forwardblocks + " forward"
						+ (forwardblocks == 1 ? "" : "s") + " to " + mdlname);
		}

	}

	private BlockReferenceTemplate createBlockReference(Element blockref) {

		BlockReferenceTemplate t = new BlockReferenceTemplate(blockref
				.getAttribute(BLOCKREFERENCE_NAME_ATTR), blockref
				.getAttribute(BLOCKREFERENCE_PATH_ATTR));

		// getElementsByTagName finds parameter elements at any depth below the blockref, in
		// document order, and each becomes a name and value pair.
		NodeList params = blockref
				.getElementsByTagName(BLOCKREFERENCE_PARAMETER_TAG);
		for (int k = 0; k < params.getLength(); k++) {
			Element blockref2 = (Element) params.item(k);
			t.addParameter(blockref2
					.getAttribute(BLOCKREFERENCE_NAME_ATTR), blockref2
					.getAttribute(BLOCKREFERENCE_VALUE_ATTR));
		}
		return t;
	}

	private void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	protected void add(Template t) {
		contents.add(t);
	}

	@Override
	public boolean addCreationCommands(List<String> cmds, String prepend,
			String path, Map<String, Template> bs2sl) {

		cmds.add("alt_dspbuilder_internal_new_system('" + mdlname
				+ "', 'Library');");

		// The description is empty when the root had no such attribute; then no note is added and
		// ci is not told about one.
		if (description.length() > 0) {
			cmds.add("add_block('built-in/Note', '" + mdlname + "/"
					+ description + "', " + "'ForegroundColor', 'Blue', "
					+ "'FontName', 'Arial', 'FontSize', '20', "
					+ "'Position', [114 32])");
			ci.addDescription();
		}

		// Children build inside this library's model, hence mdlname as their prepend. A true
		// return means the child placed a block that needs a position, which ci hands out in
		// content order.
		for (Template t : contents) {
			if (t.addCreationCommands(cmds, mdlname, path, bs2sl))
				cmds.add("set_param('" + t.getLibraryPath() + "', "
						+ "'Position', " + ci.getNextPosition(t.getWidth(), t.getHeight())
						+ ");");
		}

		String p = path + "/" + mdlname;

		cmds.add("save_system('" + mdlname + "', '" + p + "');");

		// An empty prepend marks the top of the tree, whose model is just opened. A nested library
		// returns false when hidden so its parent positions nothing, and otherwise adds a
		// subsystem block whose OpenFcn opens this library's model.
		if (!prepend.equals("")) {
			if (hidden)
				return false;

			setLibraryPath(prepend + "/" + getName());

			String cmd = "add_block('built-in/subsystem', '" + getLibraryPath()
					+ "', 'OpenFcn', '" + mdlname + "'";

			// Doubled single quotes escape quotes inside the outer string, so image "logo" yields
			// 'image(imread(''logo'', ''bmp''))'.
			if (image.length() > 0) {
				cmd = cmd + ", 'MaskDisplay', 'image(imread('" + "'"
						+ image + "'', ''bmp''))'";
				cmd = cmd + ", 'MaskIconFrame', 'off'";
			}

			cmds.add(cmd + ");");

		} else
			cmds.add("open_system('" + mdlname + "')");

		return true;
	}

	/**
	 * Runs both passes over one fresh block map and returns the commands in the order they were
	 * emitted.
	 */
	public Object[] getCreationCommands(String path) throws DSPBuilderException {

		List<String> cmds = new LinkedList<String>();

		HashMap<String, Template> bs2sl = new HashMap<String, Template>();

		addCreationCommands(cmds, "", path, bs2sl);

		addReferenceCreationCommands(cmds, "", path, bs2sl);
		
		return cmds.toArray();
	}

	@Override
	public boolean addReferenceCreationCommands(List<String> cmds,
			String prepend, String path, Map<String, Template> bs2sl)
			throws DSPBuilderException {

		String p = path + "/" + mdlname;

		for (Template t : contents) {
			if (t.addReferenceCreationCommands(cmds, mdlname, path, bs2sl))
				cmds.add("set_param('" + t.getLibraryPath() + "', "
						+ "'Position', " + ci.getNextPosition(t.getWidth(), t.getHeight())
						+ ");");
		}
		
		// Always returns false, so a parent never appends a position command for a library during
		// this pass.
		cmds.add("alt_dspbuilder_save_system('" + mdlname + "', '" + p + "');");

		return false;
	}

	public String getDescription() {
		return description;
	}


	@Override
	public void createBlockToSimulinkPathMap(Map<String, Template> bs2sl,
			String parent) {


		// The parent argument is not used; each child is given this library's mdlname instead.
		for (Template t : contents) {
			t.createBlockToSimulinkPathMap(bs2sl, mdlname);
		}
	}

	/**
	 * Recurses into nested libraries; the Set keeps one entry when the same model name appears
	 * twice.
	 */
	public void addLibraryNamesToSet(Set<String> s) {					
		s.add(mdlname);
		for (Template t : contents) {
			if (t instanceof LibraryTemplate)
				((LibraryTemplate)t).addLibraryNamesToSet(s);
		}

	}

}
