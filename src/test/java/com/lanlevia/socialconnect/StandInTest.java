/*
 * Calls the app's FBUtility directly, with a token StandIn issued, to show that its Graph requests
 * reach StandIn's user data. The listener stores the reply in a field, waitUntil polls that field,
 * and the reply is parsed as JSON.
 */
package com.lanlevia.socialconnect;

import static org.junit.Assert.assertEquals;

import com.lanlevia.socialconnect.api.RequestCode;
import com.lanlevia.socialconnect.facebook.FBUtility;
import com.lanlevia.socialconnect.listener.RequestListener;
import com.lanlevia.socialconnect.model.User;

import org.json.JSONObject;
import org.junit.Test;

import standin.StandIn;

public class StandInTest extends AppTestCase {

	private String answer;

	@Test
	public void appCodeReachesTheStandInThroughTheMappedNames() throws Exception {
		String userId = StandIn.facebook().addUser("Anna Berg", "avatar1.png");
		User.getInstace().setFacebook_token(StandIn.facebook().token(userId));
		FBUtility.getInstance().getUserInformation(new RequestListener() {
			public void onRequestInit() {
			}

			public void onComplete(RequestCode requestCode, Object response) {
				answer = (String) response;
			}

			public void onException(Throwable e, RequestCode requestCode) {
				// A failure is stored too, so the wait ends and the JSON parse fails loudly
				// instead of the test waiting on.
				answer = "failed: " + e;
			}
		});
		waitUntil(() -> answer != null);
		JSONObject user = new JSONObject(answer);
		assertEquals(userId, user.getString("id"));
		assertEquals("Anna Berg", user.getString("name"));
	}
}
