package com.obteria.com.vanek_core.dependency_injection

import android.content.Context
import dagger.Module

/**
 * The network part of the graph. Everything the network needs (OkHttp, Retrofit, the services) is
 * provided by ApplicationModule, so this module adds no binding of its own.
 */
@Module
class NetworkModule(private val context: Context)
