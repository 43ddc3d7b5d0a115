/*
 * Shows a grid of movies for a genre, a subset or, when neither argument is given, the watchlist,
 * and lets the user open a movie's details or add it to or remove it from the watchlist. onCreate
 * injects dependencies and reads the arguments. onActivityCreated then picks the load call, sets
 * the toolbar title and grid size, and observes the movies and genres LiveData that feed the
 * adapter and the status overlay. The adapter reports clicks back through the OnMovieClickListener
 * callbacks. A detail click stores the movie in an activity-scoped view model before the fragment
 * swap. A watchlist toggle reads the movie's flag, calls add or delete, and posts the outcome back
 * to that flag.
 */
package com.obteria.tvfellow.movie

import android.content.res.Configuration
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import com.google.android.material.snackbar.Snackbar
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.movie.Genre
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.movie.Subset
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.viewmodel.MovieDetailViewModel
import com.obteria.com.vanek_core.viewmodel.MovieViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.MovieListAdapter
import com.obteria.tvfellow.adapter.OnMovieClickListener
import com.obteria.tvfellow.databinding.MovieOverviewFragmentBinding
import com.obteria.tvfellow.utils.BaseFragment
import com.obteria.tvfellow.utils.ProgressLayout
import javax.inject.Inject

class MovieFragment: BaseFragment(), OnMovieClickListener {
    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory
    private val TAG = javaClass.name


    private lateinit var binding: MovieOverviewFragmentBinding
    /**
     * Menu id checked in onOptionsItemSelected to recognise the watchlist action; it must not
     * match the id of any other item in the same menu.
     */
    private val WATCHLIST_ITEM_ID = 11224

    /**
     * genre and subset are both filled only from the arguments in onCreate; if both are null, the
     * fragment runs in watchlist mode.
     */
    private var genre: Genre? = null
    private var subset: Subset? = null

    /**
     * Passing this makes the fragment the listener for the adapter's movie and watchlist clicks.
     */
    private val listAdapter = MovieListAdapter(22, this)

    /**
     * Starts as loading; the movies observer copies each new status into it and, on error, the
     * throwable.
     */
    private var observableResource: Resource<List<Movie>> = Resource.loading()

    /**
     * Scoped to the activity rather than this fragment, so the selected movie outlives the
     * replacement in onMovieClick; it needs viewModelFactory injected first, and activity!! throws
     * if the fragment is detached.
     */
    private val movieDetailViewModel: MovieDetailViewModel by lazy {
        ViewModelProvider(activity!!, viewModelFactory).get(MovieDetailViewModel::class.java)
    }

    private lateinit var movieViewModel: MovieViewModel

    /**
     * Every movies emission is pushed here so that the ProgressLayout overlay can show loading and
     * error states.
     */
    private var statusResource = MutableLiveData<Resource<*>>()

    companion object {
        val SUBSET_DATA = "subset_bundle_data"
        val GENRE_DATA = "genre_bundle_data"

        // With the default nulls, the fragment shows the watchlist; the watchlist menu item uses
        // this form.
        fun newInstance(subset: Subset? = null, genre: Genre? = null): MovieFragment {
            val fragment = MovieFragment()
            val args = Bundle()

            args.putSerializable(SUBSET_DATA, subset)
            args.putSerializable(GENRE_DATA, genre)

            fragment.arguments = args

            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection must run before anything reads viewModelFactory, including the lazy
        // movieDetailViewModel.
        MobileApplication.graph.inject(this)

        // as? yields null for a missing or mistyped argument, so the fragment falls back to
        // watchlist mode.
        genre = arguments?.get(GENRE_DATA) as? Genre
        subset = arguments?.get(SUBSET_DATA) as? Subset

        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu,inflater)
        // The watchlist button appears only on genre or subset screens, since the watchlist screen
        // has no need to link to itself.
        if (genre != null || subset != null) {
            val watchlistItem = menu.add(0, WATCHLIST_ITEM_ID, 0, "Watchlist")
            watchlistItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
            val watchlistIcon = resources.getDrawable(R.drawable.ic_book_black_24dp)
            // SRC_IN replaces the icon's colour with the theme's primary text colour while keeping
            // its shape.
            watchlistIcon.colorFilter = PorterDuffColorFilter(ColorManager.primaryText() , PorterDuff.Mode.SRC_IN)
            watchlistItem?.setIcon(watchlistIcon)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId) {
            WATCHLIST_ITEM_ID -> {
                // Opens a fresh watchlist instance; the result of super is still returned for
                // every item.
                replaceCurrentFragment(newInstance(), true)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        binding = DataBindingUtil.inflate(inflater, R.layout.movie_overview_fragment, container,false)

        // The overlay observes statusResource for as long as this fragment's view exists.
        binding.statusOverlay.setContent {
            ProgressLayout(source = statusResource, fragment = this)
        }
        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val toolbar: Toolbar? = view?.findViewById(R.id.toolbar)

        initSupportActionBar(toolbar)
        showBackArrowInToolbar()

        // Scoped to this fragment, so each genre, subset or watchlist screen loads its own list.
        movieViewModel = ViewModelProvider(this, viewModelFactory).get(MovieViewModel::class.java)

        // If both arguments are set, genre takes priority over subset.
        if (genre != null) {
            movieViewModel.loadMovies(genre!!)
            toolbar?.title = genre?.name
        } else if (subset != null) {
            movieViewModel.loadMovies(subset!!)
            toolbar?.title = subset?.name
        } else {
            movieViewModel.loadWatchlist()
            toolbar?.title = resources.getLabel(Label.txt_movie_watchlist_caption)
        }

        val isTablet = resources.getBoolean(R.bool.isTablet)

        // Grid column count depends on orientation and device size
        val columns = if (resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (isTablet) {
                3
            } else {
                2
            }
        } else {
            if (isTablet) {
                2
            } else {
                1
            }
        }

        with(binding.subsetListRecyclerView) {
            layoutManager = GridLayoutManager(this.context, columns)
            adapter = listAdapter
            setHasFixedSize(true)
       }

        // On success the list is handed to the adapter; on error only the throwable is kept, and
        // the adapter keeps its previous list.
        movieViewModel.movies.observe(viewLifecycleOwner) {
            statusResource.value = it
            observableResource.status = it.status
            when(observableResource.status) {
                Resource.Status.SUCCESS -> {
                    listAdapter.submitList(it.data)
                }
                Resource.Status.ERROR -> {
                    observableResource.throwable = it.throwable
                }
                else -> {}
            }
        }

        // Builds a map from genre id to name for the adapter; a null list gives an empty map, and
        // a duplicate id keeps the last name.
        movieViewModel.genres.observe(viewLifecycleOwner) {
            val genreMap = HashMap<Int, String>()

            it?.forEach {
                genreMap[it.id] = it.name
            }

            listAdapter.setGenreMap(genreMap)
        }

    }

    override fun onMovieClick(movie: Movie) {
        // Logged at error level, although it only records the click.
        Log.e(TAG,"onMovieClick = ${movie.title}")
        // The movie is stored before the swap, so the detail fragment created next can find it in
        // the shared view model.
        movieDetailViewModel.setMovie(movie)

        replaceCurrentFragment(MovieDetailFragment.newInstance(), true)
    }

    override fun onWatchlistStateChanged(movie: Movie) {
        // Reads the flag's current value to choose between delete and add.
        movie.isOnWatchList().observe(this, Observer<Boolean> { isOnWatchlist ->
            if (isOnWatchlist == true) {
                movieViewModel.deleteMovieFromWatchlist(movie).observe(this,
                Observer<Pair<Movie?,Boolean>?> {result ->
                    if (result?.second!!) {
                        Snackbar.make(binding.root,"Removed succesffully", Snackbar.LENGTH_SHORT).show()
                        movie.isOnWatchList().postValue(false)
                    } else {
                        Snackbar.make(binding.root,"Removed failed", Snackbar.LENGTH_SHORT).show()
                        movie.isOnWatchList().postValue(true)
                    }
                })
            } else {
                movieViewModel.addMovieToWatchlist(movie).observe(this,
                    Observer<Pair<Movie?,Boolean>?> {result ->
                        if (result?.second!!) {
                            Snackbar.make(binding.root,"Added succesffully", Snackbar.LENGTH_SHORT).show()
                            movie.isOnWatchList().postValue(true)
                        } else {
                            Snackbar.make(binding.root,"Added failed", Snackbar.LENGTH_SHORT).show()
                            movie.isOnWatchList().postValue(false)
                        }
                    })
             }

            // Removing the observer inside its first callback makes each click toggle once; the
            // later postValue dispatches after removal and so cannot trigger a second add or
            // delete.
            movie.isOnWatchList().removeObservers(this)
        })
    }

}
