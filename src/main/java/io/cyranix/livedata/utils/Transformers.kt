/*
 * Extension operators for LiveData, all built on mediate, which creates a MediatorLiveData, adds
 * the receiver as its only source and passes the operator a callback to setValue. wrap hands each
 * source value and that callback to a function. lift calls its function once, when the LiveData is
 * built, so counters captured there persist across emissions.
 */
package io.cyranix.livedata.utils

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.map

fun <T, R> LiveData<T>.compose(compose: (LiveData<T>) -> LiveData<R>): LiveData<R> {
    return compose(this)
}

private fun <T, R> LiveData<T>.mediate(mediate: (((T) -> Unit) -> Unit, (R) -> Unit) -> Unit): LiveData<R> {
    val mediator = MediatorLiveData<R>()
    mediate({ mediator.addSource(this, it) }, mediator::setValue)
    return mediator
}

fun <T, R> LiveData<T>.wrap(wrap: (T, (R) -> Unit) -> Unit): LiveData<R> {
    return mediate { addSource, setValue ->
        addSource { wrap(it, setValue) }
    }
}

fun <T, R> LiveData<T>.lift(lift: ((R) -> Unit) -> (T) -> Unit): LiveData<R> {
    return mediate { addSource, setValue ->
        addSource(lift(setValue))
    }
}

fun <T> LiveData<T>.filter(predicate: (T) -> Boolean): LiveData<T> {
    return wrap { value, next ->
        if (predicate(value)) next(value)
    }
}

/**
 * The cast is unchecked because R is reified but applied through map.
 */
private inline fun <reified R> LiveData<*>.cast(): LiveData<R> {
    return map { it as R }
}

private inline fun <reified R> LiveData<*>.castIf(): LiveData<R> {
    return filter { it is R }.cast()
}

fun <T> LiveData<T>.first(): LiveData<T> {
    return take(1)
}

fun <T> LiveData<T>.take(count: Int): LiveData<T> {
    return lift { next ->
        var total = 0
        { value: T ->
            if (total < count) {
                // Once total reaches count nothing more is forwarded; a count of zero or less
                // forwards nothing.
                total++
                next(value)
            }
        }
    }
}

fun <T> LiveData<T>.skip(count: Int): LiveData<T> {
    return lift { next ->
        var total = 0
        { value: T ->
            if (total < count) {
                // For skip(2) over a, b, c only c is forwarded.
                total++
            } else {
                next(value)
            }
        }
    }
}

fun <T> LiveData<T>.reduce(accumulator: (T, T) -> T): LiveData<T> {
    return lift { next ->
        var seed: Any? = Uninitialized

        { value: T ->
            val result = if (seed == Uninitialized) value
            else accumulator(seed as T, value)
            // For a sum over 1, 2, 3 this emits 1, 3, 6, since the first value passes through
            // unchanged.
            seed = result
            next(result)
        }
    }
}

fun <T, R> LiveData<T>.reduce(seed: R, accumulator: (R, T) -> R): LiveData<R> {
    return lift { next ->
        var cache: Any? = Uninitialized
        { value: T ->
            if (cache is Uninitialized) {
                cache = seed
                // The seed is emitted before the first result, so seed 0 summing 1, 2 emits 0, 1,
                // 3.
                next(seed)
            }

            cache = accumulator(cache as R, value)
            next(cache as R)
        }
    }
}

fun <T> LiveData<T>.startWith(value: T): LiveData<T> {
    return lift { next ->
        next(value)
        return@lift { next(it) }
    }
}
