/*
 * A compound search bar that inflates its layout into itself and routes the back, OK and
 * clear-icon clicks through one onClick handler. Back and OK go to the single registered callback,
 * OK with the current input text, while the clear icon only empties the field.
 */
package com.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.base.fun.R;

public class MySearchActionbar extends RelativeLayout implements View.OnClickListener {
	private Context mContext;
	private MySearchActionBarEvent mCallback;
	/**
	 * Replaces any earlier callback; until one is set, back and OK clicks do nothing.
	 */
	public void addCallback(MySearchActionBarEvent callback){
		this.mCallback = callback;
	}

	public interface MySearchActionBarEvent {
		void onBackClick();

		void onRightClick(String inputStr);
	}

	private Button mBack;


	private ImageView cancel;

	private EditText inputText;

	private Button btn_ok;

	public MySearchActionbar(Context ctx) {
		super(ctx);
		init(ctx);
	}

	public MySearchActionbar(Context ctx, AttributeSet attrs) {
		super(ctx, attrs);
		init(ctx);
	}

	private void init(Context ctx) {
		mContext = ctx;
		LayoutInflater li = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaches the layout to this view, so initView must run after it to find the child views.
		li.inflate(R.layout.lyt_my_search_actionbar, this);

		initView();
	}

	private void initView() {
		mBack = (Button) findViewById(R.id.btn_back);
		
		cancel = (ImageView) findViewById(R.id.cancel);
		inputText = (EditText) findViewById(R.id.inputText);
		
		btn_ok = (Button) findViewById(R.id.btn_ok);
		
		
		mBack.setOnClickListener(this);
		cancel.setOnClickListener(this);
		btn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

			if (R.id.btn_back == v.getId()) {
				
				if (mCallback != null) {
					mCallback.onBackClick();
				}
			} else if (R.id.btn_ok == v.getId()) {
				if (mCallback != null) {
					// Sends the field's text at the moment of the click, which may be empty.
					mCallback.onRightClick(inputText.getText().toString());
				}
			} else if (R.id.cancel == v.getId()) {
				// Clearing is handled here and no callback is told.
				inputText.setText("");
			}
		
	}
}
