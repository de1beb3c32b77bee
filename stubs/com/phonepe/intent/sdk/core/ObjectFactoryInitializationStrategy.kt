// Stand-in for the payment-intent SDK's ObjectFactoryInitializationStrategy: an object that
// DependencyContainer builds, initialises with itself and its builder, and may cache.
package com.phonepe.intent.sdk.core

import di.DependencyContainer

interface ObjectFactoryInitializationStrategy {
    fun init(container: DependencyContainer, config: DependencyContainer.ContainerBuilder)

    fun isCachingAllowed(): Boolean
}
