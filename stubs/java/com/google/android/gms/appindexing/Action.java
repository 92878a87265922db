// Stand-in for Google app indexing's com.google.android.gms.appindexing.Action (not served by any registry).
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

	public static final String TYPE_VIEW = "http://schema.org/ViewAction";

	private Action() {
	}

	/** The stand-in keeps none of the action's details, since nothing is indexed. */
	public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
		return new Action();
	}
}
