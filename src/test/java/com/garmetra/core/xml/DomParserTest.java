/*
 * Writes XML text to temporary files, parses each with DomParser into a SimulationBean and checks
 * what comes out. Optional attributes fall back to defaults, while a missing required attribute or
 * a stray text child makes parseXml return null instead of throwing. A bean written back with
 * writeXml parses again with the same values.
 */
package com.garmetra.core.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;

/**
 * The file rules that saving and loading rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DomParserTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * The simulation attributes kept fixed across the tests. bgImage and starSprite are left out
	 * so the first test sees their defaults and the last test can add them.
	 */
	private static final String ATTRIBUTES = "N=\"3\" dtscale=\"0.2\" bc=\"true\" collisions=\"NONE\" colorPolicy=\"4\""
			+ " showSparks=\"true\" gstrength=\"1.2\" accelerometer=\"false\" restore=\"true\" bgColor=\"-16777216\""
			+ " simAreaScreen=\"true\" bhSprite=\"0\" bh=\"true\" forceMethod=\"DIRECT\" displayGrid=\"true\""
			+ " displayMeshPoints=\"true\" meshDensity=\"5\" showTail=\"true\" ntail=\"14\" particleMass=\"8.0E9\""
			+ " friction=\"NO\"";
	private static final String PARTICLE = "<particle bh=\"false\" starType=\"STAR\" radius=\"0.2\" mass=\"3.0E9\""
			+ " color=\"1\" x=\"5.0\" y=\"-6.0\" vx=\"0.5\" vy=\"0.0\" />";

	/**
	 * Each call writes to a fresh file from the TemporaryFolder rule, so two parses in one test
	 * never read each other's text.
	 */
	private SimulationBean parse(String xml) throws Exception {
		File f = tmp.newFile();
		try (FileWriter w = new FileWriter(f)) {
			w.write(xml);
		}
		return new DomParser().parseXml(f);
	}

	@Test
	public void optionalAttributesTakeTheirDefaultsAndRequiredOnesAreRequired() throws Exception {
		SimulationBean bean = parse("<simulation " + ATTRIBUTES + "><particles>" + PARTICLE
				+ "</particles><walls><wall color=\"0\" x1=\"1\" y1=\"2\" x2=\"3\" y2=\"4\" /></walls></simulation>");
		assertNull(bean.bgImage);
		assertEquals(0, bean.starSprite);
		assertEquals(0.2f, bean.dtscale, 0);
		assertEquals("STAR", bean.particles.get(0).starType);
		assertEquals(-6, bean.particles.get(0).y, 0);
		assertEquals(4, bean.walls.get(0).y2, 0);

		// With N removed, the result is null rather than an exception, so a caller has to check
		// what parseXml returns.
		assertNull(parse("<simulation " + ATTRIBUTES.replace("N=\"3\"", "") + "><particles/><walls/></simulation>"));
	}

	@Test
	public void aChildThatIsNotAnElementFailsTheWholeFile() throws Exception {
		// The newline after the particles tag is a text node, and that alone turns the whole
		// result into null.
		assertNull(parse("<simulation " + ATTRIBUTES + "><particles>\n" + PARTICLE + "</particles><walls/></simulation>"));
		// children are taken by position: here the particles are read as walls
		assertNull(parse("<simulation " + ATTRIBUTES + ">\n<particles>" + PARTICLE + "</particles><walls/></simulation>"));
	}

	@Test
	public void aSavedSimulationReadsBack() throws Exception {
		SimulationBean bean = parse("<simulation " + ATTRIBUTES + " bgImage=\"/bg.jpg\" starSprite=\"2\"><particles>"
				+ PARTICLE + "</particles><walls/></simulation>");
		File f = new File(tmp.getRoot(), "copy.xml");
		new DomParser().writeXml(bean, f);
		SimulationBean copy = new DomParser().parseXml(f);
		assertEquals("/bg.jpg", copy.bgImage);
		assertEquals(2, copy.starSprite);
		assertEquals(0.5f, copy.particles.get(0).vx, 0);
		// An empty walls element comes back as an empty list, not as null.
		assertEquals(0, copy.walls.size());
	}
}
