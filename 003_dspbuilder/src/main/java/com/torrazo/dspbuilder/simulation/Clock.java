package com.torrazo.dspbuilder.simulation;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkClockDomain;
import com.torrazo.dspbuilder.util.VhdlTime;

import java.math.BigDecimal;
import java.math.BigInteger;

/**
 * A clock domain whose period and sample time are the base clock's values scaled by
 * numerator/denominator, composed through any chain of parent clocks.
 */
public class Clock implements IClock
{
   public final static String CLOCK_TEMPLATE_PATH = "com.torrazo.dspbuilder.blockset.altlab.Clock";
   public final static String PLL_TEMPLATE_PATH = "com.torrazo.dspbuilder.blockset.RateChange.PLL";

   public final static String DEFAULT_CLOCK = "clock";

   public final static String CLOCKNUMERATOR = "ClockNumerator";
   public final static String CLOCKDENOMINATOR = "ClockDenominator";
   public final static String RESET_NAME = "Reset";
   public final static String RESET_TYPE = "ResetType";
   public final static String RESETLATENCY = "ResetLatency";
   public final static String RESETREGISTERCASCADEDEPTH = "ResetRegisterCascadeDepth";
   public final static String SIMULATIONSTARTCYCLE = "SimulationStartCycle";
   public final static String EXPORT = "Export";

   public final static String PLL_INPUTCLOCK = "input_clock";
   public final static String PLL_CLOCKMULT = "clock_mult";
   public final static String PLL_CLOCKDIVIDE = "clock_divide";
   public final static String PLL_CLOCKEXPORT = "clock_export";
   public final static String PLL_USEDEFAULTCLOCK = "use_base_clock";
   public final static String PLL_NUMCLOCKS = "num_clocks";

   /**
    * Start cycle written onto the parent clock by allClocksPresent whenever this clock has a PLL
    * name.
    */
   public final static int PLL_SIMULATIONSTARTCYCLE = 15;

   /**
    * Added before truncation so the period rounds to the nearest picosecond, e.g. 9999.6 + 0.5 =
    * 10000.1 gives 10000.
    */
   private final static double ROUNDING_CORRECTION = 0.5;

   /** the model in which the clock resides. */
   private Model model;

   /** the clock name. */
   private String name;

   /** the reset name. */
   private String resetName;
   /** the reset type. */
   private ISimulinkClockDomain.ResetType resetType;

   /** the clock from which this clock is derived. */
   private String derivedFromClock;

   /** the numerator component of the clock multiplier. */
   private int numerator;
   /** the denominator component of the clock multiplier. */
   private int denominator;

   /** the phase delay in $units. */
   private double phaseDelay;
   /** the reset latency. */
   private int resetLatency;
   private int resetRegisterCascadeDepth;
   /** the simulation start cycle. */
   private int simulationStartCycle;
   
   /** the linked pll name. */
   private String pllName;
   private String pllOuputPortName;
   
   /** the export setting. */
   private boolean exported;

   /** the computed period as an absolute value in $units. */
   private double computedPeriod;
   /** the computed sample time as an integer-multiple or fraction of the base clock. */
   private double computedSampleTime;
   /**
    * Reduced fraction relative to the base clock; null until allClocksPresent runs, e.g. numerator
    * 3, denominator 2 gives a period 1.5 times the base.
    */
   private BigInteger computedBaseMultiple;
   private BigInteger computedBaseDivisor;

   /** the block owning this clock, used for error reporting. */
   private Block block;

   public Clock(String clockName, Model model, Block block)
   {
      this.pllName = null;
      this.pllOuputPortName = null;
      name = clockName;
      this.model = model;
      this.block = block;
      phaseDelay = 0;
      this.exported = false;
      this.resetType = ResetType.ACTIVE_HIGH;
   }

   /**
    * Create the default clock.
    * 
    * @param model the model in which the clock resides
    */
   Clock(Model model)
   {
      this(DEFAULT_CLOCK, model, null);
   }

   public String getName()
   {
      return name;
   }

   public ResetType getResetType()
   {
      return resetType;
   }

   public void setResetType(ResetType resetType)
   {
      this.resetType = resetType;
   }

   /**
    * Identity is the name alone, matching hashCode; renaming through setName while the clock sits
    * in a hash-based collection leaves it under the old hash.
    */
   public boolean equals(Object other)
   {
      if (this == other)
      {
        return true;
      }

      if (other instanceof Clock)
      {
         return ((Clock)other).name.equals(name);
      }
      else
      {
         return false;
      }
   }

   public int hashCode()
   {
     return name.hashCode();
   }

   public int getInitialClockValue()
   {
      return 1;
   }

   public String getPeriod()
   {
      return VhdlTime.toString(getPeriodDouble());
   }

   public double getPeriodDouble()
   {
     return computedPeriod;
   }
   
   /** 
    * Returns the phase delay in $units.
    * 
    * @return the phase delay.
    */
   public String getPhaseDelay()
   {
      return VhdlTime.toString(phaseDelay);
   }

   public double getPhaseDelayNumericValue()
   {
      return phaseDelay;
   }

   public int getResetLatency()
   {
      return resetLatency;
   }

   public int getResetRegisterCascadeDepth()
   {
      return resetRegisterCascadeDepth;
   }

   public int getSimulationStartCycle()
   {
      return simulationStartCycle;
   }

	  public void setName(String name)
	  {
        this.name = name;
	  }

	  public void setPhaseDelay(double phaseDelay)
	  {
		 this.phaseDelay = phaseDelay;
	  }

	  public void setResetLatency(int resetLatency)
	  {
		 this.resetLatency = resetLatency;
	  }

	  public void setResetRegisterCascadeDepth(int resetRegisterCascadeDepth)
	  {
		 this.resetRegisterCascadeDepth = resetRegisterCascadeDepth;
	  }

	  public void setSimulationStartCycle(int simulationStartCycle)
	  {
		 this.simulationStartCycle = simulationStartCycle;
	  }

	  /**
	   * Calculate the simulation time in picoseconds for the given cycle.
	   * The period is rounded to whole picoseconds and multiplied by the
	   * cycle count offset by the simulation start cycle.
	   * @param cycle The cycle time.
	   * @return The simulation time as a string.
	   */
	  public String calculateSimTime(int cycle)
	  {
         // The period is rounded before multiplying, so every result is an exact multiple of the
         // rounded period; e.g. 10000 ps, cycle 3, start cycle 2 gives "50000 ps".
         int simCycle = cycle + getSimulationStartCycle();
	     double periodPs = VhdlTime.UNIT.ps.secondsToUnit(getPeriodDouble());
         // new BigDecimal throws NumberFormatException if the period is infinite or NaN.
         BigInteger roundedPeriodPs = new BigDecimal(periodPs + ROUNDING_CORRECTION).toBigInteger();
         BigInteger time = roundedPeriodPs.multiply(BigInteger.valueOf(simCycle));
         return time.toString() + " " + VhdlTime.UNIT.ps.toString();
	  }

	  /**
	   * The simulation time resolution.
	   * @return The simulation time resolution, always 1ps.
	   */
	  public VhdlTime calculateSimTimeResolution()
	  {
	     return new VhdlTime(1, VhdlTime.UNIT.ps);
	  }

   /**
    * The period argument is ignored; the resolution is always 1 ps.
    */
   public VhdlTime calculateSimTimeResolution(VhdlTime period)
   {
      return new VhdlTime(1, VhdlTime.UNIT.ps);
   }

   public double getSampleTime()
   {
      return computedSampleTime;
   }

	  /**
	   * Returns the name of the reset port
	   * @return The name of the reset port.
	   */
	  public String getResetName()
      {
		 return resetName;
	  }

      public void setResetName(String resetName)
      {
         this.resetName = resetName;
      }

	  /** Returns whether this clock is the default clock; always false here. */
	  public boolean isDefault()
	  {
		 return false;
	  }

   public String getPllName()
   {
      return pllName;
   }

   public void setPllName(String pllName)
   {
      this.pllName = pllName;
   }

   public String getPllOuputPortName()
   {
      return pllOuputPortName;
   }

   public void setPllOuputPortName(String pllOuputPortName)
   {
      this.pllOuputPortName = pllOuputPortName;
   }

   public boolean isPllDriven()
   {
      // A clock counts as PLL driven exactly when a PLL name has been set.
      return (pllName != null);
   }

   public int getDenominator()
   {
      return denominator;
   }

   public void setDenominator(int denominator)
   {
      this.denominator = denominator;
   }

   public String getDerivedFromClock()
   {
      return derivedFromClock;
   }

   public void setDerivedFromClock(String derivedFromClock)
   {
      this.derivedFromClock = derivedFromClock;
   }

   public int getNumerator()
   {
      return numerator;
   }

   public void setNumerator(int numerator)
   {
      this.numerator = numerator;
   }

	  /**
	   * The computed base clock divisor.
	   * Result = rate multiplier / rate divider
	   * @return the computed base clock divisor.
	   */
	  public BigInteger getBaseClockDivisor()
	  {
		 return computedBaseDivisor;
	  }

	  /**
	   * The computed base clock multiple.
	   * Result = rate multiplier / rate divider
	   * @return the computed base clock multiple.
	   */
	  public BigInteger getBaseClockMultiple()
	  {
		 return computedBaseMultiple;
	  }

   /**
    * Computes the reduced base ratio, period and sample time; the derivedFromClock chain must not
    * loop back on itself, or the recursion never ends.
    */
   public void allClocksPresent() throws DSPBuilderException
   {
      IClock baseClock = null;

      if( derivedFromClock == null ) {
        baseClock = model.getBaseClock();
      } else {
        baseClock  = model.getClockByName(derivedFromClock);
      }

      if (pllName != null)
      {
         // Sets the start cycle on the clock this one derives from, not on this clock.
         baseClock.setSimulationStartCycle(PLL_SIMULATIONSTARTCYCLE);
      }

      computedBaseDivisor = BigInteger.valueOf(denominator);
      computedBaseMultiple = BigInteger.valueOf(numerator);

      // NULL parent is the base clock
      if (derivedFromClock != null)
      {
         // The parent's ratio must be computed before it is read, so it is recomputed first on
         // every call.
         baseClock.allClocksPresent();

         // multiply by the parent's ratio.
         computedBaseDivisor = computedBaseDivisor.multiply(baseClock.getBaseClockDivisor());
         // Ratios compose by multiplication, e.g. 2/3 on a parent of 3/4 gives 6/12.
         computedBaseMultiple = computedBaseMultiple.multiply(baseClock.getBaseClockMultiple());
      }

      // Simplify the fraction by dividing both parts by their greatest common divisor.
      BigInteger gcd = Model.greatestCommonDivider(computedBaseDivisor, computedBaseMultiple);
      computedBaseDivisor = computedBaseDivisor.divide(gcd);
      computedBaseMultiple = computedBaseMultiple.divide(gcd);

      // calculate the clock period and sample time

      IClock parentClock = model.getBaseClock();

      // E.g. base period 10 ns with multiple 3 and divisor 2 gives 15 ns.
      computedPeriod = parentClock.getPeriodDouble() * computedBaseMultiple.doubleValue()/computedBaseDivisor.doubleValue();
      
      computedSampleTime = parentClock.getSampleTime() * computedBaseMultiple.doubleValue()/computedBaseDivisor.doubleValue();

      // Only flagged on the owning block, and computation still completes; the default clock has
      // no block, so it is never flagged.
      if (VhdlTime.bestUnit(computedPeriod).getOrder() < VhdlTime.UNIT.ps.getOrder() && block != null)
      {
         block.setError("Clock period must be at least 2ps for clock \"" + getName () + "\"", false);
      }
   }

   public boolean isExported() {
       return exported;
   }

   public void setExported( final boolean exported )
   {
       this.exported = exported;
   }

   // Get the clock name
   public String getClockName()
   {
       return this.name;
   }

}
