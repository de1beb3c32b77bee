package di

import android.content.Context
import com.phonepe.intent.sdk.core.ObjectFactoryInitializationStrategy

/**
 * Builds objects by their no-argument constructor. Objects that are an
 * ObjectFactoryInitializationStrategy are initialised with this container and cached when they
 * allow it; other objects are built anew on every get.
 */
class DependencyContainer private constructor(val config: ContainerBuilder) {

    private val cache = HashMap<Class<*>, Any>()

    /**
     * The lock covers only the cache lookup and store, never the constructor call.
     */
    fun <T : Any> get(type: Class<T>): T {
        synchronized(cache) {
            cache[type]?.let { return type.cast(it) }
        }
        // The type needs an accessible no-argument constructor, or reflection throws here.
        val instance = type.getDeclaredConstructor().newInstance()
        if (instance is ObjectFactoryInitializationStrategy) {
            // Initialised before caching, so a cached instance has always been through init.
            instance.init(this, config)
            if (instance.isCachingAllowed()) {
                synchronized(cache) { cache[type] = instance }
            }
        }
        return instance
    }

    class ContainerBuilder(context: Context) {
        /**
         * Keeps the application context when there is one, so the container does not hold an
         * activity.
         */
        val context: Context = context.applicationContext ?: context

        fun build(): DependencyContainer {
            // build() also publishes the context through the static companion field.
            DependencyContainer.context = context
            return DependencyContainer(this)
        }
    }

    companion object {
        @JvmStatic
        var context: Context? = null
    }
}
