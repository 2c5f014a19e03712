/*
 * Wraps Glide loading with a light grey colour shown while loading and on failure, in a plain form
 * and a rounded-corner form. The rounded form centre-crops the image to the view first.
 * AngleTransform then redraws that result into a bitmap of the same size through a BitmapShader,
 * with a 5 dp corner radius turned into pixels.
 */
package com.norvonix.iaishan.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.ColorDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

/**
 * Glide加载图片，url可以是网络地址或本地文件路径
 */
public class GlideUtil {
    private static final int COLOR_DEFAULT = 0xFFE5E5E5;//加载中与加载失败时的底色
    private static final int ANGLE_RADIUS_DP = 5;//圆角半径

    /**
     * 加载图片
     */
    public static void showImage(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .placeholder(new ColorDrawable(COLOR_DEFAULT))
                .error(new ColorDrawable(COLOR_DEFAULT))
                .into(imageView);
    }

    /**
     * 加载居中裁剪的圆角图片，如视频封面
     */
    public static void showAngleImage(Context context, String url, ImageView imageView) {
        Glide.with(context)
                .load(url)
                .placeholder(new ColorDrawable(COLOR_DEFAULT))
                .error(new ColorDrawable(COLOR_DEFAULT))
                .transform(new CenterCrop(context), new AngleTransform(context))
                .into(imageView);
    }

    /**
     * 圆角变换
     */
    private static class AngleTransform extends BitmapTransformation {
        private float mRadius;

        AngleTransform(Context context) {
            super(context);
            // The radius is in pixels; for example, a density of 3.0 gives 15.
            mRadius = context.getResources().getDisplayMetrics().density * ANGLE_RADIUS_DP;
        }

        @Override
        protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
            int width = toTransform.getWidth();
            int height = toTransform.getHeight();
            // A pooled bitmap of the same size is reused when there is one; otherwise a new one is
            // created.
            Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
            if (result == null) {
                result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            }
            Canvas canvas = new Canvas(result);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            // The shader paints the source's own pixels, so filling a rounded rectangle with it
            // keeps only the area inside the corners. CLAMP repeats the edge pixels if drawing
            // goes past the source.
            paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
            canvas.drawRoundRect(new RectF(0, 0, width, height), mRadius, mRadius, paint);
            return result;
        }

        @Override
        public String getId() {
            // The id includes the radius, so results for different screen densities are cached
            // apart.
            return "GlideUtil.AngleTransform" + mRadius;
        }
    }
}
