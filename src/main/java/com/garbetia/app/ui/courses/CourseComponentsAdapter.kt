/*
 * RecyclerView adapter that lists lessons as numbered rows, styles each row by completion status
 * and lock state, and reports taps on the lesson name. getItemCount and onBindViewHolder both read
 * lessonList. Each bind passes the row position and the constructor's clickListener to
 * ComponentsViewHolder.bind, which looks its views up by id every time.
 */
package com.garbetia.app.ui.courses

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.garbetia.app.R
import com.garbetia.app.core.cache.models.Lesson

/**
 * lessonList is a var read on every count and bind; after replacing or changing it, the adapter
 * must be notified before RecyclerView shows the new rows.
 */
class CourseComponentsAdapter (
    var lessonList: ArrayList<Lesson>,
    val context: Context, val clickListener: (Lesson, Int) -> Unit
) : RecyclerView.Adapter<CourseComponentsAdapter.ComponentsViewHolder>() {
    override fun getItemCount(): Int {
        return lessonList.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComponentsViewHolder {
        var view =
            LayoutInflater.from(context).inflate(R.layout.adapter_course_components, parent, false)
        return ComponentsViewHolder(view)
    }

    override fun onBindViewHolder(holder: ComponentsViewHolder, position: Int) {
        holder.bind(position, lessonList[position], context, clickListener)
    }

    class ComponentsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(position: Int, lesson: Lesson, context: Context, clickListener: (Lesson, Int) -> Unit) {
            // The number shown is one-based: position 0 shows "1.", position 4 shows "5.".
            itemView.findViewById<TextView>(R.id.courseComponentSequence).text = "${position + 1}."
            // The plain name is set first on every bind, so a reused row never keeps a previous
            // lesson's after-completion name.
            itemView.findViewById<TextView>(R.id.courseComponentName).text = lesson.localName.toString()
            // Status 2: completed lesson
            if (lesson.status.status == 2) {
                // Only a non-empty after-completion name replaces the plain name; null or empty
                // keeps localName.
                if (lesson.localAfterCompletionName?.toString()?.isNotEmpty() == true) {
                    itemView.findViewById<TextView>(R.id.courseComponentName).text = lesson.localAfterCompletionName
                }
                itemView.findViewById<TextView>(R.id.courseComponentSequence)
                    .setTextColor(ContextCompat.getColor(context, R.color.side_menu_upper))
                itemView.findViewById<TextView>(R.id.courseComponentName)?.setTextColor(
                    ContextCompat.getColor(context, R.color.side_menu_upper)
                )
            } else {
                // Both branches set both colors because holders are reused, and otherwise a
                // completed row's color would carry over to an unfinished lesson.
                itemView.findViewById<TextView>(R.id.courseComponentSequence)?.setTextColor(
                    ContextCompat.getColor(context, R.color.black)
                )
                itemView.findViewById<TextView>(R.id.courseComponentName)?.setTextColor(
                    ContextCompat.getColor(context, R.color.black)
                )
            }
            // INVISIBLE hides the lock but keeps its space, so names stay aligned between locked
            // and unlocked rows.
            if (lesson.unlockStatus) {
                itemView.findViewById<ImageView>(R.id.imgLockIcon).visibility = View.INVISIBLE
            } else {
                itemView.findViewById<ImageView>(R.id.imgLockIcon).visibility = View.VISIBLE
            }
            // Only the name text is clickable, and the position passed is the one captured at bind
            // time.
            itemView.findViewById<TextView>(R.id.courseComponentName).setOnClickListener {
                clickListener(lesson, position)
            }
        }
    }

}
