package c.h.d.n;

import android.os.Handler;
import android.os.Looper;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import c.h.d.i.c_2;
import c.h.d.i.d_2;
import c.h.d.i.f_2;
import c.h.d.i.m;
import c.h.d.l.a_2;
import c.h.d.m.b_2;

import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the unserved HTTP library's request (its shortened names kept): a(api) sets the
 * api, s(callback) sends it to the server's host + path + api path. The api object's fields are
 * the parameters: the query of a GET, the form of a POST (multipart when a field is a File). The
 * JSON answer is parsed with Gson into the callback's type and handed over on the main thread;
 * the call is cancelled when the screen that sent it is destroyed.
 */
public final class g_2 {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();

    private final LifecycleOwner owner;
    private final boolean post;
    private final OkHttpClient client;
    private final m server;
    private c_2 api;

    public g_2(LifecycleOwner owner, boolean post, OkHttpClient client, m server) {
        this.owner = owner;
        this.post = post;
        this.client = client;
        this.server = server;
    }

    public g_2 a(c_2 api) {
        this.api = api;
        return this;
    }

    public <T> void s(a_2<T> callback) {
        Request request;
        try {
            request = request();
        } catch (IllegalArgumentException | IllegalAccessException e) {
            callback.i0(e);
            return;
        }
        OkHttpClient http = api instanceof f_2 ? ((f_2) api).e() : client;
        Call call = http.newCall(request);
        if (owner != null) {
            owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    call.cancel();
                }
            });
        }
        callback.n(call);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                deliver(callback, call, null, e);
            }

            @Override
            public void onResponse(Call c, Response response) {
                try (Response r = response) {
                    if (!r.isSuccessful()) {
                        throw new IOException("HTTP " + r.code() + " from " + r.request().url());
                    }
                    String body = r.body().string();
                    Type type = resultType(callback);
                    deliver(callback, call, type == null ? null : GSON.fromJson(body, type), null);
                } catch (Exception e) {
                    deliver(callback, call, null, e);
                }
            }
        });
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(a_2<T> callback, Call call, Object result, Exception error) {
        MAIN.post(() -> {
            if (!callback.isAlive()) {
                return;
            }
            if (error == null) {
                callback.f0((T) result);
            } else {
                callback.i0(error);
            }
            callback.S0(call);
        });
    }

    /** The T of an anonymous callback subclass, or null when it cannot be known. */
    private static Type resultType(a_2<?> callback) {
        Type type = callback.getClass().getGenericSuperclass();
        return type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : null;
    }

    private Request request() throws IllegalAccessException {
        HttpUrl url = HttpUrl.get(server.c() + server.a() + api.c());
        Map<String, Object> params = params(api);
        Request.Builder builder = new Request.Builder();
        if (post) {
            builder.url(url).post(body(params));
        } else {
            HttpUrl.Builder query = url.newBuilder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                query.addQueryParameter(param.getKey(), String.valueOf(param.getValue()));
            }
            builder.url(query.build());
        }
        if (api instanceof d_2 && ((d_2) api).b() == b_2.NO_CACHE) {
            builder.cacheControl(CacheControl.FORCE_NETWORK);
        }
        return builder.build();
    }

    private RequestBody body(Map<String, Object> params) {
        boolean multipart = false;
        for (Object value : params.values()) {
            multipart |= value instanceof File;
        }
        if (!multipart) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, Object> param : params.entrySet()) {
                form.add(param.getKey(), String.valueOf(param.getValue()));
            }
            return form.build();
        }
        MultipartBody.Builder parts = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (Map.Entry<String, Object> param : params.entrySet()) {
            if (param.getValue() instanceof File) {
                File file = (File) param.getValue();
                parts.addFormDataPart(param.getKey(), file.getName(),
                        RequestBody.create(file, MediaType.get("application/octet-stream")));
            } else {
                parts.addFormDataPart(param.getKey(), String.valueOf(param.getValue()));
            }
        }
        return parts.build();
    }

    /** The api's instance fields that are set, by name. */
    private static Map<String, Object> params(Object api) throws IllegalAccessException {
        Map<String, Object> params = new LinkedHashMap<>();
        for (Class<?> type = api.getClass(); type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                field.setAccessible(true);
                Object value = field.get(api);
                if (value != null) {
                    params.put(field.getName(), value);
                }
            }
        }
        return params;
    }
}
