/*
 * Activity base that replaces the system action bar with a MyActionBar view, titled from
 * getActionBarTitle and reporting its clicks back to this activity. A back click runs
 * onBackPressed; the other click callbacks do nothing unless a subclass overrides them. Also gives
 * empty-text checks for text views and strings.
 */
package com.app.base;

import android.support.v7.app.ActionBar;
import android.widget.TextView;

import com.app.utils.StringUtils;
import com.app.view.MyActionBar;

/**
 * 替换了Actionbar, 自定义 的actionbar activity; 如果不需要显示actionbar请用 BaseActivity, 如果程序有这种加就
 * 只要继承这个类就行了;
 * 
 */
public abstract class BaseCustActionbarActivity extends BaseActivity implements
		MyActionBar.MyActionBarEvent {

	protected MyActionBar mMyActionBar;

	@Override
	protected boolean hasBackButton() {
		return false;
	}

	
	/**
	 * 如果需要自己显示actionbar 用这种 向下面一样的方法初始化; 注意actionbar必须已经存在;否则会出错;并且实现
	 * actionbarevent接口;处理监听;
	 * 
	 */
	@Override
	protected void initActionBar(ActionBar actionBar) {
		// With no action bar nothing is installed and mMyActionBar stays null, so subclasses must
		// check it before use.
		if (actionBar != null) {
			// setDisplayOptions(int) replaces every option, so only the custom view is shown: no
			// title, home or logo.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			mMyActionBar = new MyActionBar(this);
			mMyActionBar.setTitle(getActionBarTitle());
			mMyActionBar.addCallback(this);
			actionBar.setCustomView(mMyActionBar);
		}
	}

	/*
	 * actionbarevent 接口方法实现
	 */
	@Override
	public void onBackClick() {
		this.onBackPressed();
	}

	@Override
	public void onTitleClick() {

	}

	@Override
	public void onActionClick() {

	}

	@Override
	public void onCenterLeftClick() {
	}

	@Override
	public void onCenterRightClick() {

	}

	/** 判定textview,edittext 是否为空 */
	protected boolean isEmptyText(TextView tv) {

		// A null view, null text, or text that StringUtils counts as empty all return true.
		if (tv == null || tv.getText() == null
				|| StringUtils.isEmpty(tv.getText().toString())) {
			return true;
		}
		return false;
	}

	/** 判定 字符串 是否为空 */
	protected boolean isEmptyText(String text) {

		if (text == null || text == null || StringUtils.isEmpty(text)) {
			return true;
		}
		return false;
	}

}
