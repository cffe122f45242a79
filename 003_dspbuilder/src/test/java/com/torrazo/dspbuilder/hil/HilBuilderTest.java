package com.torrazo.dspbuilder.hil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.torrazo.dspbuilder.blockgen.BlockProvider;
import com.torrazo.entityinterfaces.IConnection;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.IPort;
import com.torrazo.entityinterfaces.moduleext.IModuleSystem2;
import com.torrazo.etc.genericentity.ConnectionPointImpl;
import com.torrazo.etc.genericentity.ElementClassImpl;
import com.torrazo.etc.genericentity.ModuleImpl;
import com.torrazo.etc.genericentity.PortImpl;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HilBuilderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A user system with inputs a (8 bits) and b (4 bits) and output y (5 bits); as in a
	 * system, its input points start the wires inside it. */
	private static class UserClass extends ElementClassImpl<IModule> {
		UserClass() {
			setName("user");
		}

		@Override
		public IModule newInstance() {
			ModuleImpl m = new ModuleImpl();
			m.setElementClass(this);
			point(m, "a", IPort.Direction.Input, 8);
			point(m, "b", IPort.Direction.Input, 4);
			point(m, "y", IPort.Direction.Output, 5);
			return m;
		}

		private static void point(ModuleImpl m, String name, IPort.Direction direction, int width) {
			ConnectionPointImpl cp = new ConnectionPointImpl();
			cp.setName(name);
			cp.setType("wire");
			cp.setIsStart(direction == IPort.Direction.Input);
			cp.setModule(m);
			PortImpl p = new PortImpl();
			p.setName(name);
			p.setDirection(direction);
			p.setVhdlType(IPort.VhdlType.STD_LOGIC_VECTOR);
			p.setWidth(width);
			p.setConnectionPoint(cp);
			cp.addPort(p);
			m.addConnectionPoint(cp);
		}
	}

	@Test
	public void wrapsTheModuleWithTheJtagInterfaceSplittersAndBuilds() throws Exception {
		System.setProperty("librarian.providers", BlockProvider.class.getName());
		HilBuilder builder = new HilBuilder("user", new File(tmp.getRoot(), "user.mdl"), tmp.getRoot(), null);
		builder.setModule(new UserClass().newInstance());

		IModuleSystem2 wrapper = builder.buildHILWrapper().getExtension(IModuleSystem2.class);

		IModule jtag = null;
		int splitters = 0;
		for (IModule m : wrapper.getModules()) {
			String entity = m.getElementClass().getName();
			if (entity.equals("alt_dspbuilder_jtag_interface")) {
				jtag = m;
			} else if (entity.equals("alt_dspbuilder_bus_splitter")) {
				splitters++;
			}
		}
		assertEquals("12", jtag.getValueString("inWidth"));
		assertEquals("5", jtag.getValueString("outWidth"));
		assertEquals(2, splitters);
		assertEquals(7, wrapper.getModules().size());
		// jtag to the top splitter and build, each user point to its build or splitter, each bit
		assertEquals(2 + 3 + 12 + 5, wrapper.getConnections().size());
		for (IConnection c : wrapper.getConnections()) {
			assertNotNull(c.getStart());
			assertNotNull(c.getEnd());
		}
	}
}
