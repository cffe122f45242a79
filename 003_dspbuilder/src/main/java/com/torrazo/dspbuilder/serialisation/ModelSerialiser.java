package com.torrazo.dspbuilder.serialisation;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderVersion;
import com.torrazo.dspbuilder.librarian.DSPBuilderLibrarian;
import com.torrazo.dspbuilder.mdlxml.XmlReaderWriter;
import com.torrazo.dspbuilder.mdlxml.component_gen.Version;
import com.torrazo.dspbuilder.portmanager.PortManager;
import com.torrazo.dspbuilder.quartusproject.QuartusAddScriptGenerator;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.Cache;
import com.torrazo.dspbuilder.simulation.IClock;
import com.torrazo.dspbuilder.simulation.Model;
import com.torrazo.dspbuilder.simulation.extensions.IConnectionPointInterface;
import com.torrazo.dspbuilder.simulation.extensions.IWysiwygInHDL;
import com.torrazo.dspbuilder.simulation.templates.AbstractBlockTemplate;
import com.torrazo.dspbuilder.simulink.SimulinkPath;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkClockDomain;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkModel;
import com.torrazo.dspbuilder.util.FileChecksum;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.logging.LoggerFactory;
import com.torrazo.etc.logging.MessageFactory;
import com.torrazo.librarianinterfaces.LibrarianFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.ValidationException;

/**
 * Serialises the complete model loaded into memory into the XML component format, and writes
 * the associated pin assignment, global assignment, IPX and Wysiwyg family list files.
 */
public class ModelSerialiser extends SystemSerialiser implements ISimulinkModel
{
   /**
    * Set only by preWriteXML(). postWriteXML() passes it to writePinAssignments(), which reads its
    * name mapping, so preWriteXML() must run first or that call ends in a NullPointerException.
    */
   private HDLIdentifiers globalIdentifiers;
   private Date           modelDate;
   // The in-memory model loaded from the MDL file
   private Model          javamodel;
   // The location of the MDL file, used to calculate its checksum
   private String         modelLocation;
   // When set, the Wysiwyg family list file is written after the XML
   private boolean        isTestbenchFlow;
   // The unique collection of clock domains we detect in the model
   private Set<ISimulinkClockDomain> clockDomains = new HashSet<ISimulinkClockDomain>();
   /**
    * Starts empty for every serialiser and is handed out uncopied by getUniqueBlocks(), so callers
    * share this one set.
    */
   private Set<AbstractBlockTemplate> uniqueBlocks;

   /**
    * Creates a serialiser for the named model, using the current date
    *
    * @param modelName
    * @param modelLocation
    * @param isTestbenchFlow
    * @throws DSPBuilderException
    */
   public ModelSerialiser( String modelName, String modelLocation, boolean isTestbenchFlow ) throws DSPBuilderException
   {
      this( new SimulinkPath( modelName ), modelLocation, isTestbenchFlow);
   }

   /**
    * Creates a default date and passes it in to the main constructor
    *
    * @param modelName
    * @param modelLocation
    * @param isTestbenchFlow
    * @throws DSPBuilderException
    */
   public ModelSerialiser( SimulinkPath modelName, String modelLocation, boolean isTestbenchFlow ) throws DSPBuilderException
   {
      this( modelName, modelLocation, new Date(), isTestbenchFlow);
   }

   /**
    * Main constructor for this class, checks for a license and loads the model, all its
    * blocks and all its clocks.
    *
    * @param modelName
    * @param modelLocation
    * @param date
    * @param isTestbenchFlow
    * @throws DSPBuilderException
    */
   public ModelSerialiser( SimulinkPath modelName, String modelLocation, Date date, boolean isTestbenchFlow ) throws DSPBuilderException
   {
      super(HDLIdentifiers.getVHDLIdentifier(modelName.getName()), modelName);
      // The license is only probed here. It is checked in again straight away, so no license is
      // held while the model loads or serialises.
      if (!PortManager.getInstance().checkOut())
      {
         String license = System.getenv( "LM_LICENSE_FILE" );
         // getenv returns null when the variable is unset; the message then shows it as "".
         if ( license == null )
            license = "";
         throw new DSPBuilderException( "Unable to obtain a DSP Builder license. Please check that your LM_LICENSE_FILE environment variable is set to a valid license file or license server. LM_LICENSE_FILE is currently \"" + license + "\"." );
      }
      PortManager.getInstance().checkIn();
      this.uniqueBlocks = new HashSet<AbstractBlockTemplate>();
      // The top level system is its own model.
      this.setModel( this );
      // Keep our own copy of the date
      this.modelDate     = new Date( date.getTime() );
      this.modelLocation = modelLocation;
      this.isTestbenchFlow = isTestbenchFlow;
      javamodel = Cache.createModel(modelName.getPath());
      // After populating all the blocks, we need to be aware of all the clock domains present in the model
      Collection<IClock> serialiserClockDomains = javamodel.getSerialiserClocks();
      // The set drops any clock that equals one already held.
      for (IClock domain : serialiserClockDomains)
         clockDomains.add(domain);
      // Called last, once clockDomains holds every serialiser clock.
      reserveClockNames();
   }

   /**
    * Serialises the entire model into the generated classes, including the model location,
    * date, checksum and DSP Builder version.
    *
    * @return
    * @throws DSPBuilderException
    */
   public com.torrazo.dspbuilder.mdlxml.component_gen.Model serialiseModel() throws DSPBuilderException
   {
      com.torrazo.dspbuilder.mdlxml.component_gen.Model model = new com.torrazo.dspbuilder.mdlxml.component_gen.Model();
      org.exolab.castor.types.Date date = new org.exolab.castor.types.Date( modelDate );
      model.setModelLocation(modelLocation);
      model.setModelDate( date );
      model.setChecksum( this.getMdlChecksum() );
      DSPBuilderVersion toolVersion = new DSPBuilderVersion();
      Version version = new Version();
      version.setDate( date );
      StringBuilder buffer  = new StringBuilder();
      // Joins the version numbers with single spaces, e.g. {9, 1, 0} gives "9 1 0" once the
      // trailing space is removed. getNumbers() must not be empty, since deleteCharAt(-1) throws
      // on an empty buffer.
      for (int number:toolVersion.getNumbers())
      {
      	buffer.append( number );
      	buffer.append( ' ' );
      }
      buffer.deleteCharAt( buffer.length() - 1 );
      version.setNumbers(buffer.toString());
      version.setLongstring(toolVersion.getLongString());
      version.setShortstring(toolVersion.getShortString());
      model.setVersion(version);
      // Each call runs the clock steps again before the system is serialised, so serialiseSystem
      // always comes after minimizeClocks.
      addExtraClocks( this );
      this.setupCommon(model);

      // Minimize clock signals on a per model basis
      this.minimizeClocks();
      serialiseSystem(model);
      return model;
   }

   /**
    * Writes the serialised top level model to its XML file.
    *
    * @return the canonical path of the written file
    * @throws ValidationException
    * @throws MarshalException
    * @throws IOException
    * @throws DSPBuilderException
    */
   public String writeXML( ) throws ValidationException, MarshalException, IOException, DSPBuilderException
   {
      // The XML file name comes from the loaded model's filename, not from modelLocation.
      File f =
         MdlXml.getXmlFile(new File(this.javamodel.getFilename()));
         writeXML(f);
         return f.getCanonicalPath();
   }

   /**
    * Writes the XML model to a specified file
    *
    * @param f
    * @throws ValidationException
    * @throws MarshalException
    * @throws IOException
    * @throws DSPBuilderException
    */
   public void writeXML( File f ) throws ValidationException, MarshalException, IOException, DSPBuilderException
   {
      XmlReaderWriter.writeXmlModel( serialiseModel(), f );
   }

   /**
    * Writes the other files for DSPBuilder to consume: pin assignments, global assignments,
    * the IPX file and, for the testbench flow, the Wysiwyg family list.
    * @throws DSPBuilderException
    */
   public void postWriteXML() throws DSPBuilderException
   {
      // Needs preWriteXML() to have set globalIdentifiers. Each writer deletes its old file first,
      // so a model that no longer needs a file does not keep a stale one.
      writePinAssignments( this.globalIdentifiers );
      writeGlobalAssignments();
      writeIPXFile();
      if (this.isTestbenchFlow)
         this.writeWyswygFamilyListFile();
   }

   /**
    * Writes a tcl file containing a Wysiwyg family list
    *
    * @throws DSPBuilderException
    */
   private void writeWyswygFamilyListFile() throws DSPBuilderException {
      File f =
         MdlXml.getWysiwygFamilyListFileTcl(new File(this.javamodel.getFilename()));
      // The old list is removed even when no new one is written, so a model without Wysiwyg blocks
      // leaves no file.
      if (f.exists())
      {
            f.delete();
      }
      if (this.javamodel.getAllBlocksWithExtension(IWysiwygInHDL.class).isEmpty()) return;
      PrintStream ps;
      try
      {
         f.createNewFile();
         ps  = new PrintStream( new FileOutputStream( f ) );
      } catch (IOException e)
      {
         throw new DSPBuilderException("Error writing Wysiwyg family list file " + e.getMessage() );
      }
      // Produces one Tcl line, e.g. families A, B, A give "set WYSIWYG_FAMILY_LIST [list A B]".
      // Empty families are skipped.
      String wysiwygFamilyString = "set WYSIWYG_FAMILY_LIST [list";
      Set<String> listedFamilies = new HashSet<String>();
      for (Block b:this.javamodel.getAllBlocksWithExtension(IWysiwygInHDL.class))
      {
         // each element is guaranteed to have this extension
         IWysiwygInHDL ext = b.getExtension( IWysiwygInHDL.class );
         String family = ext.getDeviceFamily();
         if (!family.isEmpty())
         {
               // A family is left out if the same family name has already been listed.
               if (listedFamilies.add(family))
               {
                  wysiwygFamilyString += " " + family;
               }
         }
      }
      wysiwygFamilyString += "]";
      ps.println(wysiwygFamilyString);
      ps.close();
}

   /**
    * Writes out the IPX file for a top level mdl file.
    * @throws DSPBuilderException
    */
   private void writeIPXFile() throws DSPBuilderException {
      // The IPX covers the MDL file plus every file in the import directory ending in
      // ".entityimport", in any letter case.
      File f = new File(this.javamodel.getFilename());
      File dir = MdlXml.getImportDirectory(f);
      List<File> files = new LinkedList<File>();
      files.add(f);
      if (dir.exists())
      {
         File[] entityImportFiles = dir.listFiles(
            new FilenameFilter(){
               @Override
               public boolean accept( File dir, String name )
               {
                  return name.toLowerCase().endsWith(".entityimport");
               }});
         // listFiles returns null when the directory cannot be read; the MDL file alone is then
         // analysed.
         if (entityImportFiles != null)
         {
            files.addAll(Arrays.asList(entityImportFiles));
         }
      }
      File out = MdlXml.getIPXFile(f);
      IMessageLogger logger = LoggerFactory.createStdOutErrPrettyLogger(EMessageLevel.Error);
      try
      {
         DSPBuilderLibrarian l = DSPBuilderLibrarian.getLibrarian();
         List allAnalysers = new ArrayList();
         for (File file : files) {
            allAnalysers.addAll(l.analyse(file, true, logger));
         }
         LibrarianFactory.getLibrarianUtils().writeIpxFile(out, allAnalysers, logger);
      } catch (Exception e)
      {
         logger.receiveMessage(MessageFactory.createErrorMessage(e.toString(),""));
      }
   }

   /**
    * Writes out the quartus add scripts for a top level mdl file.
    * @throws DSPBuilderException
    */
   private void writeQuartusAddScripts() throws DSPBuilderException {
      File f = new File(this.javamodel.getFilename());
      try
      {
         QuartusAddScriptGenerator.createQuartusAddScript(f);
      } catch (IOException e)
      {
         throw new DSPBuilderException("Unable to create Quartus Add Scripts." + e.getMessage());
      }
   }

   /**
    * Prepares the model before it is written: identifies bus subsystems, resolves gotos,
    * simplifies children and chooses the global and local HDL names.
    *
    * @throws DSPBuilderException
    */
   public void preWriteXML() throws DSPBuilderException
   {
      // Bus subsystems, gotos and simplification must all be settled before names are chosen,
      // because naming works on the resulting hierarchy.
      this.identifyBusSubsystems();
      this.resolveGotos();
      this.simplifyChildren();
      // Reserve the clock and reset names before choosing the other names
      this.globalIdentifiers = new HDLIdentifiers();
      for (ISimulinkClockDomain clock : getClockDomains())
      {
         this.globalIdentifiers.reserve(clock.getName());
         this.globalIdentifiers.reserve(clock.getResetName());
      }
      // Kept for writePinAssignments, which keys pin assignments by these chosen names.
      this.chooseGlobalNames(this.globalIdentifiers, null);
      this.chooseLocalNames( null );
   }

   /**
    * Obtains a checksum for the original source MDL model.
    *
    * @return - The checksum, or -1 if the file cannot be read
    */
   public long getMdlChecksum()
   {
      try
      {
         // An unreadable MDL file gives a checksum of -1 instead of stopping serialiseModel().
         return FileChecksum.getChecksum(new File(this.modelLocation));
      } catch (IOException e)
      {
         return -1;
      }
   }

   public File getModelLocation()
   {
      return new File(this.modelLocation);
   }

   private void writePinAssignments( HDLIdentifiers hdlIdentifiers ) throws DSPBuilderException
   {
      Model javaModel = this.javamodel;
      Map<String,String> mappedNames  = hdlIdentifiers.getNameMapping();
      Map<String,String> pinAssigns = javaModel.getPinAssignments( mappedNames );
      File f =
         MdlXml.getPinAssignmentFile(new File(this.javamodel.getFilename()));
      if (f.exists())
      {
            f.delete();
      }
      // If we have no assignments and no virtual pins then we don't need to bother creating the file.
      if (pinAssigns.isEmpty() && !javaModel.hasVirtualPins()) return;
      PrintStream ps;
      try
      {
         f.createNewFile();
         ps  = new PrintStream( new FileOutputStream( f ) );
      } catch (IOException e)
      {
         throw new DSPBuilderException("Error writing pin assignment file " + e.getMessage() );
      }
      // With virtual pins, no location assignments are written. Instead every interface block gets
      // a line such as "set_instance_assignment -name VIRTUAL_PIN ON -to a".
      if (javaModel.hasVirtualPins())
      {
            // All InterfaceBlocks should be pins so write out virtual pin assignments for all of them
            for (InterfaceBlock block : this.getAllInterfaceBlocks())
            {
               ps.println( String.format("set_instance_assignment -name VIRTUAL_PIN ON -to %s",block.getName()) );
            }
      }
      else
      {
            // List the keys in alphabetical order
            List<String> sortedKeys = new ArrayList<String>( pinAssigns.keySet() );
            // Sorting keeps the line order independent of map iteration order.
            Collections.sort( sortedKeys );

            for (String signal:sortedKeys)
            {
               String value = pinAssigns.get( signal );
               // e.g. signal "a" with value "P1" gives "set_location_assignment P1 -to a".
               String format = String.format("set_location_assignment %s -to %s",
                     value,
                     signal
               );
               ps.println( format );
            }
      }
      ps.close();
   }

   private void writeGlobalAssignments() throws DSPBuilderException
   {
      Model javaModel = this.javamodel;
      Map<String,String> assigns = javaModel.getGlobalAssignments();
      File f = MdlXml.getGlobalAssignmentFile( new File( javaModel.getFilename() ) );
      if (f.exists())
      {
         // Delete the file if it already exists
         f.delete();
      }
      // If we have no assignments then we don't need to bother creating the file.
      if (assigns.isEmpty()) return;

      PrintStream ps;
      try
      {
         f.createNewFile();
         ps = new PrintStream( new FileOutputStream( f ) );
      } catch ( IOException e )
      {
         throw new DSPBuilderException( "Error writing global assignment file " + e.getMessage() );
      }
      // Format is global_assignment param name value
      // List the keys in alphabetical order
      List<String> sortedKeys = new ArrayList<String>( assigns.keySet() );
      Collections.sort( sortedKeys );
      for (String param:sortedKeys)
      {
         String value = assigns.get( param );      
         // Each assignment is wrapped in a Tcl catch, so an illegal one posts an error and the
         // script goes on. For parameter P with value V this writes an if line, then a
         // post_message line and a closing brace.
         String line1 = String.format("if { [ catch { set_global_assignment -name %s %s } results ] } {",
               param, value
         );
         String line2 = String.format("post_message -type error \"Illegal Global Assignment of %s to value %s\"\n}",
               param, value
         );
         ps.println(line1);
         ps.println(line2);
      }
      ps.close();
   }

   private void writeEntityImportInterfaceFile() throws DSPBuilderException
   {
      // Writes the connection point interface data of the model's blocks to an entity import file
      File f = MdlXml.getEntityImportInterfaceFile( new File( this.javamodel.getFilename() ) );
      if ( f.exists() )
      {
         // Delete the file if it already exists
         f.delete();
      }
      // If we have no interface blocks then we don't need to bother creating the file.
      if ( this.javamodel.getAllBlocksWithExtension( IConnectionPointInterface.class ).isEmpty() ) return;
      PrintStream ps;
      try
      {
         f.createNewFile();
         ps = new PrintStream( new FileOutputStream( f ) );
      } catch ( IOException e )
      {
         throw new DSPBuilderException( "Error writing pin assignment file " + e.getMessage() );
      }
      // Format is <entity name='<modelname>_avalon'>
      //              <interface ... />
      //           </entity>
      ps.println( "<entity name='" + this.javamodel.getName() + "_avalon'>" );
      // Blocks are looked up by their short name. A block with no HDL name is reported on stderr
      // and skipped, and the entity is still closed and written.
      Map<String,String> hdlNames = this.getHDLIdentifiers().getNameMapping();
      for ( Block b : this.javamodel.getAllBlocksWithExtension( IConnectionPointInterface.class ) )
      {
         String fullname = new SimulinkPath(b.getName()).getName();

         String hdlName = hdlNames.get( fullname );
         if (hdlName == null)
         {
            System.err.println("Error writing SOPC interface.  No valid HDL name can be found for " + b.getName());
            System.err.println( hdlNames );
            for (String name : hdlNames.keySet() )
            {
               System.err.println( "Found " + name + " => " + hdlNames.get( name ));
            }
            continue;
         }
         IConnectionPointInterface ext = b.getExtension( IConnectionPointInterface.class );
         String  interfaceDef = ext.getInterfaceSpecification( hdlName );
         ps.println( interfaceDef );
      }
      // The entity's HDL is the model name, declared as VHDL.
      ps.println( "\t<hdl>\n\t\t<native language='VHDL' hdl-name='" + this.javamodel.getName() + "'/>" );
      ps.println("\t</hdl>" );
      ps.println( "</entity>" );
      ps.close();
   }

   Set<AbstractBlockTemplate> getUniqueBlocks()
   {
      return uniqueBlocks;
   }

   @Override
   public Collection<ISimulinkClockDomain> getClockDomains()
   {
      // Returns the live set, so addClock() changes are visible to callers.
      return this.clockDomains;
   }


   /**
    * Top level systems are not allowed to have system ports
    */
   @Override
   protected SystemPortBlock addSystemPort( SimulinkPath fullname, String name, IPort.Direction direction, int portNo ) throws DSPBuilderException
   {
      // Always throws, because a top level system cannot have subsystem ports.
      throw new DSPBuilderException( "Subsystem " + direction + " port '" + fullname + "' is not allowed at the top level" );
   }

   @Override
   protected boolean isTopLevel()
   {
      return true;
   }
   
   public void addClock(ISimulinkClockDomain c) {
	   this.clockDomains.add(c);
   }
}
