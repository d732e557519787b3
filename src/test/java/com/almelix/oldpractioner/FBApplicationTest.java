/*
 * Checks the application's startup work: copying the city database that CityDAO reads, and the
 * location fix that sets AllStaticMessage.locCity. The reported city comes from the system
 * property named by LocationClient.CITY_PROPERTY.
 */
package com.almelix.oldpractioner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.almelix.db.CityDAO;
import com.almelix.url.AllStaticMessage;
import com.baidu.location.LocationClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FBApplicationTest {

	@After
	public void clearCity() {
		// Cleared after each test so that a later application start sees no city.
		System.clearProperty(LocationClient.CITY_PROPERTY);
	}

	@Test
	public void startCopiesTheCityDatabaseThatCityDaoReads() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof FBApplication);
		assertTrue(app.getDatabasePath("city.db").isFile());
		assertEquals(3, new CityDAO(app).findIdByCity("上海市"));
		// An unknown city gives 0.
		assertEquals(0, new CityDAO(app).findIdByCity("不存在市"));
	}

	@Test
	public void locationFixSetsTheCityAndFallsBackWithoutOne() {
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("北京市", AllStaticMessage.locCity);

		System.setProperty(LocationClient.CITY_PROPERTY, "广州市");
		// onCreate is run again by hand to take a second fix with the property set.
		RuntimeEnvironment.getApplication().onCreate();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("广州市", AllStaticMessage.locCity);
	}
}
