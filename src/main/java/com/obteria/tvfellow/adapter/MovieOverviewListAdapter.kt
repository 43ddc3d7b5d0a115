package com.obteria.tvfellow.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obteria.com.vanek_core.model.movie.Genre
import com.obteria.com.vanek_core.model.movie.Subset
import com.obteria.tvfellow.databinding.SubsetCardBinding

/**
 * The video store's start page: one subset_card per genre, then one per subset. A tap opens the
 * movies of that genre or subset through its listener. The store's start page lists no single
 * movies, so the movie listener is only kept.
 */
class MovieOverviewListAdapter(
    private val movieClickListener: OnMovieClickListener,
    private val genreClickListener: OnGenreClickListener,
    private val subsetClickListener: OnSubsetClickListener
) : RecyclerView.Adapter<MovieOverviewListAdapter.ViewHolder>() {

    private var genres: List<Genre> = emptyList()
    private var subsets: List<Subset> = emptyList()

    fun setGenres(genres: List<Genre>?) {
        this.genres = genres ?: emptyList()
        notifyDataSetChanged()
    }

    fun setSubsets(subsets: List<Subset>?) {
        this.subsets = subsets ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getItemCount() = genres.size + subsets.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(SubsetCardBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position < genres.size) {
            val genre = genres[position]
            holder.binding.subsetName.text = genre.name
            holder.binding.root.setOnClickListener { genreClickListener.onGenreClickListener(genre) }
        } else {
            val subset = subsets[position - genres.size]
            holder.binding.subsetName.text = subset.name
            holder.binding.root.setOnClickListener { subsetClickListener.onSubsetClick(subset) }
        }
    }

    class ViewHolder(val binding: SubsetCardBinding) : RecyclerView.ViewHolder(binding.root)
}
