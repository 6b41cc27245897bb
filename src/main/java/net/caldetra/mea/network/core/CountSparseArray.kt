package net.caldetra.mea.network.core

import android.util.SparseArray

/**
 * A counter per integer key (NetworkController keys it by loading type ordinal). A key that was
 * never counted reads as 0.
 */
class CountSparseArray : SparseArray<Int>() {

    fun countUp(key: Int) {
        put(key, getCount(key) + 1)
    }

    fun countDown(key: Int) {
        put(key, getCount(key) - 1)
    }

    fun getCount(key: Int): Int {
        return get(key, 0)
    }
}
