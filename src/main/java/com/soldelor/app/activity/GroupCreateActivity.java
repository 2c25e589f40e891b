/*
 * Screen that collects a group's name, description, location and icon, then sends a create
 * request. Tapping the icon opens a two-item popup that starts either the camera or the gallery
 * picker. Either result goes to a system crop activity; the returned bitmap is saved to a cache
 * file, shown, and uploaded, and the uploaded URL is stored as the icon view's tag. Picking a
 * location stores a MyPoiInfo as the zone view's tag. doCommit reads both tags back, validates the
 * bean and posts it, and mHandler reports the outcome by toast.
 */
package com.soldelor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.BaseCustActionbarActivity;
import com.app.http.api.impl.NetApi;
import com.app.http.api.impl.NetApi.SimpleUploadCallbak;
import com.app.log.PLog;
import com.app.utils.CacheTools;
import com.app.utils.ImageUtils;
import com.app.utils.JsonTools;
import com.app.view.MyPopUpMenu;
import com.app.view.MyPopUpMenu.MenuClick;
import com.app.view.MyPopUpMenu.MenuItem;
import com.soldelor.app.App;
import com.soldelor.app.MyPoiInfo;
import com.soldelor.app.R;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.global.Config;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.request.BaseGroupBean;
import com.soldelor.app.request.ReqGroupAddBean;
import com.soldelor.app.response.ResponseBean;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;

public class GroupCreateActivity extends BaseCustActionbarActivity{

	private EditText mEditTextName;
	private TextView mTextViewZone;
	private EditText mEditTextDesc;
	private ImageView mImageViewIcon;
	
    /**
     * Set only by jumpToTakePhoto. The camera writes its image to this URI, so the camera result
     * handler needs it to start cropping.
     */
    private Uri                 mPicUri;
    /**
     * Reused for two files: first the camera's target file, then, after cropping, the cache file
     * that is uploaded.
     */
    private File mPicFile;
	
    /**
     * Menu ids are separate from the request codes below, so sharing the value 1 with
     * REQUESTCODE_ZONE_SEL causes no clash.
     */
    private final int MENU_ID_TAKEPHOTO=1;
    private final int MENU_ID_SELECT=2;
	private MyPopUpMenu mIconPopMenus;
	private ArrayList<MenuItem> mIconMenus;
	
	
	/**
	 * Request codes that onActivityResult dispatches on. The crop code is reached from both the
	 * camera path and the gallery path.
	 */
	public static final int REQUESTCODE_ZONE_SEL=1;
	public static final int REQUESTCODE_TAKEPHOTO_SEL=2;
	public static final int REQUESTCODE_PICTURE_SEL=3;
	public static final int REQUESTCODE_CROP_SEL=4;
   

	public static void jumpToActivity(Activity srcCtx){
		Intent it = new Intent(srcCtx,GroupCreateActivity.class);
		srcCtx.startActivity(it);
	}
	

	@Override
	protected void initView() {
		super.initView();	
		mMyActionBar.showAction(false);
		mMyActionBar.showBack(false);
		mMyActionBar.setTitle("创建群主");
		
		mEditTextName = (EditText) findViewById(R.id.tv_name_input);
		mTextViewZone = (TextView) findViewById(R.id.tv_zone_input);
		mEditTextDesc = (EditText) findViewById(R.id.tv_desc_input);
		
		mImageViewIcon = (ImageView) findViewById(R.id.img_icon);
		
		// The activity itself is the click listener, and onClick dispatches by view id.
		mTextViewZone.setOnClickListener(this);
		mImageViewIcon.setOnClickListener(this);
		findViewById(R.id.tv_confirm).setOnClickListener(this);
		findViewById(R.id.img_back).setOnClickListener(this);
		
	}

	@Override
	protected void initData() {
		super.initData();
	}
	
	@Override
	protected boolean needPushStack() {
		return true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onActionClick() {
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()){
		case R.id.img_icon:
			showIconAddMenus();
			break;
		case R.id.tv_zone_input:
			AddressSelectActivity.jumpToAddressSelectActivity(this, REQUESTCODE_ZONE_SEL);
			break;
		case R.id.tv_confirm:
			doCommit();
			break;
		case R.id.img_back:
			onBackPressed();
			break;
	    }
		
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		logd("requestCode:"+requestCode+"-->"+resultCode);
		switch(requestCode){
			case REQUESTCODE_ZONE_SEL:{
				 // A cancelled address pick returns no intent. Returning here also skips the super
				 // call.
				 if (data==null) {
					 return ;
				 }
		        // All three extras must be present; otherwise the zone text and tag keep their
		        // earlier values.
		        if(data.hasExtra("key_address_sel_title")&& 
		        		data.hasExtra("key_address_sel_tat")&& 
		        		data.hasExtra("key_address_sel_tng")){
		        
		        double lat = data.getDoubleExtra("key_address_sel_tat",0);
		        double lng = data.getDoubleExtra("key_address_sel_tng",0);
		        String title = data.getStringExtra("key_address_sel_title");
		        MyPoiInfo bean = new MyPoiInfo(lat,lng,title);
		        
		        mTextViewZone.setText(bean.addr);
		        // doCommit reads the coordinates back from this tag.
		        mTextViewZone.setTag(bean);
	        }
		        break;
				
			}
			case REQUESTCODE_TAKEPHOTO_SEL:{
					 // The camera writes to mPicUri and returns no data, so only the result code
					 // is checked.
					 if (mPicUri!=null && resultCode != Activity.RESULT_CANCELED) {
						 startPhotoCut(mPicUri);
						 break;
					 }
					 return;
			}
			
			// The gallery result carries the chosen image URI as the intent data. A cancelled pick
			// returns before super is called.
			case REQUESTCODE_PICTURE_SEL:{
					if (data!=null && data.getData() != null) {
						 startPhotoCut(data.getData());
						 break;
					 }
					 return ;
			}
			
				
			// The cropped bitmap comes back inside the intent's extras because startPhotoCut sets
			// return-data.
			case REQUESTCODE_CROP_SEL:{
					if (data != null) {
						 setPicToView(data);
					 }
					 break;
			}
				
		}
		// Reached only through a break; cancelled camera or gallery results have already returned
		// above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_group_create;
	}
	
	/**
	 * 提交
 	*/
	private void doCommit() {
		BaseGroupBean bean = new BaseGroupBean();
		bean.setName(mEditTextName.getText().toString());
		bean.setGdesc(mEditTextDesc.getText().toString());
		bean.setLocation(mTextViewZone.getText().toString());
		// The tag is set only after a successful upload, so no icon is sent until then.
		if (mImageViewIcon.getTag() != null) {
			bean.setIcon(mImageViewIcon.getTag().toString());
		}
		bean.setCreator(UserStateMgr.getInstance().getUserState().getUserId());
		// With no zone picked, the tag is null and pi.lat throws. The catch leaves lat and lot
		// unset, and isvaild decides whether that blocks the request.
		try {
			MyPoiInfo pi = (MyPoiInfo) mTextViewZone.getTag();
			bean.setLat(String.valueOf(pi.lat));
			bean.setLot(String.valueOf(pi.lng));
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		
		// An empty string means the bean passed validation; any other text is shown to the user as
		// the reason.
		String valStr = bean.isvaild();
		if (TextUtils.isEmpty(valStr)){
			NetApi.request(new ReqGroupAddBean(bean), mHandler);
		}else{
			toast("无法创建，原因："+valStr);
		}
		
	}
	
    private void jumpToTakePhoto() {
		// The camera writes the full-size image to this file in the app's external files
		// directory.
		mPicFile = new File(getExternalFilesDir(null), "temp.jpg");
		mPicUri = Uri.fromFile(mPicFile);
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, mPicUri);
		startActivityForResult(intent, REQUESTCODE_TAKEPHOTO_SEL);
	}

	private void jumpToSelectPic() {
		Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
		pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(pickIntent, REQUESTCODE_PICTURE_SEL);
	}
	
	private void showIconAddMenus(){
		// The popup is built once and reused on later taps; it is anchored to the name field.
		if (mIconPopMenus==null){
			mIconMenus = new ArrayList<MyPopUpMenu.MenuItem>();
			mIconMenus.add(new MenuItem(MENU_ID_TAKEPHOTO,"拍照"));
			mIconMenus.add(new MenuItem(MENU_ID_SELECT,"从相册里选择"));
			mIconPopMenus = new MyPopUpMenu(this, mIconMenus, mMenuClickListener, 1); 
		}
		mIconPopMenus.show(mEditTextName);
	}
	
	private MenuClick mMenuClickListener = new MenuClick() {
		@Override
		public void onClick(int requestCode, MenuItem item) {
			// Any menu choice also hides the popup through onCancel.
			if (item!=null){
				if (MENU_ID_TAKEPHOTO == item.id){
					jumpToTakePhoto();
				}else if (MENU_ID_SELECT == item.id){
					jumpToSelectPic();
				}
			}
			onCancel();
		};

		@Override
		public void onCancel() {
			if (mIconPopMenus!=null){
				mIconPopMenus.hide();
			}
		}

		@Override
		public void onClickBlank() {
			onCancel();
		}
	};
	
	 
    /**
     * 剪切图片
     */
    public void startPhotoCut(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 下面这个crop=true是设置在开启的Intent中设置显示的VIEW可裁剪
		intent.putExtra("crop", true);
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		// A 1:1 aspect with a 300 by 300 output gives a square icon, returned inline as the "data"
		// extra because return-data is true.
		intent.putExtra("return-data", true);
		
		
		intent.putExtra("noFaceDetection", true); // no face detection
		
		startActivityForResult(intent, REQUESTCODE_CROP_SEL);
	}
	
	private void setPicToView(Intent picdata) {
		Bundle extras = picdata.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");	
			// The bitmap is written to a cache file so it can be uploaded by path. The same file
			// name is overwritten on each crop.
			mPicFile = new File(CacheTools.getFilesCachePath(), "temp.jpg");
			try {
				ImageUtils.saveImageToSD(this, mPicFile.getPath(), photo, 100);
			} catch (IOException e) {
				e.printStackTrace();
				// Nothing was written: no icon is shown and no missing or stale file is uploaded.
				toast("图片上传失败：" + e.getMessage());
				return;
			}
			// The preview appears before the upload finishes. The icon tag that doCommit sends is
			// set only when the upload succeeds.
			mImageViewIcon.setImageBitmap(photo);
		} else {
			// A crop result without the bitmap leaves no new file to upload.
			return;
		}
		
		//上传头像	
		NetApi.uploadFile(mPicFile.getPath(), new SimpleUploadCallbak() {
			@Override
			public void onUploadSuccess(String path, String url) {
				String dUrl = Config.getDownlaodUrl(url);
				PLog.e("upload","成功后的地址 :"+path+"url--"+url+",  full url : "+dUrl);
				String iconUrl;
				// A result containing "[" loses its first and last characters, so "[a.jpg]"
				// becomes "a.jpg". The check looks for "[" anywhere in the string, not only at the
				// start.
				if(!TextUtils.isEmpty(url)&&url.indexOf("[")!=-1){
					iconUrl = url.substring(1,url.length()-1);
				}else{
					iconUrl = url;
				}
				mImageViewIcon.setTag(iconUrl);
				// After a successful upload, the local file at path is deleted.
				File f = new File(path);
				if (f!=null&&f.exists()){
					f.delete();
				}
			}

			@Override
			public void onFailure(String path, String msg) {
				toast("图片上传失败："+msg);
			}
		});
		if (mPicFile!=null) {
			mPicFile.exists();
		}
	}


	/**
	 * 	创建群组回调
	*/
	private final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
	
	@Override	
	public void onSuccess(int statusCode, Header[] headers, byte[] response) {			
		try {				
			// Both a success status code and a body are required. When the bean is OK, its message
			// is shown as the group id.
			if ((NetErrorCode.isSuccessNetCode(statusCode))&& (response != null)) {					
				String json = new String(response, "utf-8");					
				ResponseBean bean = JsonTools.json2BeanObject(json,ResponseBean.class);					
				if (bean.isOK()) {						
					App.toast("群创建成功! 群ID:"+bean.getMessage());					
				} else {						
					App.toast(bean.getMessage());					
				}				
			} else {					
				App.toast("群创建失败!");				
			}			
		} catch (Exception e) {				
			e.printStackTrace();				
			onFailure(statusCode, headers, response, e);			
		}		
	}		
	
	@Override		
	public void onFailure(int statusCode, Header[] headers, byte[] response,Throwable error) {			
		logd("onFailure -- statusCode : " + statusCode + ", response: " + response);			
		App.toast("群创建失败!");	
	}	
};

}
