/*
 * Stand-in for PsCaptServerToolkit of the vendor account SDK: a captcha for a verify id. The
 * stand-in service makes a four-digit code, keeps it for the registration check and draws it
 * plainly.
 */
package com.lenovo.lsf.account;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.security.SecureRandom;

public class PsCaptServerToolkit {
	private static final SecureRandom random = new SecureRandom();

	public static Drawable captGetImage(Context context, String verifyId) {
		String code = String.valueOf(1000 + random.nextInt(9000));
		LenovoIDSdkInnerService.putCaptcha(context, verifyId, code);
		Bitmap bitmap = Bitmap.createBitmap(120, 48, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.BLACK);
		paint.setTextSize(32);
		canvas.drawText(code, 12, 36, paint);
		return new BitmapDrawable(context.getResources(), bitmap);
	}
}
