package com.torrazo.etc.util.velocity;

import java.util.ArrayList;
import java.util.Collection;

import org.apache.velocity.context.Context;

/**
 * Proxy class that will keep a log of all variables involved with the {@link #get(String) } and
 * {@link #containsKey(Object) } calls
 */
class ProxyLogContext implements Context
{
   private Context context ;
   
   public ProxyLogContext(Context cxt)
   {
      this.context = cxt ;
      usedReferences = new ArrayList<>() ;
   }
   
   
   private Collection<String> usedReferences ;
   
   public Collection<String> getUsedReferences()
   {
      return usedReferences ;
   }

   public boolean containsKey(Object arg0)
   {
     // Each String key is recorded once, in order of first query. Unlike get, this lookup has no
     // upper-case fallback.
     if ((!usedReferences.contains(arg0)) && arg0 instanceof String)
      usedReferences.add((String) arg0);
     return context.containsKey(arg0) ;
   }

   public Object get(String arg0)
   {
          // The key is recorded before the lookup, so it is listed even when neither it nor its
          // upper-case form is found.
          if ((!usedReferences.contains(arg0)) && arg0 instanceof String)
      usedReferences.add(arg0);
     Object result = context.get(arg0) ;
     // fall back to the upper case form of the key
     if (result == null)
	   result = context.get(arg0.toUpperCase()) ;
     return result ;
   }

   public Object[] getKeys()
   {
     return context.getKeys();
   }

   public Object put(String arg0, Object arg1)
   {

     return context.put(arg0, arg1);
   }

   public Object remove(Object arg0)
   {
     return context.remove(arg0) ;
   }
   
}
