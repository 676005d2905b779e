package com.garmetra.core.xml;

import java.io.File;

/**
 * Parse and write simulation XML files
 */
public interface IParser {
	/**
	 * Implementations map SimulationBean fields to XML attributes and back.
	 */
	public SimulationBean parseXml(File xmlFile);
	public boolean writeXml(SimulationBean bean, File theFile);
}
