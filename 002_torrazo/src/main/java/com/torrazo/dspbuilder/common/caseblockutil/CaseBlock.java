/*
 * Holds a case block's conditions as a sum of products: an outer list of terms, each an inner list
 * of condition strings. In the text form, commas separate terms and "|" separates the conditions
 * within a term. createFromString keeps each condition as trimmed text, while parse reads each one
 * as a number and stores its binary form from the DSPBuilderType built by the public constructor.
 * toString writes the same comma and bar layout back out.
 */
package com.torrazo.dspbuilder.common.caseblockutil;

import com.torrazo.dspbuilder.common.DSPBuilderType;

import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class CaseBlock implements Comparable<CaseBlock> {

  /**
   * Terms keep the order they had in the parsed text, and both parsing paths only append to this
   * list.
   */
  private List<List<String>> sumOfProducts;
  private int bwl;
  private int bwr;
  private DSPBuilderType type;

  
  
  private CaseBlock(){
	 sumOfProducts=new ArrayList<List<String>> ();
  }
  public CaseBlock(DSPBuilderType.DSPBuilderPortType inputType, int bwl,int bwr) {
	 this.bwl=bwl;
	 this.bwr=bwr;
	  
	 type=new DSPBuilderType(this.bwl,this.bwr,inputType);
	 sumOfProducts=new ArrayList<List<String>> ();
  }
  
  /**
   * Example: "1|2, 3" gives [[1, 2], [3]]. StringTokenizer skips empty tokens, so ",," adds no
   * terms.
   */
  public static CaseBlock createFromString(String s){
	  CaseBlock caseBlock=new CaseBlock();
      StringTokenizer t=new StringTokenizer(s, ",");
      while (t.hasMoreTokens()) {
      	List<String> caseBlockConditions=new ArrayList<String>();
      	String token = t.nextToken();
      	
      	StringTokenizer tt = new StringTokenizer(token, "|");
      	while (tt.hasMoreTokens()) {
            String condition = tt.nextToken().trim();
            caseBlockConditions.add(condition);
          }
      	caseBlock.sumOfProducts.add(caseBlockConditions);
      }
      return caseBlock;
  }
  /**
   * Adds to any terms already held. Each condition must parse as a double, or
   * NumberFormatException is thrown after earlier terms have already been added. The conversion
   * uses type, which only the public constructor sets.
   */
  public void parse(String sopString){
      StringTokenizer t=new StringTokenizer(sopString, ",");
      while (t.hasMoreTokens()) {
          String token = t.nextToken();
          List<String> conditions=new ArrayList<String>();
          StringTokenizer tt = new StringTokenizer(token, "|");
          while (tt.hasMoreTokens()) {
              String condition = tt.nextToken().trim();
      	    	double value=Double.parseDouble(condition);
      	    	String valueString=type.doubleToBinary(value);
              conditions.add(valueString);
            }
          sumOfProducts.add(conditions);
        }
      
  }

  
  public List<List<String>> getValues(){
	  return sumOfProducts;
  }
  
  public Integer getNumberOfCases(){
	  return sumOfProducts.size();
  }
 
  public int compareTo(CaseBlock arg0)
    {
    return 0;
    }
  @Override
  public String toString(){
	  
	   // A separator goes before every item but the first, so [[a, b], [c]] gives "a|b,c" and no
	   // terms gives "".
	   String output = new String();
	   
       boolean first = true;
       for (List<String> condition : sumOfProducts) {
           if (first == false) {
               output += ",";
           } else {
               first = false;
           }
           boolean firstInner = true;
           for (String inner : condition) {
               if (firstInner == false) {
                   output += "|";
               } else {
                   firstInner = false;
               }

               output += inner;
           }
       }
      return output;

  }
}
