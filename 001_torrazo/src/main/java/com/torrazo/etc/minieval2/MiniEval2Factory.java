/*
 * Builds evaluators, either bare with only the built-in functions, or bound to a mutable element
 * with that element class's function libraries added.
 */
package com.torrazo.etc.minieval2;

import com.torrazo.etc.genericentity.Mutable.IMutableElement;
import com.torrazo.etc.minieval2.functions.IMiniEval2Library;

import java.util.List;

public final class MiniEval2Factory {

	private MiniEval2Factory() {
	}

	public static IMiniEval2 createMiniEval() {
		return new MiniEvalImpl();
	}
	
	public static MiniEvalEntity createEntityEval(IMutableElement e) {
		IMiniEval2 me = createMiniEval();
		// These libraries are added after the built-ins that the constructor registers, so a
		// built-in of the same name is found first.
		for (IMiniEval2Library lib : (List<IMiniEval2Library>) e.getMutableElementClass().getMiniEvalLibraries()) {
			me.addLibrary(lib);			
		}
		MiniEvalEntity entity = new MiniEvalEntity(e, me);
		return entity;		
	}

}
