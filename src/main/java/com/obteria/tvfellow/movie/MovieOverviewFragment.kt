/*
 * Shows a vertical list of movie genres and subsets, with a watchlist action in the toolbar. The
 * fragment is injected through MobileApplication.graph in onCreate, which supplies the view model
 * factory. onActivityCreated then takes activity-scoped view models, attaches the adapter,
 * observes genres and subsets, and starts loading. Each subset resource state is copied into
 * statusResource, which the status overlay displays. Clicks replace the current fragment; a movie
 * click first stores the movie in the shared detail view model.
 */
package com.obteria.tvfellow.movie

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
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import com.obteria.com.vanek_core.model.Resource
import com.obteria.com.vanek_core.model.movie.Genre
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.com.vanek_core.model.movie.Subset
import com.obteria.com.vanek_core.model.util.Label
import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.viewmodel.MovieDetailViewModel
import com.obteria.com.vanek_core.viewmodel.MovieOverviewViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.ColorManager
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.adapter.MovieOverviewListAdapter
import com.obteria.tvfellow.adapter.OnGenreClickListener
import com.obteria.tvfellow.adapter.OnMovieClickListener
import com.obteria.tvfellow.adapter.OnSubsetClickListener
import com.obteria.tvfellow.databinding.MovieOverviewFragmentBinding
import com.obteria.tvfellow.utils.BaseFragment
import com.obteria.tvfellow.utils.ProgressLayout
import javax.inject.Inject

class MovieOverviewFragment : BaseFragment(),
    OnMovieClickListener,
    OnGenreClickListener,
    OnSubsetClickListener {

    private val TAG = javaClass.name

    /**
     * Used both when adding the menu item and when matching the selection, so it must not clash
     * with other item ids in the activity's menu.
     */
    private val WATCHLIST_ITEM_ID = 11224

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before viewModelFactory is read in onActivityCreated or by the lazy
        // detail view model.
        MobileApplication.graph.inject(this)

        // Without this flag, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)

        val watchlistItem: MenuItem? = menu.add(0, WATCHLIST_ITEM_ID, 0, "Watchlist")
        watchlistItem?.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS)
        val watchlistIcon = resources.getDrawable(R.drawable.ic_book_black_24dp)
        // SRC_IN keeps the icon's alpha shape but paints it in the primary text colour.
        watchlistIcon.colorFilter = PorterDuffColorFilter(ColorManager.primaryText(), PorterDuff.Mode.SRC_IN)
        watchlistItem?.icon = watchlistIcon

    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == WATCHLIST_ITEM_ID) {
            // With no subset and no genre, MovieFragment opens unfiltered. The selection still
            // falls through to super, so the return value is super's.
            replaceCurrentFragment(MovieFragment.newInstance(null, null), true, null)
        }
        return super.onOptionsItemSelected(item)
    }

    private lateinit var movieViewModel: MovieOverviewViewModel

    /**
     * Activity-scoped, so other fragments in the same activity get this same instance. Being lazy,
     * it is only created on the first movie click, after injection.
     */
    private val movieDetailViewModel: MovieDetailViewModel by lazy {
        ViewModelProvider(activity!!, this.viewModelFactory).get(
            MovieDetailViewModel::class.java)
    }

    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory

    /**
     * The fragment serves as the movie, genre and subset click listener.
     */
    private val listAdapter = MovieOverviewListAdapter(this, this, this)

    private lateinit var binding: MovieOverviewFragmentBinding

    /**
     * Holds only the latest subsets resource; genre loading never updates it.
     */
    private var statusResource = MutableLiveData<Resource<*>>()


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.movie_overview_fragment, container,
            false)

        binding.statusOverlay.setContent {
            // The overlay's content is driven by statusResource, and the fragment itself is passed
            // along with it.
            ProgressLayout(statusResource, this)
        }

        return binding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val toolbar = this.view?.findViewById<Toolbar>(R.id.toolbar)
        toolbar?.title = getLabel(resources, Label.txt_menu_vod)

        initSupportActionBar(toolbar)

        // The activity scope keeps loaded data across fragment replacement and return from the
        // back stack.
        movieViewModel = ViewModelProvider(activity!!, viewModelFactory).get(
            MovieOverviewViewModel::class.java)

        binding.subsetListRecyclerView.run {
            layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            adapter = listAdapter
            setHasFixedSize(true)
        }

        // Bound to viewLifecycleOwner, so observers detach when the view is destroyed while the
        // fragment waits in the back stack. Non-success genre states are ignored.
        movieViewModel.genres.observe(viewLifecycleOwner, {
            when (it.status) {
                Resource.Status.SUCCESS -> {
                    listAdapter.setGenres(it.data)
                }
                else -> {
                }
            }
        })

        movieViewModel.subsets.observe(viewLifecycleOwner, {
            // Every emission, including loading and error, reaches the overlay before any data
            // update.
            statusResource.value = it
            when (it.status) {
                Resource.Status.SUCCESS -> {
                    listAdapter.setSubsets(it.data)
                }
                else -> {
                }
            }
        })

        // Runs each time the view is recreated, such as when returning from a pushed fragment.
        movieViewModel.startLoading()
    }

    override fun onTryAgainClicked(view: View?) {
        super.onTryAgainClicked(view)
        // Reloads through the same view model, whose observers are already attached.
        movieViewModel.startLoading()
    }

    override fun onMovieClick(movie: Movie) {
        // The movie is set before navigating so the detail screen finds it in the shared view
        // model.
        movieDetailViewModel.setMovie(movie)
        replaceCurrentFragment(MovieDetailFragment.newInstance(), true, null)
        Log.e(TAG, "onMovieClick " + movie.title)
    }

    override fun onWatchlistStateChanged(movie: Movie) {
    }

    override fun onSubsetClick(subset: Subset) {
        Log.e(TAG, "onSubsetClick " + subset.name)
        replaceCurrentFragment(MovieFragment.newInstance(subset), true, null)
    }

    override fun onGenreClickListener(genre: Genre) {
        Log.e(TAG, "onGenreClickListener " + genre.name)
        // The named argument passes only the genre and leaves the subset parameter at its default.
        replaceCurrentFragment(MovieFragment.newInstance(genre = genre), true, null)
    }
}
