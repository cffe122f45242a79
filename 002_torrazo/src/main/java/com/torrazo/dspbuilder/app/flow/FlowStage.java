package com.torrazo.dspbuilder.app.flow;

import com.torrazo.dspbuilder.app.factory.FactoryResourceHolder;
import com.torrazo.dspbuilder.errormessages.MdlFactoryErrorMessages;

/**
 * The stages of the model factory in the order they run, each naming its flow class.
 */
public enum FlowStage {
	SYSTEM_BUILD(SystemBuildFlow.class),
	CLOCK_RESOLUTION(ClockResolutionFlow.class),
	TESTBENCH_GENERATION(TestBenchGenerationFlow.class);

	@SuppressWarnings("rawtypes")
	private final Class<? extends AbstractFlow> flowClass;

	@SuppressWarnings("rawtypes")
	private FlowStage(Class<? extends AbstractFlow> flowClass) {
		this.flowClass = flowClass;
	}

	/**
	 * Runs every stage, each on the result of the one before; the first gets input.
	 * @return the result of the last stage
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static Object runFlows(FactoryResourceHolder resources, Object input) throws FlowInterruptedException {
		Object result = input;
		for (FlowStage stage : values()) {
			AbstractFlow flow;
			try {
				flow = stage.flowClass.getDeclaredConstructor().newInstance();
			} catch (ReflectiveOperationException e) {
				resources.getLogger().receiveMessage(MdlFactoryErrorMessages.errorUnableToCreateFlow(stage, e));
				throw new FlowInterruptedException(stage.toString());
			}
			flow.init(resources, result);
			flow.runFlow();
			result = flow.getFlowResult();
		}
		return result;
	}
}
