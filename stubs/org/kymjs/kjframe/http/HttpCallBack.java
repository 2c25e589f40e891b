// Stand-in for KJFrame's HttpCallBack: the result of a KJHttp request, called on the main
// thread. onSuccess(byte[]) hands the body on to onSuccess(String) (UTF-8) unless overridden;
// a download calls onLoading while writing and then onSuccess(byte[]) with null (the file is at
// the save path).
package org.kymjs.kjframe.http;

import java.io.UnsupportedEncodingException;

public abstract class HttpCallBack {

	public void onPreStart() {
	}

	public void onSuccess(String t) {
	}

	public void onSuccess(byte[] t) {
		if (t != null) {
			try {
				onSuccess(new String(t, "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				onSuccess(new String(t));
			}
		}
	}

	public void onLoading(long count, long current) {
	}

	public void onFailure(int errorNo, String strMsg) {
	}

	public void onFinish() {
	}
}
