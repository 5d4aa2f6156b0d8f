// Stand-in for the Facebook SDK 3: answers from TestGraph; no network.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.List;

public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session session;
	private final GraphUserCallback meCallback;
	private final GraphUserListCallback friendsCallback;

	private Request(Session session, GraphUserCallback me, GraphUserListCallback friends) {
		this.session = session;
		meCallback = me;
		friendsCallback = friends;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback, null);
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, null, callback);
	}

	public void setParameters(Bundle parameters) {
	}

	/**
	 * The real SDK sends a Graph API call. This stub posts to the main looper and answers from
	 * TestGraph instead.
	 */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				complete();
			}
		});
	}

	void complete() {
		boolean open = session != null && session.isOpened();
		Response response = new Response(open ? null : new FacebookRequestError("No open session"));
		if (meCallback != null)
			meCallback.onCompleted(open ? TestGraph.me : null, response);
		else
			friendsCallback.onCompleted(open ? new ArrayList<GraphUser>(TestGraph.friends) : new ArrayList<GraphUser>(), response);
	}
}
