/*
 * Singleton that loads a URL into an ImageView with Glide, either plainly with center crop or
 * shaped by the module's circle or rounded transform. Each variant caches the source image on disk
 * and shows the given drawable while loading.
 */
package org.n.account.core.contract;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import org.n.account.core.ui.GlideCircleTransform;
import org.n.account.core.ui.GlideRoundTransform;

/**
 * delegate load image.
 */
@NotProguard
public class LoadImageHandler {
    /**
     * The instance is created when the nested Instance class is first used, which the JVM does
     * once.
     */
    public static LoadImageHandler get() {
        return Instance.instance;
    }

    private LoadImageHandler() {

    }

    public void loadImage(Context context, ImageView imageView, String url) throws Exception {
        loadImage(context, imageView, url, null);
    }

    public void loadImage(Context context, ImageView imageView, String url, Drawable defaultDrawable) throws Exception {
        // Glide.with ties the request to the context's lifecycle; DiskCacheStrategy.SOURCE caches
        // the downloaded original rather than the transformed result.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .placeholder(defaultDrawable)
                .centerCrop()
                .into(imageView);
    }

    /**
     * 加载圆形图片
     */
    public void loadCircleImage(Context context, ImageView imageView, String url, Drawable defaultDrawable) throws Exception {
        // No centerCrop here; the circle transform alone shapes the bitmap.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .bitmapTransform(new GlideCircleTransform(context))
                .placeholder(defaultDrawable)
                .into(imageView);
    }

    /**
     * 加载圆角图片专用
     */
    public void loadRoundImage(Context context, ImageView imageView, String url, Drawable defaultDrawable) throws Exception {
        // Same as the circle variant except that GlideRoundTransform shapes the bitmap.
        Glide.with(context)
                .load(url)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .bitmapTransform(new GlideRoundTransform(context))
                .placeholder(defaultDrawable)
                .into(imageView);
    }

    public static class Instance {
        public static LoadImageHandler instance = new LoadImageHandler();
    }
}
