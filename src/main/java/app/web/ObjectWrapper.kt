package app.web

import auth.AuthRequest
import auth.SharedHolder
import app.http.RetryInterceptor
import ai.assistant.FilterPredicate
import app.net.HttpClientHolder
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * A flag and a target: the app's OkHttp call factory (requests lose their Authorization header and
 * carry the current token as a tag) and the result pair GattWriteArbiter returns. The library code
 * R8 merged into this class stays in LibraryInternals.kt, out of the build.
 */
class ObjectWrapper : Call.Factory {
    var target: Any? = null
    var flag: Boolean = false

    constructor(O: Any?) {
        this.target = O
        this.flag = true
    }

    constructor()

    fun noOp() {}

    fun doNothing() {}

    constructor(z: Boolean) : this(HttpClientHolder.client, z)

    constructor(httpClient: OkHttpClient, shouldIntercept: Boolean) {
        this.flag = shouldIntercept
        val builder = httpClient.newBuilder().apply {
            // RetryInterceptor is added after the removal so the predicate cannot drop it.
            interceptors().removeIf(FilterPredicate(10))
            retryOnConnectionFailure(false)
            interceptors().add(RetryInterceptor())
        }
        this.target = builder.build()
    }

    constructor(z: Boolean, fragment: Any?) {
        this.flag = z
        this.target = fragment
    }

    fun reset() {
        this.flag = false
    }

    override fun newCall(request: Request): okhttp3.internal.connection.RealCall {
        // Drop the Authorization header; when a token exists, tag the request with it
        val token: AuthRequest? = SharedHolder.instance.getCredentials()
        // The default client is used only when there is no token and flag is set. Otherwise the
        // wrapped client is used, even if the token is null.
        if (token == null && flag) {
            val client = HttpClientHolder.client
            val builder = request.newBuilder()
            builder.removeHeader("Authorization")
            return okhttp3.internal.connection.RealCall(client, builder.build(), false)
        }

        val builder = request.newBuilder()
        builder.removeHeader("Authorization")
        builder.tag(AuthRequest::class.java, token)
        return okhttp3.internal.connection.RealCall(this.target as OkHttpClient, builder.build(), false)
    }

    fun isFlagSet(): Boolean {
        return flag
    }
}
