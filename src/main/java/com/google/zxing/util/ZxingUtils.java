/*
 * Encodes a string as a QR code into an ARGB Android bitmap of the requested size, black modules
 * on white, and can draw a second bitmap at its center scaled to one fifth of the code's width.
 * createQRImage builds the code and passes it to addLogo only when a logo is given. Exceptions end
 * in a null return rather than propagating.
 */
package com.google.zxing.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.HashMap;
import java.util.Map;

public class ZxingUtils {
	
    //生成二维码图片，可在中间加入logo
    public static Bitmap createQRImage(String url, int width, int height, Bitmap logoBm,String path){
        try {
            // Null or empty text returns null before any encoding work.
            if (url == null || "".equals(url)) {
                return null;
            }
            QRCodeWriter writer = new QRCodeWriter();
            Map<EncodeHintType, Object> hist = new HashMap<EncodeHintType, Object>();
            hist.put(EncodeHintType.CHARACTER_SET, "utf-8");
            // Level H is the highest QR error-correction level, so the code can still be read with
            // its center covered by a logo. MARGIN 1 keeps a one-module quiet zone.
            hist.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
            hist.put(EncodeHintType.MARGIN, 1);

            BitMatrix matrix = null;
            try {
                // If encoding throws, matrix stays null and the first matrix.get below throws,
                // which the outer catch turns into a null return.
                matrix = writer.encode(url, BarcodeFormat.QR_CODE, width, height,hist);
            } catch (WriterException e) {
                e.printStackTrace();
            }

            //二维矩阵转为一维像素数组
            int[] pixels = new int[width * height];

            // Row-major fill: module (x, y) lands at index y * width + x, matching the stride of
            // width passed to setPixels.
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (matrix.get(x, y)) {//黑色部分
                        pixels[y * width + x] = 0xff000000;
                       
                    } else {
                        pixels[y * width + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            //设置二维码图片像素
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            if (logoBm != null) {
            	bitmap = addLogo(bitmap,logoBm);
			}		
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
	}

    /**
     * 在二维码中间添加logo
     * @param src
     * @param logo
     */
    private static Bitmap addLogo(Bitmap src, Bitmap logo) {
    	if (src == null) {
			return null;
		}
    	// Null src gives null and a null logo returns src unchanged; zero-size src and logo are
    	// handled the same way below.
    	if (logo == null) {
    		return src;
		}
        //获取图片的宽高
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        
        if (srcWidth == 0 || srcHeight == 0) {
            return null;
        }
        
        if (logoWidth == 0 || logoHeight == 0) {
            return src;
        }

        //logo大小为二维码整体大小的1/5
        float scaleFactor = srcWidth * 1.0f / 5 / logoWidth;
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        try {
            Canvas canvas = new Canvas(bitmap);
            canvas.drawBitmap(src, 0, 0, null);
            // Scaling about the center, with the logo drawn at coordinates that center it
            // unscaled, keeps it centered: in the example the logo spans 225–275 before scaling
            // and 200–300 after, one fifth of 500.
            canvas.scale(scaleFactor, scaleFactor, srcWidth/2, srcHeight/2);
            canvas.drawBitmap(logo, (srcWidth - logoWidth)/2, (srcHeight - logoHeight)/2, null);

            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            // Exceptions while drawing yield null rather than a partly drawn bitmap.
            bitmap = null;
            e.printStackTrace();
        }

        return bitmap;

    }
}
