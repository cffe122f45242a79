/*
 * Checks type and clock propagation, clock-domain clashes, expression evaluation and parameter
 * ranges on a model built from templates made in code. model() adds the blocks, calculates clocks,
 * links src to sink and propagates types, so each test starts from a propagated model. Each test
 * uses its own model name in Cache.
 */
package com.torrazo.dspbuilder.simulation.templates;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.propagation.templates.BitWidthPortValueExpressionTemplate;
import com.torrazo.dspbuilder.propagation.templates.TypePortValueExpressionTemplate;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.Cache;
import com.torrazo.dspbuilder.simulation.ExtendedDirection;
import com.torrazo.dspbuilder.simulation.MaskInitialisationException;
import com.torrazo.dspbuilder.simulation.Model;
import com.torrazo.entityinterfaces.IParameterDescriptor;

import org.junit.Test;

/**
 * A model of a base clock, a second clock, a typed source and a sink whose type comes from its
 * connection; the templates are made here rather than read from block XML.
 */
public class ModelPropagationTest {
	/**
	 * Name and value pairs shared by the clock and source templates: reset name, reset type, reset
	 * latency and export.
	 */
	private static final String[] CLOCK = {"Reset", "aclr", "ResetType", "Active Low", "ResetLatency", "0", "Export", "0"};

	private static BlockTemplate template(String id, BlockTemplate.BLOCKCLASS cls, String[] common, String... params) {
		BlockTemplate t = new BlockTemplate();
		t.setId(id);
		t.setName(id);
		t.setBlockClass(cls);
		t.setDelayed("");
		// common first, then params; each array must hold an even count of name-value pairs, or
		// p[i + 1] runs past its end.
		for (String[] p : new String[][] {common, params})
			for (int i = 0; i < p.length; i += 2)
				t.addParameter(new EditParameterDescription(p[i], p[i], p[i + 1], false, false));
		return t;
	}

	private static SimplePortDescriptionTemplate port(String name, String type, ExtendedDirection dir, String clock) {
		// The port's width comes from the block parameters bwl and bwr named in the
		// PortTypeTemplate.
		SimplePortDescriptionTemplate p = new SimplePortDescriptionTemplate(name, name,
				new PortTypeTemplate(type, "bwl", "bwr"), dir, false);
		p.setConditional("");
		// With a null clock the port gets no clock expressions, so its clock comes only from
		// propagation; a given clock is an expression, which is why callers pass "\"clk\"" with
		// quotes.
		if (clock != null) {
			p.setClockNameExpression(clock);
			p.setBaseClockExpression("0");
		}
		return p;
	}

	private static void add(Model m, BlockTemplate t, String name) throws Exception {
		Block b = t.createBlock(name);
		m.addBlock(name, b);
		b.initParamsFromMatlab(null);
		b.reset();
	}

	/** Base clock m/clk and clock m/clk2; m/src (on clk) drives m/sink, on sinkClock if given. */
	private static Model model(String name, String sinkClock) throws Exception {
		Model m = Cache.createModel(name);
		add(m, template("t.BaseClock", BlockTemplate.BLOCKCLASS.BASECLOCK, CLOCK, "ClockPeriod", "10",
				"ClockPeriodUnit", "ns", "SampleTime", "1", "SimulationStartCycle", "0"), name + "/clk");
		add(m, template("t.Clock", BlockTemplate.BLOCKCLASS.CLOCK, CLOCK, "ClockNumerator", "2", "ClockDenominator", "1"),
				name + "/clk2");
		BlockTemplate src = template("t.Source", BlockTemplate.BLOCKCLASS.BLOCK, CLOCK, "BusType", "Signed Integer", "bwl", "12", "bwr", "0");
		src.addPort(port("out", "BusType", ExtendedDirection.OUTPORT, "\"clk\""));
		BlockTemplate sink = template("t.Sink", BlockTemplate.BLOCKCLASS.BLOCK, new String[0]);
		SimplePortDescriptionTemplate in = port("in", "", ExtendedDirection.INPORT, sinkClock);
		// The sink's port type and width read the inport named in, which the connection fills
		// during propagation.
		in.setPortTypeExpression(new TypePortValueExpressionTemplate("in", "inport"));
		in.setTypeExpression(new BitWidthPortValueExpressionTemplate("in", "inport"));
		sink.addPort(in);
		add(m, src, name + "/src");
		add(m, sink, name + "/sink");
		// Clocks are calculated once every block is present; connections are then cleared, the
		// single link from src port 0 to sink port 0 added, and types propagated across it.
		m.calculateClocks();
		m.resetConnections();
		m.addConnection(name + "/src", 0, name + "/sink", 0);
		m.propagateTypes(name);
		return m;
	}

	@Test
	public void typeAndClockPropagateAlongTheConnection() throws Exception {
		Model m = model("tm1", null);
		AbstractPortDescription in = m.getBlock("tm1/sink").getInPorts().get(0);
		for (Block b : m.getBlocks())
			assertNull(b.getName(), b.getError());
		// Source bwl 12 and bwr 0 give a 12-bit integer with no fractional bits, which the untyped
		// sink inherits; its clock clk also comes from the source.
		assertEquals(new DSPBuilderType(12, 0, DSPBuilderType.DSPBuilderPortType.INT).toString(), in.getType().toString());
		assertEquals("clk", in.getClock());
	}

	@Test
	public void portsOfTwoClocksCannotMeet() throws Exception {
		Model m = model("tm2", "\"clk2\"");
		// Either block may carry the error, so both messages are joined before the check; a
		// missing one shows as the text null.
		String error = m.getBlock("tm2/src").getError() + " " + m.getBlock("tm2/sink").getError();
		assertTrue(error, error.contains("Multiple clock domains"));
	}

	@Test
	public void blockExpressionsReadParametersAndPropagatedPorts() throws Exception {
		Model m = model("tm3", null);
		// inPortInfo reads the propagated width of port in, 12.
		assertEquals("12", m.getBlock("tm3/sink").evaluate("inPortInfo(\"width\", \"in\")"));
		// lookup pairs keys with values; bwl is 12, so w12 is chosen.
		assertEquals("w12", m.getBlock("tm3/src").evaluate("lookup(bwl, 8, \"w8\", 12, \"w12\")"));
		Block src = m.getBlock("tm3/src");
		src.getParamMap().put("none", new double[0]);
		// An empty double array gives [], while an empty Object array with the two extra arguments
		// gives an empty string.
		assertEquals("[]", src.evaluate("matlabArrayToBigIntString(\"none\", \"Signed Integer\", 8, 0)"));
		src.getParamMap().put("none", new Object[0]);
		assertEquals("", src.evaluate("matlabArrayToBigIntString(\"none\", \"Signed Integer\", 8, 0, \"INTEGER\", \"VELOCITY\")"));
	}

	@Test(expected = MaskInitialisationException.class)
	public void aParameterOutOfItsRangeIsRefused() throws Exception {
		BlockTemplate t = template("t.Ranged", BlockTemplate.BLOCKCLASS.BLOCK, new String[0], "bwl", "8");
		// A range with a low bound of 0 and a null high; -1.0 falls below the low bound, so
		// initParamsFromMatlab throws.
		t.getParams().get(0).addRange(new IParameterDescriptor.Range() {
			public Object getLow() { return 0; }
			public Object getHigh() { return null; }
		});
		Block b = t.createBlock("tm4/r");
		// The model tm4 exists only so the block has a model to join; it is never calculated or
		// propagated.
		Cache.createModel("tm4").addBlock("tm4/r", b);
		b.initParamsFromMatlab(new Object[] {-1.0});
	}
}
