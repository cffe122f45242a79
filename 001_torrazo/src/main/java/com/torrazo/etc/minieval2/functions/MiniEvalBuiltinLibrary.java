/*
 * Resolves built-in function names to shared function instances. The name is upper-cased and
 * looked up among the enum constants, and each constant creates its implementing class on first
 * use and keeps it behind a soft reference. Later lookups reuse that instance until the garbage
 * collector clears it, and then a new one is built.
 */
package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.MiniEvalException;

import java.lang.ref.SoftReference;

/**
 * The builtin functions library
 */
public class MiniEvalBuiltinLibrary implements
        IMiniEval2Library {

    /**
     * Each constant name is the function name used in expressions, so "inrange" and "InRange" both
     * reach FuncRange.
     */
    private enum SimpleBuiltin {
        LOG2CEIL(FuncLog2Ceil.class), MAX(FuncMax.class), STRLEN(
                FuncStrlen.class), STARTSWITH(FuncStartsWith.class), MATCHES(
                FuncMatches.class), POWER(FuncPower.class), INRANGE(FuncRange.class), SUBSCRIPT(
                FuncSubscript.class), MIN(FuncMin.class), JAVA(FuncJava.class);

        /**
         * Implementation class, created by reflection, so it needs an accessible no-argument
         * constructor.
         */
        private Class<? extends IMiniEvalSimpleFunction> clazz;

        // TODO: use some real synchronization here
        private SoftReference<IMiniEvalSimpleFunction> simpleFunc;

        private SimpleBuiltin(Class<? extends IMiniEvalSimpleFunction> clazz) {
            this.clazz = clazz;
        }

        /**
         * Returns the cached instance while the soft reference still holds it, otherwise creates
         * and caches a new one. A creation failure is reported as MiniEvalException naming the
         * constant.
         */
        private IMiniEvalSimpleFunction getFunction() throws MiniEvalException {
            IMiniEvalSimpleFunction ret = null;
            if (simpleFunc != null) {

                ret = simpleFunc.get();
            }
            if (ret == null) {
                try {
                    ret = clazz.newInstance();
                } catch (Exception e) {
                    throw new MiniEvalException("Unable to load function "
                            + this.toString() + ":" + e.getMessage());
                }
                simpleFunc = new SoftReference<IMiniEvalSimpleFunction>(ret);
            }
            return ret;
        }

    }

    public IMiniEvalSimpleFunction getFunction(String fnname)
            throws MiniEvalException {
        IMiniEvalSimpleFunction ret;

        SimpleBuiltin fn;

        // check for cached simple functions
        try {
            // valueOf throws IllegalArgumentException for a name with no matching constant, and
            // the catch below turns that into a null result.
            fn = SimpleBuiltin.valueOf(fnname.toUpperCase());
            ret = fn.getFunction();
        } catch (IllegalArgumentException e) {
            // not a builtin name
            ret = null;
        }

        return ret;
    }

}
