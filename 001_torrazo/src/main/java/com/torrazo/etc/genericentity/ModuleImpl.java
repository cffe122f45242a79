/*
 * Implements a module that keeps its own list of connection points, wraps each added HDL generator
 * as a selectable file set, and carries a device family that is handed to a generator at
 * generation time. When an IConnectionPointManager extension is present, the point list is taken
 * from it and fetched again only when the element's change count moves. The first addGenerator
 * call also registers the file-set extension and creates the legacy generator that getGenerator
 * returns, so both stay absent until then.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IConnectionPoint;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.entityinterfaces.moduleext.IDeviceFamily;
import com.torrazo.entityinterfaces.moduleext.IGenerateCallbacks;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateFileSets;
import com.torrazo.entityinterfaces.moduleext.IModuleGenerateHDL;
import com.torrazo.entityinterfaces.moduleext.ISetDeviceFamily;
import com.torrazo.etc.genericentity.Mutable.IConnectionPointManager;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.Mutable.IMutableModuleGenerateHDL;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class ModuleImpl extends ElementImpl implements IModule, IMutableModule, IModuleGenerateFileSets, ISetDeviceFamily{
  private List<IConnectionPoint> connPoints;
  /**
   * Starting at -1 forces a refresh on the first getConnectionPoints call, as long as
   * getChangeCount does not itself return -1.
   */
  private int lastConnectionPointChangeCount = -1;
  private List<FileSetProxy> generators = new ArrayList<FileSetProxy>();

  private GeneratorV1 generateLegacy;


  private IDeviceFamily deviceFamily = null;

  /**
   * Registers itself as the ISetDeviceFamily extension so callers can set the family through the
   * extension lookup.
   */
  public ModuleImpl(){
    addExtension(ISetDeviceFamily.class,this);
    connPoints = new ArrayList<IConnectionPoint>();
  }

  public boolean addConnectionPoint(IConnectionPoint point) {
    boolean add = false;
    if (!connPoints.contains(point)){
      add =  connPoints.add(point);
    }
    return add; //check for duplicates
  }
  
  /**
   * With a manager present, the cached list is replaced by the manager's list; from then on,
   * addConnectionPoint and removeConnectionPoint act on the list the manager returned.
   */
  public synchronized List<IConnectionPoint> getConnectionPoints() {
    if(this.hasExtension(IConnectionPointManager.class)){
      int currentCnt = this.getChangeCount();
      if(currentCnt != lastConnectionPointChangeCount){
        this.connPoints = getExtension(IConnectionPointManager.class).getConnectionPoints();
        lastConnectionPointChangeCount = currentCnt;
      }
      return connPoints;
    }
    return connPoints;
  }

  public void addGenerator(IMutableModuleGenerateHDL generator) {
    generators.add(new FileSetProxy(generator));
    generator.init(this);
    if (generateLegacy == null) { // first generator: register the file set extension and the legacy generator
      addExtension(IModuleGenerateFileSets.class, this);
      generateLegacy = new GeneratorV1(this);
    }
  }

  public IModuleGenerateHDL getGenerator() {
    return generateLegacy;
  }

  public boolean removeConnectionPoint(IConnectionPoint point) {
    return connPoints.remove(point);
  }

  public void setDeviceFamily(IDeviceFamily deviceFamily) {
    this.deviceFamily = deviceFamily;
  }

  public IDeviceFamily getDeviceFamily() {
    return deviceFamily;
  }

  public List<IFileSet> getAvailableFilesets() {
    return Collections.unmodifiableList(generators);
  }

  public class FileSetProxy implements IFileSet {
    private IMutableModuleGenerateHDL generator; //associated generator

    /**
     * Declared Private so you can't create instances outside of ModuleImpl
     *
     * @param gen the generator to create a proxy for
     */
    private FileSetProxy(IMutableModuleGenerateHDL gen) {
      generator = gen;
    }

    /**
     * The family is pushed just before each run, so a family set after addGenerator still reaches
     * the generator.
     */
    public void generate(String outputName, final IMessageLogger logger, IGenerateCallbacks callbacks) {
      generator.setDeviceFamily(deviceFamily);
      generator.generate(outputName,logger,callbacks);
    }

    public String getDisplayName() {
      String name= generator.getDisplayName();

      // An empty name is reported as null, the same as no name.
      return (name != null && name.length() == 0)? null : name;
    }

    public Collection<EFilesetPurpose> getPurpose() {
      Collection<EFilesetPurpose> purpose = generator.getPurpose();
      if (purpose == null)
        purpose = Collections.emptyList();
      // Example: a generator whose purpose is null and whose display name is empty gets the
      // purpose {SYNTH_VHDL}; one that has a name keeps the empty collection.
      if (purpose.size() == 0 && getDisplayName() == null)
        purpose = Collections.singleton(EFilesetPurpose.SYNTH_VHDL);
      return purpose;
    }
  }
}
