package com.galrotor.manager.common.event;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Event Manager, as name suggests, manages events inside Management.
 * If any part of Management wishes to be notified of the change in
 * the state of an entity, it can subscibe for an event by
 * adding itself as the <code>Listener</code> for that event
 */
public class EventManager{
	
	/**
	 * 
	 * @param evType
	 * @param evListener
	 */
	public synchronized <T extends Event> void addListener(Class<T> evType, Listener<T> evListener){
		assert (evType != null);
		assert (evListener != null);
		List<Listener> listenerList = getEventListeners(evType);
		listenerList.add(evListener);
		listeners.put(evType, listenerList);
	}
	
	/**
	 * 
	 * @param <T>
	 * @param evType
	 * @param evListener
	 */
	public synchronized <T extends Event> void removeListener(Class<T> evType, Listener<T> evListener){
		assert (evType != null);
		assert (evListener != null);
		List<Listener> listenerList = getEventListeners(evType);
		if(listenerList.remove(evListener))
			listeners.put(evType, listenerList);
	}
	
	public synchronized <T extends Event> List<Result> dispatchEvent(T ev){
		assert (ev != null);
		List<Result> results = new ArrayList<Result>();
		List<Listener> listenerList = getEventListeners(ev.getClass());
		for(Listener lis: listenerList){
			results.add(lis.handleEvent(ev));
		}
		return results;
	}
	
	@SuppressWarnings("unchecked")
	private List<Listener> getEventListeners(Class evType){
		assert (evType != null);
		List<Listener> listenerList = listeners.get(evType);
		if(listenerList == null)
			listenerList = new ArrayList();
		return listenerList;
	}
	
	public static EventManager getInstance(){
		return instance;
	}
	
	private EventManager(){}
	
	private static EventManager instance = new EventManager();
	
	private Map<Class, List<Listener>> listeners = new HashMap<Class, List<Listener>>();

}
