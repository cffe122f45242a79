/*
 * Builds, rewires and writes out one nested subsystem of a block-diagram model. Child blocks are
 * added by path, and their ports are registered in a PortMapping keyed by path, direction and
 * index, so that string-based connection requests can be turned into port-to-port connections.
 * Once everything is added, resolveGotos replaces goto/from pairs with real wiring through
 * generated GotoPort system ports. identifyBusSubsystems and simplify can then collapse a
 * subsystem into its single synthesizable block, and the name-choosing methods assign HDL names.
 * minimizeClocks records the clock domains in use, which serialiseSystem later writes out along
 * with the blocks and connections.
 */
package com.torrazo.dspbuilder.serialisation;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.mdlxml.component_gen.PllPort;
import com.torrazo.dspbuilder.mdlxml.component_gen.Signal;
import com.torrazo.dspbuilder.mdlxml.component_gen.SystemType;
import com.torrazo.dspbuilder.mdlxml.component_gen.types.ComponentSpecializationType;
import com.torrazo.dspbuilder.mdlxml.component_gen.types.ResetType;
import com.torrazo.dspbuilder.serialisation.advancedblockset.AdvancedBlocksetSystemSerialiser;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.Cache;
import com.torrazo.dspbuilder.simulation.templates.AbstractBlockTemplate;
import com.torrazo.dspbuilder.simulink.SimulinkPath;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkBlock;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkClockDomain;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkConnection;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkPort;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkSystem;
import com.torrazo.dspbuilder.simulink.xml.SimulinkBlockType;
import com.torrazo.dspbuilder.util.SafeMap;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.IPort.Direction;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

/**
 * The equivalent of a SubSystem in Simulink
 */
public class SystemSerialiser extends AbstractBlock implements ISimulinkSystem, ISimulinkMutableSystem {
   /**
    * Names reserved inside this system. Children receive it as their locals when names are chosen,
    * and reserveClockNames fills it with every clock and reset name first.
    */
   private HDLIdentifiers identifiers = new HDLIdentifiers();
   /**
    * Resolves a (block path, direction, port index) triple to a port object. addConnections
    * depends on each block's ports having been registered here when the block was added.
    */
   private PortMapping portMap = new PortMapping();
   /**
    * Children in insertion order, which is also the order they are serialised. simplifyChildren
    * swaps entries in place, so indices stay stable.
    */
   private ArrayList<AbstractBlock> blocks = new ArrayList<AbstractBlock>();
   /**
    * Lookup of children by parsed path, used by goto resolution and traverseAcrossSystem to find
    * From blocks, nested systems and port blocks.
    */
   private SafeMap<SimulinkPath, AbstractBlock> blockMap = new SafeMap<SimulinkPath, AbstractBlock>();
   /**
    * Shared model serialiser. It holds the unique-block set, the model-wide GotoPort counter and
    * the clock domains, so it must be set before blocks with templates are added or clock names
    * are reserved.
    */
   private ModelSerialiser model;
   private List<SimulinkConnection> connections = new ArrayList<SimulinkConnection>();
   /**
    * Per-system counter read through getNumberOfGotoBlockPortsAdded. Generated GotoPort names come
    * from the model's counter instead.
    */
   private int gotoBlockPortsAdded;
   /**
    * Set only by minimizeClocks; getClockDomains returns it unless hiddenSwitch is on.
    */
   private Collection<ISimulinkClockDomain> minimisedClocks;

   /**
    * Package-private; new systems are created through addSystem or the other add methods so that
    * the model and port maps are set up.
    */
   SystemSerialiser(String name, SimulinkPath path) {
      super(path);
      setName(name);
      gotoBlockPortsAdded = 0;
   }

   /**
    * Static and so shared by every instance. When true, getClockDomains asks the parent for its
    * domains instead of using the minimised set.
    */
   public static boolean hiddenSwitch = false;

   /**
    * Sets the parent, appends to blocks and indexes the block by its parsed path. This registers
    * no ports; callers create port maps separately.
    */
   public void addBlock(AbstractBlock serialisation, String path) {
      serialisation.setParent(this);
      blocks.add(serialisation);
      SimulinkPath p = new SimulinkPath(path);
      blockMap.put(p, serialisation);
   }

   /**
    * Looks up a template for the path in the Cache. If one exists, it enforces the top-level and
    * uniqueness rules and lets the template build the serialisation. Otherwise, or when the
    * template returns null, a generic SimulinkBlock with numbered ports is built. Inport and
    * Outport blocks inside a nested system become SystemPortBlocks, which also add a matching port
    * on this system.
    */
   public void addBlock(String path, String type, String[] paramNames, Object[] paramValues, int inputPorts, int outputPorts, boolean topLevel, String annote) throws MiniEvalException, DSPBuilderException {

      Block template = Cache.getBlock(path);

      // Null names together with null values means no parameters, so both become empty arrays.
      // Null names with non-null values is rejected.
      if (paramNames == null) {
         if (paramValues != null) {
            throw new DSPBuilderException("Name array must be the same length as the values array");
         }
         paramNames = new String[0];
         paramValues = new Object[0];
      } else if (paramNames.length != paramValues.length) {
         throw new DSPBuilderException("Name array must be the same length as the values array");
      }
      Map<String, String> annotations = null;
      AbstractBlock serialisation = null;

      if (template != null) {
         AbstractBlockTemplate blockTemplate = template.getTemplate();
         annotations = blockTemplate.getAnnotations(template);
         if (blockTemplate.isTopLevel()) {
            if (!topLevel) {
               throw new DSPBuilderException("The '" + blockTemplate.getName() + "' block can only appear at the top level of a model");
            }
         }
         // Uniqueness is model-wide: the first occurrence is recorded in the model's set, and any
         // later one throws.
         if (blockTemplate.isUnique()) {
            if (model.getUniqueBlocks().contains(blockTemplate)) {
               String errorMessage = "The '" + blockTemplate.getName() + "' block can only appear once in a model";
               throw new DSPBuilderException(errorMessage);
            } else {
               model.getUniqueBlocks().add(blockTemplate);
            }
         }
         // A null result here also falls through to the generic block below, and only in that case
         // are the template's annotations applied.
         serialisation = blockTemplate.createSerialisation(template, this, annote);
      }

      final SimulinkPath simulinkPath = new SimulinkPath(path);

      if (serialisation == null) {
         final String name = simulinkPath.getName();
         SimulinkBlock block = createSimulinkBlock(simulinkPath, paramNames, paramValues, inputPorts, outputPorts);
         block.setDescription(annote);
         IPort.Direction direction = Direction.Input;
         boolean isPort = false;
         // Only these two type strings make a port. At the top level they stay ordinary blocks,
         // because the top system has no enclosing ports.
         if (type.equals("Inport")) {
            direction = Direction.Input;
            isPort = true;
         } else if (type.equals("Outport")) {
            direction = Direction.Output;
            isPort = true;
         }
         if (isPort && !isTopLevel()) {
            // The generic block only supplies its "Port" parameter here and is then replaced by
            // the SystemPortBlock.
            block = addSystemPort(simulinkPath, name, direction, getPortNumberFromSystemPort(simulinkPath.getPath(), block));
         }
         block.setName(name);
         block.setFullName(simulinkPath);
         // A type string is stored only when the block has no sub-type of its own.
         if (block.getBlockSubType() == null) {
            block.setBlockSubType(type);
         }
         if (annotations != null) {
            block.setAnnotations(annotations);
         }
         serialisation = block;
      }

      addBlock(serialisation, simulinkPath.getPath());
   }

   protected boolean isTopLevel() {
      // serializer for the top level system returns true
      return false;
   }

   /**
    * Converts the 1-based "Port" parameter to a 0-based index, so "3" gives 2. A missing or
    * non-numeric value makes parseInt throw, which is rewrapped with the path.
    */
   protected int getPortNumberFromSystemPort(String path, SimulinkBlock block) throws DSPBuilderException {
      String sPort = block.getParameters().get("Port");

      try {
         return Integer.parseInt(sPort) - 1;
      } catch (Exception e) {
         throw new DSPBuilderException("Unable to get port number from subsystem i/o port : " + path, e);
      }
   }

   /**
    * Connects block dest in both directions. Entry p of sources feeds input p of dest from output
    * sourcePorts[p] of that source. destsArray[x] lists the blocks fed from output x of dest, with
    * destPortsArray[x] holding their input indices. For example, sources ["A", null] with
    * sourcePorts [2, 0] gives a single connection, A.out2 to dest.in0, and input 1 is left
    * unconnected.
    */
   public void addConnections(String dest, List<String> sources, List<Integer> sourcePorts, List<List<String>> destsArray, List<List<Integer>> destPortsArray) throws DSPBuilderException {
      assert sourcePorts != null && sourcePorts.size() == sources.size();
      assert destPortsArray != null && destPortsArray.size() == destsArray.size();
      // Add local sources
      for (int p = 0; p < sources.size(); p++) {
         // Null source names and sources with no registered port are skipped rather than treated
         // as errors.
         if (sources.get(p) != null) {
            SimulinkPort sourcePort = portMap.getPort(sources.get(p), Direction.Output, sourcePorts.get(p));
            if (sourcePort != null) {
               connect(sourcePort, portMap.getPort(dest, Direction.Input, p));
            }
         }
      }
      // Add destinations
      for (int x = 0; x < destsArray.size(); x++) {
         List<String> destinations = destsArray.get(x);
         List<Integer> destinationPorts = destPortsArray.get(x);
         assert destinations != null && destinationPorts != null;
         assert destinations.size() == destinationPorts.size();
         // The output port of dest is looked up once per output index and shared by all its
         // destinations.
         SimulinkPort port = portMap.getPort(dest, Direction.Output, x);
         for (int i = 0; i < destinations.size(); i++) {
            SimulinkPort portEnd = portMap.getPort(destinations.get(i), Direction.Input, destinationPorts.get(i));
            if (portEnd != null) {
               connect(port, portEnd);
            }
         }
      }
   }

   /**
    * A From block has one output, registered so that connections from it resolve to its port. Goto
    * resolution later re-points those connections to the real source.
    */
   public void addFromBlock(String path, String tag) {
      SimulinkPath simulinkPath = new SimulinkPath(path);
      FromBlock block = new FromBlock(simulinkPath, tag);
      addBlock(block, simulinkPath.getPath());
      portMap.createPortMapsForBlock(simulinkPath.getPath(), 0, 1);
      portMap.addPortMapForBlock(simulinkPath.getPath(), Direction.Output, 0, block.getPort());
   }

   /**
    * Each tag is parsed as the path of a From block that this goto feeds. The block has a single
    * input, whose incoming connection resolveGotos removes and uses as the source.
    */
   public void addGotoBlock(String path, List<String> tags) {
      SimulinkPath simulinkPath = new SimulinkPath(path);
      List<SimulinkPath> paths = new LinkedList<SimulinkPath>();
      for (String tag : tags) {
         paths.add(new SimulinkPath(tag));
      }
      GotoBlock block = new GotoBlock(simulinkPath, paths);
      addBlock(block, simulinkPath.getPath());
      portMap.createPortMapsForBlock(simulinkPath.getPath(), 1, 0);
      portMap.addPortMapForBlock(simulinkPath.getPath(), Direction.Input, 0, block.getPort());

   }

   void addGotoBlockPort() {
      gotoBlockPortsAdded++;
   }

   /**
    * The child shares this model, so setModel must come before reserveClockNames, which reads the
    * model's clock domains. The child's own addSystemPort calls later fill in the port-map entries
    * created here, through getParentSerialiser().
    */
   public SystemSerialiser addSystem(String path, int inputs, int outputs, String annote) throws DSPBuilderException {
      SimulinkPath simulinkPath = new SimulinkPath(path);
      SystemSerialiser system = new SystemSerialiser(simulinkPath.getName(), simulinkPath);
      system.setModel(model);
      addBlock(system, simulinkPath.getPath());
      system.reserveClockNames();

      portMap.createPortMapsForBlock(simulinkPath.getPath(), inputs, outputs);
      return system;

   }

   /**
    * Builds a port block inside this system. It has an inner proxy port of the opposite direction,
    * facing the internal blocks, and an external proxy port fed from it. It also builds a port on
    * this system named after the block. For an input, the port block is fed from the new system
    * port; for an output, the system port is fed from the port block. A portNumber of -1 marks a
    * generated GotoPort, which gets no port-map entries because goto resolution wires it directly.
    */
   protected SystemPortBlock addSystemPort(SimulinkPath simulinkPath, String name, IPort.Direction direction, int portNumber) throws DSPBuilderException {
      SystemPortBlock rpb = new SystemPortBlock(simulinkPath, direction);
      rpb.setPortNumber(portNumber);
      Direction otherPortDirection = direction == Direction.Input ? Direction.Output : Direction.Input;
      ProxySimulinkPort givenPort = new ProxySimulinkPort(rpb, otherPortDirection.toString().toLowerCase(), 0, otherPortDirection);
      ProxySimulinkPort extPort = new ProxySimulinkPort(rpb, direction.toString().toLowerCase(), 0, direction);
      rpb.addProxyPort(givenPort);
      rpb.addExternalProxyPort(extPort);
      extPort.setConnectedFrom(givenPort);
      ProxySimulinkPort newPort;
      if (direction == Direction.Input) {
         newPort = new ProxySimulinkPort(this, name, portNumber, Direction.Input);
         rpb.getPort().setConnectedFrom(newPort);
         addPort(newPort);
      } else {
         newPort = new ProxySimulinkPort(this, name, portNumber, Direction.Output);
         newPort.setConnectedFrom(rpb.getPort());
         addPort(newPort);
      }
      // An Inport block has no inputs and one output inside the system, and an Outport the
      // reverse. So an Inport with Port "2" is mapped here as output 0 of its own path, and in the
      // parent as input 1 of this system.
      int inputs = direction == Direction.Input ? 0 : 1;
      int outputs = direction == Direction.Output ? 0 : 1;
      if (portNumber != -1) {
         portMap.createPortMapsForBlock(simulinkPath.getPath(), inputs, outputs);
         portMap.addPortMapForBlock(simulinkPath.getPath(), otherPortDirection, 0, rpb.getPort());
         getParentSerialiser().portMap.addPortMapForBlock(getSimulinkPath().getPath(), direction, portNumber, newPort);

      }
      return rpb;
   }

   /**
    * Only records the pair; nothing checks directions or null ends until serialiseSystem.
    */
   public void connect(SimulinkPort i, SimulinkPort j) throws DSPBuilderException {
      SimulinkConnection c = new SimulinkConnection(i, j);
      connections.add(c);

   }

   /**
    * Port maps for the path are created before the ports are added to them. Ports are named in0…
    * and out0… by index. Parameter values are stored through String.valueOf, so a null value
    * becomes "null".
    */
   protected SimulinkBlock createSimulinkBlock(SimulinkPath simulinkPath, String[] paramNames, Object[] paramValues, int inputPorts, int outputPorts) {
      SimulinkBlock serialisation = new SimulinkBlock(simulinkPath);
      portMap.createPortMapsForBlock(simulinkPath.getPath(), inputPorts, outputPorts);
      for (int i = 0; i < paramNames.length; i++) {
         serialisation.addParameter(paramNames[i], String.valueOf(paramValues[i]));
      }

      DSPBuilderType genericType = new DSPBuilderType(-1, -1, DSPBuilderType.DSPBuilderPortType.SIMULINK);

      for (int j = 0; j < inputPorts; j++) {
         ConcreteSimulinkPort inPort = new ConcreteSimulinkPort(serialisation, "in" + j, j, "", Direction.Input, genericType, "simulink");
         portMap.addPortMapForBlock(simulinkPath.getPath(), Direction.Input, j, inPort);
         serialisation.addPort(inPort);
      }
      for (int j = 0; j < outputPorts; j++) {
         ConcreteSimulinkPort outPort = new ConcreteSimulinkPort(serialisation, "out" + j, j, "", Direction.Output, genericType, "simulink");
         portMap.addPortMapForBlock(simulinkPath.getPath(), Direction.Output, j, outPort);
         serialisation.addPort(outPort);
      }
      return serialisation;
   }

   public Collection<ISimulinkBlock> getBlocks() {
      // Read-only view over the live list, so later swaps by simplifyChildren show through it.
      return Collections.<ISimulinkBlock>unmodifiableCollection(blocks);
   }

   public String getBlockSubType() {
      return "Subsystem";
   }

   public SimulinkBlockType getBlockType() {
      return SimulinkBlockType.SubSystem;
   }

   /**
    * minimisedClocks stays null until minimizeClocks runs, so serialising before that leaves
    * nothing to iterate.
    */
   public Collection<ISimulinkClockDomain> getClockDomains() {
      if (SystemSerialiser.hiddenSwitch) {
         return getParent().getClockDomains();
      } else {
         return minimisedClocks;
      }
   }

   public Collection<ISimulinkConnection> getConnections() {
      return Collections.<ISimulinkConnection>unmodifiableCollection(connections);
   }

   protected HDLIdentifiers getHDLIdentifiers() {
      return identifiers;
   }

   int getNumberOfGotoBlockPortsAdded() {
      return gotoBlockPortsAdded;
   }

   @Override
   public Map<String, String> getParameters() {
      // A subsystem carries no block parameters of its own.
      return Collections.emptyMap();
   }

   /**
    * First removes and resolves every From path inside this system. If any remain, they lie
    * outside it, so an output GotoPort is added here, fed from source, and the parent continues
    * with this system's new port as its source. For example, a goto in A/B feeding A/C/F: prefix
    * "A/B/" matches nothing, so A/B/GotoPortN is created and A, with prefix "A/", resolves A/C/F.
    */
   private void goResolvingGoto(SimulinkPort source, List<SimulinkPath> fromBlockPaths) throws DSPBuilderException {
      // Resolve locals
      goUpResolvingGoto(source, partitionList(fromBlockPaths, getSimulinkPath()));
      // If run out of paths return from this method
      if (fromBlockPaths.isEmpty()) {
         return;
      }
      // Now add to connections on either parent system
      SimulinkPath simulinkPath = new SimulinkPath(getSimulinkPath(), "GotoPort" + model.getNumberOfGotoBlockPortsAdded());
      model.addGotoBlockPort();
      String name = simulinkPath.getName();
      SystemPortBlock goPort = addSystemPort(simulinkPath, name, Direction.Output, -1);
      goPort.setName(name);
      addBlock(goPort, simulinkPath.getPath());
      connections.add(new SimulinkConnection(source, goPort.getPort()));
      // Resolve Up:
      getParentSerialiser().goResolvingGoto(getPort(name), fromBlockPaths);
   }

   /*
    * The partitioned list is a complete list for a direct descendant
    */
   private void goUpResolvingGoto(SimulinkPort source, List<SimulinkPath> paths) throws DSPBuilderException {
      if (paths.isEmpty()) {
         return;
      }
      // Examine sub path and see if it descends further.
      ListIterator<SimulinkPath> it = paths.listIterator();
      while (it.hasNext()) {
         SimulinkPath p = it.next();
         SimulinkPath parentPath = p.getParent();
         if (parentPath.equals(getSimulinkPath())) {
            // This is a local resolution
            // now try and re-map the 'from' ports
            FromBlock from = (FromBlock) blockMap.get(p);
            for (SimulinkConnection sc : connections) {
               // Ports are compared by identity. Proxy ends also get their connectedFrom link
               // updated, so that the proxy chain agrees with the connection list.
               if (sc.getStart() == from.getPort()) {
                  sc.setStart(source);
                  if (sc.getEnd() instanceof ProxySimulinkPort) {
                     ProxySimulinkPort pport = (ProxySimulinkPort) sc.getEnd();
                     pport.setConnectedFrom(source);
                  }
               }
            }
         } else {
            // Descending further so must resolve dependency
            // by adding new connections to a taped off branch of the parent
            // in the following algorithm
            SimulinkPath descend = parentPath;
            // Walks up from the From block's parent until the path names a system held in
            // blockMap, which is the direct child leading towards the From block. An invalid path
            // with no match throws.
            while (true) {
               SystemSerialiser parentSystem = (SystemSerialiser) blockMap.get(descend);
               if (parentSystem == null) {
                  descend = descend.getParent();
                  if (descend.isValid()) {
                     continue;
                  } else {
                     throw new DSPBuilderException("Internal Error resolving gotos");
                  }
               } else {
                  // this is the first parent it resolves against
                  SimulinkPath simulinkPath = new SimulinkPath(parentSystem.getSimulinkPath(), "GotoPort" + model.getNumberOfGotoBlockPortsAdded());
                  model.addGotoBlockPort();
                  String name = simulinkPath.getName();
                  SystemPortBlock goPort = parentSystem.addSystemPort(simulinkPath, name, Direction.Input, -1);
                  goPort.setName(name);
                  parentSystem.addBlock(goPort, simulinkPath.getPath());
                  List<SimulinkPath> lcopy = new LinkedList<SimulinkPath>();
                  lcopy.add(p);
                  // Following paths join this batch until one is not below descend.
                  // previous() steps back so the outer loop handles that path next.
                  while (it.hasNext()) {
                     SimulinkPath path = it.next();
                     if (!path.isAncestorSystem(descend)) {
                        it.previous();
                        break; // put the path onto the next list
                     } else {
                        lcopy.add(path);
                     }
                  }
                  // Source is wired into the child's new input port here, and inside the child the
                  // GotoPort block's port becomes the source.
                  connections.add(new SimulinkConnection(source, parentSystem.getPort(name)));
                  parentSystem.goUpResolvingGoto(goPort.getPort(), lcopy);
                  break;// go to next path item
               }
            }
         }
      }

   }

   /**
    * True as soon as any child is synthesizable; an empty system is not.
    */
   public boolean isSynthesizable() {
      for (AbstractBlock b : blocks) {
         if (b.isSynthesizable()) {
            return true;
         }
      }
      return false;
   }

   /**
    * Moves matching paths out of fromBlockPaths and returns them, so the caller's list shrinks as
    * a side effect. The trailing '/' stops "A/B" from claiming "A/BC/F". An empty path gives an
    * empty prefix, which takes every remaining path.
    */
   private List<SimulinkPath> partitionList(List<SimulinkPath> fromBlockPaths, SimulinkPath path) {
      String prefix = path.getPath();
      if (prefix.length() > 0) {
         prefix = prefix + '/';
      }
      List<SimulinkPath> result = new LinkedList<SimulinkPath>();
      ListIterator<SimulinkPath> it = fromBlockPaths.listIterator();
      while (it.hasNext()) {
         SimulinkPath p = it.next();
         if (p.getPath().startsWith(prefix)) {
            result.add(p);
            it.remove();
         }
      }
      return result;
   }

   /**
    * Reserving clock and reset names first keeps child blocks from being given those identifiers.
    */
   protected void reserveClockNames() throws DSPBuilderException {
      for (ISimulinkClockDomain clk : getModel().getClockDomains()) {
         getHDLIdentifiers().reserve(clk.getName());
         getHDLIdentifiers().reserve(clk.getResetName());
      }
   }

   /**
    * Resolve the goto blocks
    */
   public void resolveGotos() throws DSPBuilderException {
      // The size is captured before the loop because resolution appends GotoPort blocks, and those
      // must not be visited. Nested systems are resolved depth-first in block order.
      int l = blocks.size();
      for (int i = 0; i < l; i++) {
         AbstractBlock block = blocks.get(i);
         if (block instanceof GotoBlock) {
            GotoBlock goBlock = (GotoBlock) block;
            List<SimulinkPath> paths = goBlock.getFromBlockPaths();
            // Sorting by path string makes paths under the same child system adjacent, which
            // goUpResolvingGoto needs to batch them under one GotoPort.
            Collections.sort(paths, new Comparator<SimulinkPath>() {
               @Override
               public int compare(SimulinkPath o1, SimulinkPath o2) {
                  return o1.getPath().compareTo(o2.getPath());
               }
            });
            // Find the source

            SimulinkPort source = null;
            Iterator<SimulinkConnection> it = connections.iterator();
            while (it.hasNext()) {
               SimulinkConnection connection = it.next();
               // The connection into the goto is removed, so the goto block drops out of the
               // wiring, and its start becomes the signal to distribute.
               if (connection.getEnd() == goBlock.getPort()) {
                  source = connection.getStart();
                  it.remove();
                  break;
               }
            }
            goResolvingGoto(source, paths);
         } else if (block instanceof SystemSerialiser) {
            ((SystemSerialiser) block).resolveGotos();
         }
      }

   }

   @Override
   public void identifyBusSubsystems() {
      busSubsystemReplacementBlock = null;
      int systemPortCount = 0;
      int replacementBlockCount = 0;
      int busWiringCount = 0;
      boolean otherBlockFound = false;
      for (AbstractBlock block : blocks) {
         Map<String, String> annotations = block.getAnnotations();
         // The annotation is checked before isSynthesizable, so an annotated port or wiring block
         // never counts as the candidate.
         if (annotations.containsKey("systemport")) {
            systemPortCount++;
         } else if (annotations.containsKey("buswiringblock")) {
            busWiringCount++;
         } else if (block.isSynthesizable()) {
            replacementBlockCount++;
            busSubsystemReplacementBlock = block;
         } else {
            otherBlockFound = true;
         }
      }
      if (busWiringCount > 0 && systemPortCount == busWiringCount && replacementBlockCount == 1 && !otherBlockFound) {
         // Need to check there are no crossing connections outside the wiring block
         for (SimulinkConnection c : connections) {
            // A connection with no wiring block at either end disqualifies the system.
            if (!c.getStart().getParent().getAnnotations().containsKey("buswiringblock") && !c.getEnd().getParent().getAnnotations().containsKey("buswiringblock")) {
               busSubsystemReplacementBlock = null;
            }
         }
      } else {
         busSubsystemReplacementBlock = null;
      }
      if (busSubsystemReplacementBlock == null) {
         for (AbstractBlock block : blocks) {
            block.identifyBusSubsystems();
         }
      }
   }

   /**
    * Tries to simplify each child, bottom-up through each child's own simplify. When a child
    * returns a replacement, every connection touching the old child is re-pointed through
    * portReMap, or disconnected and dropped if its port is unmapped. The replacement then takes
    * the old child's index, name and path.
    */
   public void simplifyChildren() {
      int l = blocks.size();
      for (int i = 0; i < l; i++) {
         AbstractBlock block = blocks.get(i);

         Map<SimulinkPort, SimulinkPort> portReMap = new HashMap<SimulinkPort, SimulinkPort>(block.getPorts().size());

         AbstractBlock replacement = null;
         try {
            replacement = block.simplify(portReMap);
         } catch (SimplifyException e) {
            System.out.println("Warning: failed to simplify system '" + block.getSimulinkPath().getPath() + "'.");
            System.out.println(e.getMessage());
         }
         if (replacement != null) {
            // Replace connections that hit the block to be swapped
            Iterator<SimulinkConnection> it = connections.iterator();
            while (it.hasNext()) {
               SimulinkConnection connection = it.next();
               ISimulinkPort start = connection.getStart();
               if (start.getParent().equals(block)) {
                  if (portReMap.containsKey(start)) {
                     connection.setStart(portReMap.get(start));
                  } else {
                     connection.disconnect();
                     it.remove();
                     // Once a connection is removed, its other end is not examined.
                     continue;
                  }
               }
               ISimulinkPort end = connection.getEnd();
               if (end.getParent().equals(block)) {
                  if (portReMap.containsKey(end)) {
                     connection.setEnd(portReMap.get(end));
                  } else {
                     connection.disconnect();
                     it.remove();
                     continue;
                  }
               }
            }
            // Now swap the block for its replacement
            replacement.setParent(this);
            replacement.setName(block.getName());
            replacement.setFullName(block.getSimulinkPath());
            blocks.set(i, replacement);
            // Keeps the bus candidate pointing at the current block, so that this system's own
            // simplify returns the simplified one.
            if (busSubsystemReplacementBlock == block) {
               busSubsystemReplacementBlock = replacement;
            }
         }
      }
   }

   @Override
   public AbstractBlock simplify(Map<SimulinkPort, SimulinkPort> portReMap) throws SimplifyException {
      // Children are simplified first, so a nested bus subsystem has already collapsed when this
      // one is examined.
      simplifyChildren();
      if (isBusSubsystem()) {
         AbstractBlock busBlock = busSubsystemReplacementBlock;
         // Each port of the inner block is mapped from the one outer port of this system it
         // reaches, which lets the parent re-point its connections straight onto the inner block.
         // A port that reaches two outer ports cannot be mapped, so it throws, and the parent only
         // prints a warning.
         for (SimulinkPort port : busBlock.getSimulinkPorts()) {
            Collection<SimulinkPort> outerPorts = traverseFromInternalPort(port);
            if (outerPorts.size() > 1) {
               throw new SimplifyException("Single subsystem port feeds multiple replacement block ports");
            } else if (!outerPorts.isEmpty()) {
               portReMap.put(outerPorts.iterator().next(), port);
            }
         }
         return busBlock;
      } else {
         return null;
      }
   }

   @Override
   public void chooseGlobalNames(HDLIdentifiers globals, HDLIdentifiers locals) throws DSPBuilderException {
      // The name is looked up model-wide from the path and reserved in the parent's scope, so
      // siblings cannot take it.
      final String name = globals.getSimpleName(getSimulinkPath().getPath());
      if (locals != null) {
         locals.reserve(name);
      }
      setName(name);
      // Port blocks are paired with this system's same-named ports before the children are
      // renamed, since the lookup by name would fail afterwards. Each new block name is then
      // copied to the outer port, keeping inner and outer names equal.
      Map<AbstractBlock, SimulinkPort> castMap = new HashMap<AbstractBlock, SimulinkPort>();
      for (AbstractBlock block : blocks) {
         if (block instanceof InterfaceBlock || block instanceof SystemPortBlock) {
            SimulinkPort port = getPort(block.getName());
            if (port != null) {
               castMap.put(block, port);
            }
         }
      }
      for (AbstractBlock block : blocks) {
         block.chooseGlobalNames(globals, identifiers);
         if (castMap.containsKey(block)) {
            castMap.get(block).setName(block.getName());
         }
      }
   }

   @Override
   public void chooseLocalNames(HDLIdentifiers names) {
      // Follows the same pairing as chooseGlobalNames, but the system keeps its name and children
      // choose from this system's identifiers.
      Map<AbstractBlock, SimulinkPort> castMap = new HashMap<AbstractBlock, SimulinkPort>();
      for (AbstractBlock block : blocks) {
         if (block instanceof InterfaceBlock || block instanceof SystemPortBlock) {
            SimulinkPort port = getPort(block.getName());
            if (port != null) {
               castMap.put(block, port);
            }
         }
      }
      for (AbstractBlock block : blocks) {
         block.chooseLocalNames(identifiers);
         if (castMap.containsKey(block)) {
            castMap.get(block).setName(block.getName());
         }
      }
   }

   /**
    * Breadth-first walk from a port along the connections in signal direction: towards sources for
    * an input and towards destinations for an output. Reaching a port block yields this system's
    * port of the same name. Reaching a nested system continues inside it, and the nested system's
    * outer ports that come back are queued and followed here.
    */
   private Collection<SimulinkPort> traverseFromInternalPort(SimulinkPort iPort) {
      Collection<SimulinkPort> result = new LinkedList<SimulinkPort>();
      Queue<SimulinkPort> traverseQueue = new LinkedList<SimulinkPort>();
      SimulinkPort port = iPort;
      do {
         for (SimulinkConnection connection : connections) {
            SimulinkPort otherEnd = null;
            if (port.getDirection() == Direction.Input) {
               if (connection.getEnd() == port) {
                  otherEnd = connection.getStart();
               }
            } else {
               if (connection.getStart() == port) {
                  otherEnd = connection.getEnd();
               }
            }
            if (otherEnd != null) {
               AbstractBlock otherBlock = otherEnd.getParent();
               if (otherBlock instanceof SystemPortBlock) {
                  result.add(getPort(((SystemPortBlock) otherBlock).getName()));
               } else if (otherBlock instanceof SystemSerialiser) {
                  traverseQueue.addAll(((SystemSerialiser) otherBlock).traverseAcrossSystem(otherEnd));
               }
            }
         }
      } while ((port = traverseQueue.poll()) != null);
      return result;
   }

   public Collection<SimulinkPort> traverseAcrossSystem(SimulinkPort port) {
      // Relies on system ports being named after their port blocks, so the port name leads to the
      // block's path. The walk continues from that block's first port.
      SimulinkPath path = new SimulinkPath(getSimulinkPath(), port.getName());
      AbstractBlock block = blockMap.get(path);
      return traverseFromInternalPort(block.getSimulinkPorts().get(0));
   }

   @Override
   public com.torrazo.dspbuilder.mdlxml.component_gen.Block serialise() throws DSPBuilderException {
      com.torrazo.dspbuilder.mdlxml.component_gen.System sys = new com.torrazo.dspbuilder.mdlxml.component_gen.System();
      serialiseSystem(sys);
      setupCommon(sys);
      com.torrazo.dspbuilder.mdlxml.component_gen.Block block = new com.torrazo.dspbuilder.mdlxml.component_gen.Block();
      block.setSystem(sys);
      return block;
   }

   /**
    * Writes the clock domains, then each child block, then each connection as a wire signal. A
    * connection from block "A" port "out0" to block "B" port "in1" becomes the signal
    * "A_out0_B_in1". A connection missing either end throws an Error rather than a checked
    * exception.
    */
   protected void serialiseSystem(SystemType sys) throws DSPBuilderException {
      sys.setSynthesizable(isSynthesizable());
      sys.setType(ComponentSpecializationType.SUBSYSTEM);
      // Add the clock domain descriptions
      Collection<ISimulinkClockDomain> clockDomains = getClockDomains();
      for (final ISimulinkClockDomain dom : clockDomains) {
         com.torrazo.dspbuilder.mdlxml.component_gen.Clockdomain o = new com.torrazo.dspbuilder.mdlxml.component_gen.Clockdomain();

         o.setInitialClockValue(dom.getInitialClockValue());
         o.setName(dom.getName());
         o.setClockName(dom.getClockName());
         o.setPeriod(dom.getPeriod());
         o.setPhaseDelay(dom.getPhaseDelay());
         o.setResetLatency(dom.getResetLatency());
         o.setResetRegisterCascadeDepth(dom.getResetRegisterCascadeDepth());
         o.setSimulationStartCycle(dom.getSimulationStartCycle());
         o.setReset(dom.getResetName());
         // Reset types are matched by enum constant name, so valueOf throws
         // IllegalArgumentException if the names differ.
         o.setResetType(ResetType.valueOf(dom.getResetType().toString()));
         // Only the top-level system marks a domain as exported.
         o.setExport(dom.isExported() && isTopLevel());
         sys.addClockdomain(o);
         if (dom.isPllDriven()) {
            PllPort pport = new PllPort();
            pport.setPllName(dom.getPllName());
            pport.setOutputPortName(dom.getPllOuputPortName());
            o.setPllPort(pport);
         }

      }
      // Add the block descriptions
      for (int i = 0; i < blocks.size(); i++) {
         com.torrazo.dspbuilder.mdlxml.component_gen.Block block = blocks.get(i).serialise();
         // Children that serialise to null are left out.
         if (block != null) {
            sys.addBlock(block);
         }
      }
      // Add the connection descriptions
      for (SimulinkConnection connection : connections) {
         if (connection.getStart() == null) {
            if (connection.getEnd() == null) {
               throw new Error("Dangling connection with no start or end!");
            } else {
               throw new Error("Connection to " + connection.getEnd().getParent().getName() + ":" + connection.getEnd().getName() + " has no start");
            }
         }
         if (connection.getEnd() == null) {
            throw new Error("Connection from " + connection.getStart().getParent().getName() + ":" + connection.getStart().getName() + " has no end");
         } else {
            Signal signal = new Signal();
            com.torrazo.dspbuilder.mdlxml.component_gen.Dst signalDestination = new com.torrazo.dspbuilder.mdlxml.component_gen.Dst();
            signalDestination.setBlock(connection.getEnd().getParent().getName());
            signalDestination.setPort(connection.getEnd().getName());
            signal.setDst(signalDestination);
            com.torrazo.dspbuilder.mdlxml.component_gen.Src signalSource = new com.torrazo.dspbuilder.mdlxml.component_gen.Src();
            signalSource.setBlock(connection.getStart().getParent().getName());
            signalSource.setPort(connection.getStart().getName());
            signal.setSrc(signalSource);
            signal.setName(connection.getStart().getParent().getName() + "_" + connection.getStart().getName() + "_" + connection.getEnd().getParent().getName() + "_" + connection.getEnd().getName());
            signal.setType("wire");
            sys.addSignal(signal);
         }
      }
   }

   protected void setModel(ModelSerialiser model) {
      this.model = model;
   }

   public void addPortMapForBlock(String path, Direction direction, int n, SimulinkPort port) {
      portMap.addPortMapForBlock(path, direction, n, port);
   }

   public void createPortMapsForBlock(String path, int inputPorts, int outputPorts) {
      portMap.createPortMapsForBlock(path, inputPorts, outputPorts);

   }

   /**
    * Unlike addSystem, the model is set after the block is added.
    */
   public SystemSerialiser addBlackboxSystem(String path, int inputPorts, int outputPorts, String className, boolean userInstantiates) {
      SimulinkPath simulinkPath = new SimulinkPath(path);
      HDLSystemSerialiser system = new HDLSystemSerialiser(simulinkPath.getName(), simulinkPath, userInstantiates);
      addBlock(system, simulinkPath.getPath());
      system.setModel(getModel());
      createPortMapsForBlock(simulinkPath.getPath(), inputPorts, outputPorts);
      return system;
   }

   public SystemSerialiser addCompositeBlock(final String path, int inputPorts, int outputPorts, boolean accumulate, String dialogClass) throws DSPBuilderException, MiniEvalException {

      SimulinkPath simulinkPath = new SimulinkPath(path);

      // The composite block receives this system as its parent at construction, in addition to the
      // setParent call made by addBlock.
      CompositeBlockSerialiser system = new CompositeBlockSerialiser(simulinkPath.getName(), this, simulinkPath, accumulate, dialogClass);

      system.setModel(model);
      addBlock(system, simulinkPath.getPath());
      system.reserveClockNames();
      createPortMapsForBlock(simulinkPath.getPath(), inputPorts, outputPorts);

      return system;
   }

   public HDLSystemSerialiser addAdvancedSystem(String path, int inputPorts, int outputPorts, String className) {
      HDLSystemSerialiser system = null;
      SimulinkPath simulinkPath = new SimulinkPath(path);
      system = new AdvancedBlocksetSystemSerialiser(simulinkPath.getName(), simulinkPath);
      system.setModel(getModel());
      addBlock(system, simulinkPath.getPath());
      createPortMapsForBlock(simulinkPath.getPath(), inputPorts, outputPorts);

      return system;
   }

   public ModelSerialiser getModel() {
      return model;
   }

   /**
    * Set by identifyBusSubsystems and kept current by simplifyChildren. A non-null value means
    * this system collapses into that block during simplification.
    */
   private AbstractBlock busSubsystemReplacementBlock;

   @Override
   public boolean isBusSubsystem() {
      return busSubsystemReplacementBlock != null;
   }

   @Override
   public void addExtraClocks(ModelSerialiser modelSerialiser) throws DSPBuilderException {
      for (AbstractBlock block : blocks) {
         block.addExtraClocks(modelSerialiser);
      }
   }

   @Override
   Set<ISimulinkClockDomain> minimizeClocks() {
      final Set<ISimulinkClockDomain> usedClocks = new HashSet<ISimulinkClockDomain>();
      final Set<String> clockNames = new HashSet<String>();
      for (AbstractBlock block : blocks) {
         usedClocks.addAll(block.minimizeClocks());
         for (final ISimulinkPort port : block.getPorts()) {
            clockNames.add(port.getClock());
         }
      }

      for (final ISimulinkClockDomain dom : getModel().getClockDomains()) {
         if (clockNames.contains(dom.getName())) {
            usedClocks.add(dom);
         }
      }
      minimisedClocks = usedClocks;
      return usedClocks;
   }

   /**
    * Collects depth-first in block order, descending into nested systems but not into other block
    * types.
    */
   Collection<InterfaceBlock> getAllInterfaceBlocks() {
      final Collection<InterfaceBlock> result = new ArrayList<InterfaceBlock>();
      for (final AbstractBlock block : blocks) {
         if (block instanceof InterfaceBlock) {
            result.add((InterfaceBlock) block);
         } else if (block instanceof SystemSerialiser) {
            result.addAll(((SystemSerialiser) block).getAllInterfaceBlocks());
         }
      }
      return result;
   }

}
