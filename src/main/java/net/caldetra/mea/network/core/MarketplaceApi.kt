/*
 * Declares the Retrofit marketplace calls. Each method returns an unexecuted Call whose relative
 * path comes from Endpoints, so it resolves against the base URL of the Retrofit instance. POST
 * methods send their argument as the request body.
 */
package net.caldetra.mea.network.core

import java.util.ArrayList

import net.caldetra.mea.model.refac.market.Codes
import net.caldetra.mea.model.refac.market.EventCode
import net.caldetra.mea.model.refac.market.Instance
import net.caldetra.mea.model.refac.market.StatusInformation

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST

interface MarketplaceApi {

    @POST(Endpoints.MARKET_REDEEM)
    fun redeemEventCode(@Body code: EventCode): Call<Instance>

    @GET(Endpoints.MARKET_VERSION)
    fun fetchVersion(): Call<StatusInformation>

    /**
     * Posts a Codes body to "instance" and expects a list of Instance results.
     */
    @POST(Endpoints.MARKET_INSTANCES)
    fun fetchInstances(@Body codes: Codes): Call<ArrayList<Instance>>
}
