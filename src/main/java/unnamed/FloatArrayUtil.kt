package unnamed

object FloatArrayUtil {
    fun <T> toIterable(list: List<T>): Iterable<T> = list
}
