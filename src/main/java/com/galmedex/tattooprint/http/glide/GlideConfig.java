package com.galmedex.tattooprint.http.glide;

import android.content.Context;

import b.b.k0;

import c.d.a.d_2;
import c.d.a.p.c_2;
import c.d.a.s.p.a0.k;
import c.d.a.s.p.b0.e_2;
import c.d.a.s.p.b0.i_2;
import c.d.a.s.p.b0.l;
import c.d.a.s.q.g_2;
import c.d.a.u.a_2;

import com.galmedex.tattooprint.R;

import java.io.File;
import java.io.InputStream;

import com.shared.base.http.glide.OkHttpGlideLoader;

@c_2
public final class GlideConfig extends a_2{

    /**
     * 1024 * 1024 * 500 = 524,288,000 bytes (500 MiB), which still fits in an int.
     */
    private static final int DISK_CACHE_SIZE = 1024 * 1024 * 500;


    @Override
    public boolean c() {
        return false;
    }

    @Override
    public void a(@k0 Context context, @k0 d_2 builder) {
        File file = new File(context.getCacheDir(), "glide");
        // A plain file at this path would stop mkdirs from creating the directory, so it is
        // removed first.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
        if (!file.exists()) {
            file.mkdirs();
        }
        builder.j(() -> e_2.d(file, DISK_CACHE_SIZE));

        l calculator =new l.a_2(context).a();
        int defaultBitmapPoolSize = calculator.d();
        int defaultMemoryCacheSize = calculator.b();

        // Raises the computed defaults by 20%. For example, 10,000,000 becomes 12,000,000, and the
        // cast drops any fraction.
        builder.q(new i_2((int)(defaultBitmapPoolSize * 1.2)));
        builder.e(new k((int)(defaultMemoryCacheSize * 1.2)));
        builder.h(new c.d.a.w.i_2()
                .w0(R.drawable.image_loading_ic)
                .x(R.drawable.image_error_ic));
    }


    @Override
    public void b(@k0 Context context, @k0 c.d.a.c_2 glide, @k0 c.d.a.l registry) {
        registry.y(g_2.class, InputStream.class, new OkHttpGlideLoader.Factory(c.h.d.a_2.f().c()));
    }

}
