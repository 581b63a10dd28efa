/*
 * Configures Glide as the app's module. It puts the disk cache in a "glide" folder under the app
 * cache directory, capped at a fixed size. It raises the memory cache and bitmap pool to 1.2 times
 * Glide's computed defaults and sets default placeholder and error drawables. It also routes
 * GlideUrl loads through an OkHttp-based loader that uses the client from c.h.d.a_2.f().c().
 */
package com.galmedex.tattooprint.http.glide;

import android.content.Context;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.load.engine.bitmap_recycle.LruBitmapPool;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import com.galmedex.tattooprint.R;

import java.io.File;
import java.io.InputStream;

import com.shared.base.http.glide.OkHttpGlideLoader;

@GlideModule
public final class GlideConfig extends AppGlideModule{

    /**
     * 1024 * 1024 * 500 = 524,288,000 bytes (500 MiB), which still fits in an int.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 500;


    /**
     * Returning false makes Glide skip scanning the manifest for older module declarations.
     */
    @Override
    public boolean isManifestParsingEnabled() {
        return false;
    }

    @Override
    public void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        File file = new File(context.getCacheDir(), "glide");
        // A plain file at this path would make mkdirs fail, so it is deleted before the directory
        // is created.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        // The lambda captures the directory, and Glide creates the cache only when it first asks
        // the factory.
        builder.setDiskCache(() -> DiskLruCacheWrapper.create(file, DISK_CACHE_SIZE));

        MemorySizeCalculator calculator =new MemorySizeCalculator.Builder(context).build();
        int defaultMemoryCacheSize = calculator.getMemoryCacheSize();
        int defaultBitmapPoolSize = calculator.getBitmapPoolSize();

        // The scale is truncated by the int cast. For example, a default of 41,943,040 bytes
        // becomes 50,331,648.
        builder.setMemoryCache(new LruResourceCache((int)(defaultMemoryCacheSize * 1.2)));
        builder.setBitmapPool(new LruBitmapPool((int)(defaultBitmapPoolSize * 1.2)));
        builder.setDefaultRequestOptions(new RequestOptions()
                .placeholder(R.drawable.image_loading_ic)
                .error(R.drawable.image_error_ic));
    }


    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {
        // Replaces Glide's stock GlideUrl-to-InputStream loader, so image requests go through the
        // same client as the rest of the networking code.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpGlideLoader.Factory(c.h.d.a_2.f().c()));
    }

}
