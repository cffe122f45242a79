/*
 * Serialises an advanced-blockset HDL subsystem as a library block backed by a generated VHDL
 * file. setControlParameters fixes the VHDL path under an absolute RTL directory. addExtraClocks
 * then reads the generated entity XML to collect bus ports, script names, the bus reset name and,
 * if needed, a separate bus clock. serialise turns that bus state into extra ports, zero constant
 * blocks and possibly a reset bypass block. writeEntityImportFile and writeTclIncludeFiles read
 * the same fields, so addExtraClocks must run before them and before serialise.
 */
package com.torrazo.dspbuilder.serialisation.advancedblockset;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.mdlxml.component_gen.Block;
import com.torrazo.dspbuilder.serialisation.ConcreteSimulinkPort;
import com.torrazo.dspbuilder.serialisation.EntityImportFileWriter;
import com.torrazo.dspbuilder.serialisation.HDLSystemSerialiser;
import com.torrazo.dspbuilder.serialisation.LibraryBlock;
import com.torrazo.dspbuilder.serialisation.ModelSerialiser;
import com.torrazo.dspbuilder.serialisation.SimulinkPort;
import com.torrazo.dspbuilder.serialisation.SystemSerialiser;
import com.torrazo.dspbuilder.simulation.templates.ElementWalker;
import com.torrazo.dspbuilder.simulink.SimulinkPath;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkClockDomain;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkPort;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Element;

public class AdvancedBlocksetSystemSerialiser extends HDLSystemSerialiser {
    /**
     * Filled by addExtraClocks in XML document order and only appended to; read by serialise and
     * writeEntityImportFile.
     */
    private List<BusPort> busPorts = new LinkedList<BusPort>();
    /**
     * Suffix for the next zero constant block name; starting at 1 gives zero_bus1, zero_bus2 and
     * so on within this serialiser.
     */
    private int busesCreated = 1;
    /**
     * Reset attribute of the XML bus clock element, or empty when there is none; names the bus
     * reset input that serialise adds when no separate bus clock exists.
     */
    private String busResetName;
    /**
     * Non-null only when the XML holds at least one bus port and the bus clock port differs from
     * the system clock port; null means buses share the system clock.
     */
    private BusClock busClock;
    /**
     * Base name of the per-subsystem scripts, taken from the XML root "name" attribute.
     */
    private String scriptName;
    /**
     * Prefix of the floating-point scripts; null or empty means none are listed.
     */
    private String floatingPointScriptName;
    /**
     * Always absolute once setControlParameters returns normally.
     */
    private String rtlDirectory;

    public AdvancedBlocksetSystemSerialiser( String modelName, SimulinkPath simulinkPath ) {
        super( modelName, simulinkPath, true );
    }

    /**
     * Stores the clock name, reset name and reset polarity on the base serialiser, where
     * writeEntityImportFile reads them back to declare the main clock.
     */
    public void setSignalsParameters( String clockName, String resetName, boolean isHighReset, String busClockName, boolean busClockAlternative, boolean busResetAlternative, String clockPeriod, String resetPeriod ) {
        super.setClockName( clockName );
        super.setResetName( resetName );
        setResetHigh( isHighReset );
    }

    public void setControlParameters( String quartusRtlDir, int simulationChannelChainLength, int simulationChannels ) throws DSPBuilderException {
        rtlDirectory = quartusRtlDir;
        // The check comes before any path is built, so a relative directory never reaches
        // setHdlFile.
        if( !new File( rtlDirectory ).isAbsolute() ) { throw new DSPBuilderException( "DSP Builder requires that the DSP Builder Advance Blockset Control block only contains absolute paths." ); }
        // Doubled slashes become "__" first so they do not split into directory levels;
        // whitespace, hyphens, parentheses and carets then become underscores. Example: path
        // "top/My Sub-sys" gives "top/My_Sub_sys" and the file
        // rtlDir/top/My_Sub_sys/top_My_Sub_sys.vhd.
        String subSystemName = getSimulinkPath().getPath().replaceAll( "//", "__" ).replaceAll( "[\\s\\-()\\^]", "_" );
        String vhdFileName = subSystemName.replace( '/', '_' ) + ".vhd";
        File vhdFile = new File( new File( rtlDirectory, subSystemName ), vhdFileName );
        setHdlFile( vhdFile.getPath() );
    }

    //=========================================================================

    @Override
    protected void writeEntityImportFile( String subsystemEntityImportEntityName, File importFile, String entityImportTypeName ) throws DSPBuilderException {
        // Declares one main clock and puts every Simulink port on it with its VHDL type and width;
        // bus ports follow only when addExtraClocks found any.
        EntityImportFileWriter impWriter = new EntityImportFileWriter( importFile, entityImportTypeName, subsystemEntityImportEntityName, IModuleGenerateHDL.HDLLanguage.VHDL );
        EntityImportFileWriter.Clock clock = impWriter.addClock( "clock", getClockName(), getResetName(), isResetHigh() );
        for( Iterator<SimulinkPort> it = getSimulinkPorts().iterator(); it.hasNext(); ) {
            ISimulinkPort port = it.next();
            DSPBuilderType simulinkType = port.getSimulinkType();
            impWriter.addPort( port.getName(), port.getRole(), port.getDirection(), simulinkType.getVHDLType(), simulinkType.getWidth(), clock );
        }
        EntityImportFileWriter.Clock busWriterClock;
        if( !busPorts.isEmpty() ) {
            busWriterClock = clock;
            // A separate bus clock gets its own clock entry; it is active-high only if the system
            // clock domain it delegates to reports ACTIVE_HIGH.
            if( busClock != null ) {
                busWriterClock = impWriter.addClock( busClock.getName(), busClock.getClockName(), busClock.getResetName(), busClock.getResetType() == ISimulinkClockDomain.ResetType.ACTIVE_HIGH );
            }
            for( BusPort p : busPorts ) {
                // Only the width of this UINT type reaches the writer, because addBusPort ignores
                // the rest.
                addBusPort( impWriter, p.name, p.direction, new DSPBuilderType( p.width, 0, DSPBuilderType.DSPBuilderPortType.UINT ), busWriterClock );
            }
        }
        try {
            impWriter.writeFile();
        } catch( IOException e ) {
            // The IOException is wrapped so callers handle only DSPBuilderException.
            throw new DSPBuilderException( e );
        }
    }

    private void addBusPort( EntityImportFileWriter writer, String portName, IPort.Direction direction, DSPBuilderType simulinkType, EntityImportFileWriter.Clock clock ) {
        // Every bus port is written as a STD_LOGIC_VECTOR "wire" of the given width, whatever the
        // other type fields hold.
        writer.addPort( portName, "wire", direction, "STD_LOGIC_VECTOR", simulinkType.getWidth(), clock );
    }

    /**
     * A relative HDL path is resolved against the model file's directory. The entity name comes
     * from the file name up to its first dot, so "top_sub.vhd" gives root "top_sub" and entity
     * "top_sub_entity", and "a.b.vhd" gives "a".
     */
    @Override
    public Block serialise() throws DSPBuilderException {
        ModelSerialiser modelSerialiser = getParentSerialiser().getModel();
        File hdlPath = modelSerialiser.getModelLocation();
        File hdlFile = new File( getHdlFile() );
        if( !hdlFile.isAbsolute() ) {
            hdlFile = new File( hdlPath.getParentFile(), hdlFile.getPath() );
        }
        String filePath = hdlFile.getName();

        int dotPosition = filePath.indexOf( '.' );
        if( dotPosition == -1 ) {
            dotPosition = filePath.length();
        }
        String entityRootName = filePath.substring( 0, dotPosition );
        String entityName = entityRootName + "_entity";
        LibraryBlock gBlock = createLibraryBlock( entityName );
        // Assumes at least one port exists; the first port's clock is the default clock domain for
        // the reset bypass.
        String defaultClock = getPorts().get( 0 ).getClock();

        if( busPorts.size() > 0 ) {
            // Without a separate bus clock, the bus reset becomes a single-bit input on the
            // default clock. It goes through super.addPort, which skips this class's BIT-to-UINT
            // conversion, and is also added to the block itself.
            if( busClock == null ) {
                // Drive the bus reset port from a reset bypass block...
                ConcreteSimulinkPort busReset = new ConcreteSimulinkPort( gBlock, busResetName, -1, defaultClock, IPort.Direction.Input, DSPBuilderType.SINGLE_BIT, "wire" );
                super.addPort( busReset );
                gBlock.addPort( busReset );
                SystemSerialiser parent = getParentSerialiser();
                // The bypass block sits in the parent subsystem under the fixed name
                // "dspba_reset_bypass", and its "reset" output is wired to the new input.
                LibraryBlock rs = new LibraryBlock( new SimulinkPath( parent.getSimulinkPath(), "dspba_reset_bypass" ) );
                rs.setName( "dspba_reset_bypass" );
                rs.setBlockSubType( "DSPBA Reset Bypass" );
                rs.setEntityName( "alt_dspbuilder_global_reset" );
                rs.setParent( parent );
                ConcreteSimulinkPort rs_out = new ConcreteSimulinkPort( rs, "reset", -1, defaultClock, IPort.Direction.Output, DSPBuilderType.SINGLE_BIT, "wire" );
                rs.addPort( rs_out );
                parent.addBlock( rs, "dspba_reset_bypass" );
                parent.connect( rs_out, busReset );
            }
            for( BusPort p : busPorts ) {
                // Passing true gives each bus input its own zero constant block instead of an
                // implicit ground.
                addPort( gBlock, p.name, p.clockDomain, p.direction, p.width, true );
            }
        }

        // Runs after the bus and reset ports have been added, and before the block is serialised.
        createImportFiles( hdlPath, entityRootName, entityName );

        return gBlock.serialise();
    }

    /**
     * Derives the entity name exactly as serialise does and loads its XML from two levels above
     * the HDL file. Example: rtlDir/top/My_Sub_sys/top_My_Sub_sys.vhd leads to
     * rtlDir/top/top_My_Sub_sys_entity.xml.
     */
    @Override
    public void addExtraClocks( ModelSerialiser modelSerialiser ) throws DSPBuilderException {
        File hdlPath = modelSerialiser.getModelLocation();
        File hdlFile = new File( getHdlFile() );
          if( !hdlFile.isAbsolute() ) {
              hdlFile = new File( hdlPath.getParentFile(), hdlFile.getPath() );
          }
          String filePath = hdlFile.getName();

          int dotPosition = filePath.indexOf( '.' );
          if( dotPosition == -1 ) {
              dotPosition = filePath.length();
          }
          String entityRootName = filePath.substring( 0, dotPosition );
          String entityName = entityRootName + "_entity";
          ADSPBImportParser parser = new ADSPBImportParser();
          Element xmlDoc = parser.loadDocument( new File( hdlFile.getParentFile().getParent(), entityName + ".xml" ) );
          // DOM getAttribute returns an empty string for an absent attribute, so a missing prefix
          // means no floating-point scripts.
          floatingPointScriptName = xmlDoc.getAttribute( "floating-point-script-prefix" );
          scriptName = xmlDoc.getAttribute( "name" );
          ElementWalker walker = new ElementWalker( xmlDoc );
          Element systemClockElement = null;
          Element busClockElement = null;
          // defaultClock stays null when no model clock domain has the first port's clock name.
          String defaultSimulinkClock = getPorts().get( 0 ).getClock();
          ISimulinkClockDomain defaultClock = null;
          for( ISimulinkClockDomain clockIt : modelSerialiser.getClockDomains() ) {
              if( clockIt.getName().equals( defaultSimulinkClock ) ) {
                  defaultClock = clockIt;
                  break;
              }
          }
          Element currentElement;
          String globalBus = "";
          String clock = "";
          String reset = "";
          String busClockDomain = defaultSimulinkClock;
          // A clock element named "bus" becomes the bus clock and supplies globalBus; any other
          // clock element becomes the system clock, the last one winning. Both must appear before
          // the first port element, because port handling reads them.
          while( ( currentElement = walker.getNextElementOrNull() ) != null ) {
              if( currentElement.getTagName().equals( "clock" ) ) {
                  if( currentElement.getAttribute( "name" ).equals( "bus" ) ) {
                      busClockElement = currentElement;
                      globalBus = currentElement.getAttribute( "port" );
                  } else {
                      systemClockElement = currentElement;
                  }
                  continue;
              } else if( currentElement.getTagName().equals( "port" ) ) {
                  String busPortName = currentElement.getAttribute( "name" );
                  String busReset = busClockElement.getAttribute( "reset" );
                  // The separate-clock choice is made once, at the first port. Example: system
                  // port "clk" and bus port "bus_clk" create a BusClock named "bus_clk", register
                  // it with the model, and put every bus port in that domain. If both ports are
                  // "clk", the ports keep the default Simulink clock.
                  if( busPorts.size() == 0 ) {
                      if( !busClockElement.getAttribute( "port" ).equals( systemClockElement.getAttribute( "port" ) ) ) {
                          busClockDomain = globalBus;
                          busClock = new BusClock( globalBus, globalBus, busReset, defaultClock );
                          modelSerialiser.addClock( busClock );
                      }
                  }
                  // The width must be a decimal integer, and the direction must exactly match an
                  // IPort.Direction constant name, or parsing throws.
                  int busPortWidth = Integer.parseInt( currentElement.getAttribute( "width" ) );
                  IPort.Direction busPortDirection = IPort.Direction.valueOf( currentElement.getAttribute( "direction" ) );
                  // This local shadows the busClock field and holds only the bus clock port
                  // string.
                  String busClock = busClockElement.getAttribute( "port" );
                  busPorts.add( new BusPort( busPortName, busPortDirection, busClockDomain, busClock, busReset, busPortWidth ) );
              }

          }
          // A separate bus clock with no bus ports is rejected, because nothing would use the
          // extra clock.
          if( busPorts.size() == 0 ) {
              if( busClockElement != null ) {
                  if( !busClockElement.getAttribute( "port" ).equals( systemClockElement.getAttribute( "port" ) ) ) {
                      throw new DSPBuilderException( "Separate bus clock requested even though no bus ports were generated. Please untick the separate bus clock option in the Signals block." );
                  }
              }
          }
          // Read after the loop, so it holds the reset of the last bus clock element.
          busResetName = busClockElement != null ? busClockElement.getAttribute( "reset" ) : "";
    }
    //=========================================================================


    @Override
    protected void writeTclIncludeFiles( File parentModel, String prefixName, File qsfOutputDir ) throws DSPBuilderException {
        // Write Quartus 2 add file...
        String subSystemPath = getSimulinkPath().getPath().replaceAll( "//", "__" ).replaceAll( "[\\s\\-()\\^]", "_" );
        // Scripts are looked up under the same sanitised subsystem path that setControlParameters
        // used. The floating-point script, when present, is listed before the main one in both
        // include files.
        File quartusPath = getRelativeHDLFile( parentModel, rtlDirectory );
        File scriptParentPath = new File( quartusPath, subSystemPath );
        boolean hasFloatingPoint = floatingPointScriptName != null && !floatingPointScriptName.isEmpty();
        List<File> scriptFiles = new LinkedList<File>();
        if( hasFloatingPoint ) {
            scriptFiles.add( new File( scriptParentPath, floatingPointScriptName + ".add.tcl" ) );
        }
        scriptFiles.add( new File( scriptParentPath, scriptName + ".add.tcl" ) );
        // The Quartus include file starts with a command that sets quartus_dir from the
        // QUARTUS_ROOTDIR environment variable.
        String addPrefixCommand = "set quartus_dir $::env(QUARTUS_ROOTDIR)";
        writeIncludeFile( parentModel, scriptFiles, new File( qsfOutputDir, prefixName + "_add.tcl" ), QUARTUS_EXTENSION_MAP, false, addPrefixCommand );

        // Write ModelSim add file...
        scriptFiles = new LinkedList<File>();
        if( hasFloatingPoint ) {
            scriptFiles.add( new File( scriptParentPath, floatingPointScriptName + ".do" ) );
        }
        scriptFiles.add( new File( scriptParentPath, scriptName + ".dspb.do" ) );
        // Backslashes become forward slashes so the base_dir value is a Tcl-friendly path.
        String baseDir = "set base_dir " + quartusPath.getPath().replace( '\\', '/' );
        writeIncludeFile( parentModel, scriptFiles, new File( qsfOutputDir, prefixName + "_add_msim.tcl" ), MSIM_EXTENSION_MAP, false, baseDir );
    }

    /**
     * Creates a width-bit UINT wire port in the given clock domain. An input tied with the flag
     * set gets a new alt_dspbuilder_constant block, an input without it is implicitly grounded,
     * and an output is added unconnected.
     */
    private void addPort( LibraryBlock block, String busName, String busClockDomain, IPort.Direction direction, int width, boolean addGlobalBusTypeTransport ) throws DSPBuilderException {
        DSPBuilderType dt = new DSPBuilderType( width, 0, DSPBuilderType.DSPBuilderPortType.UINT );
        ConcreteSimulinkPort sp = new ConcreteSimulinkPort( block, busName, -1, busClockDomain, direction, dt, "wire" );
        if( direction == IPort.Direction.Input ) {
            if( addGlobalBusTypeTransport ) {
                // Tie the input bus port to an all-zero constant block
                SystemSerialiser parent = getParentSerialiser();
                // Post-increment keeps block names distinct within this serialiser, e.g. zero_bus1
                // and then zero_bus2.
                String loopbackBusName = "zero_bus" + ( busesCreated++ );
                LibraryBlock rs = new LibraryBlock( new SimulinkPath( parent.getSimulinkPath(), loopbackBusName ) );
                rs.setBlockSubType( "HDLSubsystem" );
                rs.setEntityName( "alt_dspbuilder_constant" );
                rs.setName( loopbackBusName );
                Map<String, String> loopbackParameters = new HashMap<String, String>();
                loopbackParameters.put( "width", String.valueOf( width ) );
                // One '0' per bit, so width 4 gives BitPattern "0000".
                StringBuilder bitPattern = new StringBuilder( width );
                for( int b = 0; b < width; b++ ) {
                    bitPattern.append( '0' );
                }
                loopbackParameters.put( "BitPattern", bitPattern.toString() );
                loopbackParameters.put( "HDLTYPE", "STD_LOGIC_VECTOR" );
                rs.setParameters( loopbackParameters );
                rs.setParent( parent );
                ConcreteSimulinkPort rs_out = new ConcreteSimulinkPort( rs, "output", -1, busClockDomain, IPort.Direction.Output, dt, "wire" );
                rs.addPort( rs_out );
                parent.addBlock( rs, loopbackBusName );
                parent.connect( rs_out, sp );
            }
            else {
                sp.setImplicit( ISimulinkPort.IMPLICIT.GND );
            }
        }
        // The port joins the block only after any constant has been connected to it.
        block.addPort( sp );
    }

    /*
     *  Change bit ports to 1 bit wide UINT ports.
     */
    @Override
    public void addPort( SimulinkPort simulinkPort ) {
        // Name, index, clock, direction and role are copied unchanged, but the replacement port
        // belongs to this serialiser; all non-BIT ports pass through as given.
        SimulinkPort parsePort = simulinkPort;
        if( simulinkPort.getSimulinkType().getType() == DSPBuilderType.DSPBuilderPortType.BIT ) {
            parsePort = new ConcreteSimulinkPort( this, simulinkPort.getName(), simulinkPort.getIndex(), simulinkPort.getClock(), simulinkPort.getDirection(), new DSPBuilderType( 1, 0, DSPBuilderType.DSPBuilderPortType.UINT ), simulinkPort.getRole() );
        }
        super.addPort( parsePort );
    }

    //=========================================================================
    private static class BusPort {
        private String name;
        private IPort.Direction direction;
        private String clock;
        private String reset;
        private int width;
        /**
         * Either the default Simulink clock name or, when a separate bus clock was created, its
         * port name.
         */
        private String clockDomain;

        public BusPort( String busPortName, IPort.Direction busPortDirection, String busClockDomain, String busClock, String busReset, int busPortWidth ) {
            name = busPortName;
            direction = busPortDirection;
            clock = busClock;
            clockDomain = busClockDomain;
            reset = busReset;
            width = busPortWidth;
        }
    }

    /**
     * Clock domain for a separate bus clock. It keeps its own name, clock port and reset name and
     * is always exported, and takes period, phase, PLL, reset type, reset timing and simulation
     * start from the system clock domain.
     */
    static class BusClock implements ISimulinkClockDomain {
        private String name;
        private String reset;
        private String port;
        private ISimulinkClockDomain systemClock;

        /**
         * In this file, name and port are both the bus clock's port attribute.
         */
        public BusClock( String n, String p, String r, ISimulinkClockDomain systemClockDomain ) {
            name = n;
            port = p;
            reset = r;
            systemClock = systemClockDomain;
        }

        public int getInitialClockValue() {
            return systemClock.getInitialClockValue();
        }

        public String getName() {
            return name;
        }

        public String getPeriod() {
            return systemClock.getPeriod();
        }

        public String getPhaseDelay() {
            return systemClock.getPhaseDelay();
        }

        public String getPllName() {
            return systemClock.getPllName();
        }

        public String getPllOuputPortName() {
            return systemClock.getPllOuputPortName();
        }

        public String getResetName() {
            return reset;
        }

        public ISimulinkClockDomain.ResetType getResetType() {
            return systemClock.getResetType();
        }

        public int getResetLatency() {
            return systemClock.getResetLatency();
        }

        public int getResetRegisterCascadeDepth() {
            return systemClock.getResetRegisterCascadeDepth();
        }

        public int getSimulationStartCycle() {
            return systemClock.getSimulationStartCycle();
        }

        public boolean isExported() {
            return true;
        }

        public boolean isPllDriven() {
            return systemClock.isPllDriven();
        }

        public String getClockName() {
            return port;
        }

        @Override
        public boolean equals( Object obj ) {
            // Equality and hashCode depend only on the name, so two bus clocks with the same name
            // are equal whatever their other fields.
            if( obj instanceof BusClock ) {
                BusClock bc = ( BusClock ) obj;
                return getName().equals( bc.getName() );
            }
            return false;
        }

        @Override
        public int hashCode() {
            return getName().hashCode();
        }
    }

}
