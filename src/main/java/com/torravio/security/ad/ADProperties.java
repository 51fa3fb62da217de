package com.torravio.security.ad;

import com.torravio.common.properties.PropertiesHandler;

import org.apache.commons.configuration.Configuration;

/**
 * Singleton access to the "ad" property set that ADClient reads its URL, templates and application
 * id from.
 */
public final class ADProperties extends PropertiesHandler {

	/**
	 * Get a ad.<---> configuration object.
	 * 
	 * @return Configuration object for the ad.<---> property.
	 */
	public static Configuration getConfig() {
		return getConfig("ad");
	}

	private static ADProperties instance = null;

	/**
	 * This is a private constructor, so you must use getInstance to get an
	 * instance of the class.
	 * 
	 * @see #getInstance
	 */

	private ADProperties() {
		super("ad");
	}
	/**
	 * Return a new instance of <code>ADProperties</code> if it
	 * doesn't exist or the previously created one if it does.
	 * 
	 * @return The class instance desired.
	 */
	@Deprecated
	public static synchronized ADProperties getInstance() {
		// Synchronized, so concurrent first calls create a single instance that all later calls
		// share.
		if (instance == null) {
			instance = new ADProperties();
		}
		return instance;
	}
}
