/*
 * Keeps one design's named blocks, their clocks, parameters and per-model flags, and drives
 * analysis over them. Blocks enter through addBlock or createBlock, are linked port to port by
 * addConnection, and propagateTypes rebuilds the clocks from blocks carrying IClockBlock before
 * running the clock, type and bit-width propagators in that order. resetClocks parks the current
 * blocks in uninitialisedBlocks so that a later createBlock can reclaim those whose template still
 * matches; any left unclaimed are removed on the next resetClocks. getFastestClock merges every
 * clock's base-clock divisor and multiple into one common fast clock, which getSerialiserClocks
 * then uses to rescale the start and reset figures of each clock. Events are handed on to a
 * ModelEventHandler.
 */
package com.torrazo.dspbuilder.simulation;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.IDSPBEvent;
import com.torrazo.dspbuilder.common.IDSPBEventHandler;
import com.torrazo.dspbuilder.common.IDSPBListener;
import com.torrazo.dspbuilder.propagation.BitWidthPropagator;
import com.torrazo.dspbuilder.propagation.ClockPropagator;
import com.torrazo.dspbuilder.propagation.PropagationException;
import com.torrazo.dspbuilder.propagation.Propagator;
import com.torrazo.dspbuilder.propagation.TypePropagator;
import com.torrazo.dspbuilder.simulation.extensions.IClockBlock;
import com.torrazo.dspbuilder.simulation.extensions.IGlobalAssignments;
import com.torrazo.dspbuilder.simulation.extensions.IPinAssignments;
import com.torrazo.dspbuilder.simulation.templates.AbstractBlockTemplate;
import com.torrazo.dspbuilder.util.EFamily;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.etc.util.Pair;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Model {

  private String path;
  private File mdlfile;
  private Map<String, IClock> clocks = new HashMap<String, IClock>();
  private IClock baseClock = null;
  private Map<String, Block> blocks = new HashMap<String, Block>();
  /**
   * Stays null until the first resetClocks; afterwards it holds the blocks from before the reset
   * that createBlock has not yet reclaimed.
   */
  private Map<String, Block> uninitialisedBlocks = null;
  private Map<String, String> parameters = new HashMap<String, String>();
  /**
   * Bus ids that generateBusID must not return again; resetClocks clears the set.
   */
  private Set<Double> busIds = new HashSet<Double>();
  private static final String DEFAULT_DEVICE_NAME = "";
  private boolean testBenchEnabled;
  private boolean virtualPins;
  private boolean floatingPoint;

  public static final String DEVICE_FAMILY = "DeviceFamily";
  public static final String DEVICE_NAME = "DeviceName";
  public static final String DISABLE_EARLY_HDL_GEN = "DisableEarlyHDLGeneration";

  /**
   * Ten to the fifteenth power, so there are 1000000000000000 femto units in one whole unit.
   */
  public static final BigDecimal FEMTO = BigDecimal.TEN.pow(15);

  /**
   * While this stays true, setSampleTime records nothing and always returns true.
   */
  private boolean userHasSpecifiedClocks = true;

  private boolean cycleAccuracyRequired = true;
  private boolean latencyDisplayRequired = false;
  private boolean latencyDisplayUpdated = false;

  /**
   * Relative tolerance for getClockBySampleTime: a clock matches when the requested time is
   * strictly inside its sample time divided by and multiplied by this factor.
   */
  private static final double SAMPLE_TIME_ACCURACY = 1.005;

  private boolean saltFilesCleared;
  private boolean sampleTimeSet;
  private double sampleTime;

  /**
   * Set by propagateTypes and cleared by resetClocks; reported by isAfterPropagation.
   */
  private boolean propagationRan;

  private IDSPBEventHandler eventHandler = new ModelEventHandler();

  /**
   * The default parameters are set here, so DISABLE_EARLY_HDL_GEN has a value before
   * isEarlyHDLGenerationDisbaled is first asked.
   */
  public Model(String path) {

    this.path = path;
    setDefaultParameters();

  }

  /**
   * Replaces any block already stored under the same name, and makes this model the block's owner.
   */
  public void addBlock(String name, Block block) {

    blocks.put(name, block);
    block.setModel(this);

  }

  public String getAbsoluteTestbenchPath() {

    if (mdlfile == null) {
      return "";
    } else {
      return MdlXml.getTestBenchDir(mdlfile).getAbsolutePath();
    }

  }

  /**
   * The test is Block.hasExtension, and the result follows the HashMap's iteration order, which is
   * not fixed.
   */
  public List<Block> getAllBlocksWithExtension(Class<?> e) {
    List<Block> l = new ArrayList<Block>();

    for (Block b : blocks.values()) {
      if (b.hasExtension(e)) {
        l.add(b);
      }
    }

    return l;
  }

  /**
   * Templates are compared by identity, so only blocks holding that very template object are
   * returned.
   */
  public List<Block> getAllBlocksWithTemplate(AbstractBlockTemplate t) {

    List<Block> l = new ArrayList<Block>();

    for (Block b : blocks.values()) {
      if (b.getTemplate() == t) {
        l.add(b);
      }
    }

    return l;

  }

  public List<Block> getAllBlocksWithTemplate(String library, String id)
      throws DSPBuilderException {

    return getAllBlocksWithTemplate(Cache.getBlockTemplate(library, id));

  }

  /**
   * Euclid's algorithm. For 18 and 12 the arguments swap to a=12, b=18; the remainder 6 becomes a,
   * then 12 mod 6 is 0, so 6 is returned.
   */
  public static BigInteger greatestCommonDivider(BigInteger a, BigInteger b) {

    // Using Euclid's Algorithm
    BigInteger temp;

    // Make sure a <= b
    if (a.compareTo(b) > 0) {
      temp = a;
      a = b;
      b = temp;
    }
    temp = b.remainder(a);
    while (temp.compareTo(BigInteger.ZERO) != 0) {
      b = a;
      a = temp;
      temp = b.remainder(a);
    }
    return a;
  }

  /**
   * Combines every clock from getClocks, or a lone BaseClock when there are none, into one clock
   * of numerator 1 whose denominator is the least common multiple of all base-clock divisors. Each
   * step rescales the running multiple, start and reset figures to the new common divisor, then
   * sets the multiple to the least common multiple of the two scaled multiples. Example: clock A
   * (divisor 1, multiple 1, start 0, reset 2) and clock B (divisor 2, multiple 1, start 3, reset
   * 1) give cd=2, cm=2, simS=3, rl=4 and cascade=2.
   */
  public IClock getFastestClock() {

    BigInteger cd = null;
    BigInteger cm = null;
    BigInteger simS = BigInteger.ZERO;
    BigInteger rl = BigInteger.ZERO;
    BigInteger cascade = BigInteger.ZERO;
    for (Iterator<IClock> itr = this.getClocks().iterator(); itr.hasNext();) {
      IClock clock = itr.next();
      if (cd == null) {
        cd = clock.getBaseClockDivisor();
        cm = clock.getBaseClockMultiple();
        simS =
            (cm.multiply(BigInteger.valueOf(clock.getSimulationStartCycle())));
        cascade = BigInteger.valueOf(clock.getResetLatency());
        rl =
            cm.multiply(BigInteger.valueOf(clock.getResetLatency()));
      } else {
        BigInteger otherCm = clock.getBaseClockMultiple();
        BigInteger otherCd = clock.getBaseClockDivisor();
        BigInteger gcd = Model.greatestCommonDivider(cd, otherCd);
        otherCm = otherCm.multiply(cd).divide(gcd);
        cd = (cd.multiply(otherCd)).divide(gcd);
        cm = (cm.multiply(otherCd)).divide(gcd);
        simS = (simS.multiply(otherCd)).divide(gcd);
        rl = (rl.multiply(otherCd)).divide(gcd);
        gcd = Model.greatestCommonDivider(cm, otherCm);
        cm = (cm.multiply(otherCm)).divide(gcd);
        simS =
            simS.max(otherCm.multiply(BigInteger.valueOf(clock.getSimulationStartCycle())));
        BigInteger rlB = otherCm.multiply(BigInteger.valueOf(
                clock.getResetLatency()));
        BigInteger otherCascade = BigInteger.valueOf(clock.getResetLatency());
        rl = rl.max(rlB);
        cascade = cascade.max(otherCascade);
      }
    }

    // Rounds the start cycle up to a whole multiple of cm, so 3 with cm=2 becomes 4. BigInteger
    // division truncates toward zero, so a start of 0 becomes cm itself.
    simS = (simS.subtract(BigInteger.ONE)).divide(cm).add(BigInteger.ONE).multiply(cm);
    // The guard keeps a zero reset latency at zero; without it the rounding above would turn it
    // into cm.
    if ( rl.signum() == 1 ) {
      rl = (rl.subtract(BigInteger.ONE)).divide(cm).add(BigInteger.ONE).multiply(cm);
    }


    Clock fastClock = new Clock(this);
    fastClock.setNumerator(1);
    fastClock.setDenominator(cd.intValue());
    fastClock.setResetLatency(rl.intValue());
    fastClock.setResetRegisterCascadeDepth(cascade.intValue());
    fastClock.setSimulationStartCycle(simS.intValue());

    try {
      // Lets the new clock finish its setup; a DSPBuilderException here is printed, and the clock
      // is returned anyway.
      fastClock.allClocksPresent();
    } catch (DSPBuilderException e) {
      e.printStackTrace();
    }

    return fastClock;
  }


  public IClock getBaseClock() {
    return baseClock;
  }

  /**
   * Mutates the clocks in the map: each one gets the fast clock's cascade depth, and its start
   * cycle and reset latency are divided by its period ratio to the fast clock. With a ratio of 4
   * and a fast start of 10, the clock's start becomes 2, since integer division truncates.
   */
  public Collection<IClock> getSerialiserClocks() {
    IClock fastClock = getFastestClock();
    double fastClockPeriod = fastClock.getPeriodDouble();
    assert(fastClockPeriod != 0.00);

    int fastClockSimStart = fastClock.getSimulationStartCycle();
    int fastClockResetLatency = fastClock.getResetLatency();
    int fastRegisterCascade = fastClock.getResetRegisterCascadeDepth();

    // Iterate over all clocks.

    for (Iterator<IClock> itr = clocks.values().iterator(); itr.hasNext();) {
      IClock clock = itr.next();
      double slowerClockPeriod = clock.getPeriodDouble();

      assert(slowerClockPeriod != 0.00);
      // Rounding to the nearest integer absorbs small floating-point error in the ratio of the two
      // periods.
      int clockRatio = (int) Math.rint(slowerClockPeriod / fastClockPeriod);
      assert(clockRatio != 0);

      clock.setSimulationStartCycle(fastClockSimStart/clockRatio);
      clock.setResetRegisterCascadeDepth(fastRegisterCascade);
      clock.setResetLatency(fastClockResetLatency/clockRatio);
    }
    return clocks.values();
  }


  /**
   * Looks in the live blocks first and then in the parked ones, so a name is still found after
   * resetClocks and before createBlock reclaims it.
   */
  public Block getBlock(String name) {

    if (blocks.containsKey(name)) {
      Block block = blocks.get(name);
      return block;
    }
    if (uninitialisedBlocks != null && uninitialisedBlocks.containsKey(name)) {
      return uninitialisedBlocks.get(name);
    }
    return null;

  }

  public Collection<String> getBlockNames() {

    return blocks.keySet();

  }

  public boolean namedClockExists(String name) {
    if (clocks != null && clocks.containsKey(name)) {
      return true;
    }

    return false;
  }

  /**
   * Library models get a fresh BaseClock for any name and never look in the clock map.
   */
  public IClock getClockByName(String name) throws DSPBuilderException {

    if (isLibrary()) {
      // Library files always get a base clock.
      return new BaseClock();
    }
    if (clocks.containsKey(name)) {
      return clocks.get(name);
    }
    throw new DSPBuilderException("Clock '" + name + "' does not exist.");

  }

  /**
   * Returns the first clock within tolerance in the map's iteration order. A clock with sample
   * time 1.0 matches requests strictly between about 0.995 and 1.005.
   */
  public IClock getClockBySampleTime(double sampleTime) throws DSPBuilderException {

    Iterator<IClock> itr = clocks.values().iterator();
   
    while (itr.hasNext()) {
      IClock c = itr.next();

      if (c.getSampleTime()/SAMPLE_TIME_ACCURACY < sampleTime
          && c.getSampleTime()*SAMPLE_TIME_ACCURACY > sampleTime) {
        return c;
      }
    }

    throw new DSPBuilderException("No clock exists for given sample time");

  }

  /**
   * When the map is empty, a single new BaseClock is returned; it is not added to the map.
   */
  public Collection<IClock> getClocks() {

    if (clocks == null || clocks.size() == 0) {
      return Collections.singleton((IClock)new BaseClock());
    }

    return clocks.values();

  }

  /**
   * Rebuilds the clock map from scratch, failing on a repeated clock name or a second default
   * clock. A BaseClock is added when no block supplies a default clock.
   */
  public void calculateClocks() throws DSPBuilderException {

    final List<Block> clockBlocks = getAllBlocksWithExtension(IClockBlock.class);

    clocks = new HashMap<String, IClock>(clockBlocks.size());
    baseClock = null;
    for ( Iterator<Block> itr = clockBlocks.iterator(); itr.hasNext(); ) {


      Block block = itr.next();
      IClockBlock cblock = (IClockBlock) block;
      Collection<IClock> generatedClocks = cblock.generateClocks();
      for ( IClock nextclock : generatedClocks ) {
        String name = nextclock.getName();
        boolean isBase = nextclock.isDefault();

        if (clocks.containsKey(name)) {
          throw new DSPBuilderException(
              "Found duplicated clock \"" + name + "\"");
        }
        clocks.put(name, nextclock);

        if (isBase) {
          if (baseClock != null) {
            throw new DSPBuilderException("Found two base clocks");
          }
          baseClock = nextclock;

        }
      }
    }

    if (baseClock == null) {
      baseClock = new BaseClock();
      clocks.put(baseClock.getName(), baseClock);
    }

    // allClocksPresent runs only once every generated clock is in the map.
    for (Iterator<IClock> itr = clocks.values().iterator(); itr.hasNext();) {
      IClock c = itr.next();
      c.allClocksPresent();
    }
  }

  public IClock getDefaultClock() {

    if (baseClock == null) {
      return new BaseClock();
    }
    return baseClock;
  }

  public String getFilename() {

    if (mdlfile == null) {
      return "";
    } else {
      return mdlfile.getPath();
    }

  }

  public String getName() {

    return path;

  }

  public String getParameter(String name) {

    return parameters.get(name);

  }

  /**
   * Later blocks overwrite earlier ones on equal keys, in an order set by HashMap iteration; a
   * block that returns null adds nothing.
   */
  public Map<String, String> getPinAssignments(Map<String, String> replacements)
      throws DSPBuilderException {

    Map<String, String> l = new HashMap<String, String>();

    for (Block b : getAllBlocksWithExtension(IPinAssignments.class)) {
      IPinAssignments ipa = b.getExtension(IPinAssignments.class);
      Map<String, String> pas = ipa.getAssignments(replacements);

      if (pas != null) {
        l.putAll(pas);
      }
    }

    return l;

  }

  /**
   * Merges the same way as getPinAssignments: null results are skipped, and equal keys keep
   * whichever value is merged last.
   */
  public Map<String, String> getGlobalAssignments() throws DSPBuilderException {

    Map<String, String> l = new HashMap<String, String>();

    for (Block b : getAllBlocksWithExtension(IGlobalAssignments.class)) {

      IGlobalAssignments iga = b.getExtension(IGlobalAssignments.class);

      Map<String, String> ga = iga.getAssignments();

      if (ga != null) {
        l.putAll(ga);
      }

    }

    return l;

  }

  public String getTestbenchDirectoryName() {

    if (mdlfile == null) {
      return "";
    } else {
      return MdlXml.getTestBenchDir(mdlfile).getName();
    }

  }

  public String getTestBenchPath() {

    return MdlXml.getTestBenchDir(mdlfile).getPath();

  }

  /**
   * Library status comes from the model path's suffix alone.
   */
  public boolean isLibrary() {

    return this.path.endsWith("_alteradspbuilder2");

  }

  public boolean isEarlyHDLGenerationDisbaled() {

    // Relies on the constructor's default, since a missing parameter would leave nothing to
    // compare with "on".
    return this.parameters.get(DISABLE_EARLY_HDL_GEN).equals("on");

  }

  public boolean isTestBenchEnabled() {

    return this.testBenchEnabled;

  }

  public boolean hasVirtualPins() {

    return virtualPins;

  }

  public void setVirtualPins(boolean virtualPins) {

    this.virtualPins = virtualPins;

  }

  public boolean getFloatingPoint() {

    return floatingPoint;

  }

  /**
   * The model is dropped from Cache once no blocks are left, even when the name was not found.
   */
  public void removeBlock(String name) {

    Block b = blocks.get(name);

    if (b != null) {
      blocks.remove(name);
      b.remove();
    }

    if (blocks.isEmpty()) {
      Cache.removeModel(this.path);
    }

  }

  /**
   * The new name's text before its first '/' is the target model. Renaming "a/x" to "b/x" moves
   * the block to the model returned by Cache.createModel("b"), while "a/y" stays in this model.
   */
  public void renameBlock(String oldName, String newName) {

    Block b = blocks.get(oldName);
    blocks.remove(oldName);
    String newModel = newName.substring(0, newName.indexOf('/'));

    if (!oldName.startsWith(newModel + '/')) {
      Model model = Cache.createModel(newModel);
      model.addBlock(newName, b);
    } else {
      blocks.put(newName, b);
    }

    b.setName(newName);

  }

  /**
   * An empty name clears the file, and the path getters then return "".
   */
  public void setFilename(String filename) {

    if (filename.equals("")) {
      mdlfile = null;
    } else {
      mdlfile = new File(filename);
    }

  }

  public void setName(String name) {

    this.path = name;

  }

  public void setParameter(String name, String value) {

    parameters.put(name, value);

  }

  public void setTestBenchEnabled(boolean testBenchEnabled) {

    this.testBenchEnabled = testBenchEnabled;

  }

  public void setFloatingPoint(boolean floatingPoint) {

    this.floatingPoint = floatingPoint;

  }

  /**
   * Clears every port's connections, then groups blocks with a BlackBoxInPort or BlackBoxOutPort
   * extension by their name up to the last '/'. For example "m/bb/in1" and "m/bb/out1" share the
   * group "m/bb".
   */
  public void resetConnections() {

    Map<String, Pair<List<BlackBoxInPort>, List<BlackBoxOutPort>>> bb =
        new HashMap<String, Pair<List<BlackBoxInPort>, List<BlackBoxOutPort>>>();

    for (Iterator<Block> b = this.blocks.values().iterator(); b.hasNext();) {
      Block bx = b.next();

      List<? extends AbstractPortDescription> inports = bx.getInPorts();
      for (Iterator<? extends AbstractPortDescription> ip =
          inports.iterator(); ip.hasNext();) {
        AbstractPortDescription p = ip.next();
        p.resetConnections();
      }

      List<? extends AbstractPortDescription> outports = bx.getOutPorts();
      for (Iterator<? extends AbstractPortDescription> op =
          outports.iterator(); op.hasNext();) {
        AbstractPortDescription p = op.next();
        p.resetConnections();
      }

      // A block carrying both extensions is filed only as an input; a block carrying neither is
      // skipped after its ports are cleared.
      boolean bbinport = false;
      if (bx.hasExtension(BlackBoxInPort.class)) {
        bbinport = true;
      } else if (!bx.hasExtension(BlackBoxOutPort.class)) {
        continue;
      }

      String name = bx.getName();
      int index = name.lastIndexOf('/');
      String bbname = name.substring(0, index);
      Pair<List<BlackBoxInPort>, List<BlackBoxOutPort>> pair = bb.get(bbname);
      if (pair == null) {
        List<BlackBoxInPort> il = new ArrayList<BlackBoxInPort>();
        List<BlackBoxOutPort> ol = new ArrayList<BlackBoxOutPort>();
        pair = new Pair<List<BlackBoxInPort>, List<BlackBoxOutPort>>(il, ol);
        bb.put(bbname, pair);
      }

      if (bbinport) {
        pair.getFirst().add(bx.getExtension(BlackBoxInPort.class));
      } else {
        pair.getSecond().add(bx.getExtension(BlackBoxOutPort.class));
      }

      bb.put(bbname, pair);
    }

    for (Iterator<
        Pair<List<BlackBoxInPort>, List<BlackBoxOutPort>>> ps = bb.values()
            .iterator(); ps.hasNext();) {

      // All BlackBoxInPorts and BlackBoxOutPorts with the same /name are
      // partially dependent on each other.

      Pair<List<BlackBoxInPort>, List<BlackBoxOutPort>> pair = ps.next();

      List bbInputs = pair.getFirst();

      for (Iterator<BlackBoxOutPort> bbop =
          pair.getSecond().iterator(); bbop.hasNext();) {

        BlackBoxOutPort p = bbop.next();
        p.setDependsOn(bbInputs);

      }
    }

  }

  /**
   * Unknown block names are ignored without error. sourceOut and destIn must be valid indexes into
   * the port lists. The link is stored on both ports, so each end sees the other.
   */
  public void addConnection(String sourceBlock, int sourceOut,
      String destBlock, int destIn) throws DSPBuilderException {

    Block src = blocks.get(sourceBlock);
    Block dest = blocks.get(destBlock);

    if (src == null || dest == null) {
      return;
    }

    AbstractPortDescription p1 = src.getOutPorts().get(sourceOut);
    AbstractPortDescription p2 = dest.getInPorts().get(destIn);

    p1.addConnection(p2);
    p2.addConnection(p1);

  }

  public Collection<Block> getBlocks() {

    return blocks.values();

  }

  /**
   * Clears the inferred data first, so no stale types or clocks feed the propagators. Clock
   * propagation comes before type propagation, which comes before bit-width propagation.
   */
  public void propagateTypes(String path) throws DSPBuilderException {

    try {
      for (Iterator<Block> b =
          this.blocks.values().iterator(); b.hasNext();) {
        b.next().clearInferredTypesAndClocks();
      }

      calculateClocks();

      Propagator p = new ClockPropagator();
      p.addBlocksFromModel(this);
      p.propagate();

      p = new TypePropagator();
      p.addBlocksFromModel(this);
      p.propagate();

      p = new BitWidthPropagator();
      p.addBlocksFromModel(this);
      p.propagate();

      for (Iterator<Block> i =
          this.blocks.values().iterator(); i.hasNext();) {
        i.next().verifyInferredTypesAndClocks();
      }

    } catch (PropagationException e) {
      Block b = e.getBlock();
      b.setError(e.getMessage(), true);
    }

    // Marked as run even when propagation stopped on a block error.
    this.propagationRan = true;

  }

  private void setDefaultParameters() {

    setParameter(DEVICE_FAMILY, EFamily.getDefault().toString());
    setParameter(DEVICE_NAME, DEFAULT_DEVICE_NAME);
    setParameter(DISABLE_EARLY_HDL_GEN, "off");

  }

  public boolean areSaltFilesCleared() {

    return this.saltFilesCleared;

  }

  public void setSaltFilesCleared(boolean saltFilesCleared) {

    this.saltFilesCleared = saltFilesCleared;

  }

  public File getSaltFileForBlock(String name) {

    return getValidIOFile(name, ".salt");

  }

  public File getCaptureFileForBlock(String name) {

    return getValidIOFile(name, ".capture");

  }

  public File getFloatingPointCaptureFileForBlock(String name) {

    return getValidIOFile(name, ".floatingpointlog");

  }

  public File getFixedPointCaptureFileForBlock(String name) {

    return getValidIOFile(name, ".fixedpointlog");

  }

  /**
   * URL-encodes the name plus extension, then turns underscores into "%5F" and encoded slashes
   * into "_". "m/blk_a.salt" becomes "m_blk%5Fa.salt", so a slash and a literal underscore stay
   * apart. Swapping the two replacements would re-escape the underscores that stand for slashes.
   */
  private File getValidIOFile(String name, String extension) {

    String validName;
    try {
      validName =
          URLEncoder.encode(name + extension, "UTF-8").replaceAll("_",
              "%5F").replaceAll("%2[Ff]", "_");
    } catch (UnsupportedEncodingException e) {
      // UTF-8 is one of the charsets every Java platform must support, so this raw-name fallback
      // is not reached in practice.
      validName = name + extension;
    }

    return new File(this.getAbsoluteTestbenchPath(), validName);

  }

  public boolean isAfterPropagation() {

    return this.propagationRan;

  }

  public void resetBaseSampleTime() {

    this.sampleTimeSet = false;

  }

  /**
   * The first call after resetBaseSampleTime stores the time; later calls return false when their
   * time differs exactly from the stored one.
   */
  public boolean setSampleTime(double sampleTime) {

    if (!this.userHasSpecifiedClocks) {

      if (!this.sampleTimeSet) {
        this.sampleTimeSet = true;
        this.sampleTime = sampleTime;
      } else if (this.sampleTime != sampleTime) {
        return false;
      }

    }

    return true;

  }

  /**
   * Unlike calculateClocks, there is no duplicate check here: a clock replaces any clock of the
   * same name, and a default clock replaces the current base clock.
   */
  public void registerPreliminaryClock(IClock c) {
    String name = c.getName();
    clocks.put(name, c);

    boolean isBase = c.isDefault();

    if (isBase) {
      baseClock = c;
    }

  }

  /**
   * Exceptions from any one clock are ignored, so the remaining clocks are still completed.
   */
  public void allPreliminaryClocksPresent() {

    Iterator<IClock> ci = clocks.values().iterator();

    while (ci.hasNext()) {
      IClock c = ci.next();
      try {
        c.allClocksPresent();
      } catch (Exception e) {
      }
    }
  }

  /**
   * Blocks left unclaimed since the previous reset are removed first, then the current blocks are
   * parked in their place. Clocks, bus ids and the propagation flag are reset, so calculateClocks
   * or registerPreliminaryClock must run again.
   */
  public void resetClocks() {
    if (this.uninitialisedBlocks != null) {
      for (Iterator<Block> bi =
          this.uninitialisedBlocks.values().iterator(); bi.hasNext();) {

        Block b = bi.next();
        b.remove();
      }
    }
    this.uninitialisedBlocks = blocks;
    blocks = new HashMap<String, Block>(uninitialisedBlocks.size());
    busIds.clear();

    this.propagationRan = false;

    clocks = new HashMap<String, IClock>();
    this.baseClock = null;

  }

  /**
   * Builds a fresh clock set without touching the model's map or base clock. HashSet merges clocks
   * that compare equal, and a BaseClock is added when no default clock appears.
   */
  public Collection<IClock> generateClocks() {

    boolean containsbase = false;
    List<Block> clockblocks = getAllBlocksWithExtension(IClockBlock.class);
    Collection<IClock> clocks =
        new HashSet<IClock>(clockblocks.size());

    for (Iterator<Block> cb = clockblocks.iterator(); cb.hasNext();) {

      Block b = cb.next();
      IClockBlock clkBlock = (IClockBlock) b;
      Collection<IClock> blockclocks = clkBlock.generateClocks();

      for (Iterator<IClock> i = blockclocks.iterator(); i.hasNext();) {
        IClock c = i.next();
        clocks.add(c);
        if (c.isDefault()) {
          containsbase = true;
        }
      }
    }

    if (!containsbase) {
      clocks.add(new BaseClock());
    }

    return clocks;

  }

  public boolean containsBlock(String name) {

    return blocks.containsKey(name);

  }

  /**
   * Reuses a live or parked block of that name only if its template id equals templateName;
   * otherwise the old block is removed and the library's factory builds a new one. A reclaimed
   * block leaves uninitialisedBlocks, and addBlock sets this model as its owner.
   */
  public Block createBlock(String libraryName, String templateName,
      String blockName) throws DSPBuilderException {

    Block b = null;

    if (blocks.containsKey(blockName)) {
      b = blocks.get(blockName);
    } else if (uninitialisedBlocks != null
        && uninitialisedBlocks.containsKey(blockName)) {
      b = uninitialisedBlocks.get(blockName);
      uninitialisedBlocks.remove(blockName);
    }

    if (b != null && !b.getTemplate().getIdString().equals(templateName)) {
      b.remove();
      b = null;
    }

    if (b == null) {
      b = Cache.getFactoryByName(libraryName).createBlock(templateName,
          blockName);
    }

    addBlock(blockName, b);

    return b;
  }

  public boolean isCycleAccuracyRequired() {
    return cycleAccuracyRequired;
  }

  public void setCycleAccuracyRequired(boolean cycleAccuracyRequired) {
    this.cycleAccuracyRequired = cycleAccuracyRequired;
  }

  public boolean isLatencyDisplayRequired() {
    return latencyDisplayRequired;
  }

  public void setLatencyDisplayRequired(boolean latencyDisplayRequired) {
    this.latencyDisplayRequired = latencyDisplayRequired;
  }

  public void setLatencyDisplayUpdated(boolean latencyDisplayUpdated) {
    this.latencyDisplayUpdated = latencyDisplayUpdated;
  }

  public boolean isLatencyDisplayUpdated() {
    return latencyDisplayUpdated;
  }

  /**
   * Draws random doubles in [0, 1) until one is not already in busIds.
   */
  public double generateBusID() {
    Double id;

    do {
      id = Math.random();
    } while (busIds.contains(id));

    return id;
  }

  /**
   * Listener registration, removal and delivery are all passed to eventHandler.
   */
  public <T extends IDSPBEvent> void registerEventListener(Class<T> clazz, IDSPBListener<T> lis) {
    eventHandler.registerEventListener(clazz, lis);
  }

  public <T extends IDSPBEvent> void removeEventListener(Class<T> clazz, IDSPBListener<T> lis) {
    eventHandler.removeEventListener(clazz, lis);
  }

  public <T extends IDSPBEvent> void fireEvent(Class<T> clazz, T event) {
    eventHandler.fireEvent(clazz, event);
  }

}
