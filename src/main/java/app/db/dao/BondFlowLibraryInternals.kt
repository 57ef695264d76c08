/*
 * Keeps four untyped slots whose meaning is set by the constructor that ran; each method casts
 * them back to the types its constructor stored, so it only works on an instance built that way.
 * The polynomial constructor fills store with a squaring table and extra with its inverse. The
 * scope methods chain name-to-node maps through a parent and evaluate nodes with a shared
 * interpreter. The bundle methods cache a Bundle that is stored as a JSON string in preferences.
 * The other methods cover node visiting with spans, a reference-queue map, a RenderScript blur
 * whose objects live until release(), and four registries that reject conflicting duplicates.
 */
package app.db.dao
import android.content.Context
import android.graphics.Bitmap
import android.os.BaseBundle
import android.os.Bundle
import android.text.TextUtils
import android.util.SparseArray
import app.translation.config.BindingStatus
import app.translation.config.TranslationSettings
import com.google.android.gms.internal.measurement.K1_2
import com.google.android.gms.internal.measurement.U3_2
import com.google.android.gms.internal.measurement.d_2
import com.google.android.gms.internal.measurement.f_2
import com.google.android.gms.internal.measurement.n_2
import com.google.android.gms.internal.measurement.t_2
import com.dravelio.glasses.BaseApplication
import d0.P_2
import prompter.KeyParserDispatcher
import app.navigation.callback.DispatchingHandler
import java.lang.ref.ReferenceQueue
import java.security.GeneralSecurityException
import java.util.Arrays
import java.util.Locale
import java.util.UUID
import java.util.concurrent.Executors
import app.live.VersionedLiveData
import app.log.AppLog
import app.navigation2.MapProvider
import app.reminder.StateNames
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import analytics.F_2
import analytics.c0
import analytics.n0_2
import text.Strings
import subject.Subject
import app.task.NamedThreadFactory
import app.task.TaskRunnable
import text.StringUtils
import W3.A_2
import zc.Z_2
import zc.l0_2

/**
 * Library code that R8 merged into [BondFlowManager]: Bouncy Castle's PolynomialRingGF2m squaring
 * matrix, play-services-measurement's interpreter scope and persisted bundle, Markwon's visitor and
 * span builder, DataStore's read-and-init step, Glide's ActiveResources reference queue, Tink's
 * serialization registry, a RenderScript blur and androidx's transition value maps. Those libraries
 * serve them; nothing in the app calls them, so this file stays out of the build
 * (build/excluded.txt).
 */
class BondFlowLibraryInternals : Sc.a_2 {
    /**
     * primary, secondary, store and extra mean different things for each constructor, so any new
     * method must cast them the same way as the constructor whose instances it serves.
     */
    @JvmField var primary: Any? = null
    @JvmField var secondary: Any? = null
    @JvmField var store: Any? = null
    @JvmField var extra: Any? = null

    /**
     * Builds the squaring matrix modulo [modulus] in [store] and inverts it by
     * Gauss-Jordan elimination into [extra].
     */
    constructor(field: Ge.b_2, modulus: Ge.e_2) {
        primary = field
        secondary = modulus
        val modulusCoefficients = modulus.c
        var columns = modulusCoefficients.size - 1
        // The size is the index of the last coefficient, so the modulus needs a nonzero top
        // coefficient; a zero there gives -1, and array creation with that size throws.
        if (modulusCoefficients[columns] == 0) {
            columns = -1
        }
        store = arrayOfNulls<Ge.e_2>(columns)
        var row = 0
        // Rows below half hold x^(2·row), whose degree stays under columns, so they need no
        // reduction; with columns = 8, rows 0 to 3 are x^0, x^2, x^4 and x^6.
        val half = columns shr 1
        while (row < half) {
            val exponent = row shl 1
            val monomial = IntArray(exponent + 1)
            monomial[exponent] = 1
            (store as Array<Ge.e_2?>)[row] = Ge.e_2(field, monomial)
            row++
        }
        // Rows from half upward hold x^(2·row), which is too long and is reduced against the
        // modulus by repeated subtraction; with columns = 8, row 4 starts as x^8.
        var highRow = half
        while (highRow < columns) {
            val exponent = highRow shl 1
            val monomialCoefficients = IntArray(exponent + 1)
            monomialCoefficients[exponent] = 1
            val monomial = Ge.e_2(field, monomialCoefficients)
            val squares = store as Array<Ge.e_2?>
            val dividend = monomial.c
            val divisor = modulus.c
            val divisorDegree = Ge.e_2.b(divisor)
            // A -1 from Ge.e_2.b on the divisor is treated as a zero divisor and ends the build
            // before any row is stored.
            if (divisorDegree == -1) {
                throw ArithmeticException("Division by zero")
            }
            val length = dividend.size
            var remainder = IntArray(length)
            val leadIndex = Ge.e_2.b(divisor)
            val leadInverse = field.a(if (leadIndex == -1) 0 else divisor[leadIndex])
            dividend.copyInto(remainder, 0, 0, length)
            var factor = 0
            var shifted = IntArray(0)
            // Each pass cancels the remainder's current top term with a scaled, shifted copy of
            // the divisor, and it stops once the remainder's b value falls below the divisor's.
            while (divisorDegree <= Ge.e_2.b(remainder)) {
                val remainderDegree = Ge.e_2.b(remainder)
                factor = u0.d_2.v(if (remainderDegree == -1) 0 else remainder[remainderDegree], leadInverse, field.b)
                // shift aligns the divisor's top coefficient with the remainder's; for a divisor
                // at 3 and a remainder at 5, shift is 2, shifted has length 6, and the divisor's
                // coefficients fill indices 2 to 5.
                val shift = Ge.e_2.b(remainder) - divisorDegree
                var count = Ge.e_2.b(divisor)
                if (count == -1) {
                    shifted = IntArray(1)
                } else {
                    shifted = IntArray(count + shift + 1)
                    count++
                    divisor.copyInto(shifted, shift, 0, count)
                }
                remainder = monomial.a(monomial.f(factor, shifted), remainder)
            }
            squares[highRow] = Ge.e_2(field, remainder)
            highRow++
        }
        // This recomputes the size from the same modulus, so dimension equals columns.
        val squareCoefficients = (secondary as Ge.e_2).c
        var dimension = squareCoefficients.size - 1
        if (squareCoefficients[dimension] == 0) {
            dimension = -1
        }
        // Elimination works on copies, with each coefficient array cloned, because it rewrites row
        // arrays in place; without the copies, store would no longer hold the squaring table.
        val rows = arrayOfNulls<Ge.e_2>(dimension)
        var index = dimension - 1
        for (copyIndex in index downTo 0) {
            val original = (store as Array<Ge.e_2?>)[copyIndex]!!
            val copy = Ge.e_2()
            copy.a = original.a
            copy.b = original.b
            val coefficients = original.c
            val cloned = IntArray(coefficients.size)
            coefficients.copyInto(cloned, 0, 0, coefficients.size)
            copy.c = cloned
            rows[copyIndex] = copy
        }
        // index still holds dimension - 1, because the for loop above used its own variable, so
        // this loop fills every row of extra with a unit row whose only 1 sits at position index,
        // which forms an identity matrix.
        extra = arrayOfNulls<Ge.e_2>(dimension)
        while (true) {
            if (index < 0) break
            val inverseRows = extra as Array<Ge.e_2?>
            val unit = Ge.e_2()
            unit.a = field
            unit.b = index
            val unitCoefficients = IntArray(index + 1)
            unitCoefficients[index] = 1
            unit.c = unitCoefficients
            inverseRows[index] = unit
            index--
        }
        // Each column is reduced in turn, and every row operation is applied to the matching row
        // of extra, so extra ends as the inverse once rows has become the identity.
        for (column in 0 until dimension) {
            // A zero pivot is swapped with the first lower row that is nonzero in this column, and
            // the extra rows are swapped with it; if no such row exists, the matrix cannot be
            // inverted.
            if (rows[column]!!.d(column) == 0) {
                var found = 0
                for (other in column + 1 until dimension) {
                    if (rows[other]!!.d(column) != 0) {
                        val swapRow = rows[column]
                        rows[column] = rows[other]
                        rows[other] = swapRow
                        val inverseRows = extra as Array<Ge.e_2?>
                        val swapInverse = inverseRows[column]
                        inverseRows[column] = inverseRows[other]
                        inverseRows[other] = swapInverse
                        found = 1
                        break
                    }
                }
                if (found == 0) {
                    throw ArithmeticException("Squaring matrix is not invertible.")
                }
            }
            // The pivot row and its extra row are scaled by field.a of the pivot entry; the b
            // check rejects a value outside the field before any row changes.
            val pivotInverse = field.a(rows[column]!!.d(column))
            val pivotRow = rows[column]!!
            if (!pivotRow.a.b(pivotInverse)) {
                throw ArithmeticException("Not an element of the finite field this polynomial is defined over.")
            }
            pivotRow.c = pivotRow.f(pivotInverse, pivotRow.c)
            pivotRow.c()
            val pivotInverseRow = (extra as Array<Ge.e_2?>)[column]!!
            if (!pivotInverseRow.a.b(pivotInverse)) {
                throw ArithmeticException("Not an element of the finite field this polynomial is defined over.")
            }
            pivotInverseRow.c = pivotInverseRow.f(pivotInverse, pivotInverseRow.c)
            pivotInverseRow.c()
            // Every other row with a nonzero entry in this column is combined with the pivot row
            // scaled by that entry, which clears the column everywhere except at the pivot; extra
            // gets the same combination.
            for (other in 0 until dimension) {
                if (other != column) {
                    val coefficient = rows[other]!!.d(column)
                    if (coefficient != 0) {
                        val sourceRow = rows[column]!!
                        val sourceField = sourceRow.a
                        if (!sourceField.b(coefficient)) {
                            throw ArithmeticException("Not an element of the finite field this polynomial is defined over.")
                        }
                        val scaledCoefficients = sourceRow.f(coefficient, sourceRow.c)
                        val scaledRow = Ge.e_2(sourceField, scaledCoefficients)
                        val sourceInverseRow = (extra as Array<Ge.e_2?>)[column]!!
                        val inverseField = sourceInverseRow.a
                        if (!inverseField.b(coefficient)) {
                            throw ArithmeticException("Not an element of the finite field this polynomial is defined over.")
                        }
                        val scaledInverseCoefficients = sourceInverseRow.f(coefficient, sourceInverseRow.c)
                        val scaledInverseRow = Ge.e_2(inverseField, scaledInverseCoefficients)
                        val targetRow = rows[other]!!
                        targetRow.c = targetRow.a(targetRow.c, scaledRow.c)
                        targetRow.c()
                        val targetInverseRow = (extra as Array<Ge.e_2?>)[other]!!
                        targetInverseRow.c = targetInverseRow.a(targetInverseRow.c, scaledInverseRow.c)
                        targetInverseRow.c()
                    }
                }
            }
        }
    }

    /**
     * Only primary is set here; the other three slots stay null.
     */
    constructor(subject: Subject) {
        primary = subject
    }

    /**
     * As a scope, store maps names to local values, extra lists names that setLocal and
     * setResolved leave untouched, primary is the parent scope (null at the root) and secondary is
     * the interpreter.
     */
    constructor(parent: BondFlowManager, interpreter: t_2) {
        store = HashMap<Any, Any>()
        extra = HashMap<Any, Any>()
        primary = parent
        secondary = interpreter
    }

    /**
     * As a persisted bundle, primary is the preferences key, secondary is the empty default, extra
     * is the owner whose preferences are used, and store stays null until loadBundle or saveBundle
     * fills it.
     */
    constructor(owner: c0, key: String) {
        extra = owner
        A_2.e(key)
        primary = key
        secondary = Bundle()
    }

    /**
     * Modes 6, 10 and 12 only create empty containers; any other mode builds the reference-queue
     * map and starts a task on its own single thread.
     */
    constructor(mode: Int) {
        when (mode) {
            6 -> {
                primary = r.e_2(0)
                secondary = SparseArray<Any?>()
                store = r.g()
                extra = r.e_2(0)
            }
            10 -> {
                primary = ArrayList<Any?>()
                secondary = ArrayList<Any?>()
                store = ArrayList<Any?>()
                extra = ArrayList<Any?>()
            }
            12 -> {
                primary = HashMap<Any?, Any?>()
                secondary = HashMap<Any?, Any?>()
                store = HashMap<Any?, Any?>()
                extra = HashMap<Any?, Any?>()
            }
            else -> {
                // All three slots are assigned before execute, so the task started with this
                // instance already sees the executor, the map and the queue.
                val executor = Executors.newSingleThreadExecutor(NamedThreadFactory(2))
                secondary = HashMap<Any?, Any?>()
                store = ReferenceQueue<Any?>()
                primary = executor
                executor.execute(TaskRunnable(this, 11))
            }
        }
    }

    /**
     * Each map is a fresh HashMap copied from the registry, so later registrations here do not
     * change the registry's maps; the order is serializers, parsers, legacy parsers, then legacy
     * serializers.
     */
    constructor(registry: n5.r_2) {
        primary = HashMap<Any, Any>(registry.a)
        secondary = HashMap<Any, Any>(registry.b)
        store = HashMap<Any, Any>(registry.c)
        extra = HashMap<Any, Any>(registry.d)
    }

    /**
     * The state read through l0_2.a is checked before the lock is taken and again after it, so
     * callers that pass the first check together still run the fetch and complete secondary only
     * once.
     */
    suspend fun runSuspend() {
        val didRun = secondary as zc.q_2
        if (l0_2.a.get(didRun) !is Z_2) {
            return
        }
        val mutex = primary as Hc.d_2
        mutex.d()
        try {
            val deferred = secondary as zc.q_2
            if (l0_2.a.get(deferred) is Z_2) {
                runSuspendFetch()
                val completed = secondary as zc.q_2
                completed.L(Unit)
            }
        } catch (error: Throwable) {
            // The lock is released on both the error path and the normal path; leaving it out on
            // error would block every later caller at mutex.d().
            mutex.f(null)
            throw error
        }
        mutex.f(null)
    }

    /**
     * Only a factory registered for the node's exact class adds a span; subclasses do not match.
     */
    fun appendNode(node: Oe.q_2, start: Int) {
        val nodeClass = node.javaClass
        val configuration = primary as Q7.e_2
        val factory = ((configuration.e as wb.c_2).a as Map<*, *>)[nodeClass] as yb.a_2?
        if (factory != null) {
            val span = factory.a(configuration, secondary as J2.u_2)
            val builder = store as wb.h
            val text = builder.a
            val length = text.length
            val textLength = text.length
            // The span covers start up to the current end of the text; start must lie in 0 until
            // the length, so start equal to the length adds nothing.
            if (length > start && start >= 0 && length <= textLength) {
                wb.h.c(builder, span, start, length)
            }
        }
    }

    /**
     * Dispatches [node] to the visitor registered for its runtime class.
     *
     * If no visitor is registered for the node's exact class, this descends
     * into its children via [visitChildren].
     */
    fun dispatchNode(node: Oe.q_2) {
        val nodeClass = node.javaClass
        val visitor = (extra as Map<*, *>)[nodeClass] as wb.d_2<Oe.q_2>?
        if (visitor != null) {
            visitor.a(this, node)
            return
        }
        visitChildren(node)
    }

    /**
     * Walks [node]'s immediate children in order and lets each one accept
     * this visitor. The next sibling is read before the child is visited.
     */
    fun visitChildren(node: Oe.q_2) {
        var child: Oe.q_2? = node.b
        while (child != null) {
            // Taking next first keeps the walk going even if visiting the child relinks its e
            // field.
            val next = child.e
            child.a(this)
            child = next
        }
    }

    /**
     * The stored value is parsed only while store is null; after that, every call copies the
     * cached Bundle.
     */
    fun loadBundle(): Bundle {
        if (store == null) {
            val owner = extra as c0
            val preferences = owner.K()
            val service = owner.b as n0_2
            val string = preferences.getString(primary as String?, null)
            if (string != null) {
                try {
                    val bundle: BaseBundle = Bundle()
                    val array = JSONArray(string)
                    var index = 0
                    // Each element is an object with n (name), t (type) and v (value as a string);
                    // for example [{"n":"a","t":"l","v":"5"}] yields a = 5L.
                    while (index < array.length()) {
                        try {
                            val jsonObject = array.getJSONObject(index)
                            val name = jsonObject.getString("n")
                            val type = jsonObject.getString("t")
                            when (type) {
                                "s" -> bundle.putString(name, jsonObject.getString("v"))
                                "d" -> bundle.putDouble(name, java.lang.Double.parseDouble(jsonObject.getString("v")))
                                "l" -> bundle.putLong(name, java.lang.Long.parseLong(jsonObject.getString("v")))
                                "ia" -> {
                                    U3_2.a()
                                    // Array types are read only while service.d.Q(null, F_2.Q0) is
                                    // true; otherwise the entry is skipped without a log. "[1,
                                    // 2]", which saveBundle writes for an IntArray, parses back
                                    // here as a JSONArray.
                                    if (service.d.Q(null, F_2.Q0)) {
                                        val values = JSONArray(jsonObject.getString("v"))
                                        val length = values.length()
                                        val ints = IntArray(length)
                                        for (position in 0 until length) {
                                            ints[position] = values.optInt(position)
                                        }
                                        bundle.putIntArray(name, ints)
                                    }
                                }
                                "la" -> {
                                    U3_2.a()
                                    if (service.d.Q(null, F_2.Q0)) {
                                        val values = JSONArray(jsonObject.getString("v"))
                                        val length = values.length()
                                        val longs = LongArray(length)
                                        for (position in 0 until length) {
                                            longs[position] = values.optLong(position)
                                        }
                                        bundle.putLongArray(name, longs)
                                    }
                                }
                                else -> {
                                    val logger = service.f
                                    n0_2.j(logger)
                                    logger.g.h(type, "Unrecognized persisted bundle type. Type")
                                }
                            }
                        } catch (error: Exception) {
                            // Only malformed entries are dropped; anything else propagates.
                            if (error !is JSONException && error !is NumberFormatException) {
                                // One bad value drops only its own entry; the rest of the array
                                // still loads.
                                throw error
                            }
                            val logger = service.f
                            n0_2.j(logger)
                            logger.g.g("Error reading value from SharedPreferences. Value dropped")
                        }
                        index++
                    }
                    store = bundle
                } catch (error: JSONException) {
                    val logger = service.f
                    n0_2.j(logger)
                    logger.g.g("Error loading bundle from SharedPreferences. Values will be lost")
                }
            }
            // A missing key or an unparsable string caches the empty default from secondary.
            if (store == null) {
                store = secondary as Bundle?
            }
        }
        val bundle = store as Bundle?
        A_2.h(bundle)
        // Callers get a copy, so editing the result cannot change the cache.
        return Bundle(bundle)
    }

    /**
     * Evaluates [node] in this scope with the interpreter held in [secondary].
     */
    fun evaluateNode(node: n_2): n_2 {
        return (secondary as t_2).c(this, node)
    }

    fun evaluateList(list: d_2): n_2 {
        // The elements are evaluated in order and the last result is returned; an f_2 result stops
        // the loop early, and an empty list returns n_2.W0.
        var result = n_2.W0
        val iterator = list.n()
        while (iterator.hasNext()) {
            val value = list.p(iterator.next() as Int)
            result = (secondary as t_2).c(this, value)
            if (result is f_2) break
        }
        return result
    }

    fun saveBundle(bundle: Bundle?) {
        // The caller's Bundle is copied, so later changes by the caller do not reach the cache set
        // at the end.
        val copy: BaseBundle = if (bundle == null) Bundle() else Bundle(bundle)
        val owner = extra as c0
        val preferences = owner.K()
        val service = owner.b as n0_2
        val editor = preferences.edit()
        val size = copy.size()
        val key = primary as String?
        if (size == 0) {
            editor.remove(key)
        } else {
            val array = JSONArray()
            for (name in copy.keySet()) {
                val value = copy.get(name)
                if (value != null) {
                    var failure: JSONException? = null
                    try {
                        val entry = JSONObject()
                        entry.put("n", name)
                        U3_2.a()
                        // When this check is true, IntArray and LongArray are also written; either
                        // way, values that are not String, Long or Double (Integer, Boolean and so
                        // on) are logged and skipped by continue.
                        val arraysEnabled = service.d.Q(null, F_2.Q0)
                        val logger = service.f
                        if (arraysEnabled) {
                            if (value is String) {
                                entry.put("v", value.toString())
                                entry.put("t", "s")
                            } else if (value is Long) {
                                entry.put("v", value.toString())
                                entry.put("t", "l")
                            } else if (value is IntArray) {
                                entry.put("v", Arrays.toString(value))
                                entry.put("t", "ia")
                            } else if (value is LongArray) {
                                entry.put("v", Arrays.toString(value))
                                entry.put("t", "la")
                            } else {
                                if (value !is Double) {
                                    n0_2.j(logger)
                                    logger.g.h(value.javaClass, "Cannot serialize bundle value to SharedPreferences. Type")
                                    continue
                                }
                                entry.put("v", value.toString())
                                entry.put("t", "d")
                            }
                        } else {
                            // In this branch v is written before the type check, but a skipped
                            // value's entry is never added to the array.
                            entry.put("v", value.toString())
                            if (value is String) {
                                entry.put("t", "s")
                            } else if (value is Long) {
                                entry.put("t", "l")
                            } else {
                                if (value !is Double) {
                                    n0_2.j(logger)
                                    logger.g.h(value.javaClass, "Cannot serialize bundle value to SharedPreferences. Type")
                                    continue
                                }
                                entry.put("t", "d")
                            }
                        }
                        array.put(entry)
                    } catch (error: JSONException) {
                        failure = error
                    }
                    // A JSON error loses only that one value; the other entries are still saved.
                    if (failure != null) {
                        val logger = service.f
                        n0_2.j(logger)
                        logger.g.h(failure, "Cannot serialize bundle value to SharedPreferences")
                    }
                }
            }
            editor.putString(key, array.toString())
        }
        // apply() writes in the background, and setting store to the copy lets the next loadBundle
        // return it without parsing.
        editor.apply()
        store = copy
    }

    fun copyScope(): BondFlowManager {
        // Passes this scope and the same interpreter to BondFlowManager.
        return BondFlowManager(this, secondary as t_2)
    }

    /**
     * Searches this scope, then each parent in turn, and answers false only when the root has no
     * such name.
     */
    fun hasLocal(name: String): Boolean {
        if ((store as HashMap<*, *>).containsKey(name)) {
            return true
        }
        val parent = primary as BondFlowManager?
        if (parent != null) {
            return parent.hasLocal(name)
        }
        return false
    }

    /**
     * Assignment goes to the nearest ancestor that already holds the name; otherwise it binds
     * here, unless extra lists the name, and a null node removes the local entry.
     */
    fun setResolved(name: String, node: n_2?) {
        val values = store as HashMap<String?, n_2?>
        if (!values.containsKey(name)) {
            val parent = primary as BondFlowManager?
            if (parent != null && parent.hasLocal(name)) {
                parent.setResolved(name, node)
                return
            }
        }
        if (!(extra as HashMap<*, *>).containsKey(name)) {
            if (node == null) {
                values.remove(name)
                return
            }
            values[name] = node
        }
    }

    /**
     * Unlike setResolved, this always binds in this scope, so it can hide a parent's value; names
     * listed in extra are ignored.
     */
    fun setLocal(name: String, node: n_2?) {
        if ((extra as HashMap<*, *>).containsKey(name)) {
            return
        }
        val values = store as HashMap<String?, n_2?>
        if (node == null) {
            values.remove(name)
            return
        }
        values[name] = node
    }

    /**
     * Lookup walks up the parents; at the root, an unknown name throws "<name> is not defined".
     * Null is never stored as a value, because the setters remove the entry instead.
     */
    fun resolve(name: String): n_2? {
        val values = store as HashMap<String?, n_2?>
        if (values.containsKey(name)) {
            return values[name]
        }
        val parent = primary as BondFlowManager?
            ?: throw IllegalArgumentException(StringUtils.concat(name, " is not defined"))
        return parent.resolve(name)
    }

    /**
     * The new entry is tied to the queue in store; any entry it displaces has c set to null and is
     * cleared, so it no longer holds the old value.
     */
    @Synchronized
    fun register(key: J2.p_2, value: J2.q_2) {
        val entry = J2.a_2(key, value, store as ReferenceQueue<Any?>)
        val old = (secondary as HashMap<Any?, Any?>).put(key, entry) as J2.a_2?
        if (old != null) {
            old.c = null
            old.clear()
        }
    }

    fun ensureNewline(node: Oe.q_2) {
        // A block that has a following sibling (the e field that visitChildren follows) ends with
        // a line break plus one more '\n', which leaves a blank line; "abc" becomes "abc\n\n", and
        // the last child gets nothing.
        if (node.e != null) {
            ensureLineBreak()
            (store as wb.h).a('\n')
        }
    }

    /**
     * Needs i() to have returned true for a bitmap of the same size, since it uses the input and
     * output allocations that i() made.
     */
    override fun e(bitmap: Bitmap?, bitmap1: Bitmap?) {
        (store as android.renderscript.Allocation).copyFrom(bitmap)
        (secondary as android.renderscript.ScriptIntrinsicBlur).setInput(store as android.renderscript.Allocation)
        (secondary as android.renderscript.ScriptIntrinsicBlur).forEach(extra as android.renderscript.Allocation)
        (extra as android.renderscript.Allocation).copyTo(bitmap1)
    }

    fun onReferenceCleared(entry: J2.a_2) {
        // The map entry is removed under the lock, but extra's e is called after the lock is
        // released; only an entry whose b is true and whose c is non-null produces a resource.
        val resource: J2.x_2 = synchronized(this) {
            (secondary as HashMap<Any?, Any?>).remove(entry.a)
            if (entry.b) {
                entry.c
            } else null
        } ?: return
        val engineResource = J2.q_2(resource, true, false, entry.a, extra as J2.k_2)
        (extra as J2.k_2).e(entry.a, engineResource)
    }

    suspend fun runSuspendFetch() {
        val tasks = store as List<*>?
        val dataStore = extra as P_2

        // A non-empty task list in store goes through the coordinator from dataStore.g(); an empty
        // or null list calls P_2.f directly.
        val result: Any? = if (tasks != null && !tasks.isEmpty()) {
            val coordinator = dataStore.g()
            coordinator.d(d0.m_2(dataStore, this, null))
        } else {
            P_2.f(dataStore, false)
        }

        val data = result as d0.c_2
        (extra as P_2).h.O(data)
    }

    override fun i(context: Context?, bitmap: Bitmap?, radius: Float): Boolean {
        // The RenderScript context and the blur are created on the first call and reused until
        // release() clears primary.
        val renderScript = primary as android.renderscript.RenderScript?
        if (renderScript == null) {
            try {
                val script = android.renderscript.RenderScript.create(context)
                primary = script
                secondary = android.renderscript.ScriptIntrinsicBlur.create(
                    script,
                    android.renderscript.Element.U8_4(script)
                )
            } catch (error: android.renderscript.RSRuntimeException) {
                // The debuggable check runs once per process and is kept in the companion:
                // debuggable apps get the exception, others free whatever exists and report false.
                if (debuggable == null && context != null) {
                    // Flag 2 is ApplicationInfo.FLAG_DEBUGGABLE.
                    debuggable = (context.applicationInfo.flags and 2) != 0
                }
                if (debuggable!! == true) {
                    throw error
                }
                release()
                return false
            }
        }
        (secondary as android.renderscript.ScriptIntrinsicBlur).setRadius(radius)
        // A fresh input allocation is made from the bitmap on each call, along with an output
        // allocation of the same type for e() to blur into.
        val allocation = android.renderscript.Allocation.createFromBitmap(primary as android.renderscript.RenderScript?, bitmap, android.renderscript.Allocation.MipmapControl.MIPMAP_NONE, 1)
        store = allocation
        extra = android.renderscript.Allocation.createTyped(
            primary as android.renderscript.RenderScript?,
            allocation.type
        )
        return true
    }

    fun ensureLineBreak() {
        val builder = store as wb.h
        val text = builder.a
        // Adds a single '\n' only after non-empty text that does not already end in one: "" stays
        // "", "a" becomes "a\n", and "a\n" is unchanged.
        if (text.length > 0 && '\n' != text[text.length - 1]) {
            builder.a('\n')
        }
    }

    fun length(): Int {
        return (store as wb.h).a.length
    }

    /**
     * The allocations and the blur are destroyed before the RenderScript context that made them;
     * each slot is set to null, so a second call does nothing and the next i() call starts fresh.
     */
    override fun release() {
        val input = store as android.renderscript.Allocation?
        if (input != null) {
            input.destroy()
            store = null
        }
        val output = extra as android.renderscript.Allocation?
        if (output != null) {
            output.destroy()
            extra = null
        }
        val blur = secondary as android.renderscript.ScriptIntrinsicBlur?
        if (blur != null) {
            blur.destroy()
            secondary = null
        }
        val renderScript = primary as android.renderscript.RenderScript?
        if (renderScript != null) {
            renderScript.destroy()
            primary = null
        }
    }

    /**
     * Registers a parser under its [n5.n_2] parser index.
     *
     * @throws java.security.GeneralSecurityException if a non-equal parser is
     *     already registered for the same index.
     */
    @Throws(GeneralSecurityException::class)
    fun registerParser(parser: n5.a_2) {
        // The key combines the serialization class with the parser's identifier; an equal parser
        // already stored under it is a no-op, and equality is checked in both directions.
        val serializationClass = n5.n_2::class.java
        val objectIdentifier = parser.a
        val index = n5.p_2(serializationClass, objectIdentifier)
        val parsers = secondary as HashMap<Any?, Any?>
        if (parsers.containsKey(index)) {
            val existing = parsers[index] as n5.a_2
            if (existing != parser || parser != existing) {
                val message = "Attempt to register non-equal parser for already existing object of type: " + index
                throw GeneralSecurityException(message)
            }
        } else {
            parsers[index] = parser
        }
    }

    /**
     * Registers a serializer under its [n5.n_2] serializer index.
     *
     * @throws java.security.GeneralSecurityException if a non-equal serializer
     *     is already registered for the same index.
     */
    @Throws(GeneralSecurityException::class)
    fun registerSerializer(serializer: n5.b_2) {
        // Serializers use primary, keyed by source class and target class, with the same rule for
        // duplicates as parsers.
        val sourceClass = serializer.a
        val index = n5.q_2(sourceClass, n5.n_2::class.java)
        val serializers = primary as HashMap<Any?, Any?>
        if (serializers.containsKey(index)) {
            val existing = serializers[index] as n5.b_2
            if (existing != serializer || serializer != existing) {
                throw GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: " + index)
            }
        } else {
            serializers[index] = serializer
        }
    }

    /**
     * Registers a parser under its [n5.o] parser index.
     *
     * @throws java.security.GeneralSecurityException if a non-equal parser is
     *     already registered for the same index.
     */
    @Throws(GeneralSecurityException::class)
    fun registerLegacyParser(parser: n5.i_2) {
        // Same as registerParser but for n5.o, stored in extra.
        val serializationClass = n5.o::class.java
        val objectIdentifier = parser.a
        val index = n5.p_2(serializationClass, objectIdentifier)
        val parsers = extra as HashMap<Any?, Any?>
        if (parsers.containsKey(index)) {
            val existing = parsers[index] as n5.i_2
            if (existing != parser || parser != existing) {
                val message = "Attempt to register non-equal parser for already existing object of type: " + index
                throw GeneralSecurityException(message)
            }
        } else {
            parsers[index] = parser
        }
    }

    /**
     * Registers a serializer under its [n5.o] serializer index.
     *
     * @throws java.security.GeneralSecurityException if a non-equal serializer
     *     is already registered for the same index.
     */
    @Throws(GeneralSecurityException::class)
    fun registerLegacySerializer(serializer: n5.j_2) {
        // Same as registerSerializer but for n5.o, stored in store.
        val sourceClass = serializer.a
        val index = n5.q_2(sourceClass, n5.o::class.java)
        val serializers = store as HashMap<Any?, Any?>
        if (serializers.containsKey(index)) {
            val existing = serializers[index] as n5.j_2?
            if (existing != serializer || serializer != existing) {
                throw GeneralSecurityException("Attempt to register non-equal serializer for already existing object of type: " + index)
            }
        } else {
            serializers[index] = serializer
        }
    }

    companion object {
        /**
         * Shared by every instance; null until the first failed RenderScript setup computes it.
         */
        var debuggable: Boolean? = null
    }
}
