/*
 * Fetches images as Bitmaps in two ways. The first blocks the calling thread on the repository's
 * request and decodes the response stream. The second loads asynchronously through Glide, using a
 * base URL that PrefManager stores for each cache category. In the blocking path the enum's text
 * is handed to the repository; in the Glide path the enum only picks the base URL. Both paths give
 * null on failure.
 */
package com.obteria.com.vanek_core.viewmodel.all

import android.app.Application
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable

import androidx.lifecycle.AndroidViewModel

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.obteria.com.vanek_core.model.images.ImagesRepository
import com.obteria.com.vanek_core.utils.PrefManager

import java.util.concurrent.TimeUnit

import javax.inject.Inject

import timber.log.Timber

class ImagesViewModel @Inject constructor(
    application: Application,
    private val imagesRepository: ImagesRepository,
) : AndroidViewModel(application) {

    fun loadImage(imageName: String, cache: ImageCacheOption): Bitmap? {
        return loadImage(imageName, cache.text)
    }

    fun loadImage(
        imageName: String,
        imageCache: String,
    ): Bitmap? {
        try {
            // blockingGet holds the calling thread for up to 5 seconds. A timeout or request error
            // throws and is caught below. A missing body goes to null through the safe calls, and
            // undecodable bytes make decodeStream return null.
            return imagesRepository.loadImage(imageName, imageCache).timeout(5, TimeUnit.SECONDS).blockingGet().body()?.byteStream()?.let {
                BitmapFactory.decodeStream(it)
            }
        } catch (e: Exception) {
            Timber.e(e.localizedMessage)
            return null
        }
    }

    enum class ImageCacheOption(val text: String) {
        LOGO("logo"),
        EPG("epg"),
        VOD("vod"),
        LOCAL("local"),
        QR("qr")
    }

    fun loadImage(
        imageName: String,
        cache: ImageCacheOption,
        onResult: (Bitmap?) -> Unit,
    ) {
        // The application context binds the Glide request to the app's lifetime rather than to a
        // screen.
        val context = getApplication<Application>().applicationContext
        val prefManager: PrefManager = PrefManager.getInstance(context)
        val cacheUrl = when (cache) {
            ImageCacheOption.EPG -> prefManager.epgImageUrl
            ImageCacheOption.LOGO -> prefManager.logoImageUrl
            ImageCacheOption.VOD -> prefManager.vodImageUrl
            ImageCacheOption.LOCAL -> prefManager.localImageUrl
            ImageCacheOption.QR -> prefManager.qrImageUrl
        }
        // The URL is a plain concatenation, for example base "img/" plus "a.png" gives
        // "img/a.png". With no stored base the model is null, which Glide reports through
        // onLoadFailed, so onResult receives null.
        val imageUrl = if (cacheUrl != null) cacheUrl + imageName else null

        Glide.with(context)
            .asBitmap()
            .load(imageUrl)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    onResult(resource)
                }

                // A clear does not notify the caller, which keeps whatever Bitmap it was given.
                override fun onLoadCleared(placeholder: Drawable?) {}

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    super.onLoadFailed(errorDrawable)
                    onResult(null)
                }
            })
    }

}
