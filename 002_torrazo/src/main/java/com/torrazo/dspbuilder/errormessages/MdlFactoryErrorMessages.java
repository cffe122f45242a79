/*
 * Builds the messages reported while a model file is read and turned into connected modules. Each
 * static method fills a fixed problem template, and usually a suggestion template, with details
 * taken from its arguments, then passes both strings and a severity level to
 * ErrorMessages.createMessage. The class keeps no state, so the methods can be called in any
 * order, and each returns whatever createMessage builds for the caller to report. Most messages
 * use the Error level. Four use Warning, and two pass free text through at the Progress or Debug
 * level.
 */
package com.torrazo.dspbuilder.errormessages;

import com.torrazo.dspbuilder.app.flow.FlowStage;
import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.messages.ErrorMessages;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkBlock;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkConnection;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkPort;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.io.IOException;

/**
 * The class is final and its constructor is private, so it cannot be instantiated or subclassed
 * and is used only through its static methods.
 */
public final class MdlFactoryErrorMessages
{


	private MdlFactoryErrorMessages()
	{
    }
	
	
    /**
     * Only the module's name is read from the entity, so the entity must not be null.
     */
    public static IMessage errorOutputOrReportDirNull(IModule entity)
    {
        final String problem = "Error generating HDL for %s.  The output and report directory has not been set.";
        final String suggestion = "";
        return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, entity.getName()), String.format(suggestion));
    }
    
    /**
     * The port and block names come from the model side, and the placeholder is named by its
     * element class rather than its instance name, so the text shows which class lacked the port.
     */
    public static IMessage errorSimulinkPortMismatch(ISimulinkPort simulink_port, ISimulinkBlock simulink_block, IModule placeholder)
    {
        final String problem = "Connection Point '%s' on Simulink block '%s' not found on IEntity '%s'.";
        final String suggestion = "";
        return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, simulink_port.getName(), simulink_block.getName(), placeholder.getElementClass().getName()), String.format(suggestion));
    }
    
    /**
     * This has the same shape as the port mismatch message but is raised at Warning level, so a
     * missing parameter is reported as a warning rather than an error.
     */
    public static IMessage errorSimulinkGenericMismatch(String generic_name, ISimulinkBlock simulink_block, IModule placeholder)
    {
        final String problem = "Parameter '%s' on Simulink block '%s' not found on IEntity '%s'.";
        final String suggestion = "";
        return ErrorMessages.createMessage(EMessageLevel.Warning,
                String.format(problem, generic_name, simulink_block.getName(), placeholder.getElementClass().getName()), String.format(suggestion));
    }

    public static IMessage errorConnectingModuleNotFound(String name, String system, ISimulinkConnection d)
    {
        final String problem = "Unable to find module '%s' in system '%s' referenced in signal (%s:%s -> %s:%s).";
        final String suggestion = "";
        // The signal's ends are read from d: each end's parent supplies the block name and the end
        // itself supplies the port name. A signal from block A port 1 to block B port 2 therefore
        // prints as (A:1 -> B:2). Both ends and their parents must be non-null.
        String startmodule = d.getStart().getParent().getName();
        String startport = d.getStart().getName();
        String endmodule = d.getEnd().getParent().getName();
        String endport = d.getEnd().getName();
        return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, name, system,startmodule,startport,endmodule,endport), String.format(suggestion));
    }
    
    public static IMessage errorConnectingPointNotFound(IModule module, String point, ISimulinkConnection d)
    {
        final String problem = "Unable to find Connection Point '%s' on IModule '%s' (%s) referenced in signal.";
        final String suggestion = "";    
        // The module is named twice, first by instance name and then, in parentheses, by element
        // class name, so the reader can tell the instance apart from its type.
        return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, point, module.getName(), module.getElementClass().getName()), String.format(suggestion));
    }

	public static IMessage errorEntityNotFoundinLibrary(String name, IVersion type)
	{
        final String problem = "Entity '%s' (Version %s) not found in librarian.";
        final String suggestion = "";  
        return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, name, type == null ? "latest" : type.getShortString()), String.format(suggestion));
	}

	public static IMessage errorUnableToCreateFlow(FlowStage mstage, Exception e)
	{
        final String problem = "Error instantiating subflow %s : %s";
        final String suggestion = "Check your installation";  
        // The stage is shown through its toString. If the exception has no message, String.format
        // prints "null" in that slot.
        return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, mstage.toString(), e.getMessage()), String.format(suggestion));
	}

	public static IMessage errorConnectingIncompatible(IConnectionPoint first, IConnectionPoint second)
	{
        final String problem = "Unable to connect %s:%s (Type: %s %s) to %s:%s (Type: %s %s) incompatible connection points.";
        final String suggestion = "";
        // Each connection point is described by its module name, its own name, its type, and start
        // or end, where isStart true maps to "start" and false to "end". This puts both sides side
        // by side in a single sentence.
        return ErrorMessages.createMessage(EMessageLevel.Error,
        		String.format(problem,
        		first.getModule().getName(), first.getName(), first.getType(), first.isStart()?"start":"end",
        		second.getModule().getName(), second.getName(), second.getType(), second.isStart()?"start":"end"
        		), String.format(suggestion));
	}


    public static IMessage progressMessage(String message)
    {
        final String suggestion = "";
        // The caller's text is passed through as the problem without formatting, so percent signs
        // in it stay literal. Progress marks it as status rather than a fault.
        return ErrorMessages.createMessage(EMessageLevel.Progress, message, "");
    }	
    public static IMessage debugMessage(String message)
    {
        final String suggestion = "";
        // This uses the same pass-through as progressMessage, at Debug level.
        return ErrorMessages.createMessage(EMessageLevel.Debug, message, "");
    }


	public static IMessage errorUnexpectedPortType(String simulink_name, IPort.Direction direction)
	{
        final String problem = "Unable to export port %s of type %s.  Not currently supported.";
        final String suggestion = "Change to input or output type.";
        // The direction's toString fills the type slot. The suggestion names input and output as
        // the exportable kinds, so other directions are the ones that lead here.
        return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, simulink_name, direction.toString()), String.format(suggestion));
	}


	public static IMessage errorXmlFileNotFound(File required_file)
	{
        final String problem = "The file %s required by signal compiler can not be read.";
        final String suggestion = "This file is generated using Simulink during update diagram. Try simulating " +
        		"the model in Simulink. to recreate the file";
        		// The absolute path lets the reader find the file whatever the current working
        		// directory is.
        		String filename = required_file.getAbsolutePath();
		return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, filename), String.format(suggestion));
	}

	public static IMessage errorXmlOutOfDate(File out_of_date_simulink_xml)
	{
        final String problem = "Signal Compiler's XML needs to be refreshed (%s)";
        final String suggestion = "Run Matlab to refresh the XML file.";
		// Only the file's name appears, not its directory.
		return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, out_of_date_simulink_xml.getName()), String.format(suggestion));
	}

	public static IMessage errorReadingInputFiles(IOException e)
	{
        final String problem = "Signal Compiler was not able to read one of the files needed: %s";
        final String suggestion = "Check that both MDL/SLX and XML files are accessable.";
		// The IOException's message fills the only slot. If that message is null, the text ends in
		// "null".
		return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, e.getMessage()), String.format(suggestion));
	}

	public static IMessage errorNoLibrarian()
	{
        final String problem = "The IP Librarian has can not be initialised or has not been set.";
        final String suggestion = "Reinstall the IP Librarian";
		// Neither template has placeholders, so String.format returns them unchanged. Any percent
		// sign added to these texts later would need to be written as %%.
		return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem), String.format(suggestion));
	}

	public static IMessage errorNoInputFiles()
	{
        final String problem = "No input xml or mdl file specified";
        final String suggestion = "This file is generated using Simulink during update diagram. Try simulating " +
				"the model in Simulink to recreate the file";
		return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem), String.format(suggestion));
	}

	public static IMessage errorCorruptedXmlFile(File simulink_xml, Exception e)
	{
        final String problem = "The file %s in the directory %s can not be read. It may be corrupted.(%s)";
        final String suggestion = "This file is generated using Simulink from %s during update diagram. Try simulating" +
				" the model in Simulink to recreate the file";
		// The problem is filled with the file name, its parent directory and the exception
		// message. The suggestion's single slot is filled with the same file name. File.getParent
		// returns null for a bare file name, which would print as "null".
		return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, simulink_xml.getName(), simulink_xml.getParent(), e.getMessage()), 
                String.format(suggestion, simulink_xml.getName()));
	}

	public static IMessage errorNonSynthesizableBlockInDesign(IModule module)
	{
        final String problem = "The block %s cannot be synthesized.";
        final String suggestion = "Remove the block or place it outside of the synthesizable system.";
		return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, module.getName()), String.format(suggestion));
	}

	public static IMessage errorExpectedMdlOrSlxFile(File mdlfile)
	{
        final String problem = "DSPBuilder factory expected file with %s or %s extension, given %s";
        final String suggestion = "DSPBuilder factory should be called on %s or %s files";
		// The two accepted extensions are passed as arguments rather than written into the text.
		// They fill the first two slots of the problem, with the given file's name in the third,
		// and both slots of the suggestion.
		return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, ".mdl", ".slx", mdlfile.getName()), String.format(suggestion,".mdl", ".slx"));
	}

	public static IMessage warningNoCatalogCards(File mdl)
	{
        final String problem = "No CatalogCards published from model %s";
        final String suggestion = "Check model file contains a DSPBuilder system.";
		// This is a Warning: the model file was read, but nothing was published from it.
		return ErrorMessages.createMessage(EMessageLevel.Warning,
                String.format(problem, mdl.getName()), String.format(suggestion));
	}

	
	public static IMessage warningCantSetTestbench(IModule toplevel)
	{
        final String problem = "Unable to add testbench to toplevel system (%s), system is not owned by DSPBuilder.";
        final String suggestion = "Check model file contains a DSPBuilder system.";
		// The top-level module is named by its element class, and the message is raised at Warning
		// level rather than Error.
		return ErrorMessages.createMessage(EMessageLevel.Warning,
                String.format(problem, toplevel.getElementClass().getName()), String.format(suggestion));
	}

	public static IMessage errorSimulinkPortNotFound(String blockname, String portname)
	{
        final String problem = "Unable to find expected Simulink Port %s on Block %s.  MdlXml file may be corrupt.";
        final String suggestion = "Try updating the diagram and running Signal Compiler.";
		// The arguments arrive as block then port, but the template names the port first, so they
		// are swapped in the format call.
		return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, portname, blockname), String.format(suggestion));
	}

	public static IMessage errorExceptionThrown(Exception e)
	{
        final String problem = "Unexpected exception thrown by MDLFactory: %s";
        final String suggestion = "Contact customer support.";
		// This uses e.toString rather than getMessage, so the exception's class name is shown as
		// well. The text stays informative even when the message itself is null.
		return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, e.toString()), String.format(suggestion));
	}


	public static IMessage errorRunningMdlXml(DSPBuilderException e)
	{
        final String problem = "The mdl file has been modified since last generation.  Regeneration requires a valid DSPBuilder installation and license.  %s";
        final String suggestion = "Check your DSPBuilder installation.";
		// The exception's message is appended after the fixed explanation of why regeneration was
		// attempted.
		return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, e.getMessage()), String.format(suggestion));
	}

	public static IMessage errorCreatingFacade(String name)
	{
        final String problem = "The DSPBuilder system '%s' cannot be created.  Please open the design in DSPBuilder to check for errors.";
        final String suggestion = "Check the design in DSPBuilder";
		return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, name), String.format(suggestion));
	}


	public static IMessage errorConnectionNotFound(String name)
	{
        final String problem = "Unable to retrieve %s connection from the Librarian.";
        final String suggestion = "Check the DSPBuilder installation.";
		// The name fills the slot for the kind of connection that could not be retrieved.
		return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, name), String.format(suggestion));
	}

	public static IMessage errorPrimitiveRoleNotFound(String role, String name)
	{
        final String problem = "The primitive role for port %s on module %s cannot be found.";
        final String suggestion = "Check the DSPBuilder installation.";
		// The role argument fills the port slot and the name argument fills the module slot, in
		// that order.
		return ErrorMessages.createMessage(EMessageLevel.Error,
                String.format(problem, role, name), String.format(suggestion));
	}

	public static IMessage missingMdlXml(File mdlfile)
	{
		// The label starts as MDL and becomes SLX only when MdlXml.isSlxFile accepts the file. Any
		// file it rejects, whatever its extension, is labelled MDL.
		String file_type = "MDL";
		if(MdlXml.isSlxFile(mdlfile))
		{
			file_type = "SLX";
		}
        // The label is joined into the template by concatenation before formatting, leaving the
        // absolute path as the only placeholder. A percent sign in the label would be read by
        // String.format, but neither label contains one.
        final String problem = "The " + file_type + " file %s has not been analyzed by DSPBuilder." +
        		" If this is a DSPBuilder 7.1 or later design then it needs " +
        		"to be analyzed using Signal Compiler from within DSPBuilder.";
        final String suggestion = "Analyze the design using Signal Compiler from within DSPBuilder.";
		// This is raised at Warning level, unlike the other input-file problems in this class,
		// which are errors.
		return ErrorMessages.createMessage(EMessageLevel.Warning,
                String.format(problem, mdlfile.getAbsolutePath()), String.format(suggestion));
	}


}
