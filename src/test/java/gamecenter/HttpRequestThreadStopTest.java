/*
 * Checks that stopThread ends a started HttpRequestThread, built with a null argument, within
 * three seconds.
 */
package gamecenter;

import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class HttpRequestThreadStopTest {

	@Test
	public void stopThreadEndsTheWaitingWorker() throws Exception {
		HttpRequestThread t = new HttpRequestThread(null);
		t.start();
		Thread.sleep(200);
		t.stopThread();
		t.join(3000);
		assertFalse(t.isAlive());
	}
}
