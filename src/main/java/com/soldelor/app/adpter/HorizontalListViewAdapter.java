/*
 * Generic adapter for horizontal item rows: it holds a replaceable data list and inflates and
 * recycles item views through a ViewHolder holding one image. It hands each item to the setItem
 * hook to bind it. One selected position, -1 for none, is kept for setSelectState.
 */
package com.soldelor.app.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.log.PLog;
import com.soldelor.app.R;

import java.util.ArrayList;

public class HorizontalListViewAdapter<T> extends BaseAdapter {
    private final String tag = getClass().getSimpleName();
    protected Context mContext;
    protected LayoutInflater mInflater;
    protected ArrayList<T> mDataList;
    protected int  selectIndex=-1;
    public HorizontalListViewAdapter(Context context, ArrayList<T> datas) {
        this.mContext = context;
        this.mDataList = datas;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * Invalidating marks the old data as no longer valid for the attached view, and passing null
     * makes getCount return 0.
     */
    public void updateDataList(ArrayList<T> datas){
    	this.mDataList = datas;
    	notifyDataSetInvalidated();
    }
    public ArrayList<T> getDataList(){
    	return mDataList;
    }

    @Override
    public int getCount() {
        return mDataList==null? 0:mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Negative or out-of-range positions and a null list give null instead of throwing.
        if (position > -1 && mDataList != null && mDataList.size() > position) {
            return mDataList.get(position);
        }
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    protected void logd(String msg){
    	PLog.d(tag, "["+tag +"] -- "+ msg);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	logd("getView -- position : "+ position + "  ..........");
        ViewHolder holder = null;
        // A recycled convertView already carries its ViewHolder as its tag, so the view lookup is
        // skipped.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.lyt_item_horizontal_list, null);
            holder.mImage = (ImageView)convertView
                    .findViewById(R.id.icon_hd);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        logd("getView -- position : "+ position + "  11111111 ");
        // Unlike getItem, this reads the list with no bounds check.
        setItem(holder, mDataList.get(position));
        logd("getView -- position : "+ position + "  22222222 ");
        return convertView;
    }
    
    /**
     * Selects the view and returns true only when pos equals selectIndex, and otherwise clears the
     * selection; with selectIndex 3, pos 3 gives true and pos 2 gives false.
     */
    protected boolean setSelectState(View view, int pos){
    	boolean isSelect = true;
    	if(selectIndex== pos){
    		view.setSelected(true);
    		isSelect = true;
    	}else{
    		view.setSelected(false);
    		isSelect = false;
    	}
    	return isSelect;
    }

    /**
     * Does nothing here, so items show only the inflated layout unless a subclass overrides it.
     */
    protected void setItem(ViewHolder viewHolder, T data) {

    }

    protected class ViewHolder {
        public ImageView mImage;
    }
    
    public void setSelectIndex(int i){
    	selectIndex = i;
    }
}
