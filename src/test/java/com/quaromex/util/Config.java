package com.quaromex.util;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * JAXB bean of the XML tests, bound through jaxb.index and checked against config.xsd.
 */
@XmlRootElement(name = "config")
public class Config
{
	public String host;
	
	public int port;
}
