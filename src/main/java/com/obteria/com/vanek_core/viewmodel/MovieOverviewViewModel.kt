/*
 * Loads the start page's genres and subsets side by side on the io scheduler, each into its own
 * LiveData wrapped in a Resource. startLoading has to be called to begin: it marks both lists as
 * loading, and then each request posts its own success or error. One list can therefore fail while
 * the other still shows. The shared CompositeDisposable holds both subscriptions until onCleared.
 */
package com.obteria.com.vanek_core.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.movie.Genre
import com.obteria.com.vanek_core.model.movie.MovieRepository
import com.obteria.com.vanek_core.model.movie.Subset

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers

/**
 * The video store's start page: its genres and subsets.
 */
class MovieOverviewViewModel(private val movieRepository: MovieRepository) : ViewModel() {

    private val compositeDisposable = CompositeDisposable()

    val genres = MutableLiveData<Resource<List<Genre>>>()
    val subsets = MutableLiveData<Resource<List<Subset>>>()

    fun startLoading() {
        genres.postValue(Resource.loading())
        subsets.postValue(Resource.loading())
        compositeDisposable += movieRepository.loadGenres().subscribeOn(Schedulers.io())
            .subscribe({ genres.postValue(Resource.success(it)) }, { genres.postValue(Resource.error(it)) })
        compositeDisposable += movieRepository.loadSubsets().subscribeOn(Schedulers.io())
            .subscribe({ subsets.postValue(Resource.success(it)) }, { subsets.postValue(Resource.error(it)) })
    }

    override fun onCleared() {
        super.onCleared()
        // clear() disposes any load still running when the ViewModel is destroyed.
        compositeDisposable.clear()
    }
}
