/*
 * Polls configuration files on a background daemon thread and tells listeners, by configuration
 * name, when a file's modification time increases. Adding the first configuration starts the
 * poller, and removing the last one stops it. The map of watched files and the listener list are
 * shared between caller threads and the poller. The loop in run keeps going only while
 * watcherThread still names the running thread, so stopWatching ends it by clearing that field and
 * interrupting the sleep.
 */
package com.galrotor.management.config.persistence;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public class ConfigurationFileWatcher extends Thread {

	private static String THREAD_NAME = "Manager." + ConfigurationFileWatcher.class.getName();
	
	private List listenerList = new Vector();
	private volatile Thread watcherThread;
	/**
	 * Milliseconds between polls; setInterval takes seconds, so setInterval(5) gives 5000.
	 */
	private int interval = 3000; // default 3 secs in msec
	private Map configurationFileMap = new ConcurrentHashMap();

	
	public void addListener(ConfigurationListener listener) {
	    listenerList.add(listener);
	}
	
	/* interval in seconds */
	public void setInterval(int seconds) {
	    interval = seconds * 1000;
	}	
	
	public void stopWatching() {
	    if (watcherThread != null) {
	        watcherThread.interrupt();
	        watcherThread = null;
	    }
	}

    public void addConfigurationToWatch(String configurationName,
			File configurationFile) {
        // Adding a name again replaces its entry, which resets its baseline to the file's current
        // modification time.
        configurationFileMap.put(configurationName, new ConfigurationFile(configurationName,
                                                       configurationFile));
        // Starts a poller only when none is recorded, so later adds reuse the running thread.
        if (watcherThread == null) {
		    start();
		}
	}
	
	public void removeConfigurationToWatch(String configurationName){
		configurationFileMap.remove(configurationName);
		if (configurationFileMap.size() == 0) {
			stopWatching();
		}
	}

	/**
	 * Overrides Thread.start: this object runs on a new named daemon thread, so the poller does
	 * not keep the JVM alive.
	 */
	public void start() {
	    watcherThread = new Thread(this, THREAD_NAME);
	    watcherThread.setDaemon(true);
	    watcherThread.start();
	}
	
	
	public void run() {
	    Thread thisThread = Thread.currentThread();
	    // Calling start again also ends this loop, because the field then names the newer thread.
	    while (thisThread == watcherThread ) {
	        try {
	            Thread.sleep(interval);
	        } catch (InterruptedException ie) {
	            // After an interrupt, one final check still runs before the loop condition fails.
	            watcherThread = null;
	        }
	        checkConfigFiles();
	    }
	}
	
	
    protected void checkConfigFiles() {
    	// The map is a ConcurrentHashMap read from the watcher thread while other threads can add
    	// entries.
    	Iterator iter = configurationFileMap.values().iterator();
    	while(iter.hasNext()) {
        	ConfigurationFile configurationFile = (ConfigurationFile)iter.next();
			if (configurationFile.checkForChange()) {
			    notifyListenersOfChange(configurationFile);
			}    		
    	}    	
    }
    
    /**
     * Listeners are called on the poller thread, in the order they were added.
     */
    protected void notifyListenersOfChange(ConfigurationFile configurationFile) {
        Iterator iter = listenerList.iterator();
        while (iter.hasNext()) {
            ConfigurationListener listener = (ConfigurationListener)iter.next();
            listener.configurationChanged(configurationFile.getConfigurationName());
        }
    }
    
    private static class ConfigurationFile{
       private String configurationName = null; 
       private File configurationFile = null;
       private long lastModified = 0;
       
       public ConfigurationFile(String configurationName, File configurationFile){
       		this.configurationName = configurationName;
       		this.configurationFile = configurationFile;
       		this.lastModified = this.configurationFile.lastModified();
       }
       
       public String getConfigurationName() {
    	   return this.configurationName;
       }
       
       public File getConfigurationFile() {
    	   return this.configurationFile;
       }
       
       public long getLastModified(){
    	   return this.lastModified;
       }
       
       /**
        * A change is reported only when the timestamp is later than the stored one. Storing the
        * new value means each change is reported once. A deleted file reads as 0, so deletion is
        * never reported.
        */
       public boolean checkForChange(){
           if (this.configurationFile.lastModified() > this.lastModified) {
            this.lastModified = this.configurationFile.lastModified();
               return true;
           } 
           return false;
       }
    }
	

}
