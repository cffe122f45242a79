/*
 * Lets an expression call a function class chosen at run time. The first argument is a fully
 * qualified class name, and that class is loaded and instantiated on every call. The remaining
 * arguments are passed to the instance. Classes of the newer simple-function type are called
 * directly, while classes of the older function type are wrapped in a LegacyFunctionBridge backed
 * by a fresh legacy evaluator.
 */
package com.torrazo.etc.minieval2.functions;

import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.IMiniEval2SymbolTable;
import com.torrazo.etc.minieval2.dataflow.MiniEvalValue;
import com.torrazo.etc.minieval2.legacy.LegacyFunctionBridge;
import com.torrazo.etc.minieval2.legacy.MiniEvalLegacyBridge;

import java.util.LinkedList;
import java.util.List;

/**
 * Implements a java adapter function
 *
 */
public class FuncJava implements IMiniEvalSimpleFunction {


    public MiniEvalValue eval(IMiniEval2SymbolTable symbols, List<MiniEvalValue> args) throws MiniEvalException {
        if (args.size() < 1) {
            throw new MiniEvalException("JAVA: Expected at least one argument");
        }
        String classname = args.get(0).getStringValue();
        List<MiniEvalValue> actualArgs;
        IMiniEvalSimpleFunction fn = null;
        
        try {
            // Loads the class without running its static initializers, through the class loader
            // that loaded FuncJava.
            Class<?> clazz = Class.forName(classname, false, FuncJava.class.getClassLoader());
            // The simple interface is checked first, so a class implementing both interfaces is
            // called directly, without the bridge.
            if (IMiniEvalSimpleFunction.class.isAssignableFrom(clazz)) {
                fn = (IMiniEvalSimpleFunction) clazz.newInstance();
            } else if (IMiniEvalFunction.class.isAssignableFrom(clazz)) {
                IMiniEvalFunction legacyFn = (IMiniEvalFunction) clazz.newInstance();
                fn = new LegacyFunctionBridge(MiniEvalLegacyBridge.createLegacyMiniEval(), legacyFn); 
            } else {
                throw new MiniEvalException("Custom function " + classname + " does not implement IMiniEvalSimpleFunction");
            }
        } catch (Exception e) {
            // Every failure in the try block ends up here with the class name in the message,
            // including the interface check above and a missing public no-argument constructor.
            throw new MiniEvalException("Error loading custom function " + classname + " :" + e.getMessage());
        }
        // Drops the class name, so JAVA(name, a, b) hands the loaded function the list (a, b).
        actualArgs= new LinkedList<MiniEvalValue>(args.subList(1, args.size()));
        
        return fn.eval(symbols, actualArgs);

    }

}
