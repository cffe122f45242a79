/*
 * Renders classpath Velocity templates into a file or stream, using one engine shared by every
 * instance and a per-instance context that records each key a template looks up. Callers fill the
 * context with addToContext, optionally set a logger and the missing-reference flag, then call
 * merge. Afterwards, getErrorOccurredDuringProcessing and getUsedReferences report on that run.
 * While merging, the instance acts as the engine's log system and as its handler for reference
 * insertion, null sets and method exceptions. Every problem goes through logMessage, which tags it
 * with the template name.
 */
package com.torrazo.etc.util.velocity;

import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.MessageImpl;
import com.torrazo.etc.genericentity.Mutable.IMutableMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collection;

import org.apache.velocity.Template;
import org.apache.velocity.VelocityContext;
import org.apache.velocity.app.VelocityEngine;
import org.apache.velocity.app.event.EventCartridge;
import org.apache.velocity.app.event.MethodExceptionEventHandler;
import org.apache.velocity.app.event.NullSetEventHandler;
import org.apache.velocity.app.event.ReferenceInsertionEventHandler;
import org.apache.velocity.exception.ParseErrorException;
import org.apache.velocity.exception.ResourceNotFoundException;
import org.apache.velocity.runtime.RuntimeServices;
import org.apache.velocity.runtime.log.LogSystem;
import org.apache.velocity.runtime.resource.loader.ClasspathResourceLoader;
import org.apache.velocity.tools.generic.ListTool;
import org.apache.velocity.tools.generic.MathTool;
import org.apache.velocity.tools.generic.RenderTool;

/**
 * The class which takes care of a Velocity Engine an redirects its output
 */
public class VelocityGenerator implements IVelocityGenerator, ReferenceInsertionEventHandler, NullSetEventHandler, MethodExceptionEventHandler, LogSystem
{

   /**
    * Reset at the start of each merge and set by any Error-level message, so it describes only the
    * latest merge.
    */
   private boolean errorOccurredDuringProcessing = false ;
   
   public VelocityGenerator()
   {
      // The wrapper records each key a template reads through get or containsKey; keys put here
      // are not recorded until a template looks them up.
      context = new ProxyLogContext (new VelocityContext());
      context.put("math", new MathTool()) ;
      context.put("render", new RenderTool()) ;
      context.put("list", new ListTool()) ;
      // Exposes this generator to templates as $cxt, so a template can call its public methods
      // such as addToContext.
      context.put("cxt", this) ;
   }
   
   private ProxyLogContext context ;
   
   public Collection<String> getUsedReferences()
   {
      return context.getUsedReferences() ;
   }
   
 
   public void addToContext(String reference, Object value)
   {
      context.put(reference, value) ;
   }

   public void merge(String templateFile, File file)
   {

      try
      {
         FileOutputStream stream = new FileOutputStream(file) ;
         // The stream overload logs its own template and IO errors, so only opening, flushing or
         // closing the file can reach the catch below.
         this.merge(templateFile, stream) ;
         stream.flush() ;
         stream.close() ;
      }
      catch (IOException e)
      {
         logMessage(EMessageLevel.Error,"IO Error generating VHDL" + e.getMessage()) ;
      }
   }
   
   private String currentTemplateFile ;

   public void merge(String templateName, OutputStream stream)
   {
      this.currentTemplateFile = templateName ;
      errorOccurredDuringProcessing = false ;
      // The engine is static. The first merge of any instance builds it, and Velocity messages are
      // forwarded to the instance that is currently merging.
      activeGenerator = this ;
      // The engine is built once for the whole class; if init fails the field goes back to null so
      // the next merge tries again, and this merge returns without writing.
      if (engine == null)
      {
         //create a velocity engine.
         engine = new VelocityEngine();
         /* first, initialize the runtime engine.  Defaults will be used for
          * anything we don't tell the engine
          */
         try
         {
            // The instance that builds the engine stays its log system, which is why
            // logVelocityMessage redirects to activeGenerator.
            engine.setProperty("runtime.log.logsystem", this) ;
            engine.setProperty("velocimacro.library", "");
            // Templates load only through the classpath loader, so a template name is a resource
            // path on the classpath.
            engine.setProperty("resource.loader", "classpath");
            engine.setProperty("classpath.resource.loader.class", ClasspathResourceLoader.class.getName());
   
            engine.init();
         }
         catch (Exception e)
         {
           engine = null ;
           logMessage(EMessageLevel.Error,"Error in template initialisation: " + e) ;
           return ;
         }
         
      }
      Template template = null;
      try
      {
         try
         {
            // A missing or unparsable template is logged and leaves template null; the writer is
            // still created and flushed below, so the stream receives nothing.
            template = engine.getTemplate(templateName);
         }
         catch (ResourceNotFoundException rnfe)
         {
            // couldn't find the template
            
            logMessage(EMessageLevel.Error,"Error: cannot find template file " + templateName) ;
         }
         catch (ParseErrorException pee)
         {
            logMessage(EMessageLevel.Error,"Error: Syntax error in template : " + pee) ;
         }
         try
         {
            /*  write the merged template to the given stream */
            OutputStreamWriter writer = new OutputStreamWriter(stream) ;

            // A new cartridge is attached on every merge so this instance's handlers fire for the
            // context during rendering.
            EventCartridge ec = new EventCartridge() ;
            ec.addEventHandler(this) ;
            ec.attachToContext(context) ;
            if (template != null)
               template.merge(context, writer);
            writer.flush() ;
         }
         catch (IOException ex)
         {
            logMessage(EMessageLevel.Error,"IO Error generating VHDL" + ex.getMessage()) ;
         }
      }
      catch (Exception e)
      {
         // Also catches exceptions rethrown by methodException, so a failing method call in a
         // template is logged twice: once with the call and once here.
         logMessage(EMessageLevel.Error,"Error in template initialisation: " + e) ;
      }
   }
   
   
   private void logMessage(EMessageLevel level, String message)
   {
      // Example: template top.vm and message X give "(top.vm) X".
      String originalMessage = "(" + currentTemplateFile + ") "+ message  ;
      if (level == EMessageLevel.Error)
         errorOccurredDuringProcessing = true ;
      // Without a logger the message goes to standard error and is not kept, but the error flag is
      // still set.
      if (logger != null)
      {
         IMutableMessage msg = new MessageImpl() ;
         msg.setLevel(level) ;
         msg.setProblemDescription(originalMessage) ;
         logger.receiveMessage(msg) ;
      }
      else
      {
         System.err.println("No logger set for VelocityGenerator") ;
         System.err.println(originalMessage) ;
      }
   }

   
   public boolean getErrorOccurredDuringProcessing()
   {
      return errorOccurredDuringProcessing;
   }

   public Object referenceInsert(String reference, Object arg1)
   {
      // Velocity calls this for each reference it writes; a null value means nothing was found,
      // and returning arg1 unchanged keeps Velocity's usual output.
      if (logMissingReferenceInsertion && arg1 == null)
      {
         logMessage(EMessageLevel.Error, "Reference " + reference + " not matched") ;
      }
      return arg1 ;
   }
   
   public boolean shouldLogOnNullSet(String lhs, String rhs)
   {
      return true ;
   }

   public Object methodException(Class arg0, String arg1, Exception arg2) throws Exception
   {
      logMessage(EMessageLevel.Error, "Exception  " + arg2 + " while calling " + arg1 + " on " + arg0) ;
      // Rethrowing aborts the merge rather than substituting a value for the failed call.
      throw arg2 ;
   } 
   
   public void setLogMissingReference(boolean flag)
   {
      logMissingReferenceInsertion = flag ;
   }
   
   private boolean logMissingReferenceInsertion = true ;
   
   private IMessageLogger logger ;
   
   
   public void setLogger(IMessageLogger i)
   {
      this.logger = i ;
   }


   
   private static VelocityEngine engine = null;

   private static VelocityGenerator activeGenerator = null;

   public void init(RuntimeServices arg0) throws Exception
   {
   }

   public void logVelocityMessage(int level, String message)
   {
      // Before any merge has set activeGenerator, messages go to the instance the engine calls;
      // info and debug levels reach the default branch and are dropped.
      VelocityGenerator target = activeGenerator != null ? activeGenerator : this ;
      switch (level)
      {
         case LogSystem.ERROR_ID : target.logMessage(EMessageLevel.Error,message) ; break ;
         case LogSystem.WARN_ID  : target.logMessage(EMessageLevel.Warning, message) ; break ;
         default:
            break;
      }

   }
}
