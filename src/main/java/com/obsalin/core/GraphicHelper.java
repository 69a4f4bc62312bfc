/*
 * Resizes, crops, tiles, encodes and saves Android bitmaps. Scale applies one factor to both axes,
 * taken from a target width. Thumbnail first reads only the image bounds to choose a sample size
 * before decoding. Cut(String, Rect) scales a file to the rect width before cutting, so the rect
 * is given in scaled coordinates.
 */
package com.obsalin.core;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

//图像扩展，主要用于处理位图缩放、裁剪
public class GraphicHelper {

    public static Drawable Scale(Drawable drawable,int percent){
        // Despite its name, percent is passed on as the target width; the drawable must be a
        // BitmapDrawable or the cast throws.
        return  new BitmapDrawable(Scale(((BitmapDrawable) drawable).getBitmap(),percent));
    }

    public static Bitmap Scale(String bitmap,int percent){
        return Scale(BitmapFactory.decodeFile(bitmap),percent);
    }

    /**
     * 将位图转成Base64
     * @param bitmap 源位图
     * @return base64字符串，出错则返回null
     */
    public static String toBase64(Bitmap bitmap){
        String base64=null;
        try {
            ByteArrayOutputStream bStream=new ByteArrayOutputStream();
            // PNG is lossless, so the quality of 100 has no effect; any exception, including one
            // from a null bitmap, leaves the result null.
            bitmap.compress(Bitmap.CompressFormat.PNG,100,bStream);
            base64=Base64.encodeToString(bStream.toByteArray(),Base64.DEFAULT);
        }catch (Exception ex){

        }
        return base64;
    }

    /**
     * 缩放位图
     * @param bm 源位图
     * @param newWidth 缩小后的位图宽
     * @return 按比例缩小后的位图
     */
    public static Bitmap Scale(Bitmap bm,int newWidth){

        int width=bm.getWidth();
        int height = bm.getHeight();
        //计算缩放比例
        float scaleWidth = (float) newWidth/width;
        //创建操作图片用的matrix
        Matrix matrix = new Matrix();
        //缩放图片动作
        matrix.postScale(scaleWidth, scaleWidth);
        // Example: 800x600 with newWidth 400 gives factor 0.5 and a 400x300 result, keeping the
        // aspect ratio.
        return Bitmap.createBitmap(bm, 0, 0, width, height,matrix, true);
    }

    public static Bitmap Thumbnail(String imagePath,int width){
        BitmapFactory.Options factoryOptions = new BitmapFactory.Options();
        factoryOptions.inJustDecodeBounds=true;
        // With inJustDecodeBounds set, no pixels are decoded and bmap is null; only outWidth and
        // outHeight are filled.
        Bitmap bmap = BitmapFactory.decodeFile(imagePath, factoryOptions);
        int imageWidth=factoryOptions.outWidth;
        int imageHeight=factoryOptions.outHeight;

        int height = 0;
        if(width<imageWidth){
            factoryOptions.inJustDecodeBounds =false;

            float widthScale=(float)width/imageWidth;
            height = (int)(imageHeight*widthScale);

            // Example: 4000x3000 with width 1000 gives height 750 and sample size 4;
            // extractThumbnail then makes it exactly 1000x750 and recycles the intermediate.
            double intSize=Math.round((double)imageWidth/width);

            factoryOptions.inSampleSize=(int)intSize;
            bmap = BitmapFactory.decodeFile(imagePath, factoryOptions);
            //设置缩略图
            bmap = ThumbnailUtils.extractThumbnail(bmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        }else{
            // Images no wider than width are decoded at full size, never enlarged.
            bmap = BitmapFactory.decodeFile(imagePath);
        }
        return bmap;
    }

    public static void save(Bitmap bm,String file){
        File fileObj=new File(file);
        // An existing file is deleted first, then the bitmap is written as JPEG at quality 100;
        // failures are only printed.
        if(fileObj.exists())
            fileObj.delete();

        try {

            FileOutputStream out = new FileOutputStream(fileObj);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public static Bitmap Cut(String bitmap,Rect rect){
        return Cut(Scale(bitmap, rect.width()), rect);
    }

    /***
     * 裁剪图片
     * @param bm
     * @param r
     */
    public static Bitmap Cut(Bitmap bm,Rect r) {

        // RGB_565 drops alpha, and the white fill shows wherever r reaches past bm.
        Bitmap croppedImage = Bitmap.createBitmap(r.width(), r.height(),Bitmap.Config.RGB_565);

        Canvas cvs = new Canvas(croppedImage);
        cvs.drawColor(Color.WHITE);// 白色背景

        // 将源图的指定区域绘制到新位图的左上角
        cvs.drawBitmap(bm, r, new Rect(0, 0, r.width(), r.height()), null);
        return croppedImage;
    }

    /****
     * 创建重复的背景
     * @param width 加盖宽度
     * @param src 加盖来源位图
     * @return 指定宽度的重复位图
     */
    public static Bitmap createRepeater(int width, Bitmap src) {
        // Rounds up so the tiles cover width: 250 with a 100 pixel source gives 3 tiles at 0, 100
        // and 200, the last clipped to 250.
        final int count = (width + src.getWidth() - 1) / src.getWidth();

        Bitmap newb = Bitmap.createBitmap(width, src.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(newb);

        for (int idx = 0; idx < count; ++idx) {
            canvas.drawBitmap(src, idx * src.getWidth(), 0, null);
        }
        return newb;
    }
}
