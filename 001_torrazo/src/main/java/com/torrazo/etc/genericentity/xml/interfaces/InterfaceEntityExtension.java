/*
 * Carries either one interface or an interface group, plus clock and reset names, from an entity
 * description into element classes and module instances. When an element class is set up, the
 * interface or group and both signal names go into that class's superset extension. For each
 * module instance, an inner extension registers the same interface or group with the module's
 * interface manager, creating that manager on first use.
 */
package com.torrazo.etc.genericentity.xml.interfaces;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.genericentity.Mutable.IConnectionPointManager;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.xml.IEntityExtension;
import com.torrazo.etc.genericentity.xml.IEntityModuleInstanceExtension;

/** This represents a Interface intended to be added to PTF entities */
public class InterfaceEntityExtension implements IEntityExtension
{
	private Interface iface;
	private InterfaceGroup groupIface;
	private String clock;
	private String reset;

	public InterfaceEntityExtension(InterfaceGroup iface, String clock, String reset)
	{
		this(clock, reset);
		this.groupIface = iface;
	}

	public InterfaceEntityExtension(Interface iface, String clock, String reset)
	{
		this(clock, reset);
		this.iface = iface;
	}

	/**
	 * Shared by both public constructors; exactly one of iface and groupIface ends up set, and the
	 * branches below rely on the other one being null.
	 */
	private InterfaceEntityExtension(String clock, String reset)
	{
		this.clock = clock;
		this.reset = reset;
	}

	@Override
	public IEntityModuleInstanceExtension createModuleInstanceExtension()
	{
		return new InterfaceModuleExtension();
	}

	@Override
	public void initElementClass(IMutableElementClass<IModule> imec)
	{
		SupersetEntityExtension extension = SupersetEntityExtension.getExtension(imec);
		if (groupIface != null)
		{
			extension.addInterfaceGroup(groupIface);
			extension.addClockReset(clock);
			extension.addClockReset(reset);
		}
		else
		{
			extension.addInterface(iface);
			extension.addClockReset(clock);
			extension.addClockReset(reset);
		}
	}

	class InterfaceModuleExtension implements IEntityModuleInstanceExtension
	{
		@Override
		public void initModule(IMutableModule module)
		{
			InterfaceManager extension = module.getExtension(InterfaceManager.class);
			// The first extension to reach a module creates the manager and registers it under
			// both keys, so later extensions on the same module reuse it instead of replacing it.
			if (extension == null)
			{
				extension = new InterfaceManager();
				extension.init(module);
				module.addExtension(InterfaceManager.class, extension);
				module.addExtension(IConnectionPointManager.class, extension);
			}
			if (iface != null)
			{
				extension.registerInterface(iface, clock, reset);
			}
			else
			{
				extension.registerGroupInterface(groupIface, clock, reset);
			}
		}
	}
}
