/*
 * Wraps one shared OkHttpClient behind static entry points that send GET, form, JSON and multipart
 * requests and download files, all asynchronously through enqueue. Each request's OkHttp callback
 * reads the body as text, parses it with fastjson, reads the success flag (or a numeric result
 * code for the telecom variant) and reports back through an HttpCallback. onSuccess, onFail,
 * onResponse and the typed HttpDataCallback hooks run on OkHttp's worker thread, while onUpdateUi
 * and most progress reports are posted through mHandler to the handler's thread. BaseHttp objects
 * carry the URL in and the raw result, success flag and message out, and a Page additionally
 * receives totalPage. Downloads stream the body to a file path in 2048-byte chunks and report
 * progress as they go.
 */
package com.rentelin.util;

import android.os.Handler;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.rentelin.http.BaseHttp;
import com.rentelin.http.Page;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Lazily created singleton. Every public static method routes through getInstance, so all requests
 * share one client, its connection pool and its retry interceptor.
 */
public class OkHttpUtil {
    /**
     * Set once, under the class lock, in getInstance.
     */
    private static OkHttpUtil instance;
    /**
     * Download percentages keyed by URL. Within this class they are written only by the
     * three-argument download, under a lock on this map itself, so readers should synchronize on
     * the same map to see consistent values.
     */
    public static HashMap<String, Integer> progress = new HashMap<>();//下载进度管理
    /**
     * In seconds. It is applied only to the connect timeout, so reads and writes keep OkHttp's own
     * defaults; upload raises the read timeout separately.
     */
    private static final int DEFAULT_TIMEOUT = 15;//默认的超时时间
    private OkHttpClient mOkHttpClient;
    /**
     * The no-argument constructor binds this handler to the Looper of whichever thread first calls
     * getInstance. That thread must have a Looper (normally the main thread), and every onUpdateUi
     * posted here runs on it.
     */
    final Handler mHandler = new Handler();

    /**
     * The retry interceptor is added as an application interceptor, so it sees each call once and
     * can call chain.proceed again for the same request.
     */
    private OkHttpUtil() {
        //默认采用建造者模式初始化了。
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS).addInterceptor(new RetryIntercepter())
                .build();
    }

    private static OkHttpUtil getInstance() {
        // The first check avoids locking once the instance exists. The second check, inside the
        // lock, stops two threads that both saw null from each building a client.
        if (instance == null) {
            synchronized (OkHttpUtil.class) {
                if (instance == null) {
                    instance = new OkHttpUtil();
                }
            }
        }
        return instance;
    }

    /**
     * @desc 响应不成功时重新请求，最多重试 maxRetry 次
     */
    class RetryIntercepter implements Interceptor {
        /**
         * Counts retries after the first attempt. With 2, a GET that answers 500 every time is
         * sent 3 times, and the third response is returned as is.
         */
        public int maxRetry = 2;//最大重试次数

        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            int retryNum = 0;//假如设置为3次重试的话，则最大可能请求4次（默认1次+3次重试）
            Response response = chain.proceed(request);
            // Only non-2xx responses to GET requests are retried here; an IOException from proceed leaves the loop
            // and reaches the Callback's onFailure.
            while (!response.isSuccessful() && retryNum < maxRetry && "GET".equals(request.method())) {
                // The previous response must be closed before proceeding again; otherwise its body
                // and connection stay held.
                response.close();
                retryNum++;
                response = chain.proceed(request);
            }
            // May still be unsuccessful; the Callback decides from isSuccessful or from the body.
            return response;
        }
    }

    /**
     * Sends a GET to baseHttp.getGetUrl and fills baseHttp from the JSON envelope with success,
     * msg and data. T is only a cast target; the real element type comes from the callback's
     * generic superclass.
     */
    private <T> Call _get(BaseHttp baseHttp, HttpCallback callback) {
        System.out.println("发出http get请求：" + baseHttp.getGetUrl());
        //创建一个Request
        final Request request = new Request.Builder().url(baseHttp.getGetUrl()).build();
        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度  重写回调方法
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // body().string() reads the whole body and closes it, so it can be called only
                // once per response.
                final String result = response.body().string();
                System.out.println("result:" + result);
                JSONObject jsonObject;
                try {
                    jsonObject = JSON.parseObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A body that is not JSON is routed through this callback's own onFailure with
                    // a null exception. The caller therefore sees the same network-error message
                    // and onUpdateUi(false) as for a transport failure.
                    onFailure(call, null);
                    return;
                }

                // baseHttp is filled before any callback fires, so onSuccess and onFail can read
                // the result, success flag and msg from it.
                baseHttp.setResult(result);
                // getBooleanValue yields false when success is missing, so an envelope without it
                // counts as a failure.
                boolean success = jsonObject.getBooleanValue("success");
                baseHttp.setSuccess(success);
                baseHttp.setMsg(jsonObject.getString("msg"));
                // onSuccess or onFail runs on the OkHttp thread before the typed data is parsed.
                // For a successful HttpDataCallback, onResponseBean or onResponseListBean follows
                // afterwards.
                if (success) {
                    callback.onSuccess(baseHttp);
                } else {
                    callback.onFail(baseHttp.getMsg());
                }
                if (success && callback instanceof HttpDataCallback) {
                    HttpDataCallback<T> baseCallback = (HttpDataCallback) callback;
                    String dataStr = jsonObject.getString("data");
                    // A missing data field ends the request here, after onSuccess has already run.
                    // This return also skips the onUpdateUi post at the end.
                    if (dataStr == null) {
                        callback.onFail("服务端返回数据结构错误");
                        return;
                    }
                    // Resolves T from the concrete callback class. The callback must be a subclass
                    // that fixes T, such as new HttpDataCallback<Foo>() {}. A plain
                    // HttpDataCallback instance has HttpCallback as a non-parameterized
                    // superclass, and this cast then throws ClassCastException.
                    ParameterizedType pt = (ParameterizedType) callback.getClass().getGenericSuperclass();
                    Type[] types = pt.getActualTypeArguments();
                    if (types == null || types.length <= 0) {
                        throw new RuntimeException("没有指定返回的数据实体类型");
                    }

                    // Page requests expect data to be an object holding totalPage and a list
                    // array. Each list element is re-serialized and parsed into types[0]; for
                    // example, a list of two objects gives an ArrayList of two beans.
                    if (baseHttp instanceof Page) {
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        if (dataJson == null) {
                            callback.onFail("服务端返回数据结构错误");
                            return;
                        }
                        // getIntValue returns 0 when totalPage is absent.
                        int page = dataJson.getIntValue("totalPage");
                        ((Page) baseHttp).setTotalPage(page);
                        JSONArray jsonArray = dataJson.getJSONArray("list");
                        ArrayList<T> list = new ArrayList<>();
                        for (int i = 0; i < jsonArray.size(); i++) {
                            String str = jsonArray.getString(i);
                            T bean = JSON.parseObject(str, types[0]);
                            list.add(bean);
                        }
                        baseCallback.onResponseListBean(list);
                    } else {
                        T bean = JSON.parseObject(dataStr, types[0]);
                        baseCallback.onResponseBean(bean);
                    }
                }
                // Posted last with the HTTP status, not the JSON success flag. A 200 response
                // whose envelope says success false therefore still reports true, together with
                // the raw result.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUpdateUi(response.isSuccessful(), result);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                // Runs on the OkHttp thread for connection errors, timeouts and cancellation. It
                // also runs when onResponse calls it with a null exception.
                callback.onFail("网路错误");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUpdateUi(false, "网路错误");
                    }
                });
            }
        });
        return call;
    }

    /**
     * POSTs an empty form-urlencoded body to the same getGetUrl, so any parameters must already be
     * in the URL.
     */
    private <T> Call _post(BaseHttp baseHttp, HttpCallback callback) {
        System.out.println("发出http post请求：" + baseHttp.getGetUrl());
        MyLogger.hLog().i("发出http post请求：" + baseHttp.getGetUrl());
        String strBody = "";
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/x-www-form-urlencoded; charset=utf-8"), strBody);
        Request request = new Request.Builder().url(baseHttp.getGetUrl())
                .post(requestBody)
                .build();
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度  重写回调方法
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String result = response.body().string();
                System.out.println("result:" + result);
                JSONObject jsonObject;
                try {
                    jsonObject = JSON.parseObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail("服务端返回数据结构错误");
                    // Unlike the GET variant, a non-JSON body is reported as a malformed-data
                    // error (the server returned a bad data structure) on both onFail and
                    // onUpdateUi.
                    onUpdateUi(callback, false, "服务端返回数据结构错误");
                    return;
                }
                baseHttp.setResult(result);
                boolean success = jsonObject.getBooleanValue("success");
                baseHttp.setSuccess(success);
                baseHttp.setMsg(jsonObject.getString("msg"));
                if (success) {
                    callback.onSuccess(baseHttp);
                    // onResponse receives the raw text right after onSuccess, before typed
                    // parsing.
                    callback.onResponse(result);
                    if (callback instanceof HttpDataCallback) {
                        HttpDataCallback<T> baseCallback = (HttpDataCallback) callback;
                        String dataStr = jsonObject.getString("data");
                        if (dataStr == null) {
                            // Reports through onUpdateUi with success still true and the
                            // malformed-data message, without calling onFail.
                            onUpdateUi(callback, success, "服务端返回数据结构错误");
                            return;
                        }
                        ParameterizedType pt = (ParameterizedType) callback.getClass().getGenericSuperclass();
                        Type[] types = pt.getActualTypeArguments();
                        System.out.println("泛型:" + types[0].getClass());
                        System.out.println("泛型:" + types[0].getClass().getSimpleName());
                        if (types == null || types.length <= 0) {
                            throw new RuntimeException("没有指定返回的数据实体类型");
                        }

                        if (baseHttp instanceof Page) {
                            JSONArray jsonArray = null;
                            try {
                                JSONObject dataJson = jsonObject.getJSONObject("data");
                                if (dataJson == null) {
                                    onUpdateUi(callback, success, "服务端返回数据结构错误");
                                    return;
                                }
                                int page = dataJson.getIntValue("totalPage");
                                ((Page) baseHttp).setTotalPage(page);
                                jsonArray = dataJson.getJSONArray("list");
                            } catch (ClassCastException e) {
                                e.printStackTrace();
                                jsonArray = jsonObject.getJSONArray("data");
                            }

                            ArrayList<T> list = new ArrayList<>();
                            for (int i = 0; i < jsonArray.size(); i++) {
                                String str = jsonArray.getString(i);
                                T bean = JSON.parseObject(str, types[0]);
                                list.add(bean);
                            }
                            baseCallback.onResponseListBean(list);
                        } else {
                            T bean = JSON.parseObject(dataStr, types[0]);
                            baseCallback.onResponseBean(bean);
                        }
                    }
                    // Posted after all typed callbacks, with the HTTP status and the raw result.
                    onUpdateUi(callback, response.isSuccessful(), result);
                } else {
                    // Failure order: onResponse gets the raw text, then the onUpdateUi post with
                    // msg is queued, then onFail is called directly on this thread while the UI
                    // callback waits for the handler.
                    callback.onResponse(result);
                    onUpdateUi(callback, success, baseHttp.getMsg());
                    callback.onFail(jsonObject.getString("msg"));
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("请求失败：" + e.getMessage());
                callback.onFail("网路错误");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUpdateUi(false, "网路错误");
                    }
                });
            }
        });
        return call;
    }

    /**
     * Moves onUpdateUi to mHandler's thread. The arguments are final so the runnable can still use
     * them after this method returns.
     */
    private void onUpdateUi(final HttpCallback callback, final boolean success, final String msg) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onUpdateUi(success, msg);
            }
        });
    }

    /**
     * The only public entry to http_post. The returned Call is discarded, so the caller cannot
     * cancel this request.
     */
    public static void httpPost(BaseHttp baseHttp, HttpCallback callback) {
        getInstance().http_post(baseHttp, callback);
    }

    /**
     * A POST variant for BaseHttp that never calls onUpdateUi. It requires data to be a non-empty
     * object, even for a single bean.
     */
    private <T> Call http_post(BaseHttp baseHttp, HttpCallback callback) {
        System.out.println("发出http post请求：" + baseHttp.getGetUrl());
        // An empty FormBody gives a zero-length form-urlencoded body.
        FormBody formBody = new FormBody.Builder().build();
        Request request = new Request.Builder().url(baseHttp.getGetUrl()).post(formBody).build();
        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度  重写回调方法
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String result = response.body().string();
                JSONObject jsonObject;
                try {
                    jsonObject = JSON.parseObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail("服务端返回数据结构错误");
                    return;
                }

                baseHttp.setResult(result);
                boolean success = jsonObject.getBooleanValue("success");
                baseHttp.setSuccess(success);
                baseHttp.setMsg(jsonObject.getString("msg"));
                if (success) {
                    callback.onSuccess(baseHttp);
                    if (callback instanceof HttpDataCallback) {
                        HttpDataCallback<T> baseCallback = (HttpDataCallback) callback;
                        JSONObject dataJson = jsonObject.getJSONObject("data");
                        // Both a missing data field and an empty object end the request here,
                        // after onSuccess has already run.
                        if (dataJson == null || dataJson.isEmpty()) {
                            callback.onFail("服务端返回数据结构错误");
                            return;
                        }
                        ParameterizedType pt = (ParameterizedType) callback.getClass().getGenericSuperclass();
                        Type[] types = pt.getActualTypeArguments();
                        if (types == null || types.length <= 0) {
                            throw new RuntimeException("没有指定返回的数据实体类型");
                        }
                        if (baseHttp instanceof Page) {
                            // data is read again here; it is the same object that was checked
                            // above.
                            dataJson = jsonObject.getJSONObject("data");
                            if (dataJson != null) {
                                int page = dataJson.getIntValue("totalPage");
                                ((Page) baseHttp).setTotalPage(page);
                                JSONArray jsonArray = dataJson.getJSONArray("list");
                                ArrayList<T> list = new ArrayList<>();
                                for (int i = 0; i < jsonArray.size(); i++) {
                                    // getJSONObject requires each list element to be an object.
                                    // toString re-serializes it for parsing into types[0].
                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    String str = jo.toString();
                                    T bean = JSON.parseObject(str, types[0]);
                                    list.add(bean);
                                }
                                baseCallback.onResponseListBean(list);
                            } else {
                                callback.onFail("服务端返回数据结构错误");
                            }

                        } else {
                            // Single-bean case: the data object is serialized back to text and
                            // parsed into T.
                            T bean = JSON.parseObject(dataJson.toJSONString(), types[0]);
                            baseCallback.onResponseBean(bean);
                        }
                    }
                } else {
                    // Passes the server's msg, which is null when the envelope has none.
                    callback.onFail(baseHttp.getMsg());
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("请求失败：" + e.getMessage());
                // Transport failures give only onFail; this variant posts no UI callback.
                callback.onFail("网路错误");
            }
        });
        return call;
    }

    /**
     * Plain GET for callers that only want raw text. No BaseHttp is filled and no typed parsing
     * happens.
     */
    private <T> void _get(String url, HttpCallback callback) {
        System.out.println("发出http get请求：" + url);
        //创建一个Request
        final Request request = new Request.Builder().url(url).build();
        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度  重写回调方法
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String result = response.body().string();
                System.out.println("result:" + result);
                // onResponse receives the body before it is parsed, so it fires even for non-JSON
                // bodies and failed envelopes.
                callback.onResponse(result);
                JSONObject jsonObject;
                try {
                    jsonObject = JSON.parseObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail("服务端返回数据结构错误");
                    return;
                }
                // success decides what onUpdateUi gets: the whole body on success, otherwise only
                // msg.
                final boolean success = jsonObject.getBooleanValue("success");
                final String msg = jsonObject.getString("msg");
                if (success) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUpdateUi(success, result);
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUpdateUi(success, msg);
                        }
                    });
                }
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("请求失败：" + e.getMessage());
                // This variant reports a transport failure only through onUpdateUi, not through
                // onFail.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUpdateUi(false, "网路错误");
                    }
                });
            }
        });
    }

    /**
     * Form POST whose fields come from params. params must not be null, because the loop iterates
     * it directly, although mapToParams in the log line accepts null.
     */
    private <T> void _post(String url, HashMap<String, String> params, HttpCallback callback) {
        MyLogger.hLog().i("url:" + url + mapToParams(params));
        //创建一个FormBody.Builder
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {//追加表单信息
            builder.add(entry.getKey(), entry.getValue());
            // Each field name and value is logged joined together, with no separator.
            MyLogger.hLog().i(entry.getKey() + entry.getValue());
        }
        //生成表单实体对象
        final FormBody formBody = builder.build();

        //创建一个Request
        final Request request = new Request.Builder().url(url).post(formBody).build();
        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度  重写回调方法
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String result = response.body().string();
                System.out.println("result:" + result);
                final JSONObject jsonObject;
                try {
                    jsonObject = JSON.parseObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Non-JSON body: only onUpdateUi(false) with the malformed-data message is
                    // sent; onFail is not called.
                    onUpdateUi(callback, false, "服务端返回数据结构错误");
                    return;
                }
                final boolean success = jsonObject.getBooleanValue("success");
                if (success) {
                    // onResponse gets the raw text only on success. On failure the caller learns
                    // of it only through onUpdateUi.
                    callback.onResponse(result);
                }
                // The runnable calls the onUpdateUi helper, which posts again, so the callback
                // runs after two passes through the handler queue. Both branches pass msg together
                // with the JSON success flag.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            onUpdateUi(callback, success, jsonObject.getString("msg"));
                        } else {
                            onUpdateUi(callback, success, jsonObject.getString("msg"));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("请求失败：" + e.getMessage());
                callback.onFail("网路错误");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUpdateUi(false, "网路错误");
                    }
                });
            }
        });
    }

    /**
     * 电信接口 result:0成功 正确返回
     *
     * @param url
     * @param params
     * @param callback
     * @param <T>
     */
    private <T> void _postTelecom(String url, HashMap<String, String> params, HttpCallback callback) {
        // Form building and logging match the other form POST; only the success test below
        // differs.
        MyLogger.hLog().i("url:" + url + mapToParams(params));
        //创建一个FormBody.Builder
        FormBody.Builder builder = new FormBody.Builder();
        for (Map.Entry<String, String> entry : params.entrySet()) {//追加表单信息
            builder.add(entry.getKey(), entry.getValue());
            MyLogger.hLog().i(entry.getKey() + entry.getValue());
        }
        //生成表单实体对象
        final FormBody formBody = builder.build();

        //创建一个Request
        final Request request = new Request.Builder().url(url).post(formBody).build();
        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度  重写回调方法
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String result = response.body().string();
                System.out.println("result:" + result);
                final JSONObject jsonObject;
                try {
                    jsonObject = JSON.parseObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    onUpdateUi(callback, false, "服务端返回数据结构错误");
                    return;
                }
                // getInteger returns null when result is missing. Integer.valueOf(0).equals(null)
                // is false, so a missing code counts as failure without a NullPointerException.
                // For example, a body with result 0 succeeds, while result 1 or an empty object
                // fails.
                final Integer code = jsonObject.getInteger("result");
                if (Integer.valueOf(0).equals(code)) {
                    // onResponse fires only for code 0; the UI callback below reports either
                    // outcome with msg.
                    callback.onResponse(result);
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (Integer.valueOf(0).equals(code)) {
                            onUpdateUi(callback, true, jsonObject.getString("msg"));
                        } else {
                            onUpdateUi(callback, false, jsonObject.getString("msg"));
                        }
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("请求失败：" + e.getMessage());
                callback.onFail("网路错误");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUpdateUi(false, "网路错误");
                    }
                });
            }
        });
    }

    /**
     * Sends json unchanged as an application/json body; the caller supplies the already serialized
     * text.
     */
    private <T> void _post(String url, String json, HttpCallback callback) {
        MyLogger.hLog().i("url:" + url + json);
        //创建一个RequestBody(参数1：数据类型 参数2传递的json串)
        //json为String类型的json数据
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);
        //创建一个Request
        final Request request = new Request.Builder()
                .url(url)
                .post(requestBody)
                .build();
        //new call
        Call call = mOkHttpClient.newCall(request);
        //请求加入调度 重写回调方法
        call.enqueue(new Callback() {
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String result = response.body().string();
                System.out.println("result:" + result);
                JSONObject jsonObject;
                try {
                    jsonObject = JSON.parseObject(result);
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.onFail("服务端返回数据结构错误");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUpdateUi(false, "服务端返回数据结构错误");
                        }
                    });
                    return;
                }
                boolean success = jsonObject.getBooleanValue("success");
                if (success) {
                    callback.onResponse(result);
                } else {
                    // A JSON-level failure sends msg to onFail, but the onUpdateUi post below
                    // still goes out.
                    callback.onFail(jsonObject.getString("msg"));
                }
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // success here is the HTTP status, so a 200 response with success false
                        // reaches onUpdateUi as true with the raw body.
                        callback.onUpdateUi(response.isSuccessful(), result);
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                System.out.println("请求失败：" + e.getMessage());
                callback.onFail("网路错误");
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUpdateUi(false, "网路错误");
                    }
                });
            }
        });
    }

    /**
     * Streams the GET response body for baseHttp's URL into the file at path, replacing its
     * contents, and reports progress for each chunk read.
     */
    private void _download(final BaseHttp baseHttp, final String path, final HttpCallback callback) {
        String url = baseHttp.getGetUrl();
        final Request request = new Request.Builder()
                .url(url)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Progress is reported once per read of up to 2048 bytes, so a 10240-byte body
                // gives at least five onProgress posts.
                byte[] buf = new byte[2048];
                int len;
                FileOutputStream os = null;
                try {
                    InputStream in = response.body().byteStream();
                    // contentLength is -1 when the server sends no length, so onProgress can
                    // receive a total of -1.
                    final long total = response.body().contentLength();
                    File file = new File(path);
                    os = new FileOutputStream(file);
                    long sum = 0;
                    while ((len = in.read(buf)) != -1) {
                        os.write(buf, 0, len);
                        sum += len;
                        // Copied into a final local because the runnable runs later, while sum
                        // keeps changing.
                        final long current = sum;
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(current, total);
                            }
                        });
                    }
                    os.close();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                    // Any exception, including an I/O error on the file, gives onFail on the
                    // OkHttp thread and onUpdateUi(false, ""). The finally block still closes the
                    // response and the stream before the return takes effect.
                    callback.onFail("数据下载失败");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUpdateUi(false, "");
                        }
                    });
                    return;
                } finally {
                    response.close();
                    if (os != null) {
                        os.close();
                    }
                }
                // Reached only when the loop finished without an exception. onSuccess runs on the
                // OkHttp thread, then onUpdateUi(true) is posted.
                callback.onSuccess(baseHttp);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUpdateUi(true, "");
                    }
                });
            }

            @Override
            public void onFailure(Call call, IOException e) {
                MyLogger.hLog().i("error msg" + e.getMessage());
                // A transport failure reports onFail with the exception message appended; no
                // onUpdateUi is posted.
                callback.onFail("下载失败" + e.getMessage());
            }
        });
    }

    /**
     * The URL is baseUrl plus the unencoded query from mapToParams; for example, a base ending in
     * /file with id=7 requests /file?id=7.
     */
    private void _download(String baseUrl, HashMap<String, String> params, final String path, final HttpCallback callback) {
        String url = baseUrl + mapToParams(params);
        MyLogger.hLog().i("url:" + url);
        final Request request = new Request.Builder()
                .url(url)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                MyLogger.hLog().i("response:" + response.toString());
                byte[] buf = new byte[2048];
                int len = 0;
                FileOutputStream os = null;
                try {
                    // A non-2xx status becomes an IOException before the file is opened. It goes
                    // through the same failure path as a write error, and the file at path is left
                    // untouched.
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    InputStream in = response.body().byteStream();
                    final long total = response.body().contentLength();
                    File file = new File(path);
                    os = new FileOutputStream(file);
                    long sum = 0;
                    MyLogger.hLog().i("len:" + len);
                    while ((len = in.read(buf)) != -1) {
                        os.write(buf, 0, len);
                        sum += len;
                        final long current = sum;
                        // Each progress report runs 1000 ms after its chunk, so reports arrive one
                        // second behind. They can even arrive after the final onUpdateUi(true),
                        // which is posted without delay.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                callback.onProgress(current, total);
                            }
                        }, 1000);
                    }
                    in.close();
                    os.close();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                    callback.onFail("数据下载失败");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUpdateUi(false, "");
                        }
                    });
                    return;
                } finally {
                    response.close();
                    if (os != null) {
                        os.close();
                    }
                }
                // This variant does not call onSuccess; success is signalled only by
                // onUpdateUi(true, "").
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUpdateUi(true, "");
                    }
                });

            }

            @Override
            public void onFailure(Call call, IOException e) {
                MyLogger.hLog().i("error msg" + e.getMessage());
                callback.onFail("下载失败" + e.getMessage());
            }
        });
    }


    /**
     * Base callback whose hooks do nothing by default; callers override only what they need.
     * onUpdateUi, and onProgress in two of the three downloads, are delivered through mHandler;
     * the other hooks run on OkHttp's worker thread.
     */
    public static abstract class HttpCallback {
        public void onResponse(String result) {

        }

        public void onSuccess(BaseHttp baseHttp) {

        }

        /**
         * The default only prints, so overriding it replaces the print.
         */
        public void onFail(String msg) {
            System.out.println("请求失败：" + msg);
        }

        public void onUpdateUi(boolean success, String msg) {

        }

        /**
         * current is the number of bytes written so far, and total is the content length, or -1 if
         * it is unknown.
         */
        public void onProgress(long current, long total) {

        }
    }

    /**
     * T must be fixed in a subclass so the request code can read it through getGenericSuperclass.
     * onResponseListBean is used when the BaseHttp is a Page, onResponseBean otherwise.
     */
    public static class HttpDataCallback<T> extends HttpCallback {
        public void onResponseBean(T bean) {
        }

        public void onResponseListBean(ArrayList<T> beans) {
        }
    }

    /**
     * The returned Call can be cancelled; cancellation leads to onFailure and so to the
     * network-error path.
     */
    public static Call get(BaseHttp baseHttp, HttpCallback callback) {
        return getInstance()._get(baseHttp, callback);
    }

    public static Call post(BaseHttp baseHttp, HttpCallback callback) {
        return getInstance()._post(baseHttp, callback);
    }

    public static void get(String url, HttpCallback callback) {
        getInstance()._get(url, callback);
    }

    public static void post(String url, HashMap<String, String> params, HttpCallback callback) {
        getInstance()._post(url, params, callback);
    }

    public static void postTelecom(String url, HashMap<String, String> params, HttpCallback callback) {
        getInstance()._postTelecom(url, params, callback);
    }

    /**
     * Told apart from the form POST by its String second argument, which is sent as a JSON body.
     */
    public static void post(String url, String json, HttpCallback callback) {
        getInstance()._post(url, json, callback);
    }

    public static void download(final BaseHttp baseHttp, final String path, final HttpCallback callback) {
        getInstance()._download(baseHttp, path, callback);
    }

    public static void download(String baseUrl, HashMap<String, String> params, final String path, final HttpCallback callback) {
        getInstance()._download(baseUrl, params, path, callback);
    }

    /**
     * Download that tracks its percentage in the static progress map under baseUrl.
     */
    public static void download(final String baseUrl, final String path, final HttpCallback callback) {
        getInstance()._download(baseUrl, path, callback);
    }

    /**
     * Builds a query string without URL-encoding keys or values, in the map's iteration order.
     * Iterating a=1 then b=2 gives ?a=1&b=2; a null or empty map gives the empty string.
     */
    private static String mapToParams(Map<String, String> mapParams) {
        if (mapParams != null && mapParams.size() > 0) {
            StringBuilder builder = new StringBuilder("?");
            Iterator<Map.Entry<String, String>> iterator = mapParams.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> entry = iterator.next();
                builder.append(entry.getKey()).append("=").append(entry.getValue());
                builder.append("&");
            }
            // Drops the & added after the last pair; the map is non-empty here, so one always
            // exists.
            builder.deleteCharAt(builder.lastIndexOf("&"));
            return builder.toString();
        }
        return "";
    }

    /**
     * Multipart POST of the file at filePath as the part named image, with the JPEG media type.
     * The query string carries method, fileType and videoFileId, and the caller's OkHttp Callback
     * receives the raw response on the worker thread.
     */
    public static void upload(String url, String filePath, String videoFileId, Callback callBack, ProgressListener listener) {
        Log.e("url", "uploadUrl:" + url);
        MediaType MEDIA_TYPE_PNG = MediaType.parse("image/jpeg");
        File file = new File(filePath);
        // file= is appended with no value.
        String url2 = url + "?method=uploadFile&fileType=3&videoFileId=" + videoFileId + "&file=";

        // This body reads the file when the request is written, so the file must still exist at
        // that point.
        RequestBody requestBody = RequestBody.create(MEDIA_TYPE_PNG, file);

        RequestBody req = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)//一定要设置这句
                .addFormDataPart("image", file.getName(), requestBody)
                .build();
        Request request = new Request.Builder()
                .header("Authorization", "Client-ID...")
                .url(url2)
                .post(req)
                .build();

        // newBuilder shares the singleton's connection pool, dispatcher and interceptors. Because
        // the retry interceptor retries only GET, this POST is not retried; only the read timeout
        // is raised to 60 seconds for this call.
        getInstance()
                .mOkHttpClient
                .newBuilder()
                .readTimeout(60, TimeUnit.SECONDS)
                .build().newCall(request)
                .enqueue(callBack);
    }

    /**
     * Unlike the other downloads, onProgress fires only once, on the first chunk and on the OkHttp
     * thread. Later progress is published only as a percentage in the static progress map under
     * baseUrl.
     */
    private void _download(String baseUrl, final String path, final HttpCallback callback) {
        String url = baseUrl;
        MyLogger.hLog().i("url:" + url);
        final Request request = new Request.Builder()
                .url(url)
                .build();
        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                MyLogger.hLog().i("response:" + response.toString());
                byte[] buf = new byte[2048];
                int len = 0;
                boolean isFristDiao = true;
                FileOutputStream os = null;
                try {
                    InputStream in = response.body().byteStream();
                    final long total = response.body().contentLength();
                    File file = new File(path);
                    os = new FileOutputStream(file);
                    long sum = 0;
                    MyLogger.hLog().i("len:" + len);

                    while ((len = in.read(buf)) != -1) {
                        os.write(buf, 0, len);
                        sum = sum + len;
                        final long current = sum;
                        // Percentage of the content length, truncated: 512000 of 1024000 bytes
                        // gives 50. An unknown length (-1) or a zero length keeps it at 0.
                        int currentProgress = total > 0 ? (int) ((current * 100.0) / total) : 0;
                        MyLogger.hLog().i("currentProgress:" + currentProgress);
                        // Locked on the map itself because HashMap is not thread-safe and several
                        // downloads may write to it at once.
                        synchronized (OkHttpUtil.progress) {
                            OkHttpUtil.progress.put(baseUrl, currentProgress);
                        }
                        if (isFristDiao) {
                            MyLogger.hLog().i("isFristDiao:" + isFristDiao);
                            isFristDiao = false;
                            // Called directly, not through mHandler, so it runs on the OkHttp
                            // thread.
                            callback.onProgress(current, total);
                        }
                    }
                    in.close();
                    os.close();
                } catch (Exception ignored) {
                    ignored.printStackTrace();
                    callback.onFail("数据下载失败");
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onUpdateUi(false, "");
                        }
                    });
                    return;
                } finally {
                    response.close();
                    if (os != null) {
                        os.close();
                    }
                }
                // The map entry keeps its last value after completion: 100 when the byte count
                // matches the content length.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUpdateUi(true, "");
                    }
                });

            }

            @Override
            public void onFailure(Call call, IOException e) {
                MyLogger.hLog().i("error msg" + e.getMessage());
                callback.onFail("下载失败" + e.getMessage());
            }
        });
    }

    /**
     * The parameter order is total, current, done, the reverse of HttpCallback.onProgress.
     */
    public interface ProgressListener {
        void onProgress(long total, long current, boolean done);
    }
}
