/*
 * Writes a placeholder VHDL file that lists each parameter of a module with its current value.
 * init must run first to bind the module. generate then opens <filename>.vhd through the supplied
 * callbacks and writes the lines, and it reports a write failure to the logger as an error message
 * instead of throwing. getPurpose marks the output as synthesis VHDL.
 */
package com.torrazo.etc.genericentity.example;

import com.torrazo.entityinterfaces.FileType;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.etc.genericentity.MessageImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableMessage;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleGenerateHDL;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.Collections;

/**
 * Example of a java generator
 * This class would be specified within the java-generator element
 * of the xml as 'com.torrazo.etc.genericentity.example.ExampleJavaGenerator'
 * 
 */
public class ExampleJavaGenerator implements IMutableModuleGenerateHDL
{
	/**
	 * Set by init and read by generate, so init must be called before generate.
	 */
	IModule moduleInstance;

	@Override
	public void init(IMutableModule mcs)
	{
		moduleInstance = mcs;
	}

	@Override
	public void setDeviceFamily(IDeviceFamily df)
	{
	}

	@Override
	public void generate(String filename, IMessageLogger logger, IGenerateCallbacks cb)
	{
		PrintStream ps = null;
		try
		{
			// For filename "top" this asks for "top.vhd" in the fileset category; an IOException
			// here jumps to the logged error while ps is still null.
			OutputStream out = cb.getOutputStream(filename + ".vhd", FileType.VHDL, IGenerateCallbacks.FileCategory.FILESET);
			ps = new PrintStream(out);

			ps.println("--Some pretend hdl!");
			ps.println("--my params are:");
			for (IParameterDescriptor ip : (Collection<IParameterDescriptor>) (Collection) moduleInstance.getParameterDescriptors())
			{
				String name = ip.getName();
				String value = moduleInstance.getValueString(name);
				// A parameter named WIDTH holding 8 gives the line "-- WIDTH ==> 8 ".
				ps.println(String.format("-- %s ==> %s ", name, value));
			}
			// PrintStream swallows write errors, so its error flag is checked and turned into an
			// IOException that takes the same error-reporting path.
			if (ps.checkError())
			{
				throw new IOException("Error writing " + filename + ".vhd");
			}
		}
		catch (IOException ioe)
		{
			IMutableMessage mes = new MessageImpl();
			mes.setLevel(EMessageLevel.Error);
			mes.setObjectName(filename);
			mes.setProblemDescription("Could not generate " + filename + ".vhd: " + ioe.getMessage());
			mes.setSuggestion("");
			logger.receiveMessage(mes);
		}
		finally
		{
			// Closing the PrintStream also closes the stream obtained from the callbacks.
			if (ps != null)
			{
				ps.close();
			}
		}

	}

	@Override
	public String getDisplayName()
	{
		return null;
	}

	@Override
	public Collection<IModuleGenerateFileSets.EFilesetPurpose> getPurpose()
	{
		return Collections.singleton(IModuleGenerateFileSets.EFilesetPurpose.SYNTH_VHDL);
	}

}
