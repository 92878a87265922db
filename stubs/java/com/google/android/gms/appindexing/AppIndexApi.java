// Stand-in for Google app indexing's com.google.android.gms.appindexing.AppIndexApi (not served by any registry).
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public interface AppIndexApi {

	void start(GoogleApiClient client, Action action);

	void end(GoogleApiClient client, Action action);
}
