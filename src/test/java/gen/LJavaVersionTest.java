/*
 * Tests turning Java version strings into comparable ints, and comparing the running JVM with old
 * versions.
 */
package gen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LJavaVersionTest
{
	@Test
	public void parsesOldAndCurrentVersionStrings()
	{
		// Dotted parts weigh 10000, 1000 and 100, the update after '_' adds itself, and a '-b'
		// suffix adds nothing: 17.0.15 gives 170000 + 1500.
		assertEquals(16020, LJavaVersion.stringVersionToInt("1.6.0_20"));
		assertEquals(14200, LJavaVersion.stringVersionToInt("1.4.2-b28"));
		assertEquals(171500, LJavaVersion.stringVersionToInt("17.0.15"));
		assertEquals(210000, LJavaVersion.stringVersionToInt("21"));
	}

	@Test
	public void runningJvmComparesAsNewerThanOldVersions()
	{
		assertTrue(LJavaVersion.isVersionAtLeast("1.5.0"));
		assertFalse(LJavaVersion.isVersionLessThan("1.4.2"));
	}
}
