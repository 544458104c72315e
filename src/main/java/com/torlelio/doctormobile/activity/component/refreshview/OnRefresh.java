/*
 * Callback run by RefreshListView when a pull-to-refresh starts.
 */
package com.torlelio.doctormobile.activity.component.refreshview;

public interface OnRefresh {
	public void OnRefreshListen();
}
