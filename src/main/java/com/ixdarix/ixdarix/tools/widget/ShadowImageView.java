/*
 * Displays every bitmap given to it mirrored top to bottom. setImageBitmap sends each bitmap with
 * a nonzero size through setShadow, which returns a vertically flipped copy, and the view shows
 * that copy. setAlpha separately builds a copy whose alpha fades pixel by pixel.
 */
package com.ixdarix.ixdarix.tools.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ShadowImageView extends ImageView {

	Context context;

	public ShadowImageView(Context context) {
		super(context);
		this.context = context;
	}

	public ShadowImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public void setImageBitmap(Bitmap mBitmap) {
		// A bitmap with zero width or height is ignored, so the view keeps its previous image. A
		// null bitmap throws here.
		if (mBitmap.getHeight() > 0 && mBitmap.getWidth() > 0) {
			Bitmap nBitmap = setShadow(mBitmap);
			super.setImageBitmap(nBitmap);
		}
	}

	public Bitmap setAlpha(Bitmap sourceImg, int number) {
		int[] argb = new int[sourceImg.getWidth() * sourceImg.getHeight()];
		sourceImg.getPixels(argb, 0, sourceImg.getWidth(), 0, 0, sourceImg.getWidth(), sourceImg.getHeight());
		// number is a percent scaled to 0–255 with integer division, so 100 gives 255 and 50 gives
		// 127.
		number = number * 255 / 100;
		double m = (double) number / argb.length;
		System.out.println(m + "  l=" + argb.length + " n=" + number);

		for (int i = 0; i < argb.length; i++) {
			// Alpha drops by m per pixel in row-major order and is floored at 0x0a. For example,
			// from 255 on 1000 pixels it falls about 0.255 per pixel and reaches the floor near
			// pixel 961.
			if (number - i * m > 10) {
				argb[i] = ((int) (number - i * m) << 24) | (argb[i] & 0x00FFFFFF);
			} else {
				argb[i] = (0x0a << 24) | (argb[i] & 0x00FFFFFF);
			}
		}
		sourceImg = Bitmap.createBitmap(argb, sourceImg.getWidth(), sourceImg.getHeight(), Bitmap.Config.ARGB_8888);

		return sourceImg;
	}

	public Bitmap setShadow(Bitmap bitmap) {
		int h, w;
		w = bitmap.getWidth();
		h = bitmap.getHeight();
		Bitmap nbitmap;
		if (w > 0 && h > 0) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();

			// 垂直翻轉的matrix
			Matrix matrix = new Matrix();
			// A y scale of -1 turns the rows upside down. createBitmap runs without filtering, so
			// pixels are copied exactly.
			matrix.preScale(1, -1);
			// 得到新的圖片
			nbitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false);
		} else {
			nbitmap = bitmap;
		}
		return nbitmap;
	}
}
