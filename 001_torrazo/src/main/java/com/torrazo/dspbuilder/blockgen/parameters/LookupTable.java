package com.torrazo.dspbuilder.blockgen.parameters;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Holds the values as decimal strings, in order. Index i is address i of the generated hex file.
 */
public class LookupTable implements Comparable<LookupTable> {

	private List<String> values;

	public LookupTable() {
		values = new ArrayList<String>();
	}

		// converts from String in form [value1,value2,value3,...]

	public static LookupTable createFromString (String initString) {
		// Brackets and spaces are stripped, and StringTokenizer skips empty tokens, e.g. "[1, ,2]"
		// gives ["1","2"].
		LookupTable result = new LookupTable();
		initString = initString.replaceAll("\\[", "");
		initString = initString.replaceAll("\\]", "");
		initString = initString.replaceAll(" ", "");

		StringTokenizer tok = new StringTokenizer(initString,",");
		while (tok.hasMoreTokens()) {
			String val = tok.nextToken();
			result.add(val);
		}

		return result;
	}

	public void add (String val) {
		values.add(val);
	}

	public List<String> getValues () {
		return values;
	}

		// return string representing intger value, default to 0 for unprovided values

	public String get (int value) {
		// Indices past the end read as "0". A negative index throws.
		if (value < values.size()) {
			return values.get(value);
		}
		return "0";
	}

	public String toString () {
		// List.toString gives "[1, 2]", which createFromString reads back because spaces are
		// stripped.
		String ret = values.toString();
		return ret;
	}

		// Comparable interface

	public int compareTo (LookupTable other) {
		// Every table compares equal to every other.
		return 0;
	}


	private void generateHexFile (OutputStream os, String entityName, int width, int depth) {

		List<BigInteger> ints = new ArrayList<BigInteger>();
		PrintWriter pw = new PrintWriter(os);
		try {
			// Writes exactly depth entries, padding with zeros or dropping extra values. Each value
			// must parse as a decimal integer.
			for (int idx = 0; idx < depth; idx++) {
				ints.add(new BigInteger(get(idx)));
			}

			HexWriter.writeHexFile(pw,ints,width);
		} finally {
			// Closing the writer also closes the stream passed in.
			pw.close();
		}
	}

	// writes the hex file through the generate callbacks
	// returns the file name, or an empty string if the output could not be opened

	public String generateHexFile(IGenerateCallbacks callbacks, String entityName, int width, int depth) {
		String fileName = entityName + ".hex";
		try {
			OutputStream os = callbacks.getOutputStream(fileName, FileType.HEX, IGenerateCallbacks.FileCategory.FILESET);
			generateHexFile(os,entityName,width,depth);
			return fileName;
		} catch (IOException e) {
		}
		// On IOException the failure shows only as an empty file name.
		return "";
	}

		// writes the hex file into the target folder and returns its file name

	public String generateHexFile(File targetFolder,String entityName,int width,int depth) throws FileNotFoundException {
		String fileName = entityName + ".hex";
		File fullName = new File(targetFolder,fileName);

		FileOutputStream fos = new FileOutputStream(fullName);
		generateHexFile(fos,entityName,width,depth);

		return fileName;
	}

}
