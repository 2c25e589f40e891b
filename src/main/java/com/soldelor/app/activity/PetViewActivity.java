/*
 * Displays one pet passed in as a serializable extra: its text fields, a grid of its photos, and
 * whether it is the user's current walking pet. The action button opens PetFormActivity to edit
 * the same bean. The delete and set-walk buttons send requests through NetApi, handled by mHandler
 * and mHandlerSetWalk. Both handlers update the pet id kept in UserStateMgr's self info, and that
 * id is what initData compares against to mark the walk icon. mPetBean is shared by every step, so
 * it must be set in initData before any button can act.
 */
package com.soldelor.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.base.AppManager;
import com.app.base.BaseCustActionbarActivity;
import com.app.contacts.ContactsHelper;
import com.app.http.api.impl.NetApi;
import com.app.utils.JsonTools;
import com.app.utils.StringUtils;
import com.soldelor.app.App;
import com.soldelor.app.R;
import com.soldelor.app.UserStateMgr;
import com.soldelor.app.global.Config;
import com.soldelor.app.global.Const_Values;
import com.soldelor.app.global.NetErrorCode;
import com.soldelor.app.hepler.PetHelper;
import com.soldelor.app.request.BasePetBean;
import com.soldelor.app.request.BaseRequest;
import com.soldelor.app.request.ReqPetDelBean;
import com.soldelor.app.response.ResDelPetBean;
import com.soldelor.app.response.ResponseBean;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.apache.http.Header;

/**
 * <p/>
 * Description: 已经创建宠物查看界面
 */
public class PetViewActivity extends BaseCustActionbarActivity {
    
    /**
     * Receives one ImageView per entry of the pet's icon list, added in initData.
     */
    private GridLayout               mGridLayout;
    private TextView                 mTextViewCultivar;													// 品种
    private TextView                 mTextViewGender;														// 性别
    private TextView                 mTextViewProcreate;													// 是否祖狗
    private TextView                 mTextViewAge;														// 年龄
    private TextView                 mTextViewZone;
    /**
     * Never null after initData: when no extra was passed, an empty BasePetBean is used instead.
     */
    private BasePetBean              mPetBean;															// 传递过来的宠物信息
    private List<String>             mDataList;															// 宠物图片列表
    private ImageView                mImgDel, mImgSetWalk, mImgBack;
    
    // 跳转到宠物查看界面
    public static void jumpToActivity(Activity srcCtx, int requestCode, BasePetBean bean) {
        // The bean is attached only when it is non-null; without it, initData falls back to an
        // empty bean. The activity is started for a result, so the caller's onActivityResult sees
        // requestCode.
        Intent it = new Intent(srcCtx, PetViewActivity.class);
        if (bean != null) {
            it.putExtra("key_pet_form", bean);
        }
        srcCtx.startActivityForResult(it, requestCode);
    }
    
    @Override
    protected boolean needPushStack() {
        return true;
    }
    
    @Override
    protected void initView() {
        // The action bar shows an edit action and hides its own back button; the layout's img_back
        // view takes over going back through onClick.
        super.initView();
        mMyActionBar.showAction(true);
        mMyActionBar.showBack(false);
        mMyActionBar.setActionText("编辑");
        
        mTextViewCultivar = (TextView) findViewById(R.id.tv_cultivar_input);
        mTextViewGender = (TextView) findViewById(R.id.tv_gender_input);
        mTextViewProcreate = (TextView) findViewById(R.id.tv_procreate_input);
        mTextViewAge = (TextView) findViewById(R.id.tv_age_input);
        mTextViewZone = (TextView) findViewById(R.id.tv_zone_input);
        mGridLayout = (GridLayout) findViewById(R.id.vg_petview_icons);
        
        mImgBack = (ImageView) findViewById(R.id.img_back);
        mImgDel = (ImageView) findViewById(R.id.img_del);
        mImgSetWalk = (ImageView) findViewById(R.id.img_walkdog);
        
        // All three image buttons share this activity's onClick, which dispatches on the view id.
        mImgBack.setOnClickListener(this);
        mImgDel.setOnClickListener(this);
        mImgSetWalk.setOnClickListener(this);
        
    }
    
    @Override
    protected void initData() {
        super.initData();
        // Writes into the views found in initView, so the base class must run initView before
        // initData.
        if (getIntent().hasExtra("key_pet_form")) {
            mPetBean = (BasePetBean) getIntent().getSerializableExtra("key_pet_form");
        } else {
            mPetBean = new BasePetBean();
        }
        mMyActionBar.setTitle(mPetBean.getNick());
        mTextViewCultivar.setText(mPetBean.getCultivarname());
        // Gender and procreate are stored as codes and turned into display labels through the
        // Const_Values lookups.
        mTextViewGender.setText(Const_Values.PETGENDER.getLabel(mPetBean.getGender()));
        mTextViewProcreate.setText(Const_Values.PETPROCREATE.getLabel(mPetBean.getProcreate()));
        mTextViewAge.setText(mPetBean.getAge());
        
        String location = mPetBean.getLocation();
        // Any location of 15 or more characters is cut to its first 15 plus an ellipsis. A
        // 20-character location shows 15 characters and "...". Exactly 15 characters also gains
        // "..." with nothing removed.
        if (!StringUtils.isEmpty(location) && location.length() >= 15) {
            mTextViewZone.setText(location.substring(0, 15) + "...");
        } else {
            mTextViewZone.setText(mPetBean.getLocation());
        }
        
        // When the list is null or empty, removeAllViews is skipped and whatever the layout
        // already holds stays in the grid.
        mDataList = mPetBean.getIcons();
        if (mDataList != null && mDataList.size() != 0) {
            mGridLayout.removeAllViews();
            for (String icon : mDataList) {
                
                // Each stored icon name becomes a download URL through Config and is loaded
                // asynchronously into a fresh ImageView using the contact image options.
                String httpUrl = Config.getDownlaodUrl(icon);
                ImageView img = new ImageView(this);
                ImageLoader.getInstance()
                        .displayImage(httpUrl, img, ContactsHelper.getContactImageLoaderOption());
                
                // getDimension returns pixels as a float, and the int casts below drop the
                // fraction. Every cell gets the same fixed size, is centered horizontally, and has
                // a 10-pixel bottom margin.
                float cellHeight = getResources().getDimension(R.dimen.height_peticon_bigcell);
                float cellWidth = getResources().getDimension(R.dimen.width_peticon_bigcell);
                
                ViewGroup.LayoutParams lytParams = new ViewGroup.LayoutParams((int) cellWidth, (int) cellHeight);
                GridLayout.LayoutParams grdParams = new GridLayout.LayoutParams(lytParams);
                grdParams.setGravity(Gravity.CENTER_HORIZONTAL);
                grdParams.bottomMargin = 10;
                img.setLayoutParams(grdParams);
                mGridLayout.addView(img);
            }
        }
        // The walk icon switches to its selected drawable only when the user's current pet id
        // matches this pet's id. Otherwise it keeps the image set in the layout.
        String myPetid = UserStateMgr.getInstance().getUserState().getSelfInfo().getPetid();
        
        if (!StringUtils.isEmpty(myPetid) && myPetid.equals(mPetBean.getId())) {
            mImgSetWalk.setImageResource(R.drawable.icon_bm_niugou_yes);
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected int getLayoutId() {
        return R.layout.activity_pet_view;
    }
    
    @Override
    public void onActionClick() {
        // Editing reuses the request code MyPetsActivity uses for modifying a pet and passes the
        // same bean that is shown here.
        PetFormActivity.jumpToPetFormActivity(this, MyPetsActivity.REQUESTCODE_MYPET_MOD, mPetBean);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        
            case R.id.img_back:
                // The custom back image behaves like the system back key.
                this.onBackPressed();
                break;
            
            case R.id.img_walkdog:
                setWalkPet();
                break;
            
            case R.id.img_del:
                delpet();
                break;
        }
    }
    
    private void delpet() {
        
        // The delete request carries only this pet's id; its reply is handled by mHandler.
        ReqPetDelBean reqBean = new ReqPetDelBean(mPetBean.getId());
        NetApi.request(reqBean, mHandler);
    }
    
    private final AsyncHttpResponseHandler mHandler = new AsyncHttpResponseHandler() {
                                                        
                                                        @Override
                                                        public void onSuccess(int statusCode, Header[] headers,
                                                                byte[] response) {
                                                            try {
                                                                // Only a success status with a non-null body is
                                                                // parsed; any other reply shows the delete-failed
                                                                // toast.
                                                                if (NetErrorCode.isSuccessNetCode(statusCode)
                                                                        && response != null) {
                                                                    // Decoding or parse errors fall into the catch
                                                                    // below, which reports them through onFailure.
                                                                    String json = new String(response, "utf-8");
                                                                    ResDelPetBean bean = (ResDelPetBean) JsonTools
                                                                            .json2BeanObject(json, ResDelPetBean.class);
                                                                    // On success the pet list is re-requested through
                                                                    // PetHelper, and the id in the response becomes the
                                                                    // user's current pet id.
                                                                    if (bean.isOK()) {
                                                                        App.toast("删除成功!");
                                                                        PetHelper.getInstance().requestGetMyPetsList();
                                                                        UserStateMgr.getInstance().getUserState()
                                                                                .getSelfInfo().setPetid(bean.getId());
                                                                        // An empty returned id means the user has no pet
                                                                        // left. Every activity is closed and the pet form is
                                                                        // opened with request code -1 and no bean.
                                                                        if (TextUtils.isEmpty(bean.getId())) {
                                                                            toast(R.string.tip_nopet);
                                                                            AppManager.getAppManager()
                                                                                    .finishAllActivity();
                                                                            PetFormActivity
                                                                                    .jumpToPetFormActivity(
                                                                                            PetViewActivity.this,
                                                                                            -1, null);
                                                                        } else {
                                                                            // 宠物已删除, 不再停在它的查看页
                                                                            finish();
                                                                        }
                                                                        
                                                                    } else {
                                                                        // When the server rejects the delete, its own
                                                                        // message is shown.
                                                                        App.toast(bean.getMessage());
                                                                    }
                                                                } else {
                                                                    App.toast("删除失败!");
                                                                }
                                                                
                                                            } catch (Exception e) {
                                                                e.printStackTrace();
                                                                onFailure(statusCode, headers, response, e);
                                                            }
                                                        }
                                                        
                                                        @Override
                                                        public void onFailure(int statusCode, Header[] headers,
                                                                byte[] response, Throwable throwable) {
                                                            logd("onFailure -- statusCode : " + statusCode
                                                                    + ", response: " + response);
                                                            App.toast("删除失败!");
                                                        }
                                                        
                                                    };
    
    public void setWalkPet() {
        // A pet whose id is null or empty sends no request and shows no dialog.
        if (StringUtils.isEmpty(mPetBean.getId())) {
            return;
        }
        // The wait dialog opened here is hidden by both callbacks of mHandlerSetWalk.
        showWaitDialog();
        // An inline request to the set-default-pet endpoint; fillParams first lets the base class
        // add its parameters, then appends petid.
        BaseRequest setPetReq = new BaseRequest(true, "pets/setdefaultpet") {
            
            @Override
            protected void fillParams(RequestParams params) {
                super.fillParams(params);
                params.put("petid", mPetBean.getId());
            }
            
        };
        NetApi.request(setPetReq, mHandlerSetWalk);
    }
    
    private final AsyncHttpResponseHandler mHandlerSetWalk = new AsyncHttpResponseHandler() {
                                                            
                                                            @Override
                                                            public void onSuccess(int statusCode, Header[] headers,
                                                                    byte[] response) {
                                                                hideWaitDialog();
                                                                try {
                                                                    if (NetErrorCode.isSuccessNetCode(statusCode)
                                                                            && response != null) {
                                                                        String json = new String(response, "utf-8");
                                                                        ResponseBean bean = (ResponseBean) JsonTools
                                                                                .json2BeanObject(json,
                                                                                        ResponseBean.class);
                                                                        if (bean.isOK()) {
                                                                            // Storing this id makes the walk icon show as
                                                                            // selected the next time initData runs for this pet.
                                                                            String petId = mPetBean.getId();
                                                                            App.toast("成功设置默认宠物为" + mPetBean.getNick());
                                                                            UserStateMgr.getInstance().getUserState()
                                                                                    .getSelfInfo().setPetid(petId);
                                                                        } else {
                                                                            App.toast(bean.getMessage());
                                                                        }
                                                                    } else {
                                                                        App.toast("设置失败!");
                                                                    }
                                                                    // Reached after the toast whether or not the server
                                                                    // accepted the change. An exception thrown before
                                                                    // this point skips it and ends in onFailure instead.
                                                                    AppManager.getAppManager().finishActivity();
                                                                } catch (Exception e) {
                                                                    e.printStackTrace();
                                                                    onFailure(statusCode, headers, response, e);
                                                                }
                                                            }
                                                            
                                                            @Override
                                                            public void onFailure(int statusCode, Header[] headers,
                                                                    byte[] response, Throwable throwable) {
                                                                // The dialog is hidden here as well, so a network
                                                                // failure does not leave it on screen.
                                                                hideWaitDialog();
                                                                logd("onFailure -- statusCode : " + statusCode
                                                                        + ", response: " + response);
                                                                App.toast("设置失败!");
                                                            }
                                                            
                                                        };
    
}
