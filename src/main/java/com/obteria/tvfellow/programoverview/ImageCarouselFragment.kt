/*
 * Pages through a programme's images in a ViewPager on black. onCreateView reads the programme
 * that the detail page shared through an activity-scoped SharedProgramViewModel. It turns the
 * image names into full URLs with the EPG image prefix and hands them to ImagePagerAdapter. The
 * adapter builds one Glide-loaded ImageView per page.
 */
package com.obteria.tvfellow.programoverview

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager.widget.PagerAdapter
import com.bumptech.glide.Glide
import com.obteria.com.vanek_core.utils.PrefManager
import com.obteria.com.vanek_core.viewmodel.all.SharedProgramViewModel
import com.obteria.tvfellow.MobileApplication
import com.obteria.tvfellow.R
import com.obteria.tvfellow.databinding.ImageCarouselFragmentBinding
import com.obteria.tvfellow.utils.BaseFragment

/**
 * The images of the programme the detail page shows (SharedProgramViewModel.sharedData), one page
 * each, opening at [POSITION].
 */
class ImageCarouselFragment : BaseFragment() {

    private lateinit var binding: ImageCarouselFragmentBinding

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ImageCarouselFragmentBinding.inflate(inflater, container, false)
        binding.root.setBackgroundColor(Color.BLACK)

        // Scoped to the activity, so it returns the same instance the detail page filled.
        val shared = ViewModelProvider(requireActivity(), MobileApplication.graph.mobileViewModelFactory())[SharedProgramViewModel::class.java]
        // With nothing shared, epg is null and the list is empty, so the pager has no pages.
        val epg = shared.sharedData.value?.first?.epg
        val prefix = PrefManager.getInstance(requireContext()).epgImageUrl
        // The detail's images once loaded, else the programme's own image.
        val images = (epg?.details?.imageList?.takeIf { it.isNotEmpty() } ?: listOfNotNull(epg?.image?.takeIf { it.isNotEmpty() }))
            .map { prefix + it }

        binding.viewpager.adapter = ImagePagerAdapter(images)
        // The start page comes from newInstance's argument, or 0 when there are no arguments.
        binding.viewpager.currentItem = arguments?.getInt(POSITION) ?: 0
        return binding.root
    }

    private class ImagePagerAdapter(private val images: List<String>) : PagerAdapter() {
        override fun getCount(): Int = images.size

        /**
         * instantiateItem returns the page view itself as the key, so an identity check matches
         * page to view.
         */
        override fun isViewFromObject(view: View, item: Any): Boolean = view === item

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            val image = ImageView(container.context).apply { scaleType = ImageView.ScaleType.FIT_CENTER }
            container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // A failed load shows the noimage drawable.
            Glide.with(image).load(images[position]).error(R.drawable.noimage).into(image)
            return image
        }

        override fun destroyItem(container: ViewGroup, position: Int, item: Any) {
            // Removes the same view that instantiateItem added.
            container.removeView(item as View)
        }
    }

    companion object {
        const val POSITION = "image_position"

        fun newInstance(pos: Int): ImageCarouselFragment = ImageCarouselFragment().apply {
            arguments = Bundle().apply { putInt(POSITION, pos) }
        }
    }
}
