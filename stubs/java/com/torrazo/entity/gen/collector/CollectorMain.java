/*
 * Stand-in for the collector of the host's jvgen.jar, which the installation's Java runs to copy a
 * system's generated HDL out of the generation cache (the project's db folder) into the HDL folder:
 * CollectorMain <system> <cache folder> <output folder> [--mode SYNTHESIS]. It copies the HDL and
 * memory files (.vhd, .vhdl, .v, .hex, .mif) that the generation manager stand-in wrote, keeping
 * their paths below the cache, lists them in <output folder>/<system>.qip for the Quartus project, and
 * fails when the system's own <system>.vhd is missing.
 * stubs/native/build.sh puts it into <stand-in root>/cusp/bin/jvgen.jar.
 */
package com.torrazo.entity.gen.collector;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CollectorMain {

	public static void main(String[] args) throws IOException {
		if (args.length < 3) {
			System.err.println("Error: usage: CollectorMain <system> <cache folder> <output folder> [--mode SYNTHESIS]");
			System.exit(2);
		}
		Path cache = Paths.get(args[1]);
		Path out = Paths.get(args[2]);
		if (!Files.isRegularFile(cache.resolve(args[0] + ".vhd"))) {
			System.err.println("Error: no generated HDL of " + args[0] + " in " + cache);
			System.exit(1);
		}
		List<Path> files;
		try (Stream<Path> walk = Files.walk(cache)) {
			files = walk.filter(p -> Files.isRegularFile(p)
					&& p.getFileName().toString().toLowerCase().matches(".*\\.(vhdl?|v|hex|mif)")).collect(Collectors.toList());
		}
		StringBuilder qip = new StringBuilder();
		for (Path f : files) {
			Path target = out.resolve(cache.relativize(f));
			Files.createDirectories(target.getParent());
			Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING);
			System.out.println("Info: " + target);
			String name = f.getFileName().toString().toLowerCase();
			String kind = name.endsWith(".v") ? "VERILOG_FILE" : name.matches(".*\\.vhdl?") ? "VHDL_FILE" : "SOURCE_FILE";
			qip.append("set_global_assignment -name " + kind + " [file join $::quartus(qip_path) \""
					+ cache.relativize(f).toString().replace('\\', '/') + "\"]\n");
		}
		Files.write(out.resolve(args[0] + ".qip"), qip.toString().getBytes("UTF-8"));
	}
}
