/*
 * Block that adds a library of four functions to its own evaluator, so expressions evaluated for
 * this block can parse a case-statement parameter, count its outputs, label each output and check
 * it for repeated values. Every function takes its arguments as strings and checks their count
 * first with LibraryUtils.checkArgs. Three of the functions rebuild a CaseBlock from the case text
 * through createFromString. getCaseBlockValues instead parses the text against an explicit type
 * and bit widths.
 */
package com.torrazo.dspbuilder.simulation.blocks;

import com.torrazo.dspbuilder.common.DSPBuilderType;
import com.torrazo.dspbuilder.common.caseblockutil.CaseBlock;
import com.torrazo.dspbuilder.evaluator.LibraryUtils;
import com.torrazo.dspbuilder.simulation.Block;
import com.torrazo.dspbuilder.simulation.PortDescription;
import com.torrazo.dspbuilder.simulation.templates.AbstractBlockTemplate;
import com.torrazo.etc.minieval.IMiniEval;
import com.torrazo.etc.minieval.IMiniEvalFunction;
import com.torrazo.etc.minieval.IMiniEvalLibrary;
import com.torrazo.etc.minieval.MiniEvalException;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A Block class representing a case statement.
 */

public class CaseStatementBlock extends Block {

    public CaseStatementBlock(AbstractBlockTemplate template, String name) {
        super(template, name);
        getEvaluator().addLibrary(new CaseBlockLibrary());
    }

    private static final class CaseBlockLibrary implements IMiniEvalLibrary {

        /**
         * Lookup is by exact name; any other name gives null.
         */
        @Override
        public IMiniEvalFunction getFunction(String functionName) {
            if (functionName.equals("getCaseBlockValues")) {
                return getCaseBlockValues;
            }
            if (functionName.equals("getCaseBlockNumOutputs")) {
                return getCaseBlockNumOutputs;
            }
            if (functionName.equals("getCaseBlockLabel")) {
                return getCaseBlockLabel;
            }
            if (functionName.equals("isCaseBlockValid")) {
                return isCaseBlockValid;
            }
            return null;
        }

        /**
         * Takes the case text, a display type string as accepted by
         * PortDescription.typeFromString, the left width and the right width. The text is parsed
         * against that type and those widths, and the CaseBlock's toString form is returned. An
         * unknown type string throws IllegalArgumentException.
         */
        private IMiniEvalFunction getCaseBlockValues = new IMiniEvalFunction() {
            private static final int NUMBER_OF_PARAMS = 4;
            private static final int ARG_CASE_EXPRESSION = 0;
            private static final int ARG_TYPE = 1;
            private static final int ARG_BWL = 2;
            private static final int ARG_BWR = 3;
            @Override
            public String eval(IMiniEval evaluator, List<String> params) throws MiniEvalException {
                // The count check comes first, so the fixed argument positions used below are
                // present.
                LibraryUtils.checkArgs("getCaseBlockValues", NUMBER_OF_PARAMS, params);
                DSPBuilderType.DSPBuilderPortType portType = PortDescription.typeFromString(params.get(ARG_TYPE));
                int bwl = Integer.parseInt(params.get(ARG_BWL));
                int bwr = Integer.parseInt(params.get(ARG_BWR));
                CaseBlock caseBlock = new CaseBlock(portType, bwl, bwr);
                caseBlock.parse(params.get(ARG_CASE_EXPRESSION));
                return caseBlock.toString();
            }
        };

        /**
         * Returns the case count as text, plus one for the default output when the second argument
         * is exactly "1", so three cases with a default give "4".
         */
        private IMiniEvalFunction getCaseBlockNumOutputs = new IMiniEvalFunction() {
            private static final int NUMBER_OF_PARAMS = 2;
            private static final int ARG_CASE_EXPRESSION = 0;
            private static final int ARG_USE_DEFAULT = 1;
            @Override
            public String eval(IMiniEval evaluator, List<String> params) throws MiniEvalException {
                LibraryUtils.checkArgs("getCaseBlockNumOutputs", NUMBER_OF_PARAMS, params);
                CaseBlock cb = CaseBlock.createFromString(params.get(ARG_CASE_EXPRESSION));
                Integer num = cb.getNumberOfCases();
                boolean useDefault = params.get(ARG_USE_DEFAULT).equals("1");
                if (useDefault) {
                    num++;
                }
                String result = num.toString();
                return result;
            }
        };

        /**
         * Maps an output index to its label. For an index below the case count, that case's values
         * are joined with " | ", so values 1 and 2 give "1 | 2". The index equal to the count
         * gives "default", and any larger index gives an empty string. The default label is
         * returned whether or not the block uses a default output.
         */
        private IMiniEvalFunction getCaseBlockLabel = new IMiniEvalFunction() {
            private static final int NUMBER_OF_PARAMS = 2;
            private static final int ARG_CASE_EXPRESSION = 0;
            private static final int ARG_INDEX = 1;
            @Override
            public String eval(IMiniEval evaluator, List<String> params) throws MiniEvalException {
                LibraryUtils.checkArgs("getCaseBlockLabel", NUMBER_OF_PARAMS, params);
                CaseBlock cb = CaseBlock.createFromString(params.get(ARG_CASE_EXPRESSION));
                int index = Integer.parseInt(params.get(ARG_INDEX));
                String result = "";
                int numCases = cb.getValues().size();
                if (index < numCases) {
                    List<String> caseValues = cb.getValues().get(index);
                    boolean first = true;
                    StringBuilder bld = new StringBuilder();
                    for (String value : caseValues) {
                        if (first) {
                            first = false;
                        } else {
                            bld.append(" | ");
                        }
                        bld.append(value);
                    }
                    result = bld.toString();
                } else if (index == numCases) {
                    result = "default";
                }

                return result;
            }
        };

        /**
         * Returns "1" unless a value appears twice, within one case or across cases, in which case
         * it returns "0" at the first repeat. Values are compared as exact strings.
         */
        private IMiniEvalFunction isCaseBlockValid = new IMiniEvalFunction() {
            private static final int NUMBER_OF_PARAMS = 1;
            private static final int ARG_CASE_EXPRESSION = 0;
            @Override
            public String eval(IMiniEval evaluator, List<String> params) throws MiniEvalException {
                LibraryUtils.checkArgs("isCaseBlockValid", NUMBER_OF_PARAMS, params);
                CaseBlock cb = CaseBlock.createFromString(params.get(ARG_CASE_EXPRESSION));
                // Check there are no duplicate case values.
                Set<String> allValues = new HashSet<String>();
                for (List<String> caseValues : cb.getValues()) {
                    for (String value : caseValues) {
                        if (allValues.contains(value)) { // Duplicate value
                            return "0";
                        }
                        allValues.add(value);
                    }
                }
                return "1"; // Valid
            }
        };
    }
}
