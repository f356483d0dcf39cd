/*
 * Draws a QR code into a bitmap, and draws the optional logo, scaled to a fifth of the width, over
 * its centre. Error correction goes up to level H when a logo will cover part of the code.
 */
package com.cylelix.elecbee.zxing.encode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

/**
 * 生成二维码图片（400×400，UTF-8）。logo 不为空时画在中间。
 */
public class CodeCreator {

	private static final int SIZE = 400;

	public static Bitmap createQRCode(String content, Bitmap logo) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		// A quiet zone one module wide surrounds the code.
		hints.put(EncodeHintType.MARGIN, 1);
		// 有 logo 时用高容错，logo 遮挡的部分仍能识别
		hints.put(EncodeHintType.ERROR_CORRECTION, logo == null ? ErrorCorrectionLevel.M : ErrorCorrectionLevel.H);
		if (content == null || content.length() == 0) {
			// Empty content is rejected before encoding.
			throw new WriterException("Found empty contents");
		}
		BitMatrix matrix = new QRCodeWriter().encode(content == null ? "" : content,
				BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
		// The bitmap takes its size from the matrix and not from SIZE.
		int w = matrix.getWidth();
		int h = matrix.getHeight();
		int[] pixels = new int[w * h];
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				// Pixels are row-major, so (x, y) is at y*w + x.
				pixels[y * w + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		if (logo != null && logo.getWidth() > 0 && logo.getHeight() > 0) {
			// E.g. a 400px code gives an 80px logo drawn at (160, 160).
			int logoSize = w / 5;
			Bitmap scaled = Bitmap.createScaledBitmap(logo, logoSize, logoSize, true);
			Canvas canvas = new Canvas(bitmap);
			canvas.drawBitmap(scaled, (w - logoSize) / 2f, (h - logoSize) / 2f, null);
		}
		return bitmap;
	}
}
