/*
 * Attaches a module validator class to modules. Nothing is added at element-class level. Each
 * module gets a new validator instance, which is initialised with that module before it is
 * registered. Module-instance extensions are shallow clones of this object, so all clones share
 * the same validator class.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.etc.genericentity.Mutable.IModuleValidator;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;

class EntityValidatorExtension implements IEntityExtension, IEntityModuleInstanceExtension, Cloneable {
    private Class<? extends IModuleValidator> clazz;

    public EntityValidatorExtension(Class<? extends IModuleValidator> clazz) {
        this.clazz = clazz;
    }

    /**
     * Intentionally contributes nothing to the element class; validators exist only per module.
     */
    public void initElementClass(IMutableElementClass<IModule> imec) {

    }

    /**
     * A validator that cannot be created or whose init throws is printed and is not added to the
     * module.
     */
    public void initModule(IMutableModule module) {
        try {
            IModuleValidator validator = clazz.newInstance();
            validator.init(module);
            module.addValidator(validator);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    protected Object clone() {
        try {
            return super.clone();
        } catch (CloneNotSupportedException e) {
            return null;  
        }
    }

    public IEntityModuleInstanceExtension createModuleInstanceExtension() {
        return (IEntityModuleInstanceExtension) this.clone();
    }
}
