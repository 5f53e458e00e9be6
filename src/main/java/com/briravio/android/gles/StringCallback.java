/*
 * Receives a single string result; DefaultGlesFactory passes one to each map task.
 */
package com.briravio.android.gles;

public interface StringCallback {
	
	public void onValue(String result);
}
