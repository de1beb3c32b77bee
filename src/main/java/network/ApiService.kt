package network

import okhttp3.EventListener

/** The call-event listener that OkHttpAPIManager gets from its DependencyContainer for each client. */
class ApiService : EventListener()
