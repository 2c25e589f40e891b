/*
 * Shows a full-screen grid of pets to pick from, built from the static datas table. Each cell gets
 * the default pet icon drawn as a circle, with the name from column 1 as its label. Tapping a cell
 * toggles its check mark, the walk-set row switches its image to the selected drawable, and
 * confirm closes the screen. The selection lives only in view visibility, and nothing is handed
 * back to the caller.
 */
package com.soldelor.app.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelor.app.R;
import com.nostra13.universalimageloader.core.display.BitmapDisplayer;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class PetChooseActivity extends Activity implements View.OnClickListener {
    
    /**
     * Each row holds six strings, but the adapter reads only index 1, the name. The number of
     * rows, two here, sets the grid's item count.
     */
    public static final String[][] datas    = { { "pic", "非洲小白", "松狮犬", "0.1km", "2岁", "公" },
            { "pic", "辛巴", "松狮犬", "0.1km", "6岁", "公" },};
    private GridView               mGridView;
    private BaseAdapter            mAdapter;
    private ViewGroup              mViewGroupWalkset;
    private View                   mViewConfirm;
    private ImageView              mImageViewWalkset;
    BitmapDisplayer                mDisplayer;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features and flags are set before setContentView, because requestWindowFeature
        // only takes effect if it is called before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pet_choose);
        
        mGridView = (GridView) findViewById(R.id.gridview);
        mViewGroupWalkset = (ViewGroup) findViewById(R.id.vg_pet_walkset);
        mViewConfirm = findViewById(R.id.tv_confirm);
        mImageViewWalkset = (ImageView) findViewById(R.id.img_walkset);
        mViewConfirm.setOnClickListener(this);
        mViewGroupWalkset.setOnClickListener(this);
        mAdapter = new PetListAdapter(this);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageView img = (ImageView) view.findViewById(R.id.img_checked);
                // Flips this cell's own overlay between INVISIBLE and VISIBLE, so several cells
                // can be checked at once.
                img.setVisibility(img.getVisibility() == View.INVISIBLE ? View.VISIBLE : View.INVISIBLE);
                
            }
        });
        
        // Assigned after the adapter is set but before the grid lays out its cells, which is when
        // getView first reads it.
        mDisplayer = new CircleBitmapDisplayer();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_confirm:
                // Closes without calling setResult, so a caller that started this screen for a
                // result receives the default canceled code.
                finish();
                break;
            case R.id.vg_pet_walkset:
                mImageViewWalkset.setBackgroundResource(R.drawable.icon_bm_niugou_yes);
                break;
        }
    }
    
    public class PetListAdapter extends BaseAdapter {
        
        Activity activity;
        
        PetListAdapter(Activity srcActivity) {
            activity = srcActivity;
        }
        
        @Override
        public int getCount() {
            return datas == null ? 0 : datas.length;
        }
        
        @Override
        public Object getItem(int position) {
            // Items are identified only by position: getItem returns the index, not a row of
            // datas.
            return position;
        }
        
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new cell is inflated on every call and convertView is not reused. The icon is
            // decoded from resources each time and handed straight to the circle displayer; it is
            // not loaded from the pic column.
            View view = activity.getLayoutInflater().inflate(R.layout.item_petlist_choose, null);
            ImageView icon = (ImageView) view.findViewById(R.id.img_icon);
            TextView tv = (TextView) view.findViewById(R.id.tv_label);
            
            ImageViewAware imageViewAware = new ImageViewAware(icon);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_peticon_default);
            mDisplayer.display(bitmap, imageViewAware, null);
            tv.setText(datas[position][1]);
            return view;
        }
        
    }
    
}
