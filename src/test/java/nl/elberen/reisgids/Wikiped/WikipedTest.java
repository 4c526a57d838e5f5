/*
 * Checks the Wikiped classes on the plain JVM. ResultParser stops at a malformed entry, returns
 * the error text and keeps the earlier items. LongLatToString and translateFeature format
 * coordinates and feature names. WikiDataHandler.copyFrom copies each item, while Sessie.copyFrom
 * shares them.
 */
package nl.elberen.reisgids.Wikiped;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WikipedTest {
	@Rule
	public TemporaryFolder map = new TemporaryFolder();

	@Test
	public void parserGeeftDeFoutTekstEnHoudtDeEerdereItems() throws Exception {
		// The second entry's latitude is not a number, so parsing fails after the first entry is
		// stored.
		File f = map.newFile("geonames.xml");
		Files.write(f.toPath(), ("<geonames><entry><title>Dom</title><lat>52.09</lat><lng>5.12</lng></entry>"
				+ "<entry><title>Mast</title><lat>noord</lat></entry></geonames>").getBytes(StandardCharsets.UTF_8));
		WikiDataHandler w = new WikiDataHandler();
		String fout = new ResultParser().ParseFeedHeader(f.toURI().toURL(), w);
		// The returned text doubles as the assertion message, so a failure shows what came back.
		assertTrue(fout, fout.contains("NumberFormatException"));
		assertEquals(1, w.Items.size());
		assertEquals("Dom", w.Items.get(0).title);
		assertEquals(52.09, w.Items.get(0).lat, 0);
	}

	@Test
	public void longLatToStringEnTranslateFeature() {
		// The sign picks the letter: -33.87 gives Z and -4.89 gives W. Minutes are cut off, not
		// rounded: 0.87 × 60 = 52.2 gives 52, and 0.21 × 60 = 12.6 gives 12.
		assertEquals("33&deg;52'Z 151&deg;12'O", WikiDataHandler.LongLatToString(-33.87, 151.21).toString());
		assertEquals("52&deg;22'N 4&deg;53'W", WikiDataHandler.LongLatToString(52.37, -4.89).toString());
		// null gives an empty string, a known feature is translated and an unknown one passes
		// through unchanged.
		assertEquals("", WikiDataHandler.translateFeature(null));
		assertEquals("Plaats", WikiDataHandler.translateFeature("city"));
		assertEquals("vulkaan", WikiDataHandler.translateFeature("vulkaan"));
	}

	@Test
	public void copyFromMaaktEigenKopieenSessieDeeltZe() {
		WikiDataHandler bron = new WikiDataHandler();
		WikiDataHandler.Item itm = bron.new Item();
		itm.title = "Dom";
		bron.Items.add(itm);
		WikiDataHandler kopie = new WikiDataHandler();
		assertFalse(kopie.getHeeftData());
		kopie.copyFrom(bron);
		// Renaming the source after copyFrom leaves the copy at Dom, so each item was copied.
		itm.title = "Domtoren";
		assertTrue(kopie.getHeeftData());
		assertEquals("Dom", kopie.Items.get(0).title);

		Sessie s = new Sessie();
		s.Add(52.09, 5.12, "Dom", "Toren", "https://nl.wikipedia.org/wiki/Domtoren_(Utrecht)", 1.5);
		Sessie andere = new Sessie();
		andere.Add(0, 0, "Oud", "", "", 0);
		// The old item is replaced and the same item object is shared, unlike in WikiDataHandler.
		andere.copyFrom(s);
		assertEquals(1, andere.Items.size());
		assertSame(s.Items.get(0), andere.Items.get(0));
		assertEquals("Toren", andere.Items.get(0).descrip);
	}
}
