/*
 * Lets the user pick one contact from a contact list handed over as JSON, and returns the picked
 * user's id to the caller as an activity result. initData parses the list, removes the signed-in
 * user, sorts it and gives it to the adapter. The search box refilters that list, the side bar
 * jumps to a letter, and a row click records the picked position. Confirm reads that position back
 * through the adapter, so the pick refers to the list currently shown. Invalid input data and an
 * out-of-range pick end the screen with RESULT_CANCELED, while confirming with no pick only shows
 * a prompt.
 */
package com.soldelor.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.base.AppManager;
import com.app.base.BaseCustActionbarActivity;
import com.app.contacts.ContactListAdapter;
import com.app.contacts.ContactsHelper;
import com.app.contacts.SideBar;
import com.app.utils.JsonTools;
import com.app.utils.SimpleTextWatcher;
import com.soldelor.app.R;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.global.Config;
import com.soldelor.app.global.Const_Values;
import com.soldelor.app.response.ResGetContactListBean;
import com.soldelor.app.response.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class FriendSelectListActivity extends BaseCustActionbarActivity {
	/**
	 * Mode values are read from the extra "key_frdselect_mode"; in this class they only choose the
	 * action-bar title in initData.
	 */
	public static final int MODE_GROUPOWNER_MOVE = 1;
	public static final int MODE_GROUPMEM_DEL = 2;
	
	
	private ListView mListView;
	private MyAdapter mAdapter;
	private List<UserInfo> mDataList;
	
	private int mCurrentMode = MODE_GROUPOWNER_MOVE;
	/**
	 * Position of the picked row in the adapter's current list, which may be a filtered one; -1
	 * means nothing is picked. Item clicks set it, and every change of the filter text resets it
	 * to -1.
	 */
	private int mSelectedIndex = -1;
	
	private TextView mTvconfirm;
	private String mJsonData = "";
	
	protected EditText mEtSearch;
	protected ImageView mImgSearch;
	protected SideBar mSideBar;   
	
	
	
	/**
	 * Starts this screen for a result, so srcCtx must be an Activity because of the cast. When
	 * jsonData is null or empty no screen is started, and the caller gets no result at all.
	 */
	public static void jumpToFriendSelectListActivity(Context srcCtx, 
			int mode, 
			String jsonData,
			int requestCode) {
        Intent it = new Intent(srcCtx, FriendSelectListActivity.class);
        it.putExtra("key_frdselect_mode", mode);
        it.putExtra("key_frdselect_data", jsonData);
        if (!TextUtils.isEmpty(jsonData)) {
        	
        	((Activity) srcCtx).startActivityForResult(it, requestCode);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
    	
        super.onDestroy();
    }
    
    

    @Override
    protected int getLayoutId() {
        return R.layout.activity_friendselect_list;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_confirm:
        	doCommit();
            break;
        case R.id.img_back:
        	onBackPressed();
            break;
        }
    }

    
    
    /**
     * Confirm handler. With nothing picked it only shows a toast and the screen stays open.
     * Otherwise it closes the screen, returning RESULT_OK with the picked user's id under
     * "key_frdselect_return", or RESULT_CANCELED if the index no longer fits the adapter.
     */
    private void doCommit() {
    	if (mSelectedIndex == -1) {
    		toast("请选择好友");
    	}
    	else {
    		if (mSelectedIndex >= mAdapter.getCount()) {
    			toast("数据异常！！！");
    			setResult(RESULT_CANCELED);
    		}
    		else {
    			UserInfo userinfo = (UserInfo) mAdapter.getItem(mSelectedIndex);
    			Intent intent = new Intent();
    			intent.putExtra("key_frdselect_return", userinfo.getUserId());
    			
    			setResult(RESULT_OK, intent);	
    		}
    		
    		AppManager.getAppManager().finishActivity();
    	}
    }
    
    
    @Override
    protected void initView() {
        super.initView();
        
        mListView = (ListView) findViewById(R.id.listview);
        mEtSearch = (EditText) findViewById(R.id.filter_edit);
        mImgSearch = (ImageView) findViewById(R.id.img_search);
        
        mSideBar = (SideBar) (findViewById(R.id.sidebar));
        
        
        TextView tvWord = (TextView) findViewById(R.id.tv_word);
        mTvconfirm = (TextView) findViewById(R.id.tv_confirm);
        mSideBar.setTextView(tvWord);
        // Each text change refilters the list, while focus changes only hide or show the search
        // icon.
        mEtSearch.addTextChangedListener(mSearchChangedListener);
        mEtSearch.setOnFocusChangeListener(mSearchOnFocusChangedListener);
        
        
        mSideBar.setOnTouchingLetterChangedListener(new MyOnTouchingLetterChangedListener());
        
        mListView.setOnItemClickListener(mOnItemClickListener);
        
        mTvconfirm.setOnClickListener(this);
        findViewById(R.id.img_back).setOnClickListener(this);

    }

    @Override
    protected boolean needPushStack() {
        return true;
    }

    @Override
    protected void initData() {
        super.initData();
        // A missing or empty data extra, JSON that does not parse, or a list with no entries ends
        // the screen with RESULT_CANCELED before the mode is read or any list is built.
        Intent intent = getIntent();
        if (!intent.hasExtra("key_frdselect_data")) {
        	setResult(RESULT_CANCELED);
        	AppManager.getAppManager().finishActivity();
        	return;
        }
        mJsonData = intent.getStringExtra("key_frdselect_data");
        if (TextUtils.isEmpty(mJsonData)) {
        	setResult(RESULT_CANCELED);	
        	AppManager.getAppManager().finishActivity();
        	return;
        }
        
        
        ResGetContactListBean transformData = (ResGetContactListBean) JsonTools.json2BeanObject(mJsonData, ResGetContactListBean.class);
        if (transformData == null 
        		|| transformData.getList() == null 
        		|| transformData.getList().size() == 0) {
        	setResult(RESULT_CANCELED);
        	AppManager.getAppManager().finishActivity();
        	return;
        }
        
        
        
        // A missing mode extra defaults to MODE_GROUPMEM_DEL, and a value matching neither mode
        // keeps the generic title.
        mCurrentMode = intent.getIntExtra("key_frdselect_mode", MODE_GROUPMEM_DEL);
        
        String title = "好友选择";
        if (mCurrentMode == MODE_GROUPMEM_DEL) {
        	title = "踢出群友选择";
        }
        else if (mCurrentMode == MODE_GROUPOWNER_MOVE) {
        	title = "群主转移选择";
        }
        
        mMyActionBar.setTitle(title);
        mTvconfirm.setText("选择");
        
        // The parsed list becomes the master list. The own entry is removed and the list is sorted
        // before the adapter sees it, so the positions the side bar looks up match the order
        // shown.
        mDataList = transformData.getList();
        cutData();
        ContactsHelper.sortContactList(mDataList);
        
        mAdapter = new MyAdapter(this);
        mListView.setAdapter(mAdapter);
        mAdapter.setDataList(mDataList);
    }
    
    /**
     * Removes the signed-in user from the list by comparing the own user id with both getUserId()
     * and getId() of each entry. Only the first match is removed, and the break also stops the
     * index loop from running on over a list that has just shifted.
     */
    private void cutData() {
    	String myid = UserStateMgr.getInstance().getUserState().getSelfInfo().getUserId();
    	
    	for (int i = 0; i < mDataList.size(); i++) {
    		UserInfo user = mDataList.get(i);
    		if (myid.equals(user.getUserId()) 
    				|| myid.equals(user.getId())) {
    			mDataList.remove(i);
    			break;
    		}
    	}
    }
    
    
    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * @param filterStr
     */
    protected void filterData(String filterStr) {
        // An empty filter shows the master list itself. Otherwise a new list keeps the users whose
        // nick contains the text or whose non-empty pinyin contains it; for example, the filter
        // "ab" keeps a user with pinyin "xaby". Matching is case-sensitive.
        List<UserInfo> filterDateList = new ArrayList<UserInfo>();
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = mDataList;
        } else {
            filterDateList.clear();
            if (mDataList != null) {
            	for (UserInfo sortModel : mDataList) {
            		String name = sortModel.getNick();
            		String pinyin = sortModel.getPinyin();
            		if (name.indexOf(filterStr.toString()) != -1
            				|| !TextUtils.isEmpty(pinyin) && pinyin.contains(filterStr)) {
            			filterDateList.add(sortModel);
            		}
            	}
            }
        }

        // Positions change with every refilter, so the previous pick is dropped rather than left
        // pointing at a different user.
        mSelectedIndex = -1;
        mAdapter.setDataList(filterDateList);
    }
    
    /**
     * 为ListView填充数据
     */
    public class MyAdapter extends ContactListAdapter {

        public MyAdapter(Context ctx) {
            super(ctx);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
        	View view = convertView;
        	ViewHolder holder;
        
        	final UserInfo bean = (UserInfo) getItem(position);
        	if (view == null) {
        		holder = new ViewHolder();
        		
        		view = mLayoutInflater.inflate(R.layout.item_friendlist_select, null);
        		holder.icon = (ImageView) view.findViewById(R.id.icon);
        		holder.imgSelect = (ImageView) view.findViewById(R.id.img_select);
        		holder.tvLable = (TextView) view.findViewById(R.id.tv_label);
        		holder.tvCultivar = (TextView) view.findViewById(R.id.tv_cultivar);
        		holder.tvGender = (TextView) view.findViewById(R.id.tv_gender);
        		
        		view.setTag(holder);
        	}
        	else {
        		holder = (ViewHolder)view.getTag();
        	}       	
        	// The check mark is taken from mSelectedIndex on every bind, so a recycled row never
        	// keeps a mark that belonged to another position.
        	holder.imgSelect.setBackgroundResource(position == mSelectedIndex ? R.drawable.icon_bm_niugou_yes : R.drawable.icon_bm_niugou_no);

			if (bean != null) {
				holder.tvLable.setText(bean.getPetnick());
				holder.tvCultivar.setText(bean.getCultivarname());
				// The row shows the pet nick, the cultivar name, and the gender label joined to
				// the age with " | ".
				holder.tvGender.setText(Const_Values.PETGENDER.getLabel(bean.getGender()) + " | "+bean.getAge());
				if (bean.getDefaulticon() != null) {
					String iconUrl = Config.getDownlaodUrl(bean.getDefaulticon());

					ImageLoader.getInstance().displayImage(iconUrl, holder.icon, ContactsHelper.getGroupImageLoaderOption());
				} else {
					// Cancelling the pending load stops an image requested earlier for this
					// recycled row from landing on top of the default icon.
					ImageLoader.getInstance().cancelDisplayTask(holder.icon);
					holder.icon.setImageResource(R.drawable.icon_con_default);
				}
			}
            
            return view;
        }
        
        class ViewHolder
        {
    		ImageView icon;
    		ImageView imgSelect;
    		TextView tvLable;
    		TextView tvCultivar;
    		TextView tvGender;
        }
        
    }
    
    
	protected class MyOnTouchingLetterChangedListener implements SideBar.OnTouchingLetterChangedListener {
	    
	    @Override
	    public boolean onTouchingLetterChanged(String s) {
	        //该字母首次出现的位置
	        int position = mAdapter.getPositionForSection((s.charAt(0)));
	        // Only the first character of the touched letter is used. A position outside the list,
	        // such as -1 for a letter with no entries, leaves the list where it is and returns
	        // false.
	        if (position > -1 && position < mListView.getCount()) {
	        	mListView.setSelection(position);
	            return true;
	        }
	        return false;
	        
	    }
	}
	
	/**
     * 搜索框输入文字监听
     */
    protected SimpleTextWatcher mSearchChangedListener = new SimpleTextWatcher() {

        @Override
        public void afterTextChanged(Editable s) {
            filterData(s.toString());
        }
    };

    /**
     * 搜索框焦点变化事件监听
     */
    protected View.OnFocusChangeListener mSearchOnFocusChangedListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
        	mImgSearch.setVisibility(hasFocus ? View.INVISIBLE : View.VISIBLE);
        }
    };
    
    
    
    AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	View cbx = view.findViewById(R.id.img_select);
            if (cbx != null) {
            	// Only rows currently on screen are children, so only these are unmarked here;
            	// off-screen rows get the right mark from getView when they are bound again.
            	for (int i = 0; i < parent.getChildCount(); i++) {
					View child = parent.getChildAt(i);
					child.findViewById(R.id.img_select).setBackgroundResource(R.drawable.icon_bm_niugou_no);
				}
            
            	((ImageView)cbx).setBackgroundResource(R.drawable.icon_bm_niugou_yes);
            	
            	// The position indexes the adapter's current list, which is the list doCommit
            	// reads back.
            	mSelectedIndex = position;
            }
        }
    };
    
    
}
