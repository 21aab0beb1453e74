/*
 * Checks formatting and parsing rules without starting the activity: durations, like percentages
 * and grouped counts from YoutubeController, UTC timestamp parsing in Utils, and null results from
 * HttpUtils parsers on input they cannot read.
 */
package com.torvetra.tuber;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.torvetra.tuber.fragment.YoutubeController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

/** The rules the video rows and the player's details rest on. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void durationsRatingsAndCountsAreFormattedForDisplay() {
		// Hours stay unpadded while minutes and seconds take two digits; without hours the minutes
		// are still padded, e.g. PT4M gives 04:00.
		assertEquals("1:05:09", YoutubeController.convertDuration("PT1H5M9S"));
		assertEquals("04:00", YoutubeController.convertDuration("PT4M"));
		assertEquals("00:45", YoutubeController.convertDuration("PT45S"));
		assertEquals("", YoutubeController.convertDuration(null));
		// 69 likes of 69 + 31 ratings gives 69%; missing counts give 0%.
		assertEquals("69%", YoutubeController.calcGoodPercent("69", "31"));
		assertEquals("0%", YoutubeController.calcGoodPercent(null, ""));
		assertEquals("1,234,567", YoutubeController.formattedCount("1234567"));
		assertEquals("", YoutubeController.formattedCount(null));
	}

	@Test
	public void aUtcTimestampIsTheSameInstantInAnyZone() {
		// The default zone is saved and restored in finally so later tests run in their usual
		// zone.
		TimeZone zone = TimeZone.getDefault();
		try {
			TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
			// Under a zone with a nonzero offset, a parse that ignored the trailing Z would be off
			// by that offset; the expected millis are the UTC instant.
			assertEquals(1433116800000L, Utils.formatDateYMDHMSZ("2015-06-01T00:00:00Z"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void unreadableOrMissingBodiesParseToNull() {
		assertNull(HttpUtils.parseJsonSearch(null));
		assertNull(HttpUtils.parseJsonMovie("<html>quota exceeded</html>"));
		assertNull(HttpUtils.parseJsonVideoCategory("[1, 2]"));
	}
}
