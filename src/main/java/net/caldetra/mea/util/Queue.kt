/*
 * A first-in, first-out queue over a mutable list: enqueue appends at the end and dequeue removes
 * index 0. When it is used as an Iterator, next consumes each element, so iterating empties the
 * queue.
 */
package net.caldetra.mea.util

class Queue<T>(list: MutableList<T> = mutableListOf()) : Iterator<T> {

    /**
     * The passed list is kept by reference, so changes made elsewhere show here.
     */
    var mItems: MutableList<T> = list

    override fun hasNext(): Boolean {
        return !isEmpty
    }

    override fun next(): T {
        if (!hasNext()) throw NoSuchElementException("No such element")
        return dequeue()!!
    }

    override fun toString(): String {
        return mItems.toString()
    }

    val isEmpty: Boolean
        get() = mItems.isEmpty()

    fun count(): Int {
        return mItems.size
    }

    fun enqueue(element: T) {
        mItems.add(element)
    }

    fun dequeue(): T? {
        if (isEmpty) {
            return null
        } else {
            return mItems.removeAt(0)
        }
    }

    fun peek(): T? {
        if (isEmpty) {
            return null
        }
        return mItems[0]
    }

}
