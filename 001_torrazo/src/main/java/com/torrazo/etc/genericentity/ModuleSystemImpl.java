/*
 * Implements a module system: a module that holds child modules, the connections between their
 * points, a comment per child, and a map from inside child points to the proxy points shown on the
 * system's own border. It registers itself under the IModuleSystem, IModuleSystem2 and
 * IModuleSystemComment extensions, so lookups on those types return this object. Getters hand out
 * the live collections, so changes made through them affect the system directly.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.etcprivate.IModuleSystemComment;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.etc.genericentity.ConnectionPoints.SystemProxyConnectionPoint;
import com.torrazo.etc.genericentity.Mutable.IMutableMessage;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleSystem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ModuleSystemImpl extends ModuleImpl implements IMutableModuleSystem,IModuleSystemComment {
  private Collection<IConnection> connections;
  private Map<IModule, String> comments;
  private Collection<IModule> modules;
  /**
   * Keyed by the inside point; the value is the outside proxy that externaliseConnectionPoint also
   * added to this module's own connection points.
   */
  private Map<IConnectionPoint,IConnectionPoint> externalMap;

  public ModuleSystemImpl(){
    connections = new ArrayList<IConnection>();
    comments = new HashMap<IModule, String>();
    modules = new ArrayList<IModule>();
    externalMap = new HashMap<IConnectionPoint,IConnectionPoint>();
    addExtension(IModuleSystem.class,this);
    addExtension(IModuleSystem2.class, this);
    addExtension(IModuleSystemComment.class, this);
  }

  public void addConnection(IConnection conn) {
    connections.add(conn);
  }

  public void addExternalConnectionPointMap(IConnectionPoint inside, IConnectionPoint outside) {
    externalMap.put(inside,outside);
  }

  public void addModule(IModule module) {
    modules.add(module);
  }

  public void removeConnection(IConnection conn) {
    connections.remove(conn);
  }

  /**
   * Drops the outside proxy from this system's own connection points and then the map entry keyed
   * by inside.
   */
  public void removeExternalConnectionPointMap(IConnectionPoint inside, IConnectionPoint outside) {
    removeConnectionPoint(outside);
    externalMap.remove(inside);
  }

  /**
   * Border entries for the module's points are removed first, so none of its points stay visible
   * on the system after it leaves.
   */
  public void removeModule(IModule module) {
    for (IConnectionPoint cp: module.getConnectionPoints()){
      if (externalMap.containsKey(cp))
        removeExternalConnectionPointMap(cp,externalMap.get(cp));
    }
    modules.remove(module);
  }

  public Collection<IConnection> getConnections() {
    return connections;
  }

  public Collection<IModule> getModules() {
    return modules;
  }

  public Map<IConnectionPoint, IConnectionPoint> getBorderConnectionPointMap() {
    return externalMap;
  }

  /**
   * Convert an internal connection point to an external one in the class's contained in this module system
   * @param inside the inside connection point that is not externally visible
   * @param visibleName the name of the visible.
   * @param associatedClockReset the associated clock or reset of the inside connection point
   * @param names the name mapping of internal to external for all the ports that make up the connection points
   */
  public IConnectionPoint externaliseConnectionPoint(IConnectionPoint inside, String visibleName, IConnectionPoint associatedClockReset, Map<String, String> names) {
    // The proxy is registered in two places, the system's point list and the border map, and
    // removeExternalConnectionPointMap undoes both.
    SystemProxyConnectionPoint outside =
        new SystemProxyConnectionPoint(this,inside, visibleName, associatedClockReset, names);
    addConnectionPoint(outside);
    addExternalConnectionPointMap(inside,outside);
    return outside;
  }

  @Override
  public boolean validate(IMessageLogger logger) {
    // Every child is validated even after one fails, so each invalid child gets its own Error
    // message; the result is false if the system's own check or any child fails.
    boolean status = super.validate(logger);
    boolean childs = true;
    for (IModule child: getModules()){
      if (!child.validate(logger)){
        childs = false;
        IMutableMessage message = new MessageImpl();
        message.setLevel(EMessageLevel.Error);
        message.setObject(child);
        message.setObjectName(child.getName());
        message.setProblemDescription(String.format("Child module %s of system %s is invalid.", child.getName(), getName()));
        message.setSuggestion("See error log for further details");
        logger.receiveMessage(message);
      }
    }
    return status && childs;
  }

  public void addComment(IModule name, String comment) {
    // A comment is stored only for a module already added, so addModule must come first; otherwise
    // the call is ignored.
    if (modules.contains(name)){
      comments.put(name,comment);
    }
  }

  public String getComment(IModule module) {
    return comments.get(module);
  }
}
