/*
 * Builds a Castor-generated Model in memory, writes it to a file with XmlReaderWriter, reads it
 * back and compares the two. The model holds a clock domain, an interface block, a subsystem with
 * a library block, and a signal between them. The main check compares the XML text of both models,
 * so any field lost or changed in the round trip shows up. The later asserts pick out nested
 * values, the long checksum and the presence flag of the reset latency. block and signal are small
 * builders for the block wrapper and the source-destination pair.
 */
package com.torrazo.dspbuilder.mdlxml;

import static org.junit.Assert.assertEquals;

import com.torrazo.dspbuilder.mdlxml.component_gen.Block;
import com.torrazo.dspbuilder.mdlxml.component_gen.Clockdomain;
import com.torrazo.dspbuilder.mdlxml.component_gen.ConnectionPoint;
import com.torrazo.dspbuilder.mdlxml.component_gen.Dst;
import com.torrazo.dspbuilder.mdlxml.component_gen.InterfaceBlock;
import com.torrazo.dspbuilder.mdlxml.component_gen.IoFile;
import com.torrazo.dspbuilder.mdlxml.component_gen.LibraryBlock;
import com.torrazo.dspbuilder.mdlxml.component_gen.Model;
import com.torrazo.dspbuilder.mdlxml.component_gen.Signal;
import com.torrazo.dspbuilder.mdlxml.component_gen.Src;
import com.torrazo.dspbuilder.mdlxml.component_gen.SystemType;
import com.torrazo.dspbuilder.mdlxml.component_gen.Version;
import com.torrazo.dspbuilder.mdlxml.component_gen.types.PortDirection;
import com.torrazo.dspbuilder.mdlxml.component_gen.types.PortType;
import com.torrazo.dspbuilder.mdlxml.component_gen.types.ResetType;

import java.io.File;
import java.io.StringWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class XmlReaderWriterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** A model with a subsystem, blocks, a clock domain and signals is read back as written. */
	@Test
	public void modelReadsBackAsWritten() throws Exception {
		Model model = new Model();
		model.setName("top");
		// A date at epoch zero keeps the written value the same on every run.
		model.setModelDate(new org.exolab.castor.types.Date(new java.util.Date(0)));
		// The value is above the int range, so the assert checks that the checksum keeps all its
		// long bits.
		model.setChecksum(1234567890123L);
		Version version = new Version();
		version.setNumbers("9 1 0");
		model.setVersion(version);
		Clockdomain clock = new Clockdomain();
		clock.setName("clk");
		clock.setResetType(ResetType.ACTIVE_LOW);
		// A latency of 0 still marks the field as set, which hasResetLatency checks after reading.
		clock.setResetLatency(0);
		model.addClockdomain(clock);
		com.torrazo.dspbuilder.mdlxml.component_gen.System sub = new com.torrazo.dspbuilder.mdlxml.component_gen.System();
		sub.setName("sub");
		LibraryBlock adder = new LibraryBlock();
		adder.setName("add1");
		adder.setEntityName("alt_add");
		ConnectionPoint out = new ConnectionPoint();
		out.setName("r");
		out.setBwl(8);
		out.setDirection(PortDirection.OUTPUT);
		out.setDataType(PortType.FRAC);
		adder.addConnectionPoint(out);
		// Each Block wraps one kind of content; the other kind is passed as null.
		sub.addBlock(block(adder, null));
		InterfaceBlock in = new InterfaceBlock();
		in.setName("in");
		in.setIsStart(true);
		IoFile file = new IoFile();
		file.setPortname("in_x");
		in.addIoFile(file);
		model.addBlock(block(null, in));
		Block subBlock = new Block();
		subBlock.setSystem(sub);
		// Model blocks keep this order, so index 1 of the read-back model is the subsystem.
		model.addBlock(subBlock);
		// The signal runs from port in_x of block in to port a of block sub.
		model.addSignal(signal("in", "in_x", "sub", "a"));

		File f = tmp.newFile("top.mdlxml");
		XmlReaderWriter.writeXmlModel(model, f);
		Model back = XmlReaderWriter.readXMLModel(f);

		// Comparing the serialised text covers every field at once without relying on equals of
		// the generated classes.
		assertEquals(xml(model), xml(back));
		SystemType backSub = back.getBlock()[1].getSystem();
		assertEquals("alt_add", backSub.getBlock()[0].getLibraryBlock().getEntityName());
		assertEquals(PortType.FRAC, backSub.getBlock()[0].getLibraryBlock().getConnectionPoint()[0].getDataType());
		assertEquals("sub", back.getSignal()[0].getDst().getBlock());
		assertEquals(ResetType.ACTIVE_LOW, back.getClockdomain()[0].getResetType());
		assertEquals(true, back.getClockdomain()[0].hasResetLatency());
		assertEquals(1234567890123L, back.getChecksum());
	}

	private static Block block(LibraryBlock library, InterfaceBlock iface) {
		Block b = new Block();
		b.setLibraryBlock(library);
		b.setInterfaceBlock(iface);
		return b;
	}

	private static Signal signal(String from, String fromPort, String to, String toPort) {
		Signal s = new Signal();
		Src src = new Src();
		src.setBlock(from);
		src.setPort(fromPort);
		Dst dst = new Dst();
		dst.setBlock(to);
		dst.setPort(toPort);
		s.setSrc(src);
		s.setDst(dst);
		s.setType("wire");
		return s;
	}

	/**
	 * Writes the model to an in-memory string for comparison.
	 */
	private static String xml(Model m) throws Exception {
		StringWriter w = new StringWriter();
		XmlReaderWriter.writeXml(m, w);
		return w.toString();
	}
}
