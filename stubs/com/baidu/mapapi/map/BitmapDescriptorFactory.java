// Stand-in for the Baidu map SDK's BitmapDescriptorFactory: decodes a drawable resource, or
// renders a (not attached) view into a bitmap, for markers.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.baidu.mapapi.SDKInitializer;

public class BitmapDescriptorFactory {

	public static BitmapDescriptor fromResource(int resId) {
		Context ctx = SDKInitializer.getContext();
		if (ctx == null) {
			throw new IllegalStateException("SDKInitializer.initialize(Context) was not called");
		}
		Bitmap bmp = BitmapFactory.decodeResource(ctx.getResources(), resId);
		if (bmp == null) {
			// a drawable that is not a bitmap (shape, selector...): draw it at its own size
			Drawable d = ctx.getResources().getDrawable(resId, null);
			int w = Math.max(1, d.getIntrinsicWidth());
			int h = Math.max(1, d.getIntrinsicHeight());
			bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			d.setBounds(0, 0, w, h);
			d.draw(c);
		}
		return new BitmapDescriptor(bmp);
	}

	public static BitmapDescriptor fromView(View view) {
		int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(spec, spec);
		int w = Math.max(1, view.getMeasuredWidth());
		int h = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, w, h);
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bmp));
		return new BitmapDescriptor(bmp);
	}
}
