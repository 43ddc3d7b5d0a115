// Stand-in for ScrollViewLicenseFragment of com.artitk:licensefragment (not served); not the real library.
package com.artitk.licensefragment.support.v4

import android.graphics.Typeface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.artitk.licensefragment.model.License

/** Lists the licences it is given, one after the other, in a scroll view. */
class ScrollViewLicenseFragment : Fragment() {
    private val libraryIds = ArrayList<Int>()
    private val licenses = ArrayList<License>()

    /** Libraries by id code; this stand-in knows none of them, so they are listed by number. */
    fun addLicense(ids: ArrayList<Int>) {
        libraryIds += ids
    }

    fun addCustomLicense(list: List<License>) {
        licenses += list
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val pad = (16 * resources.displayMetrics.density).toInt()
        val list = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL; setPadding(pad, pad, pad, pad) }
        fun add(title: String, body: String) {
            list.addView(TextView(context).apply { text = title; setTypeface(typeface, Typeface.BOLD) })
            list.addView(TextView(context).apply { text = body; setPadding(0, 0, 0, pad) })
        }
        licenses.forEach {
            val copyright = listOf(it.year, it.owner).filter(String::isNotEmpty).joinToString(" ")
            add(it.name, (if (copyright.isEmpty()) "" else "© $copyright\n") + it.text)
        }
        libraryIds.forEach { add("Library $it", "") }
        return ScrollView(context).apply { addView(list) }
    }

    companion object {
        @JvmStatic
        fun newInstance() = ScrollViewLicenseFragment()
    }
}
