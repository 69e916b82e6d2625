package org.bukkit.configuration.file;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

// Stand-in for the server API's YAML file of settings: flat keys, kept whole, over optional defaults.
public class YamlConfiguration {
	private final Map<String, Object> values = new LinkedHashMap<String, Object>();
	private Map<String, Object> defaults = new HashMap<String, Object>();
	
	// A missing or empty file gives an empty configuration
	public static YamlConfiguration loadConfiguration(File file){
		try(InputStream in = new FileInputStream(file)){
			return loadConfiguration(in);
		}catch(IOException e){
			return new YamlConfiguration();
		}
	}
	
	public static YamlConfiguration loadConfiguration(InputStream in){
		YamlConfiguration conf = new YamlConfiguration();
		Object data = new Yaml().load(in);
		if(data instanceof Map){
			((Map<?, ?>) data).forEach((k, v) -> conf.values.put(String.valueOf(k), v));
		}
		return conf;
	}
	
	public void setDefaults(YamlConfiguration defaults){
		this.defaults = defaults.values;
	}
	
	public Object get(String key){
		return values.containsKey(key) ? values.get(key) : defaults.get(key);
	}
	
	public String getString(String key){
		Object v = get(key);
		return v == null ? null : v.toString();
	}
	
	public boolean getBoolean(String key){
		return Boolean.TRUE.equals(get(key));
	}
	
	public double getDouble(String key){
		Object v = get(key);
		return v instanceof Number ? ((Number) v).doubleValue() : 0;
	}
	
	// A null value removes the key
	public void set(String key, Object value){
		if(value == null){
			values.remove(key);
		}
		else{
			values.put(key, value);
		}
	}
	
	public void save(File file) throws IOException{
		DumperOptions options = new DumperOptions();
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
		try(Writer out = new FileWriter(file, StandardCharsets.UTF_8)){
			new Yaml(options).dump(values, out);
		}
	}
	
	public YamlConfiguration options(){
		return this;
	}
	
	// With copy set, each default that has no value of its own is written in as a value
	public YamlConfiguration copyDefaults(boolean copy){
		if(copy){
			defaults.forEach(values::putIfAbsent);
		}
		return this;
	}
}
