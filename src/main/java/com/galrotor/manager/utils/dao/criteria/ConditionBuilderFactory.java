package com.galrotor.manager.utils.dao.criteria;

/**
 * Process-wide holder of the single IConditionBuilder in use; the builder stays null until
 * setBuilder is called.
 */
public class ConditionBuilderFactory {

	/**
     * Our Singleton instance - we're initializing when an instance of the holder
     * class is used.
     */
    private static class InitOnDemandHolder {
        static ConditionBuilderFactory instance = new ConditionBuilderFactory();
    }

    /**
     * GetInstance is the only entry point to this class. Everything else is irrelevant
     * as this should be a Singleton.
     *
     * @return the one and only instance of this class
     */
    public static ConditionBuilderFactory getInstance() {
        return InitOnDemandHolder.instance;
    }

    /**
     * Hide the constructor.
     */
    private ConditionBuilderFactory() {
    	
    }

    public IConditionBuilder getBuilder() {
        return builder;
    }

    /**
     * Replaces the builder for every caller that uses this shared instance.
     */
    public void setBuilder(IConditionBuilder builder) {
        this.builder = builder;
    }

    private IConditionBuilder builder = null;
}
