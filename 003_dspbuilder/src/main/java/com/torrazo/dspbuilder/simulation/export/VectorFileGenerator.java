/*
 * Writes a simulation vector file for one model in three stages. The stop time comes from the
 * model's SIMDATA file. Next come the START, STOP and INTERVAL lines and, for each serialiser
 * clock, a clock pattern and a reset pattern. Last come a declaration for each input and output IO
 * block in name order, with input patterns taken from the blocks' IO files. The model, the
 * testbench directory and the output file are set once by the constructor and shared by every
 * method; the static generate is the entry point.
 */
package com.torrazo.dspbuilder.simulation.export;

import com.torrazo.dspbuilder.common.DSPBuilderException;
import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.common.DSPBuilderVersion;
import com.torrazo.dspbuilder.simulation.AbstractPortDescription;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.Cache;
import com.torrazo.dspbuilder.simulation.IClock;
import com.torrazo.dspbuilder.simulation.Model;
import com.torrazo.dspbuilder.simulation.blocks.IOBlock;
import com.torrazo.dspbuilder.simulink.xml.ISimulinkClockDomain;
import com.torrazo.dspbuilder.util.MdlXml;
import com.torrazo.dspbuilder.util.VhdlTime;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Creates a Quartus simulation vector (.vec) file in the testbench directory
 * from the model's SIMDATA file and the IO files of its input and output blocks.
 */
public class VectorFileGenerator {

    private File testBenchDirectory;
    private File outputFile;

    private Model model;

    /**
     * Looks the model up in the cache by name. The output is always simoutput.vec in the model's
     * testbench directory, and FileWriter truncates any existing file.
     */
    VectorFileGenerator(String modelName) {

        model = Cache.getModel(modelName);

        testBenchDirectory = new File(model.getAbsoluteTestbenchPath());

        outputFile = new File(testBenchDirectory, "simoutput.vec");
    }

    /**
     * Returns the absolute path of the written file. The writer is closed in the finally block
     * even when parsing or block output throws.
     */
    String generate() throws IOException, DSPBuilderException {
        
        DSPBuilderVersion version = new DSPBuilderVersion();

        PrintWriter pw = new PrintWriter(new FileWriter(outputFile));
        try {

        BufferedReader in = new BufferedReader(new FileReader(MdlXml.getSIMDATAFile((new File(model.getFilename())))));

        String line;
        try {
        // Stops at the first line starting with "set SimulationTime"; line stays null if there is
        // none.
        while ((line = in.readLine()) != null)
            if (line.startsWith("set SimulationTime")) {
                break;
            }
        } finally {
            in.close();
        }
        if (line == null)
            throw new DSPBuilderException("simdata file does not contain a SimulationTime line");
        // Only text between the first '{' and the first '}' of the first SimulationTime line is
        // parsed. The stop time is cut to whole nanoseconds from whole picoseconds, so that the
        // conversion's rounding error does not cut a whole nanosecond.
        int start = line.indexOf('{');
        int end = line.indexOf('}');

        String timeString = line.substring(start + 1, end);
        VhdlTime vhdlTime = new VhdlTime(timeString);
        // For example, if getTimeInUnits returns 1234567.6 ps, rounding gives 1234568 and the
        // integer division gives a STOP of 1234 ns.
        long stopTime = Math.round(vhdlTime.getTimeInUnits(VhdlTime.UNIT.ps)) / 1000;

        pw.print(version.getCopyrightHeader('%', true));
        pw.println();

        // Start at time 0
        pw.println("START 0;");

        IClock fastClock = model.getFastestClock();
        // The cast truncates the nanosecond value; with an odd period such as 5, the INTERVAL
        // below becomes 2.
        long fastClockPeriod = (long) VhdlTime.UNIT.ns.secondsToUnit(fastClock.getPeriodDouble());
        pw.println(String.format("STOP %d;", stopTime));
        // Interval of half the fastest clock period
        pw.println(String.format("INTERVAL %d;", fastClockPeriod / 2));
        pw.println();
        Collection<IClock> clocks = model.getSerialiserClocks();

        // The fastest clock's ratio to the base clock, held as a multiple and a divisor, so that
        // other clocks can be scaled against it without floating point.
        long fastCycleRep = fastClock.getBaseClockMultiple().longValue();
        long fastCycleDiv = fastClock.getBaseClockDivisor().longValue();

        for (IClock clock : clocks) {

            pw.println(String.format("INPUTS %s;", clock.getName()));
            pw.println("PATTERN");
            int initClkVal = clock.getInitialClockValue();


            long clockRep = clock.getBaseClockMultiple().longValue();
            long clockDiv = clock.getBaseClockDivisor().longValue();
            // This is this clock's ratio divided by the fastest clock's. For rep 4, div 1 against
            // the fastest's 1, 1, it gives 4, so the pattern holds the initial level four times
            // and then the opposite level four times. Integer division drops any fraction.
            long numCycles = (clockRep * fastCycleDiv) / (fastCycleRep * clockDiv);

            for (long i = 0; i < numCycles; ++i) {
                pw.print(initClkVal);
                pw.print(' ');
            }
            // Flips between 0 and 1 for the second half of the clock period.
            initClkVal = 1 - initClkVal;
            for (long i = 0; i < numCycles; ++i) {
                pw.print(initClkVal);
                pw.print(' ');
            }
            pw.println(';');

            pw.println(String.format("INPUTS %s;", clock.getResetName()));
            pw.println("PATTERN");


            ISimulinkClockDomain.ResetType resetType = clock.getResetType();
            // Active level is 1 for ACTIVE_HIGH or REGISTERED_HIGH and 0 for any other reset type.
            int activeType = (resetType == ISimulinkClockDomain.ResetType.ACTIVE_HIGH || resetType == ISimulinkClockDomain.ResetType.REGISTERED_HIGH) ? 1 : 0;
            // fastClockPeriod times numCycles is this clock's period in ns, so the start cycle is
            // counted in this clock's cycles. Start cycle 3, period 10 and numCycles 4 give 120.
            long ns = clock.getSimulationStartCycle() * fastClockPeriod * numCycles;
            // Reset is asserted from time 0 and released at ns. Only the release line ends the
            // pattern with ';'.
            pw.println(String.format("0>%d", activeType));
            pw.println(String.format("%d>%d;", ns, 1 - activeType));

            pw.println();
        }


        // Case-sensitive String order, so the output order depends on block names alone.
        Comparator<Block> compare = new Comparator<Block>() {
            public int compare(Block o1, Block o2) {
                return o1.getName().compareTo(o2.getName());
            }
        };


        // Sort the input blocks in name order

        List<Block> inputIOBlocks = model.getAllBlocksWithTemplate("BlockFactory", "com.torrazo.dspbuilder.blockset.iobus.Input");
        Collections.sort(inputIOBlocks, compare);

        for (Block iobus : inputIOBlocks) {
            // Input blocks get a declaration and a PATTERN; output blocks get only a declaration.
            writeBlockData(pw, fastClockPeriod, (IOBlock) iobus, true);
        }


        List<Block> outputIOBlocks = model.getAllBlocksWithTemplate("BlockFactory", "com.torrazo.dspbuilder.blockset.iobus.Output");
        Collections.sort(outputIOBlocks, compare);
        for (Block iobus : outputIOBlocks) {
            writeBlockData(pw, fastClockPeriod, (IOBlock) iobus, false);
        }

        } finally {
            pw.close();
        }

        return outputFile.getAbsolutePath();
    }

    /**
     * Builds one IO file name per internal port of the block and writes the files in sorted
     * file-name order. Each file is stepped at its own port's clock rate relative to the fastest
     * clock.
     */
    private void writeBlockData(PrintWriter pw, long fastClockPeriod, IOBlock block, boolean input) throws DSPBuilderException, IOException {
        List<AbstractPortDescription> internalPorts = block.getInternalPorts();
        List<String> fileNames = new ArrayList<String>();
        if (internalPorts.size() == 1) {
            // A single port reads the file named after the block; several ports each use
            // name/role.
            fileNames.add(block.getIOFile(block.getName(), internalPorts.get(0).getExtendedDirection()));
        } else {
            // With several ports, each file is looked up under blockName/role.
            for (AbstractPortDescription port : internalPorts) {
                fileNames.add(block.getIOFile(block.getName() + '/' + port.getRole(), port.getExtendedDirection()));
            }
        }

        Iterator<AbstractPortDescription> itr = internalPorts.iterator();

        IClock fastClock = model.getFastestClock();
        long fastCycleRep = fastClock.getBaseClockMultiple().longValue();
        long fastCycleDiv = fastClock.getBaseClockDivisor().longValue();

        // After sorting, each file name is paired with the port it was built from to choose its
        // clock.
        List<String> portFileNames = new ArrayList<String>(fileNames);
        Collections.sort(fileNames);
        for (String fileName : fileNames) {

            // indexOf returns the first match, so if two ports produced the same file name, both
            // would use the first port's clock.
            AbstractPortDescription iSpec = internalPorts.get(portFileNames.indexOf(fileName));

            IClock clock = model.getClockByName(iSpec.getClock());
            int simCycle = clock.getSimulationStartCycle();

            long clockRep = clock.getBaseClockMultiple().longValue();
            long clockDiv = clock.getBaseClockDivisor().longValue();
            // The ratio is computed in long arithmetic before widening to double, so stepSize is a
            // whole number, e.g. 4 for a clock four times slower than the fastest.
            double stepSize = (clockRep * fastCycleDiv) / (fastCycleRep * clockDiv);
            String blockName = block.getName();
            // The signal name is the text after the first '/' in the block name, e.g. "top/din"
            // gives "din". A name without '/' is kept whole, because indexOf returns -1. The step
            // in ns is the ratio times the fastest period.
            writeDataFromFile(pw, blockName.substring(blockName.indexOf('/') + 1), fileName, Math.round(stepSize * fastClockPeriod), simCycle, input);
            pw.println();
        }
    }

    /**
     * The file's first line names the DSPBuilderType, and each later line is one binary sample,
     * which is written in hex.
     */
    private void writeDataFromFile(PrintWriter pw, String name, String file, long stepSize, int simCycle, boolean input) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
        DSPBuilderType type = DSPBuilderType.valueOf(in.readLine());
        String extent = "";
        if (type.getType() != DSPBuilderType.DSPBuilderPortType.BIT) {
            // A width of 8 gives "[7..0]"; bit types get no range.
            extent = String.format("[%d..0]", type.getWidth() - 1);
        }

        pw.println(String.format("%sS %s%s;", (input ? "INPUT" : "OUTPUT"), name, extent));
        if (input) {
            pw.println("PATTERN");
            // The first sample lands at the start cycle times the step. With simCycle 2 and step
            // 40, samples are written at 80, 120, 160 and so on.
            long t = (simCycle * stepSize);

            // Holds the input at 0 until the first sample. A file with only its type line yields
            // just this entry.
            pw.println("0>0");

            String line;
            while ((line = in.readLine()) != null) {
                String value = type.binaryToHex(line);
                pw.println(String.format("%d>%s", t, value));
                t += stepSize;
            }
            pw.println(";");
        }
        } finally {
        in.close();
        }
    }

    /**
     * Returns bare file names, not paths, from the testbench directory. File.list returns null if
     * the directory cannot be listed.
     */
    String[] getFilesWithExtension(String extension) {


        return testBenchDirectory.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.endsWith(extension);
            }
        });
    }

    /**
     * Builds a generator for the named model and writes its vector file in one call.
     */
    public static String generate(String modelName) throws IOException, DSPBuilderException {
        return new VectorFileGenerator(modelName).generate();
    }
}
