package collection

/** A sequence read by position, such as a packed array, that ArrayIterator walks. */
interface IndexedSource {
    fun getSize(): Int

    fun getAt(index: Int): Any?
}
