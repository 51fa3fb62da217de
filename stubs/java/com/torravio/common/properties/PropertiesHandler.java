// Stand-in for the host framework: reads <name>.properties from the classpath.
package com.torravio.common.properties;

import java.net.URL;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;

public class PropertiesHandler {

    private static final Map<String, Configuration> CONFIGS = new ConcurrentHashMap<String, Configuration>();

    private final Configuration config;

    public PropertiesHandler(String name) {
        this.config = getConfig(name);
    }

    /**
     * The settings of &lt;name&gt;.properties, read once (UTF-8). Commas do not split values, so
     * messages keep their commas; a list is written as the same key repeated on several lines.
     */
    public static Configuration getConfig(String name) {
        return CONFIGS.computeIfAbsent(name, PropertiesHandler::load);
    }

    public String getStringValue(String key) {
        return config.getString(key);
    }

    public int getIntValue(String key) {
        return config.getInt(key);
    }

    private static Configuration load(String name) {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        if (loader == null) {
            loader = PropertiesHandler.class.getClassLoader();
        }
        URL url = loader.getResource(name + ".properties");
        if (url == null) {
            throw new IllegalStateException("No se encuentra " + name + ".properties en el classpath");
        }
        PropertiesConfiguration properties = new PropertiesConfiguration();
        properties.setDelimiterParsingDisabled(true);
        properties.setEncoding("UTF-8");
        try {
            properties.load(url);
        } catch (ConfigurationException e) {
            throw new IllegalStateException("No se pudo leer " + url, e);
        }
        return properties;
    }
}
