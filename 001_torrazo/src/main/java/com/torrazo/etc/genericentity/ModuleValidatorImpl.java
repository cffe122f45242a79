/*
 * Base class for module validators: the public validate(element, logger) keeps the logger in a
 * field only while the subclass's validate() runs, and the protected helpers send info, warning,
 * error or detailed messages to it. Subclasses reach the module through getModule, which is set by
 * init.
 */
package com.torrazo.etc.genericentity;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageID;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessage;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.Mutable.IModuleValidator;
import com.torrazo.etc.genericentity.Mutable.IMutableElement;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.logging.MessageFactory;

public abstract class ModuleValidatorImpl implements IModuleValidator {
  private IModule module;
  /**
   * Non-null only during a validate(element, logger) call; the message helpers quietly drop
   * messages outside that window.
   */
  private IMessageLogger temporary_logger;

  public ModuleValidatorImpl() {
  }

  public boolean validate(IMutableElement module, IMessageLogger logger) {
    temporary_logger = logger;
    boolean c = validate();
    // Cleared after the run so later helper calls, made outside validation, send nothing to this
    // logger.
    temporary_logger = null;
    return c;
  }

  /**
   * Implement this method to do Element specific validation.
   *
   * @return <code>true</code> if Element is valid, <code>false</code> otherwise
   */
  public abstract boolean validate();

  public void init(IMutableModule m){
    setModule(m);
  }

  protected IModule getModule() {
    return module;
  }

  protected void setModule(IModule module) {
    this.module = module;
  }

  protected void info(String s){
    if (temporary_logger == null)
      return; 
    IMessage message = MessageFactory.createMessage(EMessageLevel.Info, s, "");
    temporary_logger.receiveMessage(message);
  }

  protected void warning(String s){
    warning(s,"");
  }

  /**
   * r is passed as the second text of the warning; the one-argument form sends an empty string for
   * it.
   */
  protected void warning(String s, String r){
    if (temporary_logger == null)
      return;
    IMessage message = MessageFactory.createWarningMessage(s,r);
    temporary_logger.receiveMessage(message);
  }

  protected void error(String s){
    error(s,"");
  }

  protected void error(String s, String r){
    if (temporary_logger == null)
      return; 
    IMessage message = MessageFactory.createErrorMessage(s,r);
    temporary_logger.receiveMessage(message);
  }

  protected void sendComplexMessage(EMessageLevel level, EMessageID id, Object element, String elementName, String description, String suggestion, long uniquness) {
    if (temporary_logger == null)
      return;
    IMessage message = MessageFactory.createMessage(level, id, element, elementName, description, suggestion, uniquness);
    temporary_logger.receiveMessage(message);
  }
}
