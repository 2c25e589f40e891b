/*
 * Feeds a ListView with contact rows from a UserInfo list that callers replace through setDataList
 * on the main thread. getView reuses row views through a ViewHolder kept in the view tag, fills
 * nickname, cultivar name and a gender/age line, loads the icon through ImageLoader, and opens
 * FriendViewActivity on a tap. getPositionForSection scans the same list so that a letter index
 * can jump to the first contact of that letter.
 */
package com.app.contacts;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.fun.R;
import com.soldelor.app.activity.FriendViewActivity;
import com.soldelor.app.global.Config;
import com.soldelor.app.global.Const_Values;
import com.soldelor.app.response.UserInfo;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.kymjs.kjframe.utils.StringUtils;

public class ContactListAdapter extends BaseAdapter
{

    protected LayoutInflater mLayoutInflater;
    /**
     * Also cast to Activity when a row is tapped, so the adapter must be built with an Activity
     * context.
     */
    private Context mCtx;
    /**
     * Held by reference as given; getCount and getItem treat null as an empty list.
     */
    private List<UserInfo> mDataList;

    class ViewHolder
    {
        View lytLabel;
        ImageView icon;
        TextView tvLabel;
        TextView tvCultive;
        TextView tvGender;
        View line;
    }

    public ContactListAdapter(Context ctx) {
        this.mCtx = ctx;
        mLayoutInflater = LayoutInflater.from(ctx);
    }

    private boolean isEdit = false;

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public void setDataList(List<UserInfo> list) {
        mDataList = list;
        // notifyDataSetChanged must run on the main thread; a call from any other thread ends in
        // IllegalThreadStateException.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalThreadStateException(
                    " *** not main thread invake this mothed *** ");
        }
        notifyDataSetChanged();
    }

    /**
     * 根据分类首字母的Char值获取该字母第一次出现的位置，没有则返回-1
     */
    public int getPositionForSection(int section) {
        // Linear scan in list order, so on a sorted list the first hit is the top of that letter's
        // group. Null rows and empty sort letters are skipped, and letters are upper-cased first.
        // Example: section 'B' against sort letters A, A, b, B returns 2.
        for (int i = 0; i<getCount(); i++) {
            UserInfo bean = mDataList.get(i);
            if (bean != null) {
                String sortStr = bean.getSortLetters();
                if (!TextUtils.isEmpty(sortStr)) {
                    char firstChar = sortStr.toUpperCase().charAt(0);
                    if (firstChar == section) {
                        return i;
                    }
                }
            }
        }
        return -1;
    }

    @Override
    public int getCount() {
        return mDataList == null ? 0 : mDataList.size();
    }

    @Override
    public Object getItem(int pos) {
        return mDataList != null && pos >= 0 && pos<mDataList.size() ? mDataList
                .get(pos) : null;
    }

    @Override
    public long getItemId(int pos) {
        // The id is simply the position; positions outside the list give 0.
        return mDataList != null && pos >= 0 && pos<mDataList.size() ? pos : 0;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;

        // A row is inflated only when no recycled view is offered; the holder in the tag spares
        // repeated findViewById calls on reuse.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = mLayoutInflater.inflate(R.layout.item_contactlist_ui, null);
            viewHolder.icon = (ImageView) view.findViewById(com.soldelor.app.R.id.icon);
            viewHolder.tvLabel = (TextView) view
                    .findViewById(R.id.tv_label);
            viewHolder.tvCultive = (TextView) view
                    .findViewById(R.id.tv_cultivar);
            viewHolder.tvGender = (TextView) view.findViewById(R.id.tv_gender);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // getItem gives null for a position outside the list, and then the row keeps the text it
        // showed before.
        final UserInfo bean = (UserInfo) getItem(pos);
        if (bean != null) {
            viewHolder.tvLabel.setText(bean.getPetnick());
            viewHolder.tvCultive.setText(bean.getCultivarname());
            // Joins the label mapped from the gender code and the age with " | ".
            String gender=Const_Values.PETGENDER.getLabel(bean.getGender())+" | "+bean.getAge();
            viewHolder.tvGender.setText(gender);
            // The image is requested only when an icon name exists. Otherwise a recycled row
            // drops the photo (and its pending load) of the contact it showed before.
            if (!StringUtils.isEmpty(bean.getDefaulticon())) {
                String url = Config.getDownlaodUrl(bean.getDefaulticon());

                ImageLoader.getInstance().displayImage(url, viewHolder.icon,
                        ContactsHelper.getContactImageLoaderOption());
            } else {
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.icon);
                viewHolder.icon.setImageResource(R.drawable.icon_con_default);
            }
        }

        // A new listener is set on every bind so a tap carries the bean of the current position,
        // not the one this recycled row showed before.
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                FriendViewActivity.jumpToActivity((Activity)mCtx, FriendViewActivity.MODE_FRIEND, bean);
            }
        });

        return view;
    }
}
