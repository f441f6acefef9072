package com.fs.is.configuration;

import java.util.Properties;

/**
 * Settings read from the element reached by the steps of scope, then of pattern,
 * e.g. scope "section/verb" and pattern "IDS/GetOrders".
 */
public interface IConfiguration
{
	/**
	 * @return the attribute's value, or null where the element or attribute is missing
	 */
	String getAttribute(String scope, String pattern, String name);

	/**
	 * @return the element's attributes, empty where the element is missing
	 */
	Properties getProperties(String scope, String pattern);
}
