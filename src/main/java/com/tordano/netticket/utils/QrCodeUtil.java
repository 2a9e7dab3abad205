/*
 * Renders text as a QR code Bitmap. createQrBitmap asks ZXing for a square bit matrix of the
 * requested size, with UTF-8, zero margin and low error correction. cropMatrix cuts that matrix
 * down to the rectangle around its set modules, and the cells are then copied into an ARGB_8888
 * bitmap. Because of the crop, the bitmap can be smaller than widthAndHeight.
 */
package com.tordano.netticket.utils;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class QrCodeUtil {


    /**
     * 生成二维码Bitmap
     *
     * @param content   内容
     * @param widthAndHeight 图片宽高
     * @return 二维码图片
     */
    public static Bitmap createQrBitmap(String content, int widthAndHeight) throws WriterException {
        Hashtable<EncodeHintType, Object> hints = new Hashtable<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        hints.put(EncodeHintType.MARGIN, 0);
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.L);

        // 生成二维矩阵,编码时指定大小,不要生成了图片以后再进行缩放,这样会模糊导致识别失败
        BitMatrix matrix = new MultiFormatWriter().encode(content, BarcodeFormat.QR_CODE,
                widthAndHeight, widthAndHeight, hints);
        // Even with MARGIN 0, ZXing pads with white when the size is not a whole multiple of the
        // module count; cropping removes that border.
        BitMatrix croppedMatrix= cropMatrix(matrix);
        // 二维矩阵转为一维像素数组,也就是一直横着排了
        int newWidth =croppedMatrix.getWidth();
        int newHeight =croppedMatrix.getHeight();
        int[] pixels = new int[newWidth * newHeight];
        for (int y = 0; y < newHeight; y++) {
            for (int x = 0; x < newWidth; x++) {
                if (croppedMatrix.get(x, y)) {
                    // Opaque black for set cells; -1 is 0xFFFFFFFF, opaque white.
                    pixels[y * newWidth + x] = 0xff000000;
                } else {
                    pixels[y * newWidth + x] = -1;
                }
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        // 通过像素数组生成bitmap,具体参考api
        bitmap.setPixels(pixels, 0,newWidth, 0, 0, newWidth, newHeight);
        return bitmap;
    }

    public static BitMatrix cropMatrix(BitMatrix matrix) {
        // Holds left, top, width and height of the set bits, e.g. 12, 12, 276, 276 for a 300 px
        // matrix with 12 px of white on each side.
        int[] rec = matrix.getEnclosingRectangle();
        int resWidth = rec[2];
        int resHeight = rec[3];

        BitMatrix resMatrix = new BitMatrix(resWidth, resHeight);
        resMatrix.clear();
        for (int i = 0; i < resWidth; i++) {
            for (int j = 0; j < resHeight; j++) {
                // Offsetting by left and top makes cell (0,0) of the result the first set corner
                // of the source.
                if (matrix.get(i + rec[0], j + rec[1]))
                    resMatrix.set(i, j);
            }
        }
        return resMatrix;
    }

}
