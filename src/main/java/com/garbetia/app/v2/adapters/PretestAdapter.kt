/*
 * Shows each string in options as a tappable, auto-sizing text row in a RecyclerView and forwards
 * the tapped string to a listener registered through setOptionClickListener. Rows are built from
 * the adapter_pretest layout and bound by position, so the options list drives both the item count
 * and each row's text.
 */
package com.garbetia.app.v2.adapters

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R

import java.util.ArrayList

class PretestAdapter(
    private val context: Context,
    var options: ArrayList<String>,
    private var selectedOptions: ArrayList<String>
) : RecyclerView.Adapter<PretestAdapter.PretestViewHolder>() {

    interface PretestOptionsClick{
        fun onClick(option: String)
    }
    /**
     * Stays null until setOptionClickListener is called, and taps made before then are dropped by
     * the safe call in onBindViewHolder.
     */
    private var pretestOptionsClick: PretestOptionsClick? = null

    fun setSelectedOptions(selectedOptions: ArrayList<String>) {
        this.selectedOptions = selectedOptions
        notifyDataSetChanged()
    }

    fun setOptionClickListener(listener: PretestOptionsClick) {
        pretestOptionsClick = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PretestViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.adapter_pretest, parent, false)
        return PretestViewHolder(view)
    }

    override fun onBindViewHolder(holder: PretestViewHolder, position: Int) {
        // Rows are read by position, so options must not change size unless the adapter is
        // notified, or position can fall outside the list.
        val option = options[position]

        holder.text.text = option

        // The listener is set again on every bind so that a recycled holder reports the option it
        // now shows, not the one it showed before.
        holder.text.setOnClickListener {
            pretestOptionsClick?.onClick(option)
        }

        holder.text.visibility = View.VISIBLE
        TextViewCompat.setAutoSizeTextTypeWithDefaults(
            holder.text,
            TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM
        )
    }

    override fun getItemCount() = options.size

    class PretestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * txtAnswer must exist in adapter_pretest, because a null result cannot be stored in this
         * non-null property and fails when the holder is built.
         */
        val text: AppCompatTextView = itemView.findViewById(R.id.txtAnswer)
    }
}
