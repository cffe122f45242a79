/*
 * Describes a clock domain by its clock and reset names, reset type, period and phase delay as
 * strings, reset latency, cascade depth, a simulation start cycle, export flag and PLL source.
 */
package com.torrazo.dspbuilder.simulink.xml;

public interface ISimulinkClockDomain
{
  public String getName();
  public String getClockName();
  public String getResetName();
  public ResetType getResetType();
  public int getInitialClockValue();
  public String getPeriod();
  public String getPhaseDelay();

  public int getResetLatency();
  public int getResetRegisterCascadeDepth();
  public int getSimulationStartCycle();

  public boolean isPllDriven();
  public boolean isExported();
  public String getPllName();
  public String getPllOuputPortName();

  public enum ResetType
  {
    ACTIVE_LOW( "Active Low" ),
    ACTIVE_HIGH( "Active High" ),
    REGISTERED_LOW( "Synchronized Active Low" ),
    REGISTERED_HIGH( "Synchronized Active High" );

    private String displayName;

    private ResetType(String displayName)
    {
      this.displayName = displayName;
    }

    public String getDisplayName()
    {
      return displayName;
    }

    /**
     * Exact, case-sensitive match on the display text, so "Synchronized Active Low" gives
     * REGISTERED_LOW; text matching no display name, including the constant names themselves, and
     * null input both return null instead of throwing.
     */
    public static ResetType parseDisplayName(String displayName)
    {
      ResetType result = null;
      for(ResetType type : ResetType.values())
      {
        if (type.displayName.equals(displayName))
        {
          result = type;
        }
      }

      return result;
    }
  }
}
