/*
 * Reads and writes the simulation configuration as XML, converting between a file and a
 * SimulationBean with its particle and wall lists. parseXml loads the whole file into a DOM tree
 * and copies its attributes into a new bean. writeXml streams the bean through an XmlSerializer
 * into memory and then writes that text to the file. Both methods use the tag names from
 * BaseParser and the add and conversion helpers, so attribute text is formatted and parsed the
 * same way in both directions. Errors are logged rather than thrown: parsing returns null and
 * writing returns false.
 */
package com.garmetra.core.xml;

import android.util.Log;
import android.util.Xml;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xmlpull.v1.XmlSerializer;

public class DomParser extends BaseParser {

	/**
	 * A missing required attribute makes getNamedItem return null, and a malformed number makes
	 * parsing throw. Both cases land in the catch below, so the caller gets null rather than a
	 * partly filled bean. Only bgImage and starSprite may be absent.
	 */
	@Override
	public SimulationBean parseXml(File xmlFile) {

		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		SimulationBean bean = new SimulationBean();
		try {

			DocumentBuilder db = dbf.newDocumentBuilder();
			Document doc = db.parse(xmlFile);

			// The document's getElementsByTagName includes the root element, which is where
			// writeXml puts simulation; only the first match is used.
			NodeList simlist = doc.getElementsByTagName(TAG_SIMULATION);
			// item(0) is null when the file has no simulation element, and the next line then
			// throws into the catch.
			Node simnode = simlist.item(0);
			NamedNodeMap attrs = simnode.getAttributes();

			bean.N = toInteger(attrs.getNamedItem("N").getNodeValue());
			bean.dtscale = toFloat(attrs.getNamedItem("dtscale").getNodeValue());
			bean.bc = toBoolean(attrs.getNamedItem("bc").getNodeValue());
			bean.collisions = attrs.getNamedItem("collisions").getNodeValue();
			bean.colorPolicy = toInteger(attrs.getNamedItem("colorPolicy").getNodeValue());
			bean.showSparks = toBoolean(attrs.getNamedItem("showSparks").getNodeValue());
			bean.gstrength = toFloat(attrs.getNamedItem("gstrength").getNodeValue());
			bean.accelerometer = toBoolean(attrs.getNamedItem("accelerometer").getNodeValue());
			bean.restore = toBoolean(attrs.getNamedItem("restore").getNodeValue());
			bean.bgColor = toInteger(attrs.getNamedItem("bgColor").getNodeValue());
			// bgImage is optional because writeXml leaves it out when the bean's value is null.
			if (attrs.getNamedItem("bgImage") != null) {
				bean.bgImage = attrs.getNamedItem("bgImage").getNodeValue();
			}
			bean.simAreaScreen = toBoolean(attrs.getNamedItem("simAreaScreen").getNodeValue());
			bean.bhSprite = toInteger(attrs.getNamedItem("bhSprite").getNodeValue());
			bean.bh = toBoolean(attrs.getNamedItem("bh").getNodeValue());
			bean.forceMethod = attrs.getNamedItem("forceMethod").getNodeValue();
			bean.displayGrid = toBoolean(attrs.getNamedItem("displayGrid").getNodeValue());
			bean.displayMeshPoints = toBoolean(attrs.getNamedItem("displayMeshPoints").getNodeValue());
			bean.meshDensity = toInteger(attrs.getNamedItem("meshDensity").getNodeValue());
			bean.showTail = toBoolean(attrs.getNamedItem("showTail").getNodeValue());
			bean.ntail = toInteger(attrs.getNamedItem("ntail").getNodeValue());
			bean.particleMass = toFloat(attrs.getNamedItem("particleMass").getNodeValue());
			bean.friction = attrs.getNamedItem("friction").getNodeValue();
			// A file without starSprite still loads, with sprite 0.
			if (attrs.getNamedItem("starSprite") != null) {
				bean.starSprite = toInteger(attrs.getNamedItem("starSprite").getNodeValue());
			} else {
				bean.starSprite = 0;
			}

			// Children are taken by position, not by tag name: particles first and walls second.
			// This matches the order writeXml emits, with no text nodes between them, so a text
			// node such as indentation placed before them would change which node is read.
			Node pnode = simnode.getChildNodes().item(0);
			Node wnode = simnode.getChildNodes().item(1);

			// particles
			NodeList pList = pnode.getChildNodes();
			for (int i = 0; i < pList.getLength(); i++) {
				// Each child must be an element: a text node has null attributes, so the lookup
				// throws and the whole parse returns null.
				Node pchild = pList.item(i);
				ParticleBean p = new ParticleBean();
				p.bh = toBoolean(pchild.getAttributes().getNamedItem("bh").getNodeValue());
				p.starType = pchild.getAttributes().getNamedItem("starType").getNodeValue();
				p.radius = toFloat(pchild.getAttributes().getNamedItem("radius").getNodeValue());
				p.mass = toFloat(pchild.getAttributes().getNamedItem("mass").getNodeValue());
				p.color = toInteger(pchild.getAttributes().getNamedItem("color").getNodeValue());
				p.x = toFloat(pchild.getAttributes().getNamedItem("x").getNodeValue());
				p.y = toFloat(pchild.getAttributes().getNamedItem("y").getNodeValue());
				p.vx = toFloat(pchild.getAttributes().getNamedItem("vx").getNodeValue());
				p.vy = toFloat(pchild.getAttributes().getNamedItem("vy").getNodeValue());
				bean.particles.add(p);
			}

			// walls
			NodeList wList = wnode.getChildNodes();
			for (int i = 0; i < wList.getLength(); i++) {
				Node wchild = wList.item(i);
				WallBean w = new WallBean();
				w.color = toInteger(wchild.getAttributes().getNamedItem("color").getNodeValue());
				w.x1 = toFloat(wchild.getAttributes().getNamedItem("x1").getNodeValue());
				w.y1 = toFloat(wchild.getAttributes().getNamedItem("y1").getNodeValue());
				w.x2 = toFloat(wchild.getAttributes().getNamedItem("x2").getNodeValue());
				w.y2 = toFloat(wchild.getAttributes().getNamedItem("y2").getNodeValue());
				bean.walls.add(w);
			}

		} catch (Exception e) {
			Log.e(getClass().getName(), "Exception parsing file", e);
			return null;
		}

		return bean;
	}

	/**
	 * Builds the whole document in a StringWriter first, so a serializer failure leaves the target
	 * file untouched; only after that is the file replaced. Returns false when serialization or
	 * file writing throws.
	 */
	@Override
	public boolean writeXml(SimulationBean bean, File theFile) {

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag("", TAG_SIMULATION);

			// Primitive fields are boxed here and so are always written. Only the String fields
			// collisions, bgImage, forceMethod and friction can be skipped as null, and parseXml
			// requires all of them except bgImage.
			add(serializer, "N", bean.N);
			add(serializer, "dtscale", bean.dtscale);
			add(serializer, "bc", bean.bc);
			add(serializer, "collisions", bean.collisions);
			add(serializer, "colorPolicy", bean.colorPolicy);
			add(serializer, "showSparks", bean.showSparks);
			add(serializer, "gstrength", bean.gstrength);
			add(serializer, "accelerometer", bean.accelerometer);
			add(serializer, "restore", bean.restore);
			add(serializer, "bgColor", bean.bgColor);
			add(serializer, "bgImage", bean.bgImage);
			add(serializer, "simAreaScreen", bean.simAreaScreen);
			add(serializer, "bhSprite", bean.bhSprite);
			add(serializer, "bh", bean.bh);
			add(serializer, "starSprite", bean.starSprite);
			add(serializer, "forceMethod", bean.forceMethod);
			add(serializer, "displayGrid", bean.displayGrid);
			add(serializer, "displayMeshPoints", bean.displayMeshPoints);
			add(serializer, "meshDensity", bean.meshDensity);
			add(serializer, "showTail", bean.showTail);
			add(serializer, "ntail", bean.ntail);
			add(serializer, "particleMass", bean.particleMass);
			add(serializer, "friction", bean.friction);

			// Both container elements are written even when a list is empty, so parseXml still
			// finds particles and walls at child positions 0 and 1 and simply loops zero times.
			serializer.startTag("", TAG_PARTICLES);
			for (ParticleBean p : bean.particles) {
				serializer.startTag("", TAG_PARTICLE);
				add(serializer, "bh", p.bh);
				add(serializer, "starType", p.starType);
				add(serializer, "radius", p.radius);
				add(serializer, "mass", p.mass);
				add(serializer, "color", p.color);
				add(serializer, "x", p.x);
				add(serializer, "y", p.y);
				add(serializer, "vx", p.vx);
				add(serializer, "vy", p.vy);
				serializer.endTag("", TAG_PARTICLE);
			}
			serializer.endTag("", TAG_PARTICLES);

			serializer.startTag("", TAG_WALLS);
			for (WallBean w : bean.walls) {
				serializer.startTag("", TAG_WALL);
				add(serializer, "color", w.color);
				add(serializer, "x1", w.x1);
				add(serializer, "y1", w.y1);
				add(serializer, "x2", w.x2);
				add(serializer, "y2", w.y2);
				serializer.endTag("", TAG_WALL);
			}
			serializer.endTag("", TAG_WALLS);

			serializer.endTag("", TAG_SIMULATION);
			serializer.endDocument();

			try {
				// An existing file is deleted and recreated rather than appended to.
				if (theFile.exists()) {
					Log.w(getClass().getName(), "File " + theFile.getAbsolutePath() + " already exists, overwritting");
					theFile.delete();
				}
				theFile.createNewFile();
				if (theFile.canWrite() && theFile.isFile()) {
					FileWriter fileWriter = new FileWriter(theFile);
					BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
					bufferedWriter.append(writer.toString());
					// Closing the buffered writer flushes it and closes the underlying FileWriter;
					// without this the text could stay in the buffer.
					bufferedWriter.close();
				}

			} catch (IOException e) {
				// IO failures are caught here, apart from serializer failures, so the outer catch
				// never logs them a second time.
				Log.e(getClass().getName(), "Could not write file " + e.getMessage(), e);
				return false;
			}
			return true;
		} catch (Exception e) {
			Log.e(getClass().getName(), "Error creating xml", e);
		}
		return false;
	}

	/**
	 * Each add overload writes an attribute only for a non-null value, so a null leaves that
	 * attribute out of the element.
	 */
	private void add(XmlSerializer serializer, String attrName, String value) throws IllegalArgumentException,
			IllegalStateException, IOException {
		if (value != null) {
			serializer.attribute("", attrName, value);
		}
	}

	private void add(XmlSerializer serializer, String attrName, Float value) throws IllegalArgumentException,
			IllegalStateException, IOException {
		if (value != null) {
			serializer.attribute("", attrName, toString(value));
		}
	}

	private void add(XmlSerializer serializer, String attrName, Integer value) throws IllegalArgumentException,
			IllegalStateException, IOException {
		if (value != null) {
			serializer.attribute("", attrName, toString(value));
		}
	}

	private void add(XmlSerializer serializer, String attrName, Boolean value) throws IllegalArgumentException,
			IllegalStateException, IOException {
		if (value != null) {
			serializer.attribute("", attrName, toString(value));
		}
	}

	// converters
	private String toString(Float v) {
		// Float.toString output, such as 0.5 or 1.0E10, is accepted by Float.parseFloat, so floats
		// read back as the same value.
		return v.toString();
	}

	private String toString(Integer v) {
		return v.toString();
	}

	private String toString(Boolean v) {
		return v.toString();
	}

	private Float toFloat(String v) {
		return Float.parseFloat(v);
	}

	/**
	 * Integer.parseInt throws NumberFormatException on text such as "1.5" or an empty value, and
	 * parseXml catches it.
	 */
	private Integer toInteger(String v) {
		return Integer.parseInt(v);
	}

	/**
	 * Never fails: any text other than true, ignoring case, reads as false, so "yes" or "1" gives
	 * false.
	 */
	private Boolean toBoolean(String v) {
		return Boolean.parseBoolean(v);
	}

}
