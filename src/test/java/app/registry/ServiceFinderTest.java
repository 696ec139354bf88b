/*
 * Loads Runnable services through ServiceFinder from the test class path and expects exactly one,
 * a Thread, then an empty set from a second call with the same loader.
 */
package app.registry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Set;
import org.junit.Test;

public class ServiceFinderTest {

	@Test
	public void readsServiceFileSkippingCommentsAndBlankLines() {
		Set<Runnable> services = ServiceFinder.loadServices(Runnable.class, getClass().getClassLoader());
		assertEquals(1, services.size());
		assertTrue(services.iterator().next() instanceof Thread);
		// the file is read once per process
		assertTrue(ServiceFinder.loadServices(Runnable.class, getClass().getClassLoader()).isEmpty());
	}
}
