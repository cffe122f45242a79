/*
 * Lists device families, each with a display name returned by toString. Lookups compare display
 * names ignoring whitespace and case; getValue falls back to STRATIXIII when nothing matches,
 * while getValueNoDefault returns null.
 */
package com.torrazo.dspbuilder.util;

public enum EFamily
{
          STRATIXIII ("Stratix III"),
          STRATIXIV ("Stratix IV"),
          STRATIXV ("Stratix V"),
          ARRIAII ("Arria II GX"),
          ARRIAV ("Arria V"),
          ARRIAVGZ ("Arria V GZ"),
          CYCLONEIII ("Cyclone III"),
          CYCLONEIIILS ("Cyclone III LS"),
          CYCLONEIVGX ("Cyclone IV GX"),
          CYCLONEIVE ("Cyclone IV E"),
          CYCLONEV ("Cyclone V");

	private String name;
	
	private static final EFamily DEFAULT = STRATIXIII;
	
	private EFamily(final String name)
	{
		this.name = name;
	}
	
	@Override
	public String toString()
	{
		return name;
	}
	
	public static EFamily getValue(final String name)
	{
		EFamily family = getValueNoDefault(name);
		if (family == null)
			family = DEFAULT;
			
		return family;
	}
	
	public static EFamily getValueNoDefault(final String name)
	{
		EFamily rValue = null;
		for (EFamily family : EFamily.values())
		{
			// Whitespace is stripped from both sides before a case-insensitive compare, so text
			// equal to a display name apart from spaces and letter case matches it; the first
			// match in declaration order wins.
			if (family.name.replaceAll("\\s", "").equalsIgnoreCase(
				            name.replaceAll("\\s", "")))
			{
				rValue = family;
				break;
			}
		}
		
		return rValue;
	}
	
	public static EFamily getDefault()
	{
		return DEFAULT;
	}
}
