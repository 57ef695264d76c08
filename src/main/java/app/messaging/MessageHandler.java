/*
 * Routes Handler messages to one of three targets chosen by kind: ending a still-pending binding
 * request, reacting to a loaded or cleared target, or passing an upload result into a web page as
 * a JavaScript call. target is cast according to kind, so the constructor pair must match. Return
 * values follow Handler.Callback: true ends handling, while false lets the Handler's own
 * handleMessage run.
 */
package app.messaging;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import app.db.dao.BindingResult;
import app.jsbridge.BridgeCallbackHolder;
import app.jsbridge.JSBridgeHelper;
import app.loader.PendingTarget;
import app.loader.TargetLoader;
import app.webscript.ScriptExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// 消息处理器
// 这是一个统一的 Handler.Callback 实现，可以处理多种类型的消息
public final class MessageHandler implements Handler.Callback {
    public final int kind; // 消息类型标识，用于区分不同的处理逻辑
    public final Object target; // 目标对象

    public MessageHandler(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final boolean handleMessage(Message msg) {
        switch (this.kind) {
            case 0:
                int what = msg.what;
                if (what != 0) {
                    return false; // 不支持的消息类型
                }
                
                // 获取 BindingResult 实例和 WeakRequest 对象
                BindingResult component = (BindingResult) target;
                // The request is compared by reference. One that is no longer in either slot is
                // ignored, and the message still counts as handled.
                final WeakRequest request = (WeakRequest) msg.obj;
                
                // 若该请求仍是当前或下一个请求，则以状态 2 结束它
                synchronized (component.lock) {
                    if (component.currentRequest == request || component.nextRequest == request) {
                        component.cancelRequest(request, 2);
                    }
                }
                return true;
            case 1:
                int what1 = msg.what;
                TargetLoader component1 = (TargetLoader) target;
                
                if (what1 == 1) {
                    component1.onTargetReady((PendingTarget) msg.obj);
                } else {
                    if (what1 == 2) {
                        PendingTarget pendingTarget = (PendingTarget) msg.obj;
                        component1.tracker.clear(pendingTarget);
                    }
                    return false; // 消息 2 已处理但仍返回 false，其余为不支持的消息类型
                }
                return true;
            default:
                // 默认消息处理：把上传结果回传给页面
                BridgeCallbackHolder component2 = (BridgeCallbackHolder) target;
                // If the helper is gone, the result is dropped, but the message still counts as
                // handled.
                if (component2.helperRef.get() != null) {
                    JSBridgeHelper jSBridgeHelper = (JSBridgeHelper) component2.helperRef.get();
                    ScriptExecutor executor = jSBridgeHelper.executor;
                    // The executor is created on first use, bound to the host WebView and a
                    // main-looper Handler, and stored on the helper so later results reuse it.
                    if (executor == null) {
                        // 创建新的脚本执行器
                        ScriptExecutor newExecutor = new ScriptExecutor();
                        newExecutor.webView = jSBridgeHelper.host.webView; // 设置 WebView
                        newExecutor.handler = new Handler(Looper.getMainLooper()); // 设置主线程 Handler
                        jSBridgeHelper.executor = newExecutor;
                        executor = newExecutor;
                    }
                    
                    // 将消息转换为字符串数组
                    String[] args = {msg.obj instanceof String ? (String) msg.obj : null};
                    StringBuilder sb = new StringBuilder("javascript:");
                    sb.append("uploadFileResult");
                    
                    // 构建 JavaScript 参数
                    StringBuilder sb2 = new StringBuilder();
                    String str = args[0];
                    boolean needsQuotes = true;
                    String json = null;
                    // Valid JSON is passed in as a JS literal, so {"a": 1} becomes
                    // javascript:uploadFileResult({"a":1}). Text starting with [ is parsed as an
                    // array and anything else as an object, so a bare number such as 5 fails and
                    // is quoted.
                    if (!TextUtils.isEmpty(str)) {
                        try {
                            // 尝试解析 JSON 格式，并使用重新序列化后的结果
                            if (str.startsWith("[")) {
                                json = new JSONArray(str).toString(); // 验证 JSON 数组格式
                            } else {
                                json = new JSONObject(str).toString(); // 验证 JSON 对象格式
                            }
                            needsQuotes = false;
                        } catch (JSONException e) {
                            needsQuotes = true; // JSON 解析失败
                        }
                        if (!needsQuotes) {
                            sb2.append(json);
                        }
                    }
                    // Covers null, empty and non-JSON text: "done" becomes
                    // uploadFileResult("done"), an empty string becomes uploadFileResult(""), and
                    // null becomes uploadFileResult("null").
                    if (needsQuotes) {
                        // 如果不是有效的 JSON，则作为转义后的字符串字面量传入
                        sb2.append(JSONObject.quote(String.valueOf(str)));
                    }
                    
                    // 构建最终的 JavaScript 调用字符串
                    sb.append("(");
                    sb.append((Object) sb2);
                    sb.append(")");
                    
                    executor.execute(sb.toString()); // 执行 JavaScript 代码
                }
                return true;
        }
    }
}
