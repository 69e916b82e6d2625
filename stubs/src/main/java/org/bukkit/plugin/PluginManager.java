package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

// Stand-in for the server API's plug-in manager: it hands each event to the listeners' handlers.
public class PluginManager {
	private final List<Listener> listeners = new ArrayList<Listener>();
	
	public void registerEvents(Listener listener, JavaPlugin plugin){
		listeners.add(listener);
	}
	
	// Calls every @EventHandler method that takes the event's class; a handler's failure is thrown on
	public void callEvent(Object event){
		for(Listener listener : listeners){
			for(Method m : listener.getClass().getMethods()){
				if(m.isAnnotationPresent(EventHandler.class) && m.getParameterCount() == 1 && m.getParameterTypes()[0] == event.getClass()){
					try{
						m.invoke(listener, event);
					}catch(InvocationTargetException e){
						throw new IllegalStateException("Could not pass " + event.getClass().getSimpleName() + " to " + m.getName(), e.getCause());
					}catch(IllegalAccessException e){
						throw new IllegalStateException(e);
					}
				}
			}
		}
	}
}
