/*
 * Turns arbitrary names into legal identifiers and hands out unique ones. getVHDLIdentifier
 * rewrites a string, getSimpleName adds a numeric suffix until the upper-cased result is unused,
 * and reserve claims a name that must already be legal and free. Each instance tracks names
 * case-insensitively, starts from the VHDL reserved words and records every mapping from an
 * original name to the name chosen for it.
 */
package com.torrazo.dspbuilder.serialisation;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.etc.util.ReservedWords;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HDLIdentifiers {
	private Set<String> usedIdentifiers = new HashSet<String>(BUILTIN_KEYWORDS);
	private Map<String, String> oldNameNewName = new HashMap<String, String>();
	private static final Set<String> BUILTIN_KEYWORDS = new HashSet<String>();
	static {
		for (String vhdlReservedWord : ReservedWords.vhdlReservedWords) {
			BUILTIN_KEYWORDS.add(vhdlReservedWord.toUpperCase());
		}
	}
	
	private static Pattern illegalCharsPattern;
	static {
			illegalCharsPattern = Pattern.compile("[^\\p{Alnum}_]");
	}

	public static boolean isValidVHDLIdentifier(String s) {
		return s.equals(getVHDLIdentifier(s));
	}

	/**
	 * Example: "3 in-put" becomes "3_in_put", then "id_3_in_put" because it starts with a digit;
	 * "a..b!" becomes "a__b_", loses its trailing underscore and collapses to "a_b".
	 */
	public static String getVHDLIdentifier(String s) {
		//first replace any illegal characters with '_'
		Matcher matcher = illegalCharsPattern.matcher(s);
		s = matcher.replaceAll("_");
		
		//identifiers must be non-empty and start with a letter
		if (s.length() == 0 || !Character.isLetter(s.charAt(0))) {
			// prefix with id_
			s = "id_" + s;
		} 

		//remove any trailing underscores and double underscores.
		s = s.replaceAll("_+$", "");
		s = s.replaceAll("__+", "_");	
		
		return s;
	}

	public String getSimpleName(String s) {
		String baseName = getVHDLIdentifier(s);
		int count = 1;
		String uniqueName = baseName;
		// If "Gain" is already taken, the next candidates are "Gain_1", "Gain_2" and so on; checks
		// use upper case, so a taken "GAIN" also blocks "Gain".
		while(usedIdentifiers.contains(uniqueName.toUpperCase())){
			uniqueName = baseName + "_" + count++;			
		}
		// A repeated original name overwrites its earlier mapping.
		oldNameNewName.put(s, uniqueName);
		usedIdentifiers.add(uniqueName.toUpperCase());
		return uniqueName;
	}

	private boolean alreadyReserved(String name){
		return usedIdentifiers.contains(name.toUpperCase());
	}

	public Map<String, String> getNameMapping() {
		return oldNameNewName;
	}

	public void reserve(String name) throws DSPBuilderException {
		final String msg1 = "Attempt to reserve duplicate HDL identifier \"" + name + "\". ";
		final String msg2 = "This is a critical element of the design and will not be renamed." ;
		
		if(alreadyReserved(name)){		
			throw new DSPBuilderException(msg1 + msg2);
		}else{
			String shouldBeName = getVHDLIdentifier(name);
			if(!shouldBeName.equals(name)){
				throw new DSPBuilderException("Illegal HDL identifier \"" + name + "\". " + msg2);
			}
			getSimpleName(name);
		}
	}
}
