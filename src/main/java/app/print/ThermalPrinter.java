/*
 * Converts bitmaps into the row-framed raster bytes a thermal printer accepts and writes them to
 * the printer connection. Images are scaled to fit a 1680-pixel-wide, 2000-pixel-high area, turned
 * gray, optionally brightened with a square-root gamma table and optionally mirrored. They are
 * then dithered to one bit per pixel and packed eight pixels per byte, with the leftmost pixel in
 * the most significant bit. printWithSettings runs that path from a settings model and sends a
 * density command ahead of the image. printSlice first crops one vertical strip, and printBitmap
 * sends the same bytes once per copy. Each print is followed by three newline bytes to feed paper
 * and then a flush.
 */
package app.print;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.Utils;
import app.core.base.print.device.PrinterConnection;

import com.galmedex.tattooprint.ui.model.PrintSettingsModel;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.filter.GPUImageSketchFilter;

import timber.log.Timber;

import java.util.concurrent.Semaphore;

/**
 * 图片打印工具
 */
public class ThermalPrinter {
    
    // 打印宽度（像素）
    private final int PAPER_WIDTH = 1680;
    
    // 最大打印高度（像素）
    private final int MAX_HEIGHT = 2000;
    
    /**
     * Taken from PrinterConnection.getInstance() at construction; every write and flush in this
     * class goes through it.
     */
    private final PrinterConnection connection;
    
    /**
     * Created eagerly when the class loads; the constructor is also public, and each instance
     * fetches its own connection reference from PrinterConnection.getInstance().
     */
    private static final ThermalPrinter INSTANCE = new ThermalPrinter();
    
    public ThermalPrinter() {
        this.connection = PrinterConnection.getInstance();
    }
    
    /**
     * 将黑白图片转换为打印数据（非白色且非透明的像素会被打印）
     *
     * @param src  图片
     * @param left 左侧留白的字节数
     *
     * @return 打印数据
     */
    public static byte[] bitmapToBytes(Bitmap src, int left) {
        // Only whole bytes are taken because bw = width / 8, so a 1685-pixel row yields 210 bytes
        // and its last five pixels are never read.
        int width = src.getWidth();
        int height = src.getHeight();
        int bw = width / 8;
        int bWidth = bw + left;
        // Each row is framed as 0x16, one width byte, left zero bytes, bw data bytes, then 0x15
        // 0x01, which is bWidth + 4 bytes; with width 1680 and left 0 that is 214 bytes per row.
        byte[] draw = new byte[(bWidth + 4) * height];
        byte[] row = new byte[bw];
        int offset = 0;
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < bw; x++) {
                byte bits = 0;
                for (int i = 0; i < 8; i++) {
                    int pixel = src.getPixel(x * 8 + i, y);
                    if (pixel != Color.WHITE && pixel != Color.TRANSPARENT) {
                        // Pixel i of the group lands in bit 7 - i, so the leftmost pixel is the
                        // most significant bit; any colour other than exact opaque white or fully
                        // transparent sets it, including light gray.
                        bits |= (byte) (128 >> i);
                    }
                }
                row[x] = bits;
            }
            
            // 行头
            draw[offset] = (byte) 0x16;
            offset++;
            // The cast keeps only the low eight bits of bWidth, so 210 becomes the byte 0xD2 and
            // the count is exact only while bWidth stays at or below 255.
            draw[offset] = (byte) (bWidth);
            
            // 左侧留白
            for (int i = 0; i < left; i++) {
                offset++;
                draw[offset] = (byte) 0;
            }
            
            // 行数据
            for (int x = 0; x < bw; x++) {
                offset++;
                draw[offset] = row[x];
            }
            
            // 行尾
            offset++;
            draw[offset] = (byte) 0x15;
            offset++;
            draw[offset] = (byte) 0x01;
            // This final increment leaves offset on the next row's header byte, which is why the
            // header write needs no increment before it.
            offset++;
        }
        return draw;
    }
    
    public static ThermalPrinter getInstance() {
        return INSTANCE;
    }
    
    /**
     * 抖动处理并转换为打印数据
     *
     * @param src  图片
     * @param left 左侧留白的字节数
     *
     * @return 打印数据
     */
    private static byte[] toDitheredBytes(Bitmap src, int left) {
        // pix first receives the ARGB pixels and is later overwritten in place with 0 or 1 during
        // dithering, so the packing loop must run after the dithering loop.
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pix = new int[width * height];
        src.getPixels(pix, 0, width, 0, 0, width, height);
        
        // 计算灰度
        int[] gray = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int idx = width * y + x;
                int r = (pix[idx] & 0xff0000) >> 16;
                int g = (pix[idx] & 0xff00) >> 8;
                int b = (pix[idx]) & 0xff;
                // Standard luma weights, so pure red 0xFFFF0000 gives 76; alpha is ignored, so a
                // fully transparent pixel with zero RGB gets gray 0 and prints.
                gray[idx] = (int) (r * 0.299 + g * 0.587 + b * 0.114);
            }
        }
        
        // 抖动处理，误差的 1/8 扩散到周围像素
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int idx = y * width + x;
                int value = gray[idx];
                int error;
                // Gray 200 becomes no dot with error 200 - 255 = -55, while gray 90 becomes a dot
                // with error +90; the error is how far the chosen level missed.
                if (value >= 128) {
                    pix[idx] = 0; // 白色，不打印
                    value = value - 255;
                } else {
                    pix[idx] = 1; // 黑色，打印
                }
                error = value;
                
                // In the interior, six neighbours each receive error / 8: the next two pixels in
                // the row, three in the row below and one two rows down, which is the Atkinson
                // pattern, so only 6/8 of the error is passed on. Integer division truncates
                // toward zero, so -55 gives -6 each and errors between -7 and 7 are dropped.
                if (x < (width - 1) && y < (height - 2)) {
                    gray[idx + 1] = gray[idx + 1] + error / 8;
                    gray[idx + 2] = gray[idx + 2] + error / 8;
                    
                    gray[y * width + width + x] = gray[y * width + width + x] + error / 8;
                    gray[y * width + width + x - 1] = gray[y * width + width + x - 1] + error / 8;
                    gray[y * width + width + x + 1] = gray[y * width + width + x + 1] + error / 8;
                    
                    gray[y * width + width * 2 + x] = gray[y * width + width * 2 + x] + error / 8;
                } else if (x == (width - 1) && y < (height - 1)) { // 最右一列
                    gray[y * width + width + x] = gray[y * width + width + x] + error / 8;
                } else if (x < (width - 1) && y == height - 1) { // 最后一行
                    gray[y * width + x + 1] = gray[y * width + x + 1] + error / 8;
                } else if (x < (width - 1) && y == height - 2) { // 倒数第二行
                    gray[y * width + 1 + x + 1] = gray[y * width + 1 + x + 1] + error / 8;
                }
            }
        }
        
        int bw = width / 8;
        int bWidth = bw + left;
        // Same row frame as bitmapToBytes: bWidth + 4 bytes per row.
        byte[] draw = new byte[(bWidth + 3 + 1) * height];
        byte[] row = new byte[bw];
        int reusableBit = 0;
        int offset = 0;
        
        // 每 8 个像素合成一个字节
        int[] buf = new int[8];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < bw; x++) {
                // Since each dithered value is 0 or 1, multiplying by 128 down to 1 sets one bit
                // each; for example 1,0,1,0,0,0,0,1 packs to 0xA1. As in bitmapToBytes, pixels
                // past bw * 8 are not read.
                System.arraycopy(pix, (x * 8) + width * y, buf, 0, 8);
                reusableBit = 0;
                reusableBit |= (buf[0] * 128);
                reusableBit |= (buf[1] * 64);
                reusableBit |= (buf[2] * 32);
                reusableBit |= (buf[3] * 16);
                reusableBit |= (buf[4] * 8);
                reusableBit |= (buf[5] * 4);
                reusableBit |= (buf[6] * 2);
                reusableBit |= (buf[7]);
                row[x] = (byte) reusableBit;
            }
            
            // 行头
            draw[offset] = (byte) 0x16;
            offset++;
            draw[offset] = (byte) (bWidth);
            
            // 左侧留白
            for (int i = 0; i < left; i++) {
                offset++;
                draw[offset] = (byte) 0;
            }
            
            // 行数据
            for (int x = 0; x < bw; x++) {
                offset++;
                draw[offset] = row[x];
            }
            
            // 行尾
            offset++;
            draw[offset] = (byte) 0x15;
            offset++;
            draw[offset] = (byte) 0x01;
            offset++;
        }
        return draw;
    }
    
    /**
     * 抖动处理为黑白图片
     */
    public Bitmap ditherBitmap(Bitmap src) {
        // Runs the same gray conversion and error diffusion as toDitheredBytes on a gray copy, but
        // writes opaque white and black instead of 0 and 1. Its black pixels are therefore exactly
        // the ones bitmapToBytes would print within its whole-byte width.
        src = ImageUtils.toGray(src);
        int width = src.getWidth();
        int height = src.getHeight();
        int[] pix = new int[width * height];
        src.getPixels(pix, 0, width, 0, 0, width, height);
        
        // 计算灰度
        int[] gray = new int[width * height];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int idx = width * y + x;
                int r = (pix[idx] & 0xff0000) >> 16;
                int g = (pix[idx] & 0xff00) >> 8;
                int b = (pix[idx]) & 0xff;
                gray[idx] = (int) (r * 0.299 + g * 0.587 + b * 0.114);
            }
        }
        
        // 抖动处理，误差的 1/8 扩散到周围像素
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int idx = y * width + x;
                int value = gray[idx];
                int error;
                if (value >= 128) {
                    pix[idx] = Color.WHITE; // 白色
                    value = value - 255;
                } else {
                    pix[idx] = Color.BLACK; // 黑色
                }
                error = value;
                
                if (x < (width - 1) && y < (height - 2)) {
                    gray[idx + 1] = gray[idx + 1] + error / 8;
                    gray[idx + 2] = gray[idx + 2] + error / 8;
                    
                    gray[y * width + width + x] = gray[y * width + width + x] + error / 8;
                    gray[y * width + width + x - 1] = gray[y * width + width + x - 1] + error / 8;
                    gray[y * width + width + x + 1] = gray[y * width + width + x + 1] + error / 8;
                    
                    gray[y * width + width * 2 + x] = gray[y * width + width * 2 + x] + error / 8;
                } else if (x == (width - 1) && y < (height - 1)) { // 最右一列
                    gray[y * width + width + x] = gray[y * width + width + x] + error / 8;
                } else if (x < (width - 1) && y == height - 1) { // 最后一行
                    gray[y * width + x + 1] = gray[y * width + x + 1] + error / 8;
                } else if (x < (width - 1) && y == height - 2) { // 倒数第二行
                    gray[y * width + 1 + x + 1] = gray[y * width + 1 + x + 1] + error / 8;
                }
            }
        }
        
        // The result is a new ARGB_8888 bitmap built from pix.
        Bitmap dithered = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        dithered.setPixels(pix, 0, width, 0, 0, width, height);
        return dithered;
    }
    
    /**
     * 伽马校正，提亮图片
     */
    public Bitmap applyGammaCorrection(Bitmap src) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        // LUT[i] = 256 * sqrt((i + 0.5) / 256), truncated, so 0 maps to 11, 64 to 128 and 255 to
        // 255: dark and middle tones are lifted while white stays white.
        final char[] LUT = new char[256];
        for (int i = 0; i < 256; i++) {
            LUT[i] = (char) (256 * ((float) Math.pow(((float) i + 0.5f) / 256, 0.5f)));
        }
        
        int col, opaque, r, g, b;
        int argb;
        for (int y = 0; y < h; y++) {
            int index = y * w;
            for (int x = 0; x < w; x++) {
                int p = pixels[index];
                // Alpha is copied through unchanged; only the three colour channels go through the
                // table, and argb is rebuilt by shifting in eight bits per channel.
                opaque = (p >> 24) & 0xff;
                r = (p >> 16) & 0xff;
                g = (p >> 8) & 0xff;
                b = p & 0xff;
                col = opaque;
                argb = col & (0xff);
                col = r;
                argb <<= 8;
                argb |= LUT[col] & (0xff);
                col = g;
                argb <<= 8;
                argb |= LUT[col] & (0xff);
                col = b;
                argb <<= 8;
                argb |= LUT[col] & (0xff);
                pixels[index++] = argb;
            }
        }
        
        Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bmp.setPixels(pixels, 0, w, 0, 0, w, h);
        return bmp;
    }
    
    public boolean printWithSettings(Bitmap src, PrintSettingsModel setting) {
        // 1. 素描处理
        if (setting.isImageSketch()) {
            // The sketch filter runs on the full-size image, before scaling, using the application
            // context.
            GPUImage filterProgram = new GPUImage(Utils.getApp());
            filterProgram.setImage(src);
            filterProgram.setFilter(new GPUImageSketchFilter());
            src = filterProgram.getBitmapWithFilterApplied();
        }

        // 2. 按打印宽度等比缩放，高度不超过最大高度
        int bHeight = src.getHeight() * PAPER_WIDTH / src.getWidth();
        int bWidth;
        if (bHeight > MAX_HEIGHT) {
            bHeight = MAX_HEIGHT;
            bWidth = src.getWidth() * MAX_HEIGHT / src.getHeight();
            src = ImageUtils.scale(src, bWidth, bHeight);
        } else {
            bWidth = PAPER_WIDTH;
            src = ImageUtils.scale(src, bWidth, bHeight);
        }
        
        // Gray conversion follows scaling so that gamma correction and dithering work on gray
        // values; mirroring happens before dithering so the dots print mirrored.
        src = ImageUtils.toGray(src);
        
        // 3. 提亮
        if (setting.isBrighten()) {
            src = applyGammaCorrection(src);
        }
        
        // 4. 镜像
        if (setting.isMirror()) {
            src = flipHorizontal(src);
        }
        
        // Centres a narrower image in whole bytes: for width 1000, (1680 - 1000) / 2 = 340 pixels
        // gives 42 padding bytes, while a full-width image gets 0.
        int paddingLeft = ((PAPER_WIDTH - bWidth) / 2) / 8;
        Timber.e("打印的图片宽度：%s，高度：%s，left：%s", src.getWidth(), src.getHeight(), paddingLeft);
        byte[] command = toDitheredBytes(src, paddingLeft);
        
        // 5. 发送打印设置指令
        boolean isSettingSent = connection.write(setting.getDensity().getCommand());
        
        boolean isPrinted = connection.write(command);
        // 走纸
        boolean isFeed = connection.write("\n\n\n".getBytes());
        
        // Every write is attempted and flush runs even if an earlier step fails; the result is
        // true only when all four steps report success.
        boolean isFlushed = connection.flush();
        return isFlushed && isSettingSent && isPrinted && isFeed;
    }
    
    /**
     * 打印切片任务
     *
     * @param src    图片
     * @param option 打印设置
     * @param sliceIndex 切片序号
     *
     * @return 是否成功
     */
    public boolean printSlice(Bitmap src, PrintSettingsModel option, int sliceIndex) {
        try {
            // Any exception from cropping or printing, including a slice count of zero, is caught
            // and reported as false.
            src = sliceBitmap(src, option.getPrintCount(), sliceIndex);
            return printWithSettings(src, option);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
    
    /**
     * Follows the same scaling, gray, gamma and mirror path as printWithSettings, but without the
     * sketch filter or a density command.
     */
    public boolean printBitmap(Bitmap src, int copies, boolean gamma, boolean flip) {
        // 按打印宽度等比缩放，高度不超过最大高度
        int bHeight = src.getHeight() * PAPER_WIDTH / src.getWidth();
        int bWidth = PAPER_WIDTH;
        if (bHeight > MAX_HEIGHT) {
            bHeight = MAX_HEIGHT;
            bWidth = src.getWidth() * MAX_HEIGHT / src.getHeight();
        }

        src = ImageUtils.toGray(ImageUtils.scale(src, bWidth, bHeight));
        if (gamma) {
            src = applyGammaCorrection(src);
        }
        if (flip) {
            src = flipHorizontal(src);
        }

        int paddingLeft = ((PAPER_WIDTH - bWidth) / 2) / 8;
        Timber.e("打印的图片宽度：%s，高度：%s，left：%s", src.getWidth(), src.getHeight(), paddingLeft);
        byte[] command = toDitheredBytes(src, paddingLeft);

        Semaphore semaphore = new Semaphore(1);
        int c = 0;
        // The same bytes are sent once per copy, each followed by a paper feed. Copies of zero or
        // less sends nothing but still flushes. The return value comes from flush alone, and an
        // exception in the loop returns false after any earlier copies were already written.
        while (c < copies) {
            try {
                semaphore.acquire();
                connection.write(command);
                connection.write("\n\n\n".getBytes());
                semaphore.release();
                c++;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
        return connection.flush();
    }

    /**
     * 裁剪 Bitmap,只获取其中的 Slice
     *
     * @param src 图片
     * @param n   切片数量
     * @param idx 切片序号
     *
     * @return Slice
     */
    private Bitmap sliceBitmap(Bitmap src, int n, int idx) {
        int width = src.getWidth();
        int height = src.getHeight();
        // Strips are width / n wide and start at x = bWidth * idx: width 3000 with n 3 and idx 1
        // gives columns 1000 to 1999. When width is not divisible by n, the rightmost width % n
        // columns fall in no slice, and n of zero throws ArithmeticException.
        int bWidth = width / n;
        return Bitmap.createBitmap(src, bWidth * idx, 0, bWidth, height);
    }
    
    /**
     * 返回水平镜像
     *
     * @param src 图片
     *
     * @return 镜像后的图片
     */
    public Bitmap flipHorizontal(Bitmap src) {
        Matrix m = new Matrix();
        // The matrix scales x by -1; createBitmap places the transformed bounds at the origin, so
        // no translate is needed, and filtering is on.
        m.setValues(new float[]{-1, 0, 0, 0, 1, 0, 0, 0, 1});
        return Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), m, true);
    }
}
