/*
 * Builds a hardware-in-the-loop wrapper system around one user module, with its names and working
 * directories derived from the entity name. setModule must be called before buildHILWrapper, which
 * adds the user module, a JTAG interface sized to the summed non-clock port widths, a top-level
 * splitter fed from the JTAG "d" point and a top-level bus build driving the JTAG "q" point.
 * connectPorts then routes each single-port wire bit by bit through its own build or splitter
 * module and ties every clock point to the JTAG "clock_aclr" point. Block types are looked up by
 * name in a librarian created for the source file, with a cache under the compile directory.
 */
package com.torrazo.dspbuilder.hil;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.GraphComponentFactory;
import com.torrazo.dspbuilder.common.QuartusVersion;
import com.torrazo.dspbuilder.graph.system.SystemGraphElementClass;
import com.torrazo.dspbuilder.graph.system.SystemHDLGenerator;
import com.torrazo.dspbuilder.librarian.DSPBuilderLibrarianHolder;
import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.ModuleSystemPrototypeImpl;
import com.torrazo.etc.util.Pair;
import com.torrazo.librarianinterfaces.ICatalogCard;
import com.torrazo.librarianinterfaces.ILibrarian;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HilBuilder {
    private IModule userModule;
    private String name;
    private File hilSourceFile;
    private File compileDirectory;
    private ILibrarian librarian;
    private IMessageLogger logger;
    private static final Pair<String, String> EXTERNAL_DLL_SIMULATION = new Pair<String, String>(
            "AlteraEntityBased", "ExternalDLLSimulation");

    public HilBuilder(String entityName, File srcFile, File compileDirectory,
            IMessageLogger logger) {

        // For entity "foo" the name becomes "foo_hil", the compile directory gains a "foo_hil"
        // subfolder, and both the HIL source "hil" and the librarian "cache" live inside it.
        name = entityName + "_hil";
        this.compileDirectory = new File(compileDirectory, name);
        hilSourceFile = new File(this.compileDirectory, "hil");
        librarian = DSPBuilderLibrarianHolder.getLibrarianForEntity(srcFile,
                new File(this.compileDirectory, "cache"));
        this.logger = logger;
    }

    public void setModule(IModule m) {
        userModule = m;
    }

    public ILibrarian getLibrarian() {
        return librarian;
    }

    public Pair<String, String> getHilSimulatioModel() {
        return EXTERNAL_DLL_SIMULATION;
    }

    /**
     * Calls getConnectionPoints on userModule, so setModule must have been called first.
     */
    public IModule buildHILWrapper() throws DSPBuilderException {
        SystemGraphElementClass sgec = new SystemGraphElementClass(name,
                hilSourceFile, librarian, logger);
        ModuleSystemPrototypeImpl proto = new ModuleSystemPrototypeImpl(sgec);
        proto.addGenerator(new SystemHDLGenerator(proto));
        proto.addModule(userModule);

        // Clock points add nothing; every other port counts toward inWidth or outWidth by its own
        // direction. For example, inputs of 3 and 5 bits and one 8-bit output give inWidth 8 and
        // outWidth 8.
        int inWidth = 0, outWidth = 0;
        for (IConnectionPoint p : userModule.getConnectionPoints()) {
            for (IPort port : p.getPorts()) {
                if (p.getType().equals("clock")) {
                    // do nothing
                } else if (port.getDirection().equals(IPort.Direction.Input)) {
                    inWidth += port.getWidth();
                } else {
                    outWidth += port.getWidth();
                }
            }
        }

        IElementClass<IModule> ecJtag = getElementClass("alt_dspbuilder_jtag_interface");
        IModule jtag = ecJtag.newInstance();
        jtag.setValue("inWidth", inWidth);
        jtag.setValue("outWidth", outWidth);
        // connectPorts looks up JTAG, splitter and build points by name in maps like this one,
        // each built after the module's width values are set.
        Map<String, IConnectionPoint> jtagPoints = getConnectionPointMap(jtag);
        proto.addModule(jtag);

        IElementClass<IModule> ecSplitter = getElementClass("alt_dspbuilder_bus_splitter");
        IModule splitter = ecSplitter.newInstance();
        splitter.setValue("width", inWidth);
        proto.addModule(splitter);
        Map<String, IConnectionPoint> splitterPoints = getConnectionPointMap(splitter);

        // JTAG "d" drives the top splitter, whose single-bit outputs later feed the user module's
        // inputs.
        proto.addConnection(createConnection(jtagPoints.get("d"),
                splitterPoints.get("input")));

        IElementClass<IModule> ecBuild = getElementClass("alt_dspbuilder_bus_build");
        IModule build = ecBuild.newInstance();
        build.setValue("width", outWidth);
        proto.addModule(build);
        Map<String, IConnectionPoint> buildPoints = getConnectionPointMap(build);

        // The top bus build gathers single bits from the user module's outputs and drives JTAG
        // "q".
        proto.addConnection(createConnection(buildPoints.get("output"),
                jtagPoints.get("q")));

        connectPorts(proto, ecSplitter, ecBuild, splitterPoints, buildPoints,
                jtagPoints.get("clock_aclr"));

        // proto was created from sgec and now holds every module and connection; the result is a
        // new instance of sgec.
        return sgec.newInstance();
    }

    /**
     * Bits are assigned in the order of getConnectionPoints. For example, inputs of 3 and 5 bits
     * take splitter outputs out0..out2 and then out3..out7.
     */
    private void connectPorts(ModuleSystemPrototypeImpl proto,
            IElementClass<IModule> ecSplitter,
            IElementClass<IModule> ecBuild,
            Map<String, IConnectionPoint> splitterPoints,
            Map<String, IConnectionPoint> buildPoints,
            IConnectionPoint clock_aclr) throws DSPBuilderException {

        // splitterIndex counts the top splitter outputs already used by inputs, and buildIndex
        // counts the top build inputs already fed by outputs, so each port takes the next run of
        // bits.
        int splitterIndex = 0;
        int buildIndex = 0;
        for (IConnectionPoint port : userModule.getConnectionPoints()) {
            if (port.getType().equals("clock")) {
                proto.addConnection(createConnection(clock_aclr, port));
                continue;
            }
            Collection<IPort> ports = port.getPorts();
            if (port.getType().equals("wire") && ports.size() == 1) {
                IPort p = ports.iterator().next();
                // A module's inputs are its end points: each is fed from the top splitter
                // through a bus build, each output is split into the top build.
                if (!port.isStart()) {
                    IModule b = ecBuild.newInstance();
                    b.setValue("width", p.getWidth());
                    proto.addModule(b);
                    Map<String, IConnectionPoint> buildPoints2 = getConnectionPointMap(b);

                    proto.addConnection(createConnection(
                            buildPoints2.get("output"), port));

                    // Example: a 3-bit input reached with splitterIndex 5 connects out5 to in0,
                    // out6 to in1 and out7 to in2, leaving splitterIndex at 8.
                    for (int i = 0; i < p.getWidth(); i++) {
                        proto.addConnection(createConnection(
                                splitterPoints.get("out" + splitterIndex++),
                                buildPoints2.get("in" + i)));
                    }
                } else {
                    IModule s = ecSplitter.newInstance();
                    s.setValue("width", p.getWidth());
                    proto.addModule(s);
                    Map<String, IConnectionPoint> splitterPoints2 = getConnectionPointMap(s);

                    proto.addConnection(createConnection(port,
                            splitterPoints2.get("input")));

                    for (int i = 0; i < p.getWidth(); i++) {
                        proto.addConnection(createConnection(
                                splitterPoints2.get("out" + i),
                                buildPoints.get("in" + buildIndex++)));
                    }
                }
            } else {
                // Clock points are handled above, so any other type, or a wire with other than
                // exactly one port, ends the whole build with this exception.
                throw new DSPBuilderException("Unknown connection type '"
                        + port.getType() + "'");
            }
        }
    }

    /**
     * Looks up a catalog card for an IModule element class by name. It throws when no card is
     * found or the card yields no element class, so callers never receive null.
     */
    private IElementClass<IModule> getElementClass(String name)
            throws DSPBuilderException {
        IElementClass<IModule> elementClass = null;
        ICatalogCard card = librarian.findCatalogCard(IElementClass.class,
                IModule.class, name, null, logger);
        if (card != null)
            elementClass = card.getObject(IElementClass.class);

        if (elementClass == null)
            throw new DSPBuilderException("Entity '" + name + "' not found");
        return elementClass;
    }

    /**
     * Keys each connection point by its name; if two share a name, the later one replaces the
     * earlier.
     */
    private Map<String, IConnectionPoint> getConnectionPointMap(IModule module) {
        List<IConnectionPoint> ports = module.getConnectionPoints();
        Map<String, IConnectionPoint> map = new HashMap<String, IConnectionPoint>(
                ports.size());
        for (IConnectionPoint p : ports) {
            map.put(p.getName(), p);
        }
        return map;
    }

    /**
     * Each call makes a fresh wire connection, with p1 as its start and p2 as its end. Callers
     * pass the driving point first, such as a splitter output before a build input.
     */
    private IConnection createConnection(IConnectionPoint p1, IConnectionPoint p2) {
        IConnection con = GraphComponentFactory.instance()
                .createWireConnection(getLibrarian(), new QuartusVersion(),
                        logger).newInstance();
        con.setStart(p1);
        con.setEnd(p2);
        return con;
    }
}
