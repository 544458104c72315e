/*
 * ListView with a pull-to-refresh header. Touch moves at the top of the list resize the
 * HeaderView, and on release its state decides whether to collapse or start a refresh.
 * startRefresh pins the header and calls the OnRefresh callback. endRefresh must be called
 * afterward to return to DOWN and hide the header, because moves are ignored while refreshing.
 */
package com.torlelio.doctormobile.activity.component.refreshview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

public class RefreshListView extends ListView {
	private HeaderView headerView;
	//移动比率
	private float RADIO=2.3f;
	
	private OnRefresh onRefresh;//刷新回调函数
	private float pointY;//按下的Y坐标
	public RefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public RefreshListView(Context context) {
		super(context);
		initView(context);
	}

	public void initView(Context context) {
		headerView = new HeaderView(context);
		addHeaderView(headerView);;
	}
	/**
	 * 核心代码是重写触摸事件
	 */
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			pointY=ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:							
			float curY = ev.getY();
			float scrollHeight=curY-pointY;
			pointY = curY;
			//列表在顶部时随手指调整Header高度
			if (headerView.getSTATE()!=HeaderView.UPDATA && getFirstVisiblePosition() == 0 && (scrollHeight / RADIO +headerView.getHeadHeight()) >= 0) {
				setHeadViewHeight(scrollHeight / RADIO);
				return true; // 拦截事件
			}
			break;		

		case MotionEvent.ACTION_UP:		
			switch (headerView.getSTATE()) {
			case HeaderView.DOWN:
				// Released before passing the threshold: the header shrinks by the view's height,
				// which the clamp turns into height 0.
				setHeadViewHeight(-headerView.getHeight());
				break;
			case HeaderView.UP:
				startRefresh();
				break;
			default:	
				break;	
			}					
			//更新刷新状态
			break;
		}
		return super.onTouchEvent(ev);
	}
	/**
	 * 设置HeadView高度
	 * @param value
	 */
	public void setHeadViewHeight(float value) {
		headerView.setHeaderViewHeight((int) (headerView.getHeadHeight() + value));
		if (headerView.getSTATE() != HeaderView.UPDATA) {// 如果不是正在刷新,修改了状态
			// More than 20 px arms a refresh on release. Heights of 1 to 20 px revert to DOWN, and
			// at 0 the state is left as it is.
			if (headerView.getHeadHeight()>20) {// 改为释放刷新
				headerView.setState(HeaderView.UP);
			} else if(headerView.getHeadHeight()>0){// 改回下拉刷新
				headerView.setState(HeaderView.DOWN);
			}
		}
	}
	/**
	 * 开始刷新状态
	 */
	public void startRefresh() {
		headerView.setState(HeaderView.UPDATA);
		// The state is set first so the resize below cannot change it. The header then moves to
		// exactly 20 px, e.g. 35 + (20 - 35) = 20.
		setHeadViewHeight(20-headerView.getHeadHeight());
		if(onRefresh!=null){
			onRefresh.OnRefreshListen();
		}
	}
	/**
	 * 完成刷新状态
	 */
	public void endRefresh(){
		headerView.setState(HeaderView.DOWN);
		setHeadViewHeight(-headerView.getHeadHeight());
	}
	public HeaderView getHeaderView() {
		return headerView;
	}

	public void setHeaderView(HeaderView headerView) {
		this.headerView = headerView;
	}


	public OnRefresh getOnRefresh() {
		return onRefresh;
	}

	public void setOnRefresh(OnRefresh onRefresh) {
		this.onRefresh = onRefresh;
	}
	
}
