package com.torrazo.etc.util;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * Turns names containing '@' and '[...]' parts into plain names.  This class
 * compiles a list of names provided initially, and then uses the list to
 * keep new names unique, decorating them where they would clash.
 */
public class NameDecorator 
{
    /** Force decorator to process just lowercase. */
    private boolean allLowerCase;
    
    /** Map of decorated names. */
    private Map<String, String> decorateMap = new HashMap<String, String>();
    
    /** Set of decorated names. */
    private Set<String> decoratedNames = new HashSet<String>();
    
    public NameDecorator()
    {
        // Set All Lower Case To False.
        this.allLowerCase = false;
    }
    
    /**
     * Name decorator that will force all string comparisons to be lowercase.
     */
    public NameDecorator(boolean allLowerCase)
    {
        this.allLowerCase = allLowerCase;
    }
    
    /**
     * Clear the decorator.
     */
    public void clear()
    {
        this.decorateMap.clear();
        this.decoratedNames.clear();
    }
    
    /**
     * Add a name to the decorator.
     * 
     * This can be used to add a value already in use so that new
     * decorated values do not conflict with it.
     * 
     * @param name Name.
     */
    public void add(String name)
    {
        if (this.allLowerCase)
        {
            name = name.toLowerCase();
        }
        
        // Add da thing.
        this.decorateMap.put(name, name);
        // The name is marked taken and mapped to itself. Later decorate calls return it unchanged,
        // and no other name is decorated into it.
        this.decoratedNames.add(name);
    }
    
    /**
     * Check if the name decorator contains the value given to it.
     * 
     * @param name Name, the decorator will not perform a lookup.
     * @return Boolean True if found.
     */
    public boolean contains(String name)
    {
        // This looks up the exact string and does not lowercase it, even with allLowerCase set.
        return this.decorateMap.containsKey(name);
    }
    
    /**
     * Decorate a name so it will still be unique and not use and non
     * alphabetical characters and style change.
     * 
     * @param name Name to change.
     * 
     * @return Changed name.
     */
    public String decorate(String name)
    {
        if (this.allLowerCase)
        {
            name = name.toLowerCase();
        }
        
        // Reuse an earlier decoration of this name.
        String decoratedName = this.decorateMap.get(name);
        // A name decorated or added earlier always gets the same result back.
        if (decoratedName != null)
        {
            return decoratedName;
        }
        
        // The cache key is the input after lowercasing, before any '@' or bracket rewriting.
        String original = name;
        
        int indexAt = name.indexOf('@');
        // Only one leading '@' is dropped. A second one right after it stays in the name.
        if (indexAt == 0)
        {
            name = name.substring(1);
            indexAt = name.indexOf('@');
        }
        
        while (indexAt > 0)
        {
            // Each prefix before an '@' is decorated and registered on its own. For example, "a@b"
            // reserves "a" and then becomes "ab".
            name = decorate(name.substring(0, indexAt)) + name.substring(indexAt+1);
            
            // Next one.
            indexAt = name.indexOf('@');
        }

        int indexOpen = name.indexOf('[');
        if (indexOpen >= 0)
        {
            Vector<String> names = new Vector<String>();  // List of separated parts.
            Vector<Integer> indexes = new Vector<Integer>();  // Indexes where we split the text up into parts.
            
            int indexBegin = 0;
            while (indexBegin < name.length())
            {
                // Text between brackets is kept only when non-empty, so adjacent brackets add no
                // empty part.
                if (indexOpen > indexBegin)
                {
                    names.add(name.substring(indexBegin, indexOpen));
                }
                
                int indexClose = name.indexOf(']', indexOpen);
                // Every '[' needs a later ']'. Otherwise this assert fails, or with assertions off
                // the substring below throws.
                assert indexClose > indexOpen;
                
                int indexEquals = name.indexOf('=', indexOpen);
                // Inside "[k=v]" only "v" is kept. Without an '=' the whole bracket content is
                // kept.
                if (indexEquals < indexOpen || indexEquals > indexClose)
                {
                    indexEquals = indexOpen;
                }
                
                // Get the section of the indexes.
                indexes.add(names.size());
                
                // Add the selection.
                names.add(name.substring(indexEquals+1, indexClose));
                
                // Set the index begin.
                indexBegin = indexClose + 1;

                // Get the next index opened.
                indexOpen = name.indexOf('[', indexBegin);
                if (indexOpen < 0)
                {
                    // Get the last part.
                    break;
                }
            }
            
            // If we have to get the last piece of the thing.
            if (indexBegin < name.length())
            {
                names.add(name.substring(indexBegin));
            }
            
            ////////////////////////////////////////////////////////////////////////
            // Add markers to the white space.
            ////////////////////////////////////////////////////////////////////////
            indexes.add(-1);  // Sentinel Value
            // Despite its name, this flag holds whether the previous part was a bracket part, and
            // it starts true. Bracket parts get a leading '_' after plain text and a trailing '_'
            // before it, so "x[3]y" gives x, _3_, y.
            boolean lastWasNotIndex = true;
            int nextIndex = 0;
            
            // The -1 sentinel keeps indexes.get in range once every bracket part has been passed,
            // here and in the rebuild below.
            for (int i = 0; i < names.size(); i++)
            {
                boolean indexOn = (indexes.get(nextIndex) == i);
                
                if (indexOn)
                {
                    // Next index please.
                    ++nextIndex;
                    
                    if (lastWasNotIndex == false)
                    {
                        names.set(i, "_" + names.get(i));
                    }
                }
                else if (lastWasNotIndex && i > 0)
                {
                    names.set(i-1, names.get(i-1) + "_");
                }
                
                // Set last was not index flag.
                lastWasNotIndex = indexOn;
            }
            
            ////////////////////////////////////////////////////////////////////////
            // Construct the name and see if its global.
            ////////////////////////////////////////////////////////////////////////
            StringBuffer sb = new StringBuffer();
            
            // Try to find a decoration that might work or walk the entire index
            // list of parsed indexes.
            do
            {
                // Rebuild the new string.
                sb.setLength(0);
                int indexIndex = 0;
                for (int i = 0; i < names.size(); i++)
                {
                    // Parts still listed in indexes are left out. The first try drops all bracket
                    // parts, and each failed try restores the leftmost remaining one. For example,
                    // "bus[1]" tries "bus", then "bus_1".
                    if (indexes.get(indexIndex) == i)
                    {
                        // Skip to next index value.
                        ++indexIndex;
                    }
                    else
                    {
                        sb.append(names.get(i));
                    }
                }

                // Remove double underscores.
                int i = 1;
                // This collapses every run of underscores to one, including runs already in the
                // name, so "a__b" becomes "a_b".
                while (i < sb.length())
                {
                    if (sb.charAt(i) == '_' && sb.charAt(i-1) == '_')
                    {
                        sb.deleteCharAt(i);
                        continue;
                    }
                    i++;
                }
                
                name = sb.toString();
                
                // If the name isn't already decorated, we're good.
                if (this.decoratedNames.contains(name) == false)
                {
                    decoratedName = name;
                    break;
                }
                
                // Remove the index table front, it isn't working.
                indexes.remove(0);
            }
            while (indexes.isEmpty() == false);
        }
        
        // Only continue if we failed to find a name to use.
        if (decoratedName == null)
        {
            // Check if the final name didn't get hit so we can avoid this thing entirely.
            if (this.decoratedNames.contains(name) == false)
            {
                decoratedName = name;
            }
            else
            {
                // If we have still hit a problem, append a counter until the name is free.
                for (int i = 1; ; i++)
                {
                    // This tries name_1, name_2 and so on, taking the first not already taken. For
                    // a bracket name, name holds its fullest form here.
                    String testName = name + "_" + i;
                    
                    // Try it.
                    if (this.decoratedNames.contains(testName))
                    {
                        continue;
                    }
                    
                    // It is the one.
                    decoratedName = testName;
                    break;
                }
            }
        }
        
        // Notify the map of the new name.
        this.decorateMap.put(original, decoratedName);
        
        // Notify the set of the new name.
        this.decoratedNames.add(decoratedName);
        
        // Decorate the name. 
        return decoratedName;
    }
    
    /**
     * Name is special name, such as a slice name, or a locally unique name.
     * @param name Raw name.
     * 
     * @return Boolean true if the name requires decoration.
     */
    public static boolean isSpecial(String name)
    {
        // Returns true for any '[' or '@' anywhere, including a single leading '@'.
        if (name.indexOf('[') >= 0)
        {
            return true;
        }
        
        if (name.indexOf('@') >= 0)
        {
            return true;
        }
        
        // We must be ok?
        return false;
    }
    
    public Map<String, String> getNameMap()
    {
        // This is a read-only view of the live map, so later decorations show through. Keys are
        // inputs and values are their decorated names.
        return Collections.unmodifiableMap(this.decorateMap);
    }
}
