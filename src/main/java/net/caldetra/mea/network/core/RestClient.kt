/*
 * Builds the two Retrofit services once, when the object is initialised: MeaApi on
 * Endpoints.SERVER_URL and MarketplaceApi on a marketplace base URL. Both use the scalars
 * converter ahead of Gson. hasInternetAccess reports whether the active network is connected.
 */
package net.caldetra.mea.network.core

import android.content.Context
import android.net.ConnectivityManager
import com.google.gson.GsonBuilder
import net.caldetra.mea.Main
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object RestClient {

    val client = MeaOkHttpClient(false)
    val marketClient = MeaOkHttpClient(false)

    val api: MeaApi
    val marketApi: MarketplaceApi

    init {

        // Retrofit requires a base URL that ends in a slash.
        val endpoint = Endpoints.SERVER_URL + "/"

        val builder = GsonBuilder()
        // Gson then reads and writes only fields marked with @Expose.
        builder.excludeFieldsWithoutExposeAnnotation()

        val scalarsConverterFactory = ScalarsConverterFactory.create()
        val gsonConverterFactory = GsonConverterFactory.create(builder.create())


        val retrofitBuilder = Retrofit.Builder()
        // Retrofit asks converters in the order they were added, so scalars handles String and
        // primitive bodies before Gson sees them.
        retrofitBuilder.addConverterFactory(scalarsConverterFactory)
        retrofitBuilder.addConverterFactory(gsonConverterFactory)
        retrofitBuilder.client(MeaOkHttpClient().httpClient)
        retrofitBuilder.baseUrl(endpoint)


        val marketEndpoint = "https://staging-marketplace.example/api/"
        val marketBuilder = Retrofit.Builder()
        marketBuilder.addConverterFactory(scalarsConverterFactory)
        marketBuilder.addConverterFactory(gsonConverterFactory)
        marketBuilder.client(marketClient.httpClient)
        marketBuilder.baseUrl(marketEndpoint)

        api = retrofitBuilder.build().create(MeaApi::class.java)
        marketApi = marketBuilder.build().create(MarketplaceApi::class.java)

    }

    /**
     * Returns false when there is no active network.
     */
    fun hasInternetAccess() : Boolean {
        val connectivityManager = Main.context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

        val activeNetwork = connectivityManager.activeNetworkInfo

        return activeNetwork != null && activeNetwork.isConnected
    }
}
