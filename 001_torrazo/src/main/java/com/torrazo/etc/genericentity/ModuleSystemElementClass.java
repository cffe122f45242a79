/*
 * Builds new module systems by copying a prototype: each instance gets the prototype's name and
 * parameter values, a fresh copy of every child module made through that child's own element
 * class, the connections re-attached to the copied connection points, and the border points
 * externalised again. setPrototypeSystem must be called before newInstance, which reads the
 * prototype directly.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IElement;
import com.torrazo.entityinterfaces.IElementClass;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IParameterDescriptor;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.etcprivate.IModuleSystemComment;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;

import java.util.HashMap;
import java.util.Map;

/**
 * Element class whose instances are copies of a prototype module system
 *
 */
public class ModuleSystemElementClass extends ElementClassImpl<IModule> {
  private IModuleSystem2 system = null;
  private IModule systemmodule= null;

  public ModuleSystemElementClass() {
    super();
    setType(IElementClass.class);
    setSubtype(IModule.class);
  }

  /**
   * If the module has no IModuleSystem2 extension, system stays null and newInstance copies only
   * the name and the parameters.
   */
  public void setPrototypeSystem(IModule module) {
    this.systemmodule = module;
    system = module.getExtension(IModuleSystem2.class);
  }

  public IModule newInstance() {
    ModuleSystemImpl newSys = new ModuleSystemImpl();
    newSys.setElementClass(this);
    copyElementParameters(systemmodule, newSys);
    newSys.setName(systemmodule.getName());
    if (system == null) // return a module system with no children
      return newSys; // nothing to do
    // Maps each prototype connection point to its counterpart in the copy; connections and border
    // points are resolved through it.
    Map<IConnectionPoint, IConnectionPoint> map = new HashMap<IConnectionPoint, IConnectionPoint>();
    //copy all modules
    IModuleSystemComment mComment = systemmodule.getExtension(IModuleSystemComment.class);
    for (IModule m: system.getModules()){
      IModule nMod = copyElement(m);
      nMod.setName(m.getName());
      newSys.addModule(nMod);
      if (mComment != null) {
        String comment = mComment.getComment(m);
        if (comment != null){
          newSys.addComment(nMod, comment);
        }
      }
      // Points are matched by name within one module, so a prototype point with no same-named
      // point in the copy maps to null.
      Map<String, IConnectionPoint> nameMap = new HashMap<String,IConnectionPoint>();
      for (IConnectionPoint cp: nMod.getConnectionPoints())
        nameMap.put(cp.getName(),cp);
      for (IConnectionPoint cp: m.getConnectionPoints()){
        IConnectionPoint nCp = nameMap.get(cp.getName());
        map.put(cp, nCp);
      }
    }
    //copy all connections
    for (IConnection conn: system.getConnections()) {
      IConnection nconn = copyElement(conn);
      nconn.setStart(map.get(conn.getStart()));
      nconn.setEnd(map.get(conn.getEnd()));
      newSys.addConnection(nconn);
    }
    //copy all proxies
    for (IConnectionPoint border: system.getBorderConnectionPointMap().keySet()){
      IConnectionPoint main = system.getBorderConnectionPointMap().get(border);
      IConnectionPoint nborder = map.get(border);
      Map names = new HashMap();
      for (IPort port: main.getPorts()){
        names.put(port.getRole(),port.getName());
      }
      newSys.externaliseConnectionPoint(nborder, main.getName(),main.getAssociatedClockReset(), names);
    }
    return newSys;
  }

  protected IModule getPrototypeSystem() {
    return systemmodule;
  }

  /**
   * Creates a fresh element from the original's own element class and then copies its parameter
   * values as strings, one per descriptor.
   */
  private static <T extends IElement> T copyElement(T original){
    IElementClass<T> eClass = (IElementClass<T>) original.getElementClass();
    T newElement = eClass.newInstance();
    copyElementParameters(original, newElement);
    return newElement;
  }

  private static void copyElementParameters(IElement original, IElement newElement) {
    for (IParameterDescriptor pd: original.getParameterDescriptors()) {
      newElement.setValueString(pd.getName(), original.getValueString(pd.getName()));
    }
  }
}
