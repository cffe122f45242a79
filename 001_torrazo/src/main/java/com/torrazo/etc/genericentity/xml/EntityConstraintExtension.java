/*
 * Holds a boolean constraint expression and error message taken from a constraint element, and
 * checks modules against it. initModule registers the object as a validator on the module and
 * builds an evaluator bound to that module, so it must run before validate. validate evaluates the
 * expression and returns true if it holds. Otherwise it flags each parameter descriptor named in
 * the expression as related to the error, logs one error message and returns false. Each module
 * instance gets its own shallow clone.
 */
package com.torrazo.etc.genericentity.xml;

import com.torrazo.entityinterfaces.IModule;
import com.torrazo.entityinterfaces.message.EMessageLevel;
import com.torrazo.entityinterfaces.message.IMessageLogger;
import com.torrazo.etc.genericentity.MessageImpl;
import com.torrazo.etc.genericentity.Mutable.IModuleValidator;
import com.torrazo.etc.genericentity.Mutable.IMutableElement;
import com.torrazo.etc.genericentity.Mutable.IMutableElementClass;
import com.torrazo.etc.genericentity.Mutable.IMutableMessage;
import com.torrazo.etc.genericentity.Mutable.IMutableModule;
import com.torrazo.etc.genericentity.Mutable.IMutableParameterDescriptor;
import com.torrazo.etc.minieval.MiniEvalException;
import com.torrazo.etc.minieval2.MiniEval2Factory;
import com.torrazo.etc.minieval2.MiniEvalEntity;
import com.torrazo.etc.minieval2.MiniEvalExpression;
import com.torrazo.etc.minieval2.parser.MiniEvalParseException;
import com.torrazo.etc.minieval2.visitors.ContainsVariables;

import java.util.Collection;

class EntityConstraintExtension implements IEntityExtension, IModuleValidator,
		IEntityModuleInstanceExtension, Cloneable {

	private String expression;
	private String error_message;
	private MiniEvalEntity eval;

	public EntityConstraintExtension(String expression, String error_message) {
		this.expression = expression;
		this.error_message = error_message;
	}

	@Override
	public void initElementClass(IMutableElementClass<IModule> imec) {
	}

	@Override
	public void init(IMutableModule imec) {
	}

	@Override
	public void initModule(IMutableModule imec) {
		imec.addValidator(this);
		eval = MiniEval2Factory.createEntityEval(imec);
	}

	@Override
	public boolean validate(IMutableElement element,
			IMessageLogger message_logger) {
		String message = error_message;
		MiniEvalExpression exp = MiniEvalExpression.create(expression);
		try {
			if (eval.eval(exp).getBoolean()) {
				return true;
			}
		} catch (MiniEvalException e) {
			// An evaluation failure counts as a violation. The exception text is appended after a
			// space, so "bad value" becomes "bad value " followed by the exception message.
			message += " " + e.getMessage();
		}

		try {
			Collection variables = ContainsVariables
					.getVariables(exp);
			// Only descriptors whose names occur as variables in the expression are marked as
			// related to the error; all others are left unchanged.
			for (IMutableParameterDescriptor descriptor : element
					.getMutableParameterDescriptors()) {
				if (variables.contains(descriptor.getName())) {
					descriptor.setIsRelatedToError(true);
				}
			}
		} catch (MiniEvalParseException e) {
			e.fillInStackTrace();
			/*
			 * An unparseable expression leaves no parameters to flag; the
			 * constraint error is still reported below.
			 */
		}

		IMutableMessage mess = new MessageImpl();
		mess.setProblemDescription(message);
		mess.setLevel(EMessageLevel.Error);

		message_logger.receiveMessage(mess);

		return false;
	}

	/**
	 * Shallow copy: the expression and message strings are shared, and eval is copied as it stands
	 * until initModule on the clone replaces it with an evaluator for that clone's module.
	 */
	@Override
	protected Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			return null;
		}
	}

	@Override
	public IEntityModuleInstanceExtension createModuleInstanceExtension() {
		return (IEntityModuleInstanceExtension) this.clone();
	}
}
