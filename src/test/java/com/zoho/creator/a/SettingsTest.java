/*
 * Checks that SkyDeskUtil.initialization, reading the app's resources, points both static server
 * URLs at the local server and turns customer portal off. No test server is started.
 */
package com.zoho.creator.a;

import static org.junit.Assert.assertEquals;

import com.SkyDeskUtil;
import com.zoho.creator.jframework.ZOHOCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Test
	public void theShippedSettingsPointTheClientAtTheLocalServer() {
		Properties zcProps = SkyDeskUtil.initialization(RuntimeEnvironment.getApplication().getResources());
		assertEquals("http://127.0.0.1:8765", ZOHOCreator.getCreatorURL());
		assertEquals("http://127.0.0.1:8765", ZOHOCreator.getAccountsURL());
		assertEquals("false", zcProps.getProperty("customerportal"));
	}
}
