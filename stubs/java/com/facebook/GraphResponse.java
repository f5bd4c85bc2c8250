package com.facebook;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph response: the answer's JSON, or its error.
 */
public class GraphResponse {

	private final JSONObject graphObject;
	private final FacebookRequestError error;

	GraphResponse(JSONObject graphObject, FacebookRequestError error) {
		this.graphObject = graphObject;
		this.error = error;
	}

	public FacebookRequestError getError() {
		return error;
	}

	public JSONObject getJSONObject() {
		return graphObject;
	}
}
