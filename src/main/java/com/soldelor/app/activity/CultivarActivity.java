/*
 * Shows the cultivar list taken from CultivarHelper's singleton and returns the tapped
 * BaseCultivarBean to the caller as an activity result. The list is loaded once in initData and
 * loaded again whenever the local broadcast "action_cultivar_data_ready" arrives. mDataList is
 * shared by refreshList, the adapter and onItemClick. The adapter reads it on every call, so
 * swapping the reference and calling notifyDataSetChanged is enough to redraw. While the list is
 * null or empty, the view set through setEmptyView is shown instead of rows.
 */
package com.soldelor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.base.BaseCustActionbarActivity;
import com.soldelor.app.R;
import com.soldelor.app.global.Const_Actions;
import com.soldelor.app.hepler.CultivarHelper;
import com.soldelor.app.request.BaseCultivarBean;

import java.util.List;

/**
 * 宠物品种选择: 按拼音排序的品种列表, 点选后以 key_cultivar_sel 返回 (RESULT_OK).
 */
public class CultivarActivity extends BaseCustActionbarActivity implements
		AdapterView.OnItemClickListener {

	private ListView mListView;
	private TextView mTextViewEmpty;
	private CultivarAdapter mAdapter;
	/**
	 * Null until the helper has a list. getCount treats null as zero rows, so no row, and
	 * therefore no click, can exist before data arrives.
	 */
	private List<BaseCultivarBean> mDataList;

	public static void jumpToCultivarActivity(Activity srcCtx, int requestCode) {
		Intent it = new Intent(srcCtx, CultivarActivity.class);
		srcCtx.startActivityForResult(it, requestCode);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cultivar;
	}

	@Override
	protected int getActionBarTitle() {
		return R.string.title_cultivar_sel;
	}

	@Override
	protected void initView() {
		super.initView();
		mListView = (ListView) findViewById(R.id.lv_cultivar);
		mTextViewEmpty = (TextView) findViewById(R.id.tv_cultivar_empty);
		mListView.setEmptyView(mTextViewEmpty);
		// refreshList calls notifyDataSetChanged on this adapter, so the adapter must exist before
		// refreshList first runs.
		mAdapter = new CultivarAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	protected void initData() {
		super.initData();
		refreshList();
	}

	@Override
	protected void addReceiverActions() {
		addReceiverActions("action_cultivar_data_ready");
	}

	@Override
	protected void handleLocalBroadcastReceive(Intent intent) {
		if (intent != null && "action_cultivar_data_ready".equals(intent.getAction())) {
			refreshList();
		}
	}

	/** 取(已按拼音排好序的)品种列表; 还没有时 CultivarHelper 会去请求, 到达后广播再刷新 */
	private void refreshList() {
		mDataList = CultivarHelper.getInstance().getCultivarList();
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mDataList directly. This holds because getCount is exactly its size
		// and the list has no header views.
		BaseCultivarBean bean = mDataList.get(position);
		Intent data = new Intent();
		data.putExtra(Const_Actions.KEY_CULTIVAR_SEL, bean);
		setResult(RESULT_OK, data);
		finish();
	}

	private class CultivarAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mDataList == null ? 0 : mDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflateView(R.layout.item_cultivar);
			}
			TextView letter = (TextView) convertView.findViewById(R.id.tv_cultivar_letter);
			TextView name = (TextView) convertView.findViewById(R.id.tv_cultivar_name);
			BaseCultivarBean bean = mDataList.get(position);
			String sort = bean.getSortLetters();
			// 每组的第一项显示首字母
			boolean first = position == 0
					|| (sort != null && !sort.equals(mDataList.get(position - 1).getSortLetters()));
			// Visibility is set on every bind because a recycled convertView may still carry the
			// previous row's state.
			letter.setVisibility(first && sort != null ? View.VISIBLE : View.GONE);
			letter.setText(sort);
			name.setText(bean.getName());
			return convertView;
		}
	}
}
