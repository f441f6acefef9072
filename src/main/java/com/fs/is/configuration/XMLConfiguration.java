/*
 * Reads an XML file from the classpath into a DOM once, at construction, and looks settings up in
 * it. A lookup walks child elements from the root, one element a step of scope and then of
 * pattern, and returns the attributes of the element it reaches.
 */
package com.fs.is.configuration;

import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * A configuration held in an XML file on the classpath; each step of scope and pattern
 * names a child element, starting from the root element.
 */
public class XMLConfiguration implements IConfiguration
{
	private Element root;

	public XMLConfiguration(String name) throws ConfigException
	{
		InputStream in = XMLConfiguration.class.getClassLoader().getResourceAsStream(name);
		if (in == null) throw new ConfigException("Configuration not found on the classpath: " + name);
		// The try closes the stream whether parsing succeeds or fails; a parse or I/O error comes
		// back as a ConfigException.
		try (in)
		{
			root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
		}
		catch (Exception e)
		{
			throw new ConfigException(e);
		}
	}

	public String getAttribute(String scope, String pattern, String name)
	{
		return getProperties(scope, pattern).getProperty(name);
	}

	public Properties getProperties(String scope, String pattern)
	{
		Properties props = new Properties();
		Element element = root;
		// The two paths are joined into one walk: "section/verb" with "IDS/GetOrders" gives the
		// four steps section, verb, IDS, GetOrders. StringTokenizer drops empty tokens, so a
		// leading or doubled slash adds no step.
		StringTokenizer steps = new StringTokenizer(scope + "/" + pattern, "/");
		while (element != null && steps.hasMoreTokens())
		{
			String step = steps.nextToken();
			Node child = element.getFirstChild();
			// Only the first child element of that name is taken; later siblings with the same
			// name are never reached, and text nodes are skipped.
			while (child != null && !(child instanceof Element && child.getNodeName().equals(step)))
			{
				child = child.getNextSibling();
			}
			// A step with no match sets element to null, which ends the walk and leaves props
			// empty.
			element = (Element) child;
		}
		if (element != null)
		{
			NamedNodeMap attributes = element.getAttributes();
			for (int i = 0; i < attributes.getLength(); i++)
			{
				props.setProperty(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
			}
		}
		return props;
	}
}
