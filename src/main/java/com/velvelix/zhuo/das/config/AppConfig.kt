package com.velvelix.zhuo.das.config

/**
 * App-wide settings: the one base URL of the app's server (system property app.baseUrl, else
 * http://localhost:8090/) and the customer-service lines shown on About.
 */
object AppConfig {
    @JvmStatic
    var baseUrl: String = System.getProperty("app.baseUrl") ?: "http://localhost:8090/"

    const val showCustomerService = true

    const val customerServiceQq = "123456789"
}
