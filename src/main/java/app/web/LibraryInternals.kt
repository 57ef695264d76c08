package app.web

import A0.Y_2
import J2.A_2
import R7.x_2
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.SparseBooleanArray
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebView
import androidx.appcompat.widget.ActionMenuView
import androidx.datastore.preferences.protobuf.d0_2
import androidx.fragment.app.FragmentActivity
import app.experiment.CallState
import app.experiment.CallStateDispatcher
import auth.AuthStore
import auth.AuthToken
import com.google.protobuf.B1_2
import com.google.protobuf.B3_2
import com.google.protobuf.C3_2
import com.google.protobuf.E3_2
import com.google.protobuf.H3_2
import com.google.protobuf.I3_2
import com.google.protobuf.K1_2
import com.google.protobuf.X1
import com.google.protobuf.Y1_2
import com.google.protobuf.Z1_2
import com.google.protobuf.a_2
import com.google.protobuf.c2_2
import com.google.protobuf.o2_2
import com.google.protobuf.s_2
import com.google.protobuf.x0_2
import config.Defaults
import f.G_2
import fd.z_2
import interceptor.AppInterceptor
import java.lang.ref.WeakReference
import java.lang.reflect.Method
import java.util.HashSet
import java.util.Objects
import k.u_2
import k.v_2
import network.HttpClients
import app.webview.w_2

/**
 * Library code that R8 merged into [ObjectWrapper]: Glide's ResourceRecycler, androidx.core's
 * TextDirectionHeuristicsCompat (first-strong direction), media3's FlagSet.Builder, protobuf's
 * MessageReflection.BuilderAdapter, appcompat's action-menu presenter callback, kotlinx.serialization's
 * composer writes and AgentWeb's web-view setup. Those libraries serve them; the app's own code calls
 * none of them (media3's ListenerSet flush in WorkerMessageCallback and kotlinx.serialization's
 * ComposerForUnsignedNumbers in UnsignedNumberWriter are library code too), so this file stays out of
 * the build (build/excluded.txt).
 */
class ObjectWrapperInternals : CallStateDispatcher, I3_2, v_2 {
    var target: Any? = null
    var flag: Boolean = false

    constructor(i: Int) {
        // 9 produces the SparseBooleanArray used by addIndex and build. Any other value produces
        // the main-looper Handler used by releaseOrSend.
        when (i) {
            9 -> this.target = SparseBooleanArray()
            else -> this.target = Handler(Looper.getMainLooper(), A_2(0))
        }
    }

    @Synchronized
    fun releaseOrSend(resource: J2.x_2, isMainThread: Boolean) {
        // flag doubles as a re-entry guard. Recycling happens inline only off the main thread and
        // when no recycle is already running; every other case posts message 1 to the main-looper
        // handler.
        if (!this.flag && !isMainThread) {
            this.flag = true
            resource.recycle()
            this.flag = false
        } else {
            (this.target as Handler).obtainMessage(1, resource).sendToTarget()
        }
    }

    /**
     * The delegated constructor leaves flag false, so defaultValue is applied here.
     */
    constructor(heuristic: N.f_2?, defaultValue: Boolean) : this(heuristic as Any?, false) {
        flag = defaultValue
    }

    constructor(target: Any?, useLiteral: Boolean) {
        this.target = target
    }

    fun newFieldBuilder(key: K1_2, prototype: C3_2?): B3_2 {
        return if (prototype != null) {
            prototype.newBuilderForType()
        } else {
            (target as a_2).newBuilderForField(key)
        }
    }

    /**
     * After the first UnsupportedOperationException, flag stays false, so every later call returns
     * null without retrying. Callers then fall back to a new builder plus a merge.
     */
    fun tryGetFieldBuilder(key: K1_2): B3_2? {
        if (!isFlagSet()) return null

        return try {
            (target as a_2).getFieldBuilder(key)
        } catch (e: UnsupportedOperationException) {
            // In that case, we gracefully disable future attempts.
            flag = false
            null
        }
    }

    fun addIndex(index: Int) {
        Ua.a_2.w(!this.flag)
        (this.target as SparseBooleanArray).append(index, true)
    }

    fun build(): t0.n_2 {
        // flag marks the builder as consumed; addIndex and build both pass !flag to the check.
        Ua.a_2.w(!this.flag)
        this.flag = true // Mark as consumed
        return t0.n_2(this.target as SparseBooleanArray)
    }


    override fun addRepeatedField(field: K1_2, value: Any?): I3_2 {
        var v = value
        // Builders are built partially before being added, so required-field checks are skipped.
        if (v is E3_2) {
            v = (v as E3_2).buildPartial()
        }
        (target as a_2).addRepeatedField(field, v)
        return this
    }

    override fun appendValue(state: CallState, `object`: Int) {
        // flag marks the first value, which gets no separator. Starting with flag true, appending
        // 3, 5 and 7 gives "3, 5, 7".
        if (this.flag) {
            this.flag = false
        } else {
            (this.target as StringBuilder).append(", ")
        }
        (this.target as StringBuilder).append(`object`)
    }

    override fun c(
        from: Z1_2,
        to: B1_2,
        fieldNumber: Int
    ): Y1_2? {
        val ss = X1(to, fieldNumber)
        return from.f.get(ss) as Y1_2?
    }

    override fun d(menu: k.k_2, z: Boolean) {
        if (flag) {
            return
        }
        // flag blocks re-entry while onPanelClosed runs and is cleared afterwards.
        flag = true
        val callback = target as G_2
        val actionBarMenuView: ActionMenuView? = callback.a.a.a
        if (actionBarMenuView != null) {
            val presenter = actionBarMenuView.t
            if (presenter != null) {
                presenter.i()
                val popup: u_2? = presenter.t
                if (popup != null && popup.b()) {
                    popup.i.dismiss()
                }
            }
        }
        callback.b.onPanelClosed(108, menu)
        flag = false
    }

    override fun e(): Int {
        return 1
    }

    override fun f(field: K1_2): Int {
        if (field.F()) {
            return 2
        }
        return if (!field.C() && target is o2_2) {
            3
        } else 1
    }

    override fun g(
        data: com.google.protobuf.ByteString,
        registry: c2_2,
        field: K1_2,
        prototype: C3_2?
    ): C3_2 {
        val currentBuilder: B3_2
        if (prototype != null) {
            currentBuilder = prototype.newBuilderForType()
        } else {
            currentBuilder = (target as a_2).newBuilderForField(field)
        }
        // Only singular fields start from the current value; the parsed data then overlays it.
        if (!field.C()) {
            val currentField = (target as a_2).getField(field) as C3_2?
            if (currentField != null) {
                currentBuilder.mergeFrom(currentField)
            }
        }

        currentBuilder.mergeFrom(data, registry)
        return currentBuilder.buildPartial()
    }

    override fun h(
        input: s_2,
        registry: c2_2,
        field: K1_2,
        prototype: C3_2?
    ) {
        // Each parsed element of a repeated field is appended as a new entry and never merged.
        if (field.C()) {
            val builder = newFieldBuilder(field, prototype)
            input.w(builder, registry)
            this.addRepeatedField(field, builder.buildPartial())
        } else {
            val superBuilder: B3_2
            // For a singular field that is already set, parsing goes straight into the live field
            // builder when one is available. Otherwise the current value is copied into a new
            // builder, so the parse merges instead of replacing.
            if ((target as H3_2).hasField(field)) {
                val builder = this.tryGetFieldBuilder(field)
                if (builder != null) {
                    input.w(builder, registry)
                    return
                }
                superBuilder = newFieldBuilder(field, prototype)
                superBuilder.mergeFrom((target as H3_2).getField(field) as C3_2)
            } else {
                superBuilder = newFieldBuilder(field, prototype)
            }
            input.w(superBuilder, registry)
            this.setField(field, superBuilder.buildPartial())
        }
    }


    override fun hasField(field: K1_2): Boolean {
        return (target as a_2).hasField(field)
    }

    override fun i(
        input: s_2,
        registry: c2_2,
        field: K1_2,
        prototype: C3_2?
    ) {
        val isRepeated = field.C()
        val proto: x0_2 = field.d
        if (!isRepeated) {
            val builder: B3_2
            if ((target as H3_2).hasField(field)) {
                val fieldBuilder = tryGetFieldBuilder(field)
                if (fieldBuilder != null) {
                    // proto.c is passed to input.s with the builder on both the singular and the
                    // repeated path.
                    input.s(proto.c, fieldBuilder, registry)
                    return
                }
                builder = newFieldBuilder(field, prototype)
                builder.mergeFrom((target as H3_2).getField(field) as C3_2)
            } else {
                builder = newFieldBuilder(field, prototype)
            }
            input.s(proto.c, builder, registry)
            setField(field, builder.buildPartial())
            return
        }
        val builder2 = newFieldBuilder(field, prototype)
        input.s(proto.c, builder2, registry)
        addRepeatedField(field, builder2.buildPartial())
    }

    override fun j(menu: k.k_2): Boolean {
        (target as G_2).b.onMenuOpened(108, menu)
        return true
    }

    fun writeLong(value: Long) {
        (target as A7.G_2).N(value.toString())
    }

    fun writeByte(value: Byte) {
        (target as A7.G_2).N(value.toLong().toString())
    }

    fun writeShort(value: Short) {
        (target as A7.G_2).N(value.toLong().toString())
    }

    fun writeInt(value: Int) {
        (target as A7.G_2).N(value.toLong().toString())
    }

    fun writeChar(value: Char) {
        val writer = target as A7.G_2
        writer.n(writer.b, 1)
        (writer.c as CharArray)[writer.b++] = value
    }

    fun writeString(value: String) {
        (target as A7.G_2).N(value)
    }

    /**
     * The caller reserves room for the whole string plus both quotes before anything is written.
     * For example, "abc" with b = 10 puts quotes at 10 and 14, the characters at 11 to 13, and
     * leaves b = 15.
     */
    fun writeQuotedString(chars: String) {
        val writer = (target as A7.G_2)
        writer.n(writer.b, chars.length + 2)

        val cvals = writer.c as CharArray
        val start = writer.b
        val c_pos = start + 1

        // 1. 写入开头的引号
        cvals[start] = '\"'

        val len = chars.length
        chars.toCharArray(cvals, c_pos, 0, len)

        // --- 第一阶段：快速路径 ---
        val end_pos = c_pos + len
        // Fast path: the whole string has already been copied after the opening quote. A character
        // at or beyond the table size, or with a zero entry, needs no escaping.
        for (clean_pos in c_pos until end_pos) {
            val c = cvals[clean_pos]
            // 检查是否在查找表范围内 且 是否需要转义
            if (c.code < Pc.s_2.b.size && Pc.s_2.b[c.code].toInt() != 0) {
                // --- 第二阶段：从第一个需要转义的字符开始逐个写入 ---
                var pos = clean_pos
                // The slow path restarts at the first character that needs escaping. The
                // characters before it are already in place, so pos overwrites from that index
                // onward.
                for (src in clean_pos - c_pos until chars.length) {
                    // The position and the count about to be written go to n before every direct
                    // array write.
                    writer.n(pos, 2)
                    val ch = chars[src]
                    if (ch.code < Pc.s_2.b.size) {
                        val esc = Pc.s_2.b[ch.code]
                        if (esc.toInt() != 0) {
                            // An entry of 1 means the replacement string comes from table a. Any
                            // other nonzero entry is written as a backslash followed by that entry
                            // as a char.
                            if (esc.toInt() == 1) {
                                // \uXXXX 模式 (查询表 a)
                                val replacement = Pc.s_2.a[ch.code]!!
                                writer.n(pos, replacement.length)
                                replacement.toCharArray(writer.c as CharArray, pos, 0, replacement.length)
                                pos += replacement.length
                                writer.b = pos
                                continue
                            }
                            // 简单转义模式 (如 \")
                            val out = writer.c as CharArray
                            out[pos] = '\\'
                            out[pos + 1] = esc.toInt().toChar()
                            pos += 2
                            writer.b = pos
                            continue
                        }
                    }
                    // 安全字符：直接拷贝
                    (writer.c as CharArray)[pos] = ch
                    pos++
                }

                // --- 第三阶段：收尾 ---
                writer.n(pos, 1)
                (writer.c as CharArray)[pos] = '\"'
                // b is only advanced in the escape branches, so the final position is set
                // explicitly after the closing quote.
                writer.b = pos + 1
                return
            }
        }

        // 全是安全字符
        cvals[end_pos] = '\"'
        writer.b = end_pos + 1
    }

    fun initWebView() {

        // Return immediately if WebView is already initialized
        if (this.flag) {
            return
        }

        val mAgentWeb = this.target as z6.e_2

        mAgentWeb.a.applicationContext

        synchronized(z6.f_2::class.java) {
            if (!z6.f_2.c) {
                z6.f_2.c = true
            }
        }

        var lifeCycle = mAgentWeb.c
        if (lifeCycle == null) {
            lifeCycle = i0.l_2(0)
            mAgentWeb.c = lifeCycle
        }
        lifeCycle.b = mAgentWeb

        if (mAgentWeb.i == null)
            mAgentWeb.i = lifeCycle

        lifeCycle.m(mAgentWeb.b.h)

        if (mAgentWeb.s == null) {
            val webCreator = mAgentWeb.b
            val securityType = mAgentWeb.t
            val security = Dd.u_2(17, 0.toByte())
            security.b = securityType
            security.c = webCreator
            security.d = webCreator.h
            mAgentWeb.s = security
        }

        val webParentLayout = mAgentWeb.h
        if (!webParentLayout.isEmpty()) {
            val securityGroup = mAgentWeb.s
            val linkedApis = mAgentWeb.h
            val type = securityGroup.b
            val webCreator = securityGroup.c as z6.x_2
            if (type == 2) {
                webCreator.j
            }

            val iterator = (linkedApis.entries as d0_2).iterator()
            while (true) {
                val item = iterator as r.c_2
                if (!item.hasNext()) {
                    break
                }
                item.next()
                val apiValue = item.value
                var found: Boolean
                // Unless j is 2, an object needs at least one method annotated with
                // JavascriptInterface. Otherwise Y_2 is thrown before any registration of that
                // object.
                if (webCreator.j != 2) {
                    val methods: Array<Method> = apiValue.javaClass.methods
                    found = false
                    for (method in methods) {
                        for (annotation in method.annotations) {
                            if (annotation is JavascriptInterface) {
                                found = true
                                break
                            }
                        }
                        if (found) { // break outer loop
                            break
                        }
                    }
                } else {
                    found = true
                }

                if (!found) {
                    throw Y_2(
                        "This object has not offer method javascript to call ,please check addJavascriptInterface annotation was be added",
                        15
                    )
                }

                val key = item.key as String
                Objects.toString(apiValue)
                (securityGroup.d as WebView).addJavascriptInterface(apiValue, key)
            }
        }

        val indicatorController = mAgentWeb.i
        // i was filled from lifeCycle above when empty, so this block always runs here.
        if (indicatorController != null) {
            val webView = mAgentWeb.b.h
            val activity: FragmentActivity = (indicatorController.b as z6.e_2).a
            webView.setDownloadListener(z6.o(activity, webView))

            val view = mAgentWeb.b
            val chromeWebView = view.h

            // An existing proxy is reused; a new one takes view.g.
            var vcProxy = mAgentWeb.e
            if (vcProxy == null) {
                vcProxy = Ua.e_2(29, false)
                vcProxy.b = view.g
            }
            mAgentWeb.e = vcProxy

            var permissionInterceptor = mAgentWeb.n
            val hostActivity: FragmentActivity = mAgentWeb.a
            if (permissionInterceptor == null) {
                val permissionView = view.h
                permissionInterceptor = z6.z_2()
                permissionInterceptor.c = null
                permissionInterceptor.d = null
                permissionInterceptor.e = null
                permissionInterceptor.a = hostActivity
                permissionInterceptor.b = permissionView
                permissionInterceptor.c = HashSet()
            }
            mAgentWeb.n = permissionInterceptor

            val clientView = view.h
            val chromeClient = z6.l_2()
            chromeClient.b = null
            chromeClient.f = null
            chromeClient.g = null
            chromeClient.h = null
            chromeClient.j = z6.k_2(chromeClient)
            chromeClient.i = vcProxy
            chromeClient.c = false
            chromeClient.b = WeakReference(hostActivity)
            chromeClient.d = permissionInterceptor
            chromeClient.e = clientView
            val chromeParent: z6.a_2 = z6.d_2.d(clientView)
            chromeClient.h = WeakReference(chromeParent)
            chromeWebView.setWebChromeClient(chromeClient)

            val webClientView = mAgentWeb.b.h
            val defaultClient = w_2()
            var currentChainClient: z6.y_2 = defaultClient
            defaultClient.b = null
            defaultClient.c = true
            defaultClient.d = 250
            defaultClient.e = true
            defaultClient.f = null
            defaultClient.h = null
            defaultClient.j = HashSet()
            defaultClient.k = HashSet()
            defaultClient.g = webClientView
            defaultClient.b = WeakReference(mAgentWeb.a)
            defaultClient.c = mAgentWeb.o
            val clientParent: z6.a_2 = z6.d_2.d(webClientView)
            defaultClient.f = WeakReference(clientParent)
            defaultClient.e = mAgentWeb.p

            // Timeout Config
            val timeoutMs = mAgentWeb.q
            // Zero or negative timeouts fall back to 250.
            if (timeoutMs <= 0) {
                defaultClient.d = 250
            } else {
                defaultClient.d = timeoutMs
            }

            // A user-supplied client becomes the head of the chain, followed by the default client
            var userClient: z6.y_2? = null
            val customClient = mAgentWeb.f
            if (customClient != null) {
                // The custom client's link is cleared first, so the chain is exactly custom client
                // followed by the default client.
                customClient.a = null
                userClient = customClient
            }
            if (userClient != null) {
                userClient.a = currentChainClient
                currentChainClient = userClient
            }

            webClientView.setWebViewClient(currentChainClient)
        }

        // Mark configuration complete, prevent re-entry
        this.flag = true
    }

    fun prepareUrl(url: String?): z6.e_2 {
        if (!this.flag) {
            initWebView()
        }

        val awc = this.target as z6.e_2
        val urlLoader = awc.l
        val headerManager = urlLoader.b as A7.h

        val origin: String? = if (TextUtils.isEmpty(url)) {
            url
        } else {
            val uri = Uri.parse(url)
            uri.scheme + "://" + uri.authority
        }

        // Header maps are kept per origin
        @Suppress("UNCHECKED_CAST")
        val headers: r.j_2<String?, MutableMap<String, String>> =
            headerManager.b as r.e_2<String?, MutableMap<String, String>>
        val map: MutableMap<String, String>
        // A header map is created once per origin and shared by later loads of that origin.
        if (headers.get(origin) == null) {
            map = r.e_2(0)
            headers.put(origin, map)
        } else {
            map = headers.get(origin) as MutableMap<String, String>
        }
        urlLoader.k(url, map)

        // 显示加载指示
        if (!TextUtils.isEmpty(url)) {
            val indicator = awc.e
            if (indicator != null) {
                val config = indicator.b as z6.A_2?
                if (config != null && config.visibility == View.GONE) {
                    config.visibility = View.VISIBLE
                    config.i = 0f
                    config.a(false)
                }
            }
        }
        return awc
    }

    fun isRtl(
        count: Int,
        subSequence: CharSequence?
    ): Boolean {
        // count must not exceed the sequence length.
        if (subSequence == null || count < 0 || subSequence.length - count < 0) {
            throw IllegalArgumentException()
        }
        // With no target, flag is the answer and no characters are scanned.
        if (target == null) return isFlagSet()
        // 0 = RTL, 1 = LTR, 2 = not decided yet
        var textDirCharCounts = 2
        var i = 0
        // The first strongly directional character among the first count characters decides. If
        // none is found, the result falls back to flag.
        while (i < count && textDirCharCounts == 2) {
            val directionality = Character.getDirectionality(subSequence[i])
            textDirCharCounts = when (directionality.toInt()) {
                // These are Character.DIRECTIONALITY_LEFT_TO_RIGHT and its embedding and override
                // codes.
                0, 14, 15 -> 1
                // These are the right-to-left and Arabic directionality codes, plus their
                // embedding and override codes.
                1, 2, 16, 17 -> 0
                else -> 2
            }
            i++
        }
        return when (textDirCharCounts) {
            0 -> true
            1 -> false
            else -> isFlagSet()
        }
    }

    override fun setField(field: K1_2, value: Any?): I3_2 {
        // A builder for a singular field that is the same object as its live field builder is not
        // stored again, because edits already land in it. Any other builder is stored as its
        // partial build.
        val v = if (!field.C() && value is E3_2) {
            // tryGetFieldBuilder may clear flag as a side effect.
            if (value !== tryGetFieldBuilder(field)) {
                (target as a_2).setField(field, value.buildPartial())
            }
            return this
        } else value
        (target as a_2).setField(field, v)
        return this
    }
}
