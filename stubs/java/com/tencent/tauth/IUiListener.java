// Stand-in for Tencent QQ sign-in's com.tencent.tauth.IUiListener (not served by any registry).
package com.tencent.tauth;

/** Receives the result of a sign-in: the response JSON, an error, or a cancel. */
public interface IUiListener {

	void onComplete(Object response);

	void onError(UiError error);

	void onCancel();
}
