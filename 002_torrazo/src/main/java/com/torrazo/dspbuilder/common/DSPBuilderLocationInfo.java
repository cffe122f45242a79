package com.torrazo.dspbuilder.common;

import java.io.File;
import java.io.IOException;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

/**
 * Static class with methods to get locations of various DSP Builder locations
 * such as the root directories, executables, jar files, etc.
 */
public final class DSPBuilderLocationInfo {
	/** The filename of the jvgen jar */
	private static final String QUARTUS_JVGEN_JAR = "cusp/bin/jvgen.jar";

	/** Location of the java executable */
	private static String quartusJavaEXE = null;

	/** directory containing quartus executables **/
	private static String quartusBinName = "bin";

	/** The relative path of the dsb docs directory */
	private static final String DOCS_DIR = "docs";

	/** The name of the DSP Builder directory */
	private static final String DSP_BUILDER_DIR = "dsp_builder";

	/** The name of the common directory inside the Quartus root */
	private static final String COMMON_DIR = "common";

	/** The name of the directory that contains the librarian */
	private static final String LIBRARIAN_DIR = "librarian";

	/** The name of the directory that contains the DSP Builder boards and components */
	static final String BOARDSUPPORT_DIR = "boardsupport";

	/** The name of the directory that contains the boards */
	static final String BOARDS_DIR = "boards";

	/** The name of the folder with the component specifications */
	static final String COMPONENTS_DIR = "components";

	/** The name of the folder with the DSP Builder libraries */
	private static final String LIB_DIR = "lib";

	/** True if operating in a Windows 32-bit environment */
	private static boolean isWin32 = false;

	/** True if in a 64 bit environment */
	private static boolean is64Bit = false;

	static {
		// The prefix includes a space, so an os.name of exactly "windows" does not match. The test
		// ignores architecture, so 64-bit Windows also counts.
		String os = System.getProperty("os.name").toLowerCase();
		String architecture = System.getProperty("os.arch").toLowerCase();
		isWin32 = os.startsWith("windows ");
		// Suffix test: both "amd64" and "x86_64" count as 64-bit.
		is64Bit = architecture.endsWith("64");
		if (isWin32) {
			if (is64Bit) {
				// Only 64-bit Windows switches quartusBinName to bin64; 64-bit Linux keeps "bin".
				// All paths here are relative to the Quartus root.
				quartusJavaEXE = "bin64/jre64/bin/java";
				quartusBinName = "bin64";
			} else {
				quartusJavaEXE = "bin/jre/bin/java";
			}
		} else {
			if (is64Bit) {
				quartusJavaEXE = "linux64/jre64/bin/java";
			} else {
				quartusJavaEXE = "linux/jre/bin/java";
			}
		}
	}

	/**
	 * Helper Method to return wether we are on a windows32 platform
	 * 
	 * @return True if on windows32 platform
	 */
	public static boolean isWindows32() {
		// Also true on 64-bit Windows, because isWin32 is set from the OS name alone.
		return isWin32;
	}

	/** Constructor, hidden since this is a static class */
	private DSPBuilderLocationInfo() {
		// do nothing
	}

	/**
	 * Method that returns the DSP Builder directory.
	 * 
	 * @return See description
	 * @throws DSPBLocationException
	 *             Thrown in case the location could not be obtained
	 */
	public static File getDSPBuilderRootDir() throws DSPBLocationException {
		// The Quartus root is resolved again on every call; nothing is cached.
		return new File(getQuartusRootDir(), DSP_BUILDER_DIR);
	}

	/**
	 * Method that returns the librarian directory. This directory is typically
	 * {QUARTUS_ROOT_DIR}/common/librarian.
	 * 
	 * @return See description
	 * @throws DSPBLocationException
	 *             Thrown in case the location could not be obtained
	 */
	public static File getLibrarianRootDir() throws DSPBLocationException {
		StringBuilder name = new StringBuilder(getQuartusRootDir().toString());
		name.append(File.separator);
		name.append(COMMON_DIR);
		name.append(File.separator);
		name.append(LIBRARIAN_DIR);
		return new File(name.toString());
	}

	/**
	 * Method that returns the Quartus bin directory.
	 * 
	 * @return See description
	 * @throws DSPBLocationException
	 *             Thrown in case the location could not be obtained
	 */
	public static File getQuartusBinDir() throws DSPBLocationException {
		return new File(getQuartusRootDir(), quartusBinName);
	}

	/**
	 * Method that returns the Quartus root directory. In case the environment
	 * variable QUARTUS_ROOTDIR_OVERRIDE or QUARTUS_ROOTDIR is set, this will be
	 * the value returned. Else, the location by the class is taken as starting
	 * point for attempting to locate the Quartus root dir.
	 * 
	 * @return See description
	 * @throws DSPBLocationException
	 *             Thrown in case the location could not be obtained
	 */
	public static File getQuartusRootDir() throws DSPBLocationException {
		// First: check the environment
		File result = null;
		// QUARTUS_ROOTDIR_OVERRIDE wins over QUARTUS_ROOTDIR. Neither value is checked for
		// existence.
		String quartusDir = System.getenv("QUARTUS_ROOTDIR_OVERRIDE");
		String quartusDirOther = System.getenv("QUARTUS_ROOTDIR");
		if (quartusDir != null) {
			result = new File(quartusDir);
		} else if (quartusDirOther != null) {
			result = new File(quartusDirOther);
		}

		// Else: attempt to locate it via this class
		else {
			// When using this in class path, this path should start at the
			// right location
			String relativePath = DSPBuilderLocationInfo.class.getName().replace('.', '/') + ".class";
			// Locates this class's own .class resource, e.g.
			// com/torrazo/dspbuilder/common/DSPBuilderLocationInfo.class.
			URL url = DSPBuilderLocationInfo.class.getClassLoader().getResource(relativePath);

			try {
				// use jar in path to locate quartus rootdir
				JarURLConnection jar = (JarURLConnection) url.openConnection();
				URL jarURL = jar.getJarFileURL();
				// Decoding turns escapes back into file-system characters, e.g.
				// "/opt/my%20q/dsp_builder/bin/dspb.jar" becomes "/opt/my
				// q/dsp_builder/bin/dspb.jar".
				String fullPath = URLDecoder.decode(jarURL.getFile(), "UTF-8");
				// Assumes the jar sits exactly in <root>/dsp_builder/bin, e.g.
				// /q/dsp_builder/bin/dspb.jar gives /q.
				result = new File(fullPath)

				// to $/dsp_builder/bin
						.getParentFile()

						// to $/dsp_builder
						.getParentFile()

						// to $
						.getParentFile();
			} catch (IOException ioe) {
				// I/O failures are wrapped here; a class not loaded from a jar is reported below.
				throw new DSPBLocationException("Cannot find quartus directory", ioe);
			} catch (ClassCastException cce) {
				throw new DSPBLocationException("Cannot find quartus directory: " + cce.getMessage());
			}
		}
		return result;
	}

	/**
	 * Method that returns the requested root using an environment variable
	 * 
	 * @param envVar
	 *            Environment variable containing the path
	 * @return See description
	 * @throws DSPBLocationException
	 *             Thrown in case the location could not be obtained
	 */
	static File getToolRootDir(String envVar) throws DSPBLocationException {
		String dirValue = null;
		try {
			dirValue = System.getenv(envVar);
		} catch (SecurityException exn) {
			// The cause is not chained; only its message is kept.
			throw new DSPBLocationException("Problem when resolving the environment variable " + envVar + ":"
					+ exn.getMessage());
		} catch (NullPointerException nullExn) {
			// A null envVar makes getenv throw, and is then reported like an unset variable.
			dirValue = null;
		}
		if (dirValue == null) {
			throw new DSPBLocationException(envVar + " can not be resolved. Please ensure it has been set.");
		} else {
			return new File(dirValue);
		}
	}

	/**
	 * Method that returns the DSP Builder bin directory (bin or bin64)
	 * 
	 * @return See description
	 * @throws DSPBLocationException
	 *             Thrown in case the location could not be obtained
	 */
	public static String getDSPBuilderBinDir() throws DSPBLocationException {
		String architecture = System.getProperty("os.arch").toLowerCase();
		String binPath = "bin";
		// Only exactly "amd64" selects bin64. This differs from is64Bit, so e.g. "x86_64" gives
		// "bin" here.
		if (architecture.equals("amd64")) {
			binPath = "bin64";
		}
		StringBuilder name = new StringBuilder(getDSPBuilderRootDir().toString());
		name.append(File.separator);
		name.append(binPath);
		return name.toString();
	}

	/**
	 * Method that returns all jar files that are part of the DSP Builder
	 * installation, starting from dspb.jar and following the Class-Path
	 * entries of the manifests.
	 * 
	 * @return A collection of the canonical files of all the jars contained by
	 *         the DSP Builder installation, in no particular order.
	 * @throws DSPBLocationException
	 *             Thrown in case the locations could not all be obtained
	 */
	public static Collection<File> getDSPBuilderJarFiles() throws DSPBLocationException {
		// The walk starts at dspb.jar. If that file is missing, the result is an empty set rather
		// than an error.
		File dspbJarFile = new File(new File(getDSPBuilderBinDir()), "dspb.jar");
		Set<File> jarRefSet = new HashSet<File>();
		addJarFilesFromManifest(jarRefSet, dspbJarFile);
		return jarRefSet;
	}

	/**
	 * Adds the given jar to the set and, recursively, the jars listed in the
	 * Class-Path of its manifest. Missing or already visited jars are skipped.
	 */
	private static void addJarFilesFromManifest(Set<File> jarFiles, File jarFile) throws DSPBLocationException {
		// Missing paths and directories are skipped silently, as are paths that cannot be made
		// canonical.
		if (!jarFile.exists() || !jarFile.isFile()) {
			return;
		}
		try {
			// Canonical form makes one jar reached through different relative paths count once,
			// which also ends Class-Path cycles.
			jarFile = jarFile.getCanonicalFile();
		} catch (MalformedURLException error) {
			return;
		} catch (IOException error) {
			return;
		}
		if (jarFiles.contains(jarFile)) {
			return;
		}
		// Added before the manifest is read, so a reference back to this jar stops at the contains
		// check.
		jarFiles.add(jarFile);
		String classpath = null;
		try {
			JarFile jar = new JarFile(jarFile);
			try {
				Manifest manifest = jar.getManifest();
				if (manifest != null) {
					Attributes mainAttrs = manifest.getMainAttributes();
					if (mainAttrs != null) {
						classpath = mainAttrs.getValue("Class-Path");
					}
				}
			} finally {
				jar.close();
			}
		} catch (IOException e) {
			// An unreadable jar aborts the whole walk, unlike a missing one, which is skipped.
			throw new DSPBLocationException("IOError adding jars from manifest", e);
		}
		if (classpath != null) {
			// Entries are space separated. A double space yields an empty entry, which resolves to
			// the directory itself and is skipped by the isFile check.
			String[] jarRefs = classpath.split(" ");
			for (int i = 0; i < jarRefs.length; i++) {
				String jarRef = jarRefs[i];
				// Entries resolve relative to the directory of the jar that lists them.
				File resolvedJarFile = new File(jarFile.getParentFile(), jarRef);
				addJarFilesFromManifest(jarFiles, resolvedJarFile);
			}
		}
	}

	/**
	 * Method that returns the DSP Builder model (directory) bin directory. This
	 * directory is typically {DSP_BUILDER_DIR}/bin.
	 * 
	 * @return See description
	 * @throws DSPBLocationException
	 *             Thrown in case the location could not be obtained
	 */
	public static String getDSPBuilderModelDir() throws DSPBLocationException {
		// Identical to the bin directory, including the amd64-only bin64 choice.
		return getDSPBuilderBinDir();
	}

	/**
	 * Method that returns the DSP Builder documentation directory. This
	 * directory is typically {DSP_BUILDER_DIR}/docs.
	 * 
	 * @return See description
	 * @throws DSPBLocationException
	 *             Thrown in case the location could not be obtained
	 */
	public static File getDSPBuilderDocsDir() throws DSPBLocationException {
		return new File(getDSPBuilderRootDir(), DOCS_DIR);
	}

	/**
	 * Method that returns the DSP Builder board support directory. This
	 * directory is typically {DSP_BUILDER_DIR}/lib/boardsupport.
	 * 
	 * @return See description
	 * @throws DSPBLocationException
	 *             Thrown in case the location could not be obtained
	 */
	private static File getDSPBuilderBoardSupportDir() throws DSPBLocationException {
		return new File(getDSPBuilderLibDir(), BOARDSUPPORT_DIR);
	}

	/**
	 * Method that returns the DSP Builder boards directory. This directory is
	 * typically {DSP_BUILDER_DIR}/lib/boardsupport/boards.
	 * 
	 * @return See description
	 * @throws DSPBLocationException
	 *             Thrown in case the location could not be obtained
	 */
	public static File getDSPBuilderBoardsDir() throws DSPBLocationException {
		return new File(getDSPBuilderBoardSupportDir(), BOARDS_DIR);
	}

	/**
	 * Method that returns the DSP Builder file contaianing the board support
	 * creation components directory. This directory is typically
	 * {DSP_BUILDER_DIR}/lib/boardsupport/components.
	 * 
	 * @return See description
	 * @throws DSPBLocationException
	 *             Thrown in case the location could not be obtained
	 */
	public static File getDSPBuilderComponentsDir() throws DSPBLocationException {
		return new File(getDSPBuilderBoardSupportDir(), COMPONENTS_DIR);
	}

	/**
	 * Method that returns the DSP Builder lib directory. This directory is
	 * typically {DSP_BUILDER_DIR}/lib
	 * 
	 * @return See description
	 * @throws DSPBLocationException
	 *             Thrown in case the location could not be obtained
	 */
	public static File getDSPBuilderLibDir() throws DSPBLocationException {
		return new File(getDSPBuilderRootDir(), LIB_DIR);
	}

	/**
	 * Method that returns the Java executable
	 * 
	 * @return The Java executable
	 * @throws DSPBLocationException
	 *             Thrown in case the location could not be obtained
	 */
	public static File getJavaExecutable() throws DSPBLocationException {
		// The platform-specific path was fixed at class initialization, e.g. 64-bit Linux gives
		// <root>/linux64/jre64/bin/java.
		return new File(getQuartusRootDir(), quartusJavaEXE);
	}

	/**
	 * Method that returns the jvgen tool
	 * 
	 * @return The jvgen tool
	 * @throws DSPBLocationException
	 *             Thrown in case the location could not be obtained
	 */
	public static File getJVGenJar() throws DSPBLocationException {
		// Same relative path on every platform.
		return new File(getQuartusRootDir(), QUARTUS_JVGEN_JAR);
	}

}
