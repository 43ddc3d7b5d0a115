package com.obteria.tvfellow.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.movie.Movie
import com.obteria.tvfellow.databinding.MovieEntryViewBinding

/**
 * The movie grid of MovieFragment, one movie_entry_view per movie: a tap on the entry opens the
 * movie, a tap on its watchlist button asks the listener to add or remove it. The first argument
 * is what the caller passes (22); nothing here depends on it.
 */
class MovieListAdapter(private val id: Int, private val listener: OnMovieClickListener) :
    androidx.recyclerview.widget.ListAdapter<Movie, MovieListAdapter.ViewHolder>(DIFF) {

    private var genreMap: HashMap<Int, String> = HashMap()

    /**
     * Genre names by id, as MovieViewModel loads them.
     */
    fun setGenreMap(genreMap: HashMap<Int, String>) {
        this.genreMap = genreMap
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = MovieEntryViewBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        // The watchlist state is LiveData: with the screen's activity as owner the button follows it.
        (parent.context as? LifecycleOwner)?.let { binding.lifecycleOwner = it }
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val movie = getItem(position)
        holder.binding.movie = movie
        holder.binding.root.setOnClickListener { listener.onMovieClick(movie) }
        holder.binding.watchlistButton.setOnClickListener { listener.onWatchlistStateChanged(movie) }
        holder.binding.executePendingBindings()
    }

    class ViewHolder(val binding: MovieEntryViewBinding) : RecyclerView.ViewHolder(binding.root)

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<Movie>() {
            override fun areItemsTheSame(oldItem: Movie, newItem: Movie) = oldItem.id == newItem.id

            override fun areContentsTheSame(oldItem: Movie, newItem: Movie) = oldItem == newItem
        }
    }
}
