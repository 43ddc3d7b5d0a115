/*
 * Shows a movie's detail screen: a poster in a view switcher plus one text block per group of
 * people, such as cast or crew. Both are driven by a single movie LiveData from a view model
 * shared with the host activity. onCreate injects the view model factory before onCreateView uses
 * it. onCreateView then inflates the data-bound layout, sets up the switcher and registers two
 * observers tied to the view lifecycle. onActivityCreated finally adds a titled toolbar with a
 * back arrow.
 */
package com.obteria.tvfellow.movie

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.os.Bundle
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.Target

import com.obteria.com.vanek_core.model.util.getLabel
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.viewmodel.MovieDetailViewModel
import com.obteria.com.vanek_core.viewmodel.factory.MobileViewModelFactory
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.MovieDetailFragmentBinding
import com.obteria.tvfellow.utils.BaseFragment

import javax.inject.Inject

import kotlin.jvm.JvmStatic

class MovieDetailFragment : BaseFragment() {
    private lateinit var binding: MovieDetailFragmentBinding
    @Inject
    lateinit var viewModelFactory: MobileViewModelFactory
    private lateinit var movieDetailViewModel: MovieDetailViewModel
    private val TAG = javaClass.name

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        MobileApplication.graph.inject(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Scoping the provider to the activity rather than the fragment means every fragment of
        // that activity gets the same view model instance and sees the same movie.
        movieDetailViewModel = ViewModelProvider(activity!!, this.viewModelFactory).get(
            MovieDetailViewModel::class.java
        )
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.movie_detail_fragment, container, false
        )
        binding!!.viewmodel = this.movieDetailViewModel
        binding!!.setLifecycleOwner(this.getViewLifecycleOwner())

        // The factory builds the switcher's child views; it must return an ImageView because the
        // poster observer casts nextView to ImageView.
        binding!!.imageCarousel.setFactory {
            val imageView = ImageView(this@MovieDetailFragment.getContext())
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP)
            imageView.setLayoutParams(
                FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            imageView
        }
        // The switcher stays hidden until the first poster is loaded, so no empty frame shows
        // while data is pending.
        binding!!.imageCarousel.setVisibility(View.INVISIBLE)
        binding!!.imageCarousel.setInAnimation(
            AnimationUtils.loadAnimation(
                this.getContext(),
                android.R.anim.slide_in_left
            )
        )
        binding!!.imageCarousel.setOutAnimation(
            AnimationUtils.loadAnimation(
                this.getContext(),
                android.R.anim.slide_out_right
            )
        )
        // Each emission with a poster loads the image into the off-screen child, then showNext
        // slides it in. Emissions without a poster leave the switcher unchanged. The image height
        // is capped by the image_height dimension, or kept at its original size if no context is
        // available.
        this.movieDetailViewModel.getMovieLiveData().observe(
            this.getViewLifecycleOwner()
        ) { tvShow ->
            val height = this.getContext()?.getResources()?.getDimensionPixelSize(R.dimen.image_height)
            val url = PrefManager.getInstance(this.getContext()!!).getVodImageUrl()
            tvShow?.poster?.let { poster ->
                Glide.with(this).load(url + poster).override(Target.SIZE_ORIGINAL, height ?: Target.SIZE_ORIGINAL)
                    .into(binding.imageCarousel.nextView as ImageView)
                binding.imageCarousel.showNext()
                binding.imageCarousel.visibility = View.VISIBLE
            }
        }
        // This block list is rebuilt on every emission, and the earlier blocks are cleared first
        // so repeated emissions do not stack duplicates.
        this.movieDetailViewModel.getMovieLiveData().observe(
            this.getViewLifecycleOwner()
        ) { tvShow ->
            binding!!.detailContainer.removeAllViews()
            if (tvShow != null && tvShow.details != null && tvShow.details!!.personsByCategory != null) {
                for (personsByCategory in tvShow.details!!.personsByCategory!!) {
                    var list = ""
                    // Each name gets a trailing newline, so the names A and B give "A\nB\n". A
                    // category with no names yields an empty string and gets no block.
                    for (name in personsByCategory.second) {
                        list += """$name
"""
                    }
                    val listString: CharSequence = list
                    if (listString.length > 0) {
                        val detailPersonsView =
                            inflater.inflate(R.layout.head_body_text_block, null)
                        val header = detailPersonsView.findViewById<TextView>(R.id.headerText)
                        val body = detailPersonsView.findViewById<TextView>(R.id.bodyText)

                        // The pair's first element is a label key, resolved to display text
                        // through getLabel.
                        header.text = requireContext().getLabel(personsByCategory.first)
                        body.text = listString
                        binding!!.detailContainer.addView(detailPersonsView)
                    }
                }
            }
        }

        return binding!!.getRoot()
    }

    /**
     * At this point the view has already been created, so getView can be searched; if the layout
     * has no toolbar view, the title is skipped.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val toolbar: Toolbar? = getView()?.findViewById(R.id.toolbar)

        toolbar?.title = "Details"

        initSupportActionBar(toolbar)
        showBackArrowInToolbar()
    }

    companion object {
        @JvmStatic
        fun newInstance(): MovieDetailFragment {
            return MovieDetailFragment()
        }
    }
}
