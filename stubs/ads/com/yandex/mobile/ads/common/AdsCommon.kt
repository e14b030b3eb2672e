// Stand-in for the ad service's request and error types (no registry here serves the ad SDK; an
// ad service is not rebuilt). Only the members that ProfileActivity and WarpFragment call.
package com.yandex.mobile.ads.common

class AdRequestConfiguration private constructor(val adUnitId: String) {
    class Builder(private val adUnitId: String) {
        /**
         * Age and gender are dropped here.
         */
        fun setAge(age: String) = this
        fun setGender(gender: String) = this
        fun build() = AdRequestConfiguration(adUnitId)
    }
}

class AdRequestError(val description: String)

class AdError(val description: String)

class ImpressionData
