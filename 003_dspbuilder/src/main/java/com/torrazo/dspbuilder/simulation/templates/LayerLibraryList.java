/*
 * Loads named layer libraries from XML resources and turns a layer name into a Layer. Each
 * addLibrary call parses a resource, or reuses it from a static cache shared by all lists, into a
 * map from layer name to plot command, and appends it to this list. createLayer searches the list
 * in insertion order and builds a Layer from the first matching command. Libraries must therefore
 * be added before any layer is looked up.
 */
package com.torrazo.dspbuilder.simulation.templates;

import com.torrazo.etc.util.ResourceLoader;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

public class LayerLibraryList implements Cloneable {
	private List<LayerLibrary> libs;

	/**
	 * Keyed by resource name and filled only after a successful parse, so a library that failed to
	 * load is parsed again on the next request. A cached library is the same instance in every
	 * list that adds it.
	 */
	private static HashMap<String, LayerLibrary> cache = new HashMap<String, LayerLibrary>();
	
	public LayerLibraryList() {
		libs = new LinkedList<LayerLibrary>();
	}

	static class LayerLibrary {
		private Map<String, String> map = new HashMap<String, String>();

		/**
		 * A name repeated within one library raises IllegalArgumentException, which
		 * createLibraryFromResource does not catch, so it escapes unwrapped rather than as
		 * BlockTemplateException.
		 */
		private void add(String name, String cmd) {
			if (map.containsKey(name))
				throw new IllegalArgumentException("Layer '" + name
						+ "' already exists in library.");
			map.put(name, cmd);
		}

		/**
		 * Joins the two expressions into one command, e.g. x "t" and y "s" give "plot(t, s)".
		 */
		public void addPlot(String name, String exprx, String expry) {
			add(name, "plot(" + exprx + ", " + expry + ")");
		}

		public void addPlot(String name, String expr) {
			add(name, "plot(" + expr + ")");
		}

		public String getLayer(String name) {
			return map.get(name);
		}
	}
	

	public void addLibrary(String libName) throws BlockTemplateException {
		LayerLibrary ll = createLibraryFromResource(libName);
		libs.add(ll);
	}

	public Layer createLayer(String layerName, String layerConfig,
			boolean isDynamic) throws BlockTemplateException {
		// First match wins: if two added libraries define the same layer name, the command from
		// the one added earlier is used.
		for (LayerLibrary ll : libs) {
			String cmd = ll.getLayer(layerName);
			if (cmd != null) {
				return new Layer(cmd, layerConfig, isDynamic);
			}
		}
		throw new BlockTemplateException("Can't find a layer with name '"
				+ layerName + "'");
	}

	private static LayerLibrary createLibraryFromResource(String libName)
			throws BlockTemplateException {
		if (cache.containsKey(libName)) {
			return cache.get(libName);
		}

		DocumentBuilder docBuilder;

		try {
			docBuilder = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new BlockTemplateException("Can't instantiate parser", e);
		}

		InputStream is = ResourceLoader.resourceStream(libName, ".xml");
		if (is==null)
			throw new BlockTemplateException("Resource '" + libName + ".xml'"
				+ " not found on classpath");

		Document doc;
		try {
			LayerLibrary ll = new LayerLibrary();
			doc = docBuilder.parse(is);
			Element rootNode = doc.getDocumentElement();

			ElementWalker w = new ElementWalker(rootNode);
			Element e;
			while ((e = w.getNextElementOrNull()) != null) {
				// Only elements tagged layer are read and all other tags are passed over. A layer
				// with both x and y uses the two-argument form even when plot is also present, and
				// one with neither form is rejected.
				if (e.getTagName().equals("layer")) {
					if (!e.hasAttribute("name"))
						throw new BlockTemplateException(
								"Layer XML element as no name attribute");
					String layerName = e.getAttribute("name");
					if (e.hasAttribute("x") && e.hasAttribute("y")) {
						ll.addPlot(e.getAttribute("name"), e.getAttribute("x"),
								e.getAttribute("y"));
					} else if (e.hasAttribute("plot")) {
						ll.addPlot(e.getAttribute("name"), e
								.getAttribute("plot"));
					} else {
						throw new BlockTemplateException(
								"Unknown layer XML element type with name : "
										+ layerName);
					}

				}
			}

			cache.put(libName, ll);
			return ll;

		} catch (SAXException e) {
			throw new BlockTemplateException(
					"Parsing error while loading layer library: '" + libName
							+ "'", e);
		} catch (IOException e) {
			throw new BlockTemplateException(
					"Parsing error while loading layer library: '" + libName
							+ "'", e);
		}
	}

}
