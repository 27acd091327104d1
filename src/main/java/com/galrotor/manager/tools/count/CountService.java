package com.galrotor.manager.tools.count;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/** Class to instantiate the singleton CountService.
 */
public abstract class CountService implements ApplicationContextAware {

    /** Instance of the concrete implementation of the Count Service */
    private static CountService service = null;
    /** The app context instance variable */
    protected static ApplicationContext appContext = null;

    public abstract void startService();
    public abstract void stopService();

    /** Method to return the single instance of the Count Service.<br>
     *  The method is guarded for speed of access once the service is instantiated to parallel callers.
     * @return the implemented instance of the abstract CountService.
     */
    public static CountService getInstance(){
        // First unsynchronized check lets callers skip the lock once the bean has been fetched.
        if(service == null){
            synchronized (CountService.class) {
                // Second check under the lock stops two threads that both saw null from fetching
                // the bean twice.
                if(service == null)
                {
                    try
                    {
                        // Requires setApplicationContext to have run first; if appContext is still
                        // null, the exception is caught and null is returned, so the next call
                        // tries again.
                        service = (CountService)appContext.getBean("CountService");
                    } catch (Exception e) {
                        e.printStackTrace();
                        service = null;
                    }
                }

            }
        }
        return service;
    }

    /**
     * Static assignment, so the most recently set context is the one every later getInstance uses.
     */
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        appContext = applicationContext;
    }

}
