/*
 * Holds what identifies a parameterised module, namely its entity name, version, generics,
 * instance name and display name, so it can act as a hash key in the name cache and later rebuild
 * the real IModule. A stub made from a live IModule keeps that module and returns it directly. A
 * stub read from the cache file has only name, version and generics, and builds its module on
 * demand through the librarian before applying the generics and instance name. Equality uses only
 * the entity name, generics and version numbers.
 */
package com.torrazo.dspbuilder.simulation.cache;

import com.torrazo.dspbuilder.common.EntityNotFoundException;
import com.torrazo.dspbuilder.librarian.DSPBuilderLibrarian;
import com.torrazo.dspbuilder.librarian.EntityUtil;
import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.librarianinterfaces.IVersion;

import java.io.File;
import java.util.Arrays;
import java.util.Map;

/**
 * Class to store parameterised IModule and details of used libraries
 */
public class ModuleStub {

    private DSPBuilderLibrarian librarian;
    private String entityName;
    private File entityFile;
    private IVersion entityVersion;
    private String displayName;
    private Map<String, String> generics;
    private IMessageLogger logger;
    private String instanceName;

    // cached IModule
    private IModule cachedIModule = null;

    /**
     * Creates an IModuleStub from an IModule
     */
    public static ModuleStub createFromIModule(DSPBuilderLibrarian librarian, IModule module,
            IMessageLogger logger) {
        String entityName = module.getElementClass().getName();
        IVersion version = module.getElementClass().getVersion();
        String instanceName = module.getName();
        String displayName = EntityUtil.getDisplayName(module.getElementClass());
        // The parameter map becomes the stub's generics, which is what separates differently
        // parameterised instances of the same entity as cache keys.
        Map<String, String> parameterMap = EntityUtil.getParameterMap(module);

        ModuleStub stub = new ModuleStub(librarian, entityName, version, displayName,
                instanceName, parameterMap, logger);

        // for speed cache this IModule
        stub.cachedIModule = module;
        return stub;
    }

    public ModuleStub(DSPBuilderLibrarian librarian, String entityName, IVersion version,
            String displayName, String instanceName, Map<String, String> generics,
            IMessageLogger logger) {
        this.librarian = librarian;
        this.setInstanceName(instanceName);
        this.setEntityName(entityName);
        this.setEntityVersion(version);
        this.setDisplayName(displayName);
        this.setGenerics(generics);
        this.logger = logger;
    }

    /**
     * Used when reading the cache file. With no librarian and no entity file,
     * createNewIModuleFromLibrarian throws EntityNotFoundException.
     */
    ModuleStub() {
        librarian = null;
        logger = null;
    }

    public void setEntityFile(File entityFile) {
        this.entityFile = entityFile;
    }

    void setEntityName(String entityName) {
        this.entityName = entityName;
    }

    /**
     * @return the entity name
     */
    public String getEntityName() {
        return entityName;
    }

    void setInstanceName(String instanceName) {
        this.instanceName = instanceName;
    }

    /**
     * @return the instance name
     */
    public String getInstanceName() {
        return instanceName;
    }

    void setEntityVersion(IVersion entityVersion) {
        this.entityVersion = entityVersion;
    }

    /**
     * @return the entity version
     */
    public IVersion getEntityVersion() {
        return entityVersion;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    void setGenerics(Map<String, String> generics) {
        this.generics = generics;
    }

    /**
     * @return the generics
     */
    public Map<String, String> getGenerics() {
        return generics;
    }

    /**
     * @return the module. If the module has not been created yet it will be created from the
     *         Librarian.
     * 
     * @throws EntityNotFoundException
     */
    public IModule getIModule() throws EntityNotFoundException {

        // The module is built once; later calls return the same instance.
        if (this.cachedIModule == null)
            this.cachedIModule = createNewIModuleFromLibrarian();

        return cachedIModule;
    }

    private static final int LOW_PRIME = 7;
    private static final int LOW_PRIME2 = 31;

    /**
     * Gets a new instance of the module from the librarian
     * 
     * @throws EntityNotFoundException
     */
    public IModule createNewIModuleFromLibrarian() throws EntityNotFoundException {

        IModule iModule = null;

        // An entity file, when set, takes precedence over looking the module up by name and
        // version.
        if (entityFile != null)
            iModule = librarian.getModuleFromFile(entityFile, entityName, logger);
        else if (librarian != null)
            iModule = librarian.findIModule(entityName, entityVersion, logger);

        if (iModule == null)
            throw new EntityNotFoundException(entityName, entityVersion, displayName);

        // Setup the module with generic values and instance name.
        parameteriseModule(iModule);

        return iModule;
    }

    /**
     * Sets up the parameters of the given module.
     */
    public void parameteriseModule(IModule iModule) {
        if (generics != null)
            EntityUtil.setParameterMap(iModule, generics);

        iModule.setName(instanceName);
    }

    /**
     * Apply the parameters to the cached IModule before the generation of sources.
     */
    public void applyParameters(Map<String, String> parameters) {
        // Replacing generics changes this stub's hash and equality, so a map that already holds it
        // as a key will not find it under the new values.
        this.generics = parameters;

        // apply parameters to the cached IModule
        if (this.cachedIModule != null)
            EntityUtil.setParameterMap(this.cachedIModule, generics);
    }

    /**
     * Built only from entity name and generics, leaving out version, so stubs that are equal
     * always share a hash. For example, the result is 31 times 7 plus the name hash, and then,
     * when generics exist, that value times 31 plus the generics hash.
     */
    @Override
    public int hashCode() {
        int result = LOW_PRIME;
        result = LOW_PRIME2 * result + entityName.hashCode();
        if (generics != null)
            result = LOW_PRIME2 * result + generics.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object obj) {

        if (obj == this)
            return true;

        if (obj instanceof ModuleStub) {
            ModuleStub ref = (ModuleStub) obj;
            if (entityName.equals(ref.getEntityName()) && generics.equals(ref.getGenerics())) {

                IVersion compVersion = ref.getEntityVersion();

                // Versions match by their number arrays; when either is null, they match only if
                // both are null.
                if (compVersion != null && entityVersion != null) {
                    return Arrays.equals(entityVersion.getNumbers(), ref
                            .getEntityVersion().getNumbers());
                } else {
                    return compVersion == entityVersion;
                }

            }
        }

        return false;
    }

}
