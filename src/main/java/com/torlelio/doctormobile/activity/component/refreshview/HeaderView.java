/*
 * Collapsible header row for the pull-to-refresh list. It wraps an inflated layout whose height
 * starts at zero and is changed by RefreshListView as the finger moves. It records one of three
 * byte states, DOWN, UP and UPDATA, which the list reads to decide what a release does. Only
 * UPDATA changes the view, by showing the progress bar. headerHeight mirrors the last height set,
 * so the list can add deltas to it.
 */
package com.torlelio.doctormobile.activity.component.refreshview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.torlelio.doctormobile.R;

public class HeaderView extends RelativeLayout {
	public static final byte DOWN = 0;// 下拉刷新
	public static final byte UP = 1;// 松开刷新
	public static final byte UPDATA = 2;// 正在刷新
	private byte STATE = DOWN;
	private RelativeLayout relativeLayout;
	private ProgressBar progressBar;
	private int headerHeight=0;

	public HeaderView(Context context) {
		super(context);
		initView(context);
	}

	public void initView(Context context) {
		relativeLayout = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.part_refresh_view_header, null);
		LayoutParams params = new LayoutParams(
				LayoutParams.FILL_PARENT, 0);

		addView(relativeLayout, params);
		progressBar = (ProgressBar) relativeLayout
				.findViewById(R.id.progressBar);
	}

	public void setHeaderViewHeight(int headerViewHeight) {
		// Negative heights, e.g. from shrinking by more than the current height, are clamped to 0.
		if (headerViewHeight < 0) {
			headerViewHeight = 0;
		}

		LayoutParams layoutParams = (LayoutParams) relativeLayout
				.getLayoutParams();
		layoutParams.height = headerViewHeight;
		relativeLayout.setLayoutParams(layoutParams);
		headerHeight = headerViewHeight;
	}

	public void setState(byte STATE) {
		switch (STATE) {
		case DOWN:
			break;

		case UP:
			break;
		case UPDATA:
			progressBar.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
		this.STATE = STATE;
	}

	public int getHeadHeight() {
		return headerHeight;
	}

	public RelativeLayout getRelativeLayout() {
		return relativeLayout;
	}

	public void setLinearLayout(RelativeLayout relativeLayout) {
		this.relativeLayout = relativeLayout;
	}

	public byte getSTATE() {
		return STATE;
	}

	public void setSTATE(byte sTATE) {
		STATE = sTATE;
	}
}
