/*
 * Loads the documentation text for a key from a resource in the blockset documentation package. It
 * returns the whole content, with a newline after each line.
 */
package com.torrazo.dspbuilder.blockset;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.etc.util.Resource;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class DocumentationStrings {

	private DocumentationStrings() {
	}

	public static String getString(String i_str)
			throws DSPBuilderException 
	{
			return getXmlDocString(i_str);
	}

	private static String getXmlDocString(String i_str) throws DSPBuilderException 
	{
		// The key is lower-cased, so "FIR" and "fir" load the same resource.
		i_str = i_str.toLowerCase();

			Resource resource = new Resource("com.torrazo.dspbuilder.blockset.documentation", i_str);
			InputStream input;
			try
			{
				input = resource.resourceStream();
				BufferedReader in = new BufferedReader(new InputStreamReader(input));
				String line;
				String textDescription = "";
				while ((line = in.readLine()) != null)
				{
					// Every line, including the last, gets a newline appended, so an empty
					// resource gives an empty string.
					textDescription = textDescription + line + "\n";
				}
				in.close();
				return textDescription;
				
			} catch (Exception e)
			{
				// Any failure, including a missing resource or a read error, is wrapped with the
				// lower-cased key in the message.
				throw new DSPBuilderException("Documentation String '" + i_str + "' not found",e);
			}
	}
}
