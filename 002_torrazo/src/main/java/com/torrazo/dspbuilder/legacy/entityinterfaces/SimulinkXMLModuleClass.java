/*
 * Builds an element class from a parsed block description so that each module it creates carries
 * the block's parameters, one-bit wire ports and a NonSynthesisableBlockGenerator. The constructor
 * copies name, description, authorship and version into the class, and turns each block parameter
 * into a string parameter static and a descriptor. newInstance creates a ModuleImpl, adds one
 * parameter per stored descriptor, then adds one connection point per block port.
 */
package com.torrazo.dspbuilder.legacy.entityinterfaces;

import com.torrazo.dspbuilder.common.DSPBuilderVersion;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkBlock;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkPort;
import com.torrazo.entityinterfaces.IConnectionKit;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IMutableConnectionPoint;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.etc.genericentity.ConnectionPoints.ToolboxManager;
import com.torrazo.etc.genericentity.ElementClassImpl;
import com.torrazo.etc.genericentity.ModuleImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterDescriptor;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterStatics;
import com.torrazo.etc.genericentity.Mutable.IMutablePort;
import com.torrazo.etc.genericentity.PortImpl;
import com.torrazo.etc.genericentity.parameters.ParameterStaticsFactorySingleton;
import com.torrazo.librarianinterfaces.ECatalogCardTag;

import java.text.ParseException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@SuppressWarnings("serial")
public class SimulinkXMLModuleClass
  extends ElementClassImpl<IModule>
  implements IElementClass<IModule> {

  /**
   * %s receives the block name in init.
   */
  public static final String DESCRIPTION =
    "The DSP Builder %s block.";

  /**
   * Filled once by init and reused by every newInstance call; being a HashSet, it does not keep
   * the block's parameter order.
   */
  private Set<IMutableParameterDescriptor> parameterDistriptors =
    new HashSet<IMutableParameterDescriptor>();

  private ISimulinkBlock block = null;

  public SimulinkXMLModuleClass(final ISimulinkBlock block) {
    this.block = block;
    // Must run after block is assigned, because init reads the name, parameters and version data
    // from it.
    init();
  }

  private void init() {
    DSPBuilderVersion dspbVersion = new DSPBuilderVersion();

    setTag(ECatalogCardTag.AUTHORSHIP, dspbVersion.getAlteraCopyRightString());
    setDescription(String.format(DESCRIPTION, block.getName()));
    setDisplayName(block.getName());
    setName(block.getName());
    setType(IModule.class);
    setVersion(dspbVersion);

    Map<String, String> parameters = block.getParameters();
    // Each entry becomes a String-typed parameter, with the key passed as both of the first two
    // name arguments.
    for (Map.Entry<String, String> entry : parameters.entrySet()) {

      String key = entry.getKey();
      String value = entry.getValue();
      // An entry whose value raises ParseException gets neither a static nor a descriptor, so
      // modules lack that parameter.
      try {
        IMutableParameterStatics p =
          ParameterStaticsFactorySingleton.createParameter(String.class, key,
            key, value);
        addParameterStatic(p);
        parameterDistriptors.add(p.createParameterDescriptor());
      } catch (ParseException p) {

      }

    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.torrazo.entityinterfaces.IElementClass#newInstance()
   */
  @Override
  public IModule newInstance() {

    IMutableModule module = new ModuleImpl();
    // The element class is set before parameters and ports are added.
    module.setElementClass(this);

    for (IMutableParameterDescriptor descriptor : parameterDistriptors) {
      module.addParameter(descriptor);
    }

    addPortsFromXml(module);

    module.addGenerator(new NonSynthesisableBlockGenerator());

    return module;
  }

  protected void addPortsFromXml(final IMutableModule module) {

    // Ports are added in the order block.getPorts returns them.
    for (ISimulinkPort p : block.getPorts()) {
      addConnectionPoint(module, p.getName(), p.getDirection());
    }
  }

  /**
   * Adds a wire connection point holding a single one-bit port to the module.
   */
  public static IConnectionPoint addConnectionPoint(
    final IMutableModule module, final String name, IPort.Direction dir) {

    // Looks up the "wire" toolbox with the first two arguments null.
    IConnectionKit kit =
      ToolboxManager.getInstance().getToolbox(null, null, "wire");

    // The flag is true for every direction except Input, choosing between the kit's two point
    // kinds.
    IElementClass<IMutableConnectionPoint> ec =
      kit.getConnectionPoint(dir != IPort.Direction.Input);

    IMutableConnectionPoint point = ec.newInstance();
    point.setName(name);
    // Point and module are linked both ways.
    module.addConnectionPoint(point);
    point.setModule(module);

    IMutablePort port = new PortImpl();
    port.setRole("wire");
    port.setName(name);
    port.setDirection(dir);
    // Width 1 with lower bound 0 makes a single bit at index 0, still typed as a vector.
    port.setVhdlType(IPort.VhdlType.STD_LOGIC_VECTOR);
    port.setWidth(1);
    port.setLowerBound(0);

    // Port and point are linked both ways, as with point and module above.
    port.setConnectionPoint(point);
    point.addPort(port);

    return point;
  }

}
