package com.torrazo.dspbuilder.common;

import com.torrazo.librarianinterfaces.IVersion;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public abstract class QVersion implements IVersion {

    private Date date;
    private String longString;
    /**
     * Always the plain version constant; it never gets the service-pack suffix.
     */
    private String shortString = IQuartusVersion.ALTERA_MINI_VERSION;
    private String servicePackString;
    private int[] numbers;
    
    public QVersion() {
	String versionNumber = IQuartusVersion.ALTERA_MINI_VERSION;
	String buildNumber = IQuartusVersion.ALTERA_BUILD_VERSION;
	String dateString = IQuartusVersion.ALTERA_BUILD_DATE;
	
	// Both service-pack constants must be non-empty. The long string then shows ' SP' after the
	// version and uses the service-pack date in place of the build date.
	if (IQuartusVersion.ALTERA_SERVICE_PACK.length() > 0 && IQuartusVersion.ALTERA_SERVICE_PACK_BUILD_DATE.length() > 0) {
	    servicePackString = " SP";
	    versionNumber = IQuartusVersion.ALTERA_MINI_VERSION+servicePackString;
	    dateString = IQuartusVersion.ALTERA_SERVICE_PACK_BUILD_DATE;
	} 
	
	longString = String.format("%s %s %s", versionNumber, buildNumber, dateString);
	// Always parsed from the build date, even when the long string shows the service-pack date.
	date = parseUSDate(IQuartusVersion.ALTERA_BUILD_DATE);
	numbers = getVersionNumbers(IQuartusVersion.ALTERA_MINI_VERSION);
    }
    
    /**
     * On a parse failure it writes a note to standard error and returns null, so getDate then
     * returns null.
     */
    Date parseUSDate(String s) {
	DateFormat df = new SimpleDateFormat("MM/dd/yy");
	Date result = null;
	 try {
	    result = df.parse(s);
	} catch (ParseException ex) {
	   System.err.println("Error parsing version date");
	}
	return result;
    }
    
    /**
     * Splits on literal dots, so '4.2' gives {4, 2}. An empty or non-numeric part makes parseInt
     * throw NumberFormatException out of the constructor.
     */
    int[] getVersionNumbers(String s) {
	List<Integer> result = new ArrayList<Integer>();
	String[] versions = s.split("\\.");
	for (String v : versions) {
	    result.add(Integer.parseInt(v));
	}
	int[] intVersions = new int[result.size()];
	for (int i = 0; i < result.size(); i++) {
	    intVersions[i] = result.get(i);
	}
	return intVersions;
    }
    
    public abstract  String getToolName();
    

    public Date getDate()  {
        return date;
    }

    public String getLongString()  {
        return longString;
    }

    public int[] getNumbers() {
        return numbers;
    }

    public String getShortString()  {
        return shortString;
    }
    
    public abstract String getToolDescription();

    public abstract String getToolReleaseYear();
    
    public  String getAlteraCopyRightString()  {
	// The end year is the last slash-separated token of a fixed date literal, and the start year
	// comes from the subclass.
	String[] tokens = "10/23/2013".split("\\/");
        return String.format("Copyright (C) %s-%s Altera Corporation",
                getToolReleaseYear(),
    	tokens[tokens.length-1] );
    }
    
    private static final String[] LEGAL_NOTICE =
    	{"Legal Notice: \u00a9 2007 Altera Corporation. All rights reserved.  Your use of Altera",
    	"Corporation's design tools, logic functions and other software and tools, and its",
    	"AMPP partner logic functions, and any output files any of the foregoing",
    	"(including device programming or simulation files), and any associated",
    	"documentation or information are expressly subject to the terms and conditions",
    	"of the Altera Program License Subscription Agreement, Altera MegaCore Function",
    	"License Agreement, or other applicable license agreement, including, without",
    	"limitation, that your use is for the sole purpose of programming logic devices",
    	"manufactured by Altera and sold by Altera or its authorized distributors.",
    	"Please refer to the applicable agreement for further details."};
    
    public String getCopyrightHeader(char linePrefix, boolean box) {
    	StringBuilder sb = new StringBuilder();

    	int maxWidth = 0;
    	for (String s: LEGAL_NOTICE) {
    	    if (maxWidth < s.length()) {
    		maxWidth = s.length();
    	    }
    	}
    	
    	// Adds four columns for the frame and the leading space, and rounds an odd widest line up
    	// to an even width: 85 gives 90.
    	int lineWidth = maxWidth + 4 + maxWidth % 2;
    	
    	String boxLine = "";          
    	if (box) {
    	    boxLine = repeatCharacterLine(linePrefix, lineWidth);
    	}
    
    	if (box) {
    	    sb.append (boxLine);
    	    appendLine (linePrefix, box, sb, lineWidth, "");
    	}
    	
    	StringBuilder nameAndVersion = new StringBuilder();
    	nameAndVersion.append(getToolName());
    	nameAndVersion.append(" (Version ");
    	nameAndVersion.append(getShortString());
    	nameAndVersion.append(")");
    
    	appendLine(linePrefix, box, sb, lineWidth, nameAndVersion.toString());
    	appendLine(linePrefix, box, sb, lineWidth, getToolDescription());
    
    	appendLine(linePrefix, box, sb, lineWidth, "");
    
    	for (String line: LEGAL_NOTICE) {
    	    appendLine (linePrefix, box, sb, lineWidth, line);
    	}
    	if (box) {
    	    appendLine(linePrefix, box, sb, lineWidth, "");
    	    sb.append(boxLine);
    	}
    	return sb.toString();
    }
    
    /**
     * In box mode, spaces pad each line so that prefix, space, text, padding and closing prefix
     * total exactly lineWidth, matching the frame line. Text longer than lineWidth-3 gets no
     * padding. Without a box, a line is just prefix, space and text.
     */
    private static void appendLine(char linePrefix, boolean box, StringBuilder sb, int lineWidth, String line) {
	sb.append(linePrefix);
	sb.append(' ');
	sb.append(line);
	if (box) {          
	    for (int i = line.length()+2; i < lineWidth-1; i++) {
		sb.append(' ');
	    }
	    sb.append(linePrefix);
	}
	sb.append("\n");
    }
    
    private static String repeatCharacterLine (char c, int count) {
	StringBuilder sb = new StringBuilder();
	for (int i = 0; i < count; i++) {
	    sb.append(c);
	}
	sb.append("\n");
	return sb.toString();
    }
}
