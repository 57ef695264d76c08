// Library code R8 merged into com.dravelio.base.utils.FileUtils, kept verbatim out of the build:
// commonmark's LinkScanner (link destination, label and title scans over its Escaping),
// kotlinx.coroutines' undispatched start, Bouncy Castle's EC domain-parameter conversion
// (served by those libraries); nothing in the app uses it.
package com.dravelio.base.utils

import java.math.BigInteger
import java.security.spec.ECParameterSpec
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

object FileUtilsLibraryInternals {
        // Scans a link destination (angle-bracketed, or raw with balanced parentheses) and returns its end index, or -1.
        @JvmStatic
        fun scanDestination(start: Int, text: CharSequence): Int {
            var index = start
            if (index >= text.length) return -1
            if (text[index] == '<') {
                while (true) {
                    index++
                    if (index >= text.length) return -1
                    val c = text[index]
                    // Angle-bracketed destinations may not span lines or contain an unescaped '<'.
                    // The returned index is just past the '>'.
                    if (c == '\n' || c == '<') return -1
                    if (c == '>') break
                    if (c != '\\') continue
                    val next = index + 1
                    // An escaped character is skipped only when Escaping accepts it, so "\>" does
                    // not close the destination.
                    if (Escaping.isEscapable(next, text)) index = next
                }
                index++
                return index
            }
            var depth = 0
            var position = index
            while (position < text.length) {
                val c = text[position]
                if (c != '\u0000' && c != ' ') {
                    if (c != '\\') {
                        if (c != '(') {
                            if (c != ')') {
                                if (Character.isISOControl(c)) {
                                    if (position != index) return position
                                    return -1
                                }
                            } else {
                                if (depth == 0) return position
                                depth--
                            }
                        } else if (++depth > 32) {
                            return -1
                        }
                    } else {
                        val next = position + 1
                        if (Escaping.isEscapable(next, text)) position = next
                    }
                    position++
                    continue
                }
                // An empty raw destination is rejected. Otherwise a space or NUL ends it. For
                // example, "a(b)c d" from 0 returns 5.
                if (position == index) return -1
                return position
            }
            // Reaching the end of text ends a raw destination, whatever the open parenthesis
            // depth.
            return text.length
        }

        // Returns the index of the closing ']', -1 on a nested '[', or the text length when unterminated.
        @JvmStatic
        fun scanLabelContent(start: Int, text: CharSequence): Int {
            var index = start
            while (index < text.length) {
                when (text[index]) {
                    '[' -> return -1
                    '\\' -> {
                        val next = index + 1
                        if (Escaping.isEscapable(next, text)) index = next
                    }
                    ']' -> return index
                }
                index++
            }
            return text.length
        }

        // Returns the index of endChar, skipping escapes; -1 on '(' inside a parenthesized title.
        @JvmStatic
        fun scanTitleContent(text: CharSequence, start: Int, endChar: Char): Int {
            var index = start
            while (index < text.length) {
                val c = text[index]
                val next = index + 1
                if (c == '\\' && Escaping.isEscapable(next, text)) {
                    index = next
                } else {
                    if (c == endChar) return index
                    if (endChar == ')' && c == '(') return -1
                }
                index++
            }
            return text.length
        }

        // Runs the block in place and returns its result, or COROUTINE_SUSPENDED while completion is still pending.
        @JvmStatic
        fun invokeUndispatched(scope: Ec.s_2, receiver: Ec.s_2, block: Function2<Any?, Any?, Any?>): Any? {
            val result: Any? = try {
                block.invoke(receiver, scope)
            } catch (e: Throwable) {
                zc.s_2(e, false)
            }
            if (result === COROUTINE_SUSPENDED) return COROUTINE_SUSPENDED
            val state = scope.M(result)
            if (state === zc.E_2.e) return COROUTINE_SUSPENDED
            if (state is zc.s_2) throw state.a
            return zc.E_2.h(state)
        }

        @JvmStatic
        fun toDomainParameters(spec: ECParameterSpec?, compressed: Boolean): Rd.c_2 {
            if (spec is fe.b_2) {
                // Named curve specs always fail here.
                Dd.l_2(null as String?)
                throw NullPointerException()
            }
            if (spec == null) return Rd.c_2()
            val curve = ae.a_2.a(spec.curve)
            val generator = spec.generator
            val parameters = Rd.e_2(
                curve,
                Rd.d_2(curve.d(generator.affineX, generator.affineY), compressed),
                spec.order,
                BigInteger.valueOf(spec.cofactor.toLong()),
                spec.curve.seed
            )
            return Rd.c_2(parameters)
        }

}
