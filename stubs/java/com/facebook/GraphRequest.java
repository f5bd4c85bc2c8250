package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Stand-in for the Facebook SDK's Graph requests. The Graph service is not rebuilt: the stand-in's
 * graph holds the JSON that a run or a test puts under a path ("me", "me/friends", ...), and a
 * request answers from it, on the main looper. A request with no token, or for a path with
 * nothing under it, answers an error; DELETE on "me" revokes the sign-in.
 */
public class GraphRequest {

	public interface Callback {
		void onCompleted(GraphResponse response);
	}

	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private static final Map<String, JSONObject> graph = new HashMap<String, JSONObject>();

	private final AccessToken accessToken;
	private final String graphPath;
	private final Callback callback;
	private HttpMethod httpMethod = HttpMethod.GET;

	private GraphRequest(AccessToken accessToken, String graphPath, Callback callback) {
		this.accessToken = accessToken;
		this.graphPath = graphPath;
		this.callback = callback;
	}

	/**
	 * Puts the graph's JSON under a path; null takes away what is there.
	 */
	public static synchronized void putGraphObject(String graphPath, JSONObject object) {
		graph.put(graphPath, object);
	}

	public static GraphRequest newMeRequest(AccessToken accessToken, final GraphJSONObjectCallback callback) {
		return new GraphRequest(accessToken, "me", new Callback() {
			@Override
			public void onCompleted(GraphResponse response) {
				callback.onCompleted(response.getJSONObject(), response);
			}
		});
	}

	public static GraphRequest newGraphPathRequest(AccessToken accessToken, String graphPath, Callback callback) {
		return new GraphRequest(accessToken, graphPath, callback);
	}

	/**
	 * The graph answers a path's whole JSON, whatever fields or limit the parameters ask for.
	 */
	public void setParameters(Bundle parameters) {
	}

	public void setHttpMethod(HttpMethod httpMethod) {
		this.httpMethod = httpMethod;
	}

	public void executeAsync() {
		// The answer is read here, on the calling thread, before the callback is posted; the SDK
		// runs the request on a background thread.
		final GraphResponse response = answer();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(response);
			}
		});
	}

	private GraphResponse answer() {
		if (accessToken == null) {
			return new GraphResponse(null, new FacebookRequestError("Not signed in to Facebook."));
		}
		if (httpMethod == HttpMethod.DELETE && graphPath.equals("me")) {
			AccessToken.setCurrentAccessToken(null);
			return new GraphResponse(new JSONObject(Collections.singletonMap("success", true)), null);
		}
		synchronized (GraphRequest.class) {
			JSONObject object = graph.get(graphPath);
			if (object == null) {
				return new GraphResponse(null, new FacebookRequestError("Nothing in the graph under " + graphPath + "."));
			}
			return new GraphResponse(object, null);
		}
	}
}
