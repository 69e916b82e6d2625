package org.bukkit.plugin;

import java.util.HashMap;
import java.util.Map;

// Stand-in for the server API's registry of service providers, one for each service.
public class ServicesManager {
	private final Map<Class<?>, RegisteredServiceProvider<?>> providers = new HashMap<Class<?>, RegisteredServiceProvider<?>>();
	
	public <T> void register(Class<T> service, T provider){
		providers.put(service, new RegisteredServiceProvider<T>(provider));
	}
	
	// Removes each registration of the provider
	public void unregister(Object provider){
		providers.values().removeIf(registration -> registration.getProvider() == provider);
	}
	
	// The registration of the service, or null where none is registered
	@SuppressWarnings("unchecked")
	public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service){
		return (RegisteredServiceProvider<T>) providers.get(service);
	}
}
