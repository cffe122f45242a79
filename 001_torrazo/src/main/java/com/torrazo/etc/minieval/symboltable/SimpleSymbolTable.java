/*
 * Answers symbol lookups from a string map; a null map behaves as an empty table.
 */
package com.torrazo.etc.minieval.symboltable;

import com.torrazo.etc.minieval.IMiniEvalSymbolTable;

import java.util.Map;

public class SimpleSymbolTable implements IMiniEvalSymbolTable {

   public SimpleSymbolTable(Map<String,String> symbols) {
      // The caller's map is kept by reference, so later changes to it are seen by lookups.
      this.symbols = symbols;
   }

   public boolean contains(String symbol) {
      if (null != symbols) 
         return symbols.containsKey(symbol);
      return false;
   }

   public String get(String symbol) {
      if (null != symbols) 
         return symbols.get(symbol);
      return null;
   }

   Map<String,String> symbols;
}
