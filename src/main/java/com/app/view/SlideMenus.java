/*
 * Shows a paged strip of menu entries: a ViewPager whose pages a subclass builds, a row of page
 * dots under it, and a tips text that can replace both. Setting or extending the menu list happens
 * in a posted runnable. That runnable asks the subclass for the page count, rebuilds the dots and
 * installs a fresh adapter, so every page is rebuilt. Page views tag their clickable children with
 * MenuItem objects and use this class as the click listener. onClick hands the item to the
 * MenuCallback, then lets the subclass restyle the selection through onSelectMenuChange.
 */
package com.app.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.app.log.PLog;
import com.base.fun.R;

import java.util.ArrayList;

public abstract class SlideMenus extends RelativeLayout implements View.OnClickListener{
	protected ViewPager mViewPager;
	protected ViewPagerAdapter mAdapter;
	
	/**
	 * Number of pages the adapter reports. It is set only from calcuPagerCount when the list
	 * changes, so it is 0 and the pager is empty until a list is set.
	 */
	protected int mPagerCount = 0;    //bind ViewPager pager size
	/**
	 * Page whose dot is highlighted after the dots are rebuilt; this class only reads it, so it
	 * stays 0 here.
	 */
	protected int mCurrentPager = 0;
	protected TextView mTvTips;
	
	protected ArrayList<MenuItem> mMenuList = new ArrayList<MenuItem>();
	/**
	 * onClick skips this view as already selected. This class never assigns it; subclasses do so
	 * in onSelectMenuChange.
	 */
	protected View mCurrentSelectMenuView;
	
	protected LayoutInflater mLayoutInflater;
	/** listener callback**/
	public static interface MenuCallback{
		public void onClickMenu(MenuItem item);
	}
	/** data instance**/
	public static class MenuItem{
		/**
		 * Negative ids mark the add and delete buttons. Constructors without an id leave it at 0,
		 * so label-only items never match these.
		 */
		public static final int MENU_ADD = -1;
		public static final int MENU_DEL = -2;
		public int id;
		public int icon;
		public String label;
		
		public boolean isAddMenu(){
			return id == MENU_ADD;
		}
		public boolean isDelMenu(){
			return id == MENU_DEL;
		}
		public MenuItem(int id, int icon, String label) {
			super();
			this.id = id;
			this.icon = icon;
			this.label = label;
		}
		public MenuItem(String label){
			this.label = label;
		}
		public MenuItem(int id){
			this.id = id;
		}
		public String toString(){
			return "MenuItem [id=" + id + ", icon=" + icon + ", label=" + label
					+ "]";
		}
	}
	protected MenuCallback mCallback;
	public void setMenuCallback(MenuCallback callback){
		this.mCallback = callback;
	}
	@Override
	public void onClick(View v) {
		// Only views tagged with a MenuItem react, and tapping the view that is already selected
		// does nothing.
		if (v.getTag() != null && v.getTag() instanceof MenuItem) {
			if (v != mCurrentSelectMenuView) {
				MenuItem item = (MenuItem) v.getTag();
				logd("click menu : " + item);
				// The callback is optional and runs before the selection change, so while it runs
				// mCurrentSelectMenuView still holds the old selection.
				if (mCallback != null) {
					mCallback.onClickMenu(item);
				}
				// Passes the old selection too, so the subclass can restyle both views.
				onSelectMenuChange(v, mCurrentSelectMenuView, item);
			}
		}
	}
	protected void onSelectMenuChange(View newMenu, View oldMenu, MenuItem item){}
	
	private Context mContext;
	private LinearLayout mLytPoint;
	public SlideMenus(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public SlideMenus(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public SlideMenus(Context context) {
		super(context);
		init(context);
	}
	private void init(Context context){
		this.mContext = context;
		// Kept for subclasses that inflate their page views.
		mLayoutInflater = LayoutInflater.from(context);
		LayoutInflater inflater = (LayoutInflater) context.
				getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates with this view as parent, so the children exist before initView looks them up
		// by id.
		inflater.inflate(R.layout.lyt_slidemenus, this);
		
		initView();
	}
	private void initView(){
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mLytPoint = (LinearLayout) findViewById(R.id.lyt_point);
		mTvTips = (TextView) findViewById(R.id.tv_tips);
		mViewPager.setOnPageChangeListener(mPagerChangeListener);
		mAdapter = new ViewPagerAdapter();
		// The first adapter reports zero pages, because mPagerCount is still 0.
		mViewPager.setAdapter(mAdapter);
	}
	/** showing tips vs menu**/
	public void setTipsText(String text){
		mTvTips.setText(text);
	}
	public void setShowMenusMode(){
		mTvTips.setVisibility(GONE);
		mViewPager.setVisibility(VISIBLE);
		mLytPoint.setVisibility(VISIBLE);
	}
	public void setShowTipsMode(String tips){
		setTipsText(tips);
		mTvTips.setVisibility(VISIBLE);
		mViewPager.setVisibility(GONE);
		mLytPoint.setVisibility(GONE);
	}
	/**
	 * Runs through the view's message queue on the UI thread. It keeps the caller's list object
	 * itself. It replaces the adapter instead of notifying the old one, so the ViewPager drops all
	 * old pages and asks for new ones with the new count.
	 */
	protected void refreshMenuList(final ArrayList<MenuItem> list){
		Runnable readRun = new Runnable() {
			@Override
			public void run() {
				mMenuList = list;
				mPagerCount = calcuPagerCount();
				refreshPagerCount(mPagerCount);
				mAdapter = new ViewPagerAdapter();
				mViewPager.setAdapter(mAdapter);
			}
		};
		post(readRun);
	}
	public void setMenuList(ArrayList<MenuItem> list){
		refreshMenuList(list);
	}
	/**
	 * Appends a label-only item (id 0) to the current list inside the posted runnable, then does
	 * the same rebuild as refreshMenuList.
	 */
	public void addMenuItem(final String label){
		Runnable readRun = new Runnable() {
			@Override
			public void run() {
				mMenuList.add(new MenuItem(label));
				mPagerCount = calcuPagerCount();
				refreshPagerCount(mPagerCount);
				mAdapter = new ViewPagerAdapter();
				mViewPager.setAdapter(mAdapter);
			}
		};
		post(readRun);
	}
	
	/**
	 * The dots must exist before setPointIndex can colour them.
	 */
	protected void refreshPagerCount(int pagerCount){
		genratePoint(pagerCount);
		setPointIndex(mCurrentPager);
	}
	
	private int getDimen(int id){
		return (int) mContext.getResources().getDimension(R.dimen.margin_slidemenus_point);
	}
	/**
	 * Adds one plain ImageView per page. Its margin on all four sides comes from
	 * R.dimen.margin_slidemenus_point, and setPointIndex supplies its drawable.
	 */
	private void genratePoint(int pagerCount){
		mLytPoint.removeAllViews();
		
		int margin = getDimen(R.dimen.margin_slidemenus_point);
		for (int i = 0; i < pagerCount; i++) {
			ImageView point = new ImageView(mContext);
			LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, 
					LayoutParams.WRAP_CONTENT);
			params.setMargins(margin, margin, margin, margin);
			mLytPoint.addView(point, params);
		}
	}
	private void setPointIndex(int index){
		int count = mLytPoint.getChildCount();
		logd("setPointIndex -- " + index + "/" + count);
		if (count == 0) return;
		// An index past the last dot falls back to the first: with 3 dots, index 5 highlights dot
		// 0.
		if (count <= index) index = 0;
		for (int i = 0; i < count; i++) {
			View p = mLytPoint.getChildAt(i);
			p.setBackgroundResource(index == i ? R.drawable.icon_slide_point_selected
					: R.drawable.icon_slide_point);
		}
	}
	/**
	 * Only page selection matters here, to move the highlighted dot; the scroll callbacks do
	 * nothing.
	 */
	private ViewPager.OnPageChangeListener mPagerChangeListener = new ViewPager.OnPageChangeListener() {
		public void onPageSelected(int pos) {
			setPointIndex(pos);
		}
		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			
		}
		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
	class ViewPagerAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			return mPagerCount;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its own view, so identity is enough.
			return view == object;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// The subclass builds the page. The adapter adds it to the pager and returns it as the
			// key that destroyItem later removes.
			View root = SlideMenus.this.instantiateItem(container, position);
			((ViewPager) container).addView(root);
			return root;
		}
	}
	
	/**
	 *  pager size, setting in child 
	 */
	protected abstract int calcuPagerCount();
	
	/**
	 *  generate item view in ViewPager
	 */
	protected abstract View instantiateItem(ViewGroup container, final int position);
	
	private void logd(String msg){
		PLog.d("SlideMenus", "SlideMenus -- " + msg);
	}
	private void loge(String msg){
		PLog.e("SlideMenus", "SlideMenus -- " + msg);
	}
}
