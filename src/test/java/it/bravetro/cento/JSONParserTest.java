/*
 * Checks that makeHttpRequest swallows a failed connection and hands back an empty JSONObject
 * instead of throwing.
 */
package it.bravetro.cento;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {

	@Test
	public void aHostWithNothingListeningGivesAnEmptyObject() {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userid", "1"));
		// Nothing listens on port 9, so the request fails before any JSON is read and the catch
		// returns the empty object.
		JSONObject json = new JSONParser().makeHttpRequest("http://www.game-server.example:9/100/app/42/get_profile.php", "GET", params);
		assertEquals(0, json.length());
	}
}
