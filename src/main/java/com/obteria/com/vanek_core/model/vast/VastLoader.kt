package com.obteria.com.vanek_core.model.vast

import com.obteria.com.vanek_core.infrastructure.VastService
import io.reactivex.subjects.SingleSubject
import retrofit2.HttpException

/**
 * Fetches and reads the VAST document at url; vast answers once load has run.
 */
class VastLoader(url: String, vastService: VastService) {

    val vast: SingleSubject<Vast> = SingleSubject.create()

    private val request = vastService.getVastXml(url).map { Vast(it.body() ?: throw HttpException(it)) }

    fun load() = request.subscribe(vast)
}
