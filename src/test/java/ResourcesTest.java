/*
 * Checks that each resource the running game loads can be read. These are image ids, two byte
 * resources that must open with the "MThd" MIDI header, a mesh for each mapping entry whose flag
 * has bit 2 set, tile pieces 1 to 5 in course world 0, and each listed string in every locale.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Every resource the game reads is there, in the format its reader reads. */
public class ResourcesTest {
	@Test
	public void everyResourceTheGameReadsIsThere() throws Exception {
		Phone.game();
		int[] images = { 15, 19, 20, 21, 22, 23 };
		for (int i = 0; i < images.length; i++)
			assertNotNull("image " + images[i], ResourceLoader.loadImage(images[i]));
		assertEquals("MThd", new String(ResourceLoader.readBytes(0), 0, 4));
		assertEquals("MThd", new String(ResourceLoader.readBytes(1), 0, 4));
		for (int i = 0; i < HoleScene.mappingCount; i++)
			if ((HoleScene.mappingTable[4 * i + 1] & 2) != 0)
				assertNotNull("mesh " + HoleScene.mappingTable[4 * i], HoleScene.findMesh(HoleScene.mappingTable[4 * i]));
		for (int piece = 1; piece <= 5; piece++)
			assertNotNull("tile piece " + piece, CourseView.getWorld(0).find(piece));
		int[] strings = { 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 20, 21, 22, 23, 30, 31, 32, 33, 40, 41, 42, 43,
				151, 152, 155, 156, 158 };
		for (int locale = 0; locale < ResourceLoader.getLocaleNames().length; locale++) {
			ResourceLoader.loadLocale(locale);
			for (int i = 0; i < strings.length; i++)
				assertTrue("string " + strings[i], ResourceLoader.getString(strings[i]).length() > 0);
		}
		// loadLocale changes global strings, so the locale saved in slot 2 is loaded again.
		ResourceLoader.loadLocale(SaveStore.getIntSlot(2));
	}
}
