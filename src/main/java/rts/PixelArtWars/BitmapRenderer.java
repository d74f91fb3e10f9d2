/*
 * Builds interface bitmaps with an Android Canvas: a bevelled background panel, tinted copies, and
 * images or text placed on a grid of cells. Most methods copy src onto a new ARGB_8888 bitmap and
 * draw over that copy, so the input is left as it was. drawCenteredText is the exception: it draws
 * straight onto src. The grid methods divide the bitmap into xIndex by yIndex cells of integer
 * size and place content across columns xLeft to xRight and rows yTop to yBottom.
 */
package rts.PixelArtWars;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Typeface;

public class BitmapRenderer {

	/**
	 * isLight selects the lighter base colour and swaps the bright and dark bevel colours. The
	 * first path fills the top and left band between the 5 and 15 pixel insets. The second path
	 * fills the right and bottom band.
	 */
	public static Bitmap createBackground(int width, int height, boolean isLight) {
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		Paint paint = new Paint();
		Paint paintBright = new Paint();
		Paint paintDark = new Paint();
		if (isLight) {
			canvas.drawColor(Color.argb(255, 75, 75, 75));
			paintBright.setColor(Color.argb(255, 90, 90, 90));
			paintBright.setStyle(Paint.Style.FILL_AND_STROKE);
			paintDark.setColor(Color.argb(255, 30, 30, 30));
			paintDark.setStyle(Paint.Style.FILL_AND_STROKE);
		} else {
			canvas.drawColor(Color.argb(255, 45, 45, 45));
			paintBright.setColor(Color.argb(255, 30, 30, 30));
			paintBright.setStyle(Paint.Style.FILL_AND_STROKE);
			paintDark.setColor(Color.argb(255, 90, 90, 90));
			paintDark.setStyle(Paint.Style.FILL_AND_STROKE);
		}

		// A 10-pixel stroke is centred on the bitmap edge, so only its inner 5 pixels land on the
		// bitmap, meeting the 5-pixel inset where the bevel paths begin.
		paint.setStrokeWidth(10.0f);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.argb(255, 60, 60, 60));
		canvas.drawRect(new Rect(0, 0, width, height), paint);

		paint.setStrokeWidth(1.0f);

		Path path = new Path();
		path.moveTo(5, 5);
		path.lineTo(width - 5, 5);
		path.lineTo(width - 5 - 10, 15);
		path.lineTo(15, 15);
		path.lineTo(15, height - 5 - 10);
		path.lineTo(5, height - 5);
		path.lineTo(4, 5);
		canvas.drawPath(path, paintBright);

		Path path2 = new Path();
		path2.moveTo(width - 5, height - 5);
		path2.lineTo(width - 5, 5);
		path2.lineTo(width - 5 - 10, 15);
		path2.lineTo(width - 15, height - 15);
		path2.lineTo(15, height - 5 - 10);
		path2.lineTo(5, height - 5);
		path2.lineTo(width - 5 + 1, height - 5);
		canvas.drawPath(path2, paintDark);
		return bitmap;
	}

	/**
	 * The matrix factors stretch src to destWidth by destHeight. The filter flag is false, so the
	 * enlarged pixels are not smoothed.
	 */
	private static Bitmap scaleBitmap(Bitmap src, float destWidth,
			float destHeight) {
		// create a matrix for the manipulation
		Matrix matrix = new Matrix();
		// resize the bit map
		matrix.postScale(destWidth / src.getWidth(), destHeight
				/ src.getHeight());
		return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(),
				matrix, false);
	}

	/**
	 * drawColor blends the colour over the whole canvas, transparent pixels included. With a of
	 * 128, every pixel takes about half of the tint colour.
	 */
	public static Bitmap tintBitmap(Bitmap src, int a, int r, int g, int b) {
		Paint paint = new Paint();
		Bitmap bitmap = Bitmap.createBitmap(src.getWidth(), src.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, 0, 0, paint);
		canvas.drawColor(Color.argb(a, r, g, b));

		return bitmap;
	}

	/**
	 * src is copied at full opacity, and then image is drawn over it with opacity alpha, scaled to
	 * fit inside the bitmap and centred along the spare axis.
	 */
	public static Bitmap overlayCentered(Bitmap src, Bitmap image, int alpha) {
		Paint paint = new Paint();
		paint.setColor(Color.argb(255, 255, 255, 255));
		int destWidth = src.getWidth(), destHeight = src.getHeight();
		Bitmap bitmap = Bitmap.createBitmap(destWidth, destHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, 0, 0, paint);
		paint.setColor(Color.argb(alpha, 255, 255, 255));
		// Cross-multiplying compares aspect ratios without dividing. For a 200x100 src and a
		// 400x100 image, 40000 > 20000, so the image is scaled to 200x50 and drawn at y = 50 - 25
		// = 25.
		if (image.getWidth() * destHeight > image.getHeight() * destWidth) {
			Bitmap scaled = scaleBitmap(image, destWidth,
					destWidth * image.getHeight() / image.getWidth());
			canvas.drawBitmap(scaled, 0, (destHeight >> 1)
					- scaled.getHeight() / 2, paint);
		} else {
			Bitmap scaled = scaleBitmap(image, destHeight * image.getWidth()
					/ image.getHeight(), destHeight);
			canvas.drawBitmap(scaled, (destWidth >> 1) - scaled.getWidth() / 2,
					0, paint);
		}
		return bitmap;
	}

	/**
	 * The image is scaled to scale percent of the cell span and placed at the top-left corner of
	 * cell (xLeft, yTop), not centred. The alpha paint also applies to the src copy. With a
	 * 300-pixel width, xIndex 3, columns 0 to 2 and scale 50, the image becomes 100 pixels wide at
	 * x 0.
	 */
	public static Bitmap drawSubImage(Bitmap src, Bitmap image, int scale,
			int xIndex, int xLeft, int xRight, int yIndex, int yTop,
			int yBottom, int alpha) {
		Paint paint = new Paint();// create Paint
		paint.setColor(Color.argb(alpha, 255, 255, 255));
		int destWidth = src.getWidth(), destHeight = src.getHeight();
		int chipWidth = destWidth / xIndex, chipHeight = destHeight / yIndex;
		Bitmap bitmap = Bitmap.createBitmap(destWidth, destHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, 0, 0, paint);
		Bitmap scaled = scaleBitmap(image, (xRight - xLeft) * chipWidth
				* scale / 100, (yBottom - yTop) * chipHeight * scale / 100);
		canvas.drawBitmap(scaled, chipWidth * xLeft, chipHeight * yTop, paint);
		return bitmap;
	}

	/**
	 * The caller's paint is left with white colour, the new text size and centre alignment. At
	 * size 1, destWidth divided by the text width is the size that makes the text fill the width.
	 * That size is capped at destHeight, and factor is then taken as a percentage. For width 200,
	 * a measured width of 4 and height 100, the result is 50; factor 80 gives size 40.
	 */
	public static Bitmap drawCenteredText(Paint paint, Bitmap src, String text,
			int factor) {
		paint.setColor(Color.argb(255, 255, 255, 255));
		int destWidth = src.getWidth(), destHeight = src.getHeight();
		Canvas canvas = new Canvas(src);
		canvas.drawBitmap(src, 0, 0, paint);
		paint.getFontMetrics();
		paint.setTextSize(1);
		// Here width and height both hold text sizes, not pixel extents.
		float height = destHeight, width = destWidth / paint.measureText(text);
		if (!(width < height)) {
			width = height;
		}
		paint.setTextSize(factor * width / 100.0f);
		paint.setTextAlign(Paint.Align.CENTER);
		// The baseline sits at the vertical centre plus a quarter of the size before factor is
		// applied. For a size of 50, that is 12 pixels below the centre.
		canvas.drawText(text, destWidth >> 1,
				((int) width >> 2) + (destHeight >> 1), paint);
		return src;
	}

	/**
	 * The size is factor percent of the smaller of the span width divided by the character count
	 * and the span height. The text is centred on the span, and its baseline sits a third of the
	 * size below the span's middle. The caller's paint keeps the colour, size and alignment set
	 * here.
	 */
	public static Bitmap drawTextInCell(Paint paint, Bitmap src, String text,
			int factor, int xIndex, int xLeft, int xRight, int yIndex,
			int yTop, int yBottom) {
		paint.setColor(Color.argb(255, 255, 255, 255));
		int destWidth = src.getWidth(), destHeight = src.getHeight();
		int chipWidth = destWidth / xIndex, chipHeight = destHeight / yIndex;
		Bitmap bitmap = Bitmap.createBitmap(destWidth, destHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, 0, 0, paint);
		float width = (float) ((xRight - xLeft) * chipWidth) / text.length(), height = (yBottom - yTop)
				* chipHeight;
		float size;
		if (width < height) {
			size = factor * width / 100.0f;
		} else {
			size = factor * height / 100.0f;
		}
		paint.setTextSize(size);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(text,
				(chipWidth * xLeft + (chipWidth * (xRight - xLeft) >> 1)),
				(chipHeight * yTop + (chipHeight * (yBottom - yTop) >> 1))
						+ ((int) size / 3), paint);
		return bitmap;
	}

	/**
	 * Text is measured at size 10 and drawn left-aligned from the left edge of column xLeft; a
	 * null font keeps the default typeface. For a 200-pixel span, text 100 pixels wide at size 10,
	 * and height 30, the size is min(20, 30) = 20, and factor 90 gives 18.
	 */
	public static Bitmap drawFittedText(Typeface font, Bitmap src,
			String text, int factor, int xIndex, int xLeft, int xRight,
			int yIndex, int yTop, int yBottom, int r, int g, int b) {
		int destWidth = src.getWidth(), destHeight = src.getHeight();
		int chipWidth = destWidth / xIndex, chipHeight = destHeight / yIndex;
		Bitmap bitmap = Bitmap.createBitmap(destWidth, destHeight,
				Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColor(Color.argb(255, r, g, b));
		if (font != null) {
			paint.setTypeface(font);
		}
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, 0, 0, paint);
		paint.setTextSize(10);

		// width that the text would need at size 10, scaled to the cell width
		float width = 10 * ((xRight - xLeft) * chipWidth)
				/ paint.measureText(text), height = (yBottom - yTop)
				* chipHeight;
		float size;
		if (width < height) {
			size = factor * width / 100.0f;
		} else {
			size = factor * height / 100.0f;
		}
		paint.setTextSize(size);
		canvas.drawText(text, chipWidth * xLeft,
				(chipHeight * yTop + (chipHeight * (yBottom - yTop) >> 1))
						+ ((int) size / 3), paint);
		return bitmap;
	}

	/**
	 * The size is worked out as in drawTextInCell, but the text is right-aligned so that it ends
	 * at the right edge of column xRight.
	 */
	public static Bitmap drawRightText(Typeface font, Bitmap src, String text,
			int factor, int xIndex, int xLeft, int xRight, int yIndex,
			int yTop, int yBottom, int r, int g, int b) {
		int destWidth = src.getWidth(), destHeight = src.getHeight();
		int chipWidth = destWidth / xIndex, chipHeight = destHeight / yIndex;
		Bitmap bitmap = Bitmap.createBitmap(destWidth, destHeight,
				Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColor(Color.argb(255, r, g, b));
		paint.setTextAlign(Paint.Align.RIGHT);
		if (font != null) {
			paint.setTypeface(font);
		}
		Canvas canvas = new Canvas(bitmap);
		canvas.drawBitmap(src, 0, 0, paint);

		float width = (float) ((xRight - xLeft) * chipWidth) / text.length(), height = (yBottom - yTop)
				* chipHeight;
		float size;
		if (width < height) {
			size = factor * width / 100.0f;
		} else {
			size = factor * height / 100.0f;
		}
		paint.setTextSize(size);
		canvas.drawText(text, chipWidth * xRight,
				(chipHeight * yTop + (chipHeight * (yBottom - yTop) >> 1))
						+ ((int) size / 3), paint);
		return bitmap;
	}

}
