package net.caldetra.mea.util

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * The app's Gson instances. gson maps the network models, whose fields are marked with @Expose,
 * as the REST client does; defGson maps every field, for plain classes such as PushData.
 * Both are reachable as properties (Mapper.gson) and as functions (Mapper.getGson()).
 */
object Mapper {

    @get:JvmName("gsonInstance")
    val gson: Gson = GsonBuilder().excludeFieldsWithoutExposeAnnotation().create()

    @get:JvmName("defGsonInstance")
    val defGson: Gson = Gson()

    fun getGson(): Gson = gson

    fun getDefGson(): Gson = defGson
}
