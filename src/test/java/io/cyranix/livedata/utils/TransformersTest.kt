/*
 * Unit tests for LiveData operators: each test pushes a list of inputs into a MutableLiveData
 * source, records everything the transformed LiveData emits, and compares that with an expected
 * list. The executor swap in the @Before hook must run before any value is set.
 */
package io.cyranix.livedata.utils

import androidx.arch.core.executor.ArchTaskExecutor
import androidx.arch.core.executor.TaskExecutor
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.map
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

class TransformersTest {
    @Before
    fun runOnMainThread() {
        // Reporting every thread as main and running posted work inline lets setValue run
        // synchronously in plain JVM tests.
        ArchTaskExecutor.getInstance().setDelegate(object : TaskExecutor() {
            override fun executeOnDiskIO(runnable: Runnable) = runnable.run()
            override fun postToMainThread(runnable: Runnable) = runnable.run()
            override fun isMainThread() = true
        })
    }

    private fun <T, R> assertEmits(expected: List<R>, inputs: List<T>, operator: (LiveData<T>) -> LiveData<R>) {
        val source = MutableLiveData<T>()
        val values = mutableListOf<R>()
        // observeForever keeps the result active without a lifecycle owner, so every emission gets
        // recorded.
        operator(source).observeForever { values.add(it) }
        inputs.forEach { source.value = it }
        assertEquals(expected, values)
    }

    @Test
    fun compose() = assertEmits(listOf(2, 4), listOf(1, 2)) { it.compose { source -> source.map { x -> x * 2 } } }

    @Test
    fun wrap() = assertEmits(listOf(1, 1, 2, 2), listOf(1, 2)) { it.wrap { x, emit: (Int) -> Unit -> emit(x); emit(x) } }

    @Test
    fun lift() = assertEmits(listOf(1, 3), listOf(1, 2)) {
        // sum persists across inputs, so 1 then 2 emits 1 then 3.
        it.lift { emit: (Int) -> Unit -> var sum = 0; { x: Int -> sum += x; emit(sum) } }
    }

    /**
     * null passes, since null != 1.
     */
    @Test
    fun filter() = assertEmits(listOf(null, 2), listOf(null, 1, 2)) { it.filter { x -> x != 1 } }

    @Test
    fun takeAndFirst() {
        assertEmits(listOf(1, 2), listOf(1, 2, 3)) { it.take(2) }
        assertEmits(listOf(1), listOf(1, 2)) { it.first() }
    }

    @Test
    fun skip() = assertEmits(listOf(3), listOf(1, 2, 3)) { it.skip(2) }

    @Test
    fun reduce() = assertEmits(listOf(5, 8, 9), listOf(5, 3, 1)) { it.reduce { a, b -> a + b } }

    /**
     * The seed 0 is expected first, then 0+5=5 and 5+3=8.
     */
    @Test
    fun reduceWithSeed() = assertEmits(listOf(0, 5, 8), listOf(5, 3)) { it.reduce(0) { a, b -> a + b } }

    @Test
    fun startWith() = assertEmits(listOf(0, 1, 2), listOf(1, 2)) { it.startWith(0) }
}
