/*
 * Checks MyTools and RegExpValidatorUtils against sample strings, and checks that a ShrefUtil
 * write can be read back through a new instance opened under the same name.
 */
package com.almelix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

	@Test
	public void validators() {
		assertTrue(MyTools.isMobileNO("13800000000"));
		assertFalse(MyTools.isMobileNO("1380000000"));
		assertFalse(MyTools.isMobileNO("23800000000"));
		assertTrue(MyTools.isEmail("li.ming@example.com"));
		assertFalse(MyTools.isEmail("li.ming@example"));
		assertTrue(RegExpValidatorUtils.isEmail("li.ming@example.com"));
		assertTrue(RegExpValidatorUtils.IsNumber("172.5"));
		assertFalse(RegExpValidatorUtils.IsNumber(""));
		assertFalse(RegExpValidatorUtils.IsNumber("七十"));
	}

	@Test
	public void replaceStripsTagsEntitiesAndStrayWhitespace() {
		// The tags are removed, &nbsp; becomes a plain space and the trailing \r\n\t goes, leaving
		// the text and its comma.
		assertEquals("头痛 失眠,多梦", MyTools.replace("<p>头痛&nbsp;失眠,<b>多梦</b></p>\r\n\t"));
		assertEquals("", MyTools.replace(null));
	}

	@Test
	public void shrefUtilReadsNullForAMissingKey() {
		Context context = RuntimeEnvironment.getApplication();
		ShrefUtil shref = new ShrefUtil(context, "data");
		// A key that was never written reads as null rather than as an empty string.
		assertNull(shref.readString("user_name"));
		shref.write("user_name", "13800000000");
		// A fresh instance sees the value, so write stores it beyond the first object.
		assertEquals("13800000000", new ShrefUtil(context, "data").readString("user_name"));
	}
}
