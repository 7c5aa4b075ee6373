/*
 * Shows a lesson's component names as a RecyclerView list, one row per name, with a localized
 * label and, for most components, an icon. At construction the adapter reads the lesson's
 * completion record from the database once. That record, together with the lesson status, decides
 * which rows get a click handler and which are greyed out. Clicking a row restores the previously
 * highlighted label, highlights the clicked one, and passes the component name to clickListener. A
 * single selected field is shared across all rows.
 */
package com.garbetia.app.ui.lesson

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.cache.database.GarbeTiaDatabase
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.ui.lesson.LessonComponentNames.Companion.COMPULSORY_BONUS
import com.garbetia.app.ui.lesson.LessonComponentNames.Companion.CONVERSATION
import com.garbetia.app.ui.lesson.LessonComponentNames.Companion.EXERCISE
import com.garbetia.app.ui.lesson.LessonComponentNames.Companion.MASTERY
import com.garbetia.app.ui.lesson.LessonComponentNames.Companion.MASTERY_WORD
import com.garbetia.app.ui.lesson.LessonComponentNames.Companion.VIDEO

class LessonComponentsAdapter(
    var lesson: Lesson,
    val context: Context,
    val clickListener: (String) -> Unit
) : RecyclerView.Adapter<LessonComponentsAdapter.ComponentsViewHolder>() {

    /**
     * Read once at construction, and the !! throws if details is null. Assigning a new lesson
     * later does not refresh this list.
     */
    private var componentNames = lesson.details!!.componentNames
    /**
     * The label currently highlighted. It stays null until the first click.
     */
    private var selected: TextView? = null
    /**
     * Runs synchronously while the adapter is being constructed. It is null when no completion
     * record exists, and the null-safe checks below handle that case.
     */
    private val lessonCompletionStatue = GarbeTiaDatabase
        .getInstance()
        .courseDao()
        .getLessonCompletionStatus(lesson.lessonId)

    // Unlocked only when exactly one completed "exercise" component exists
    private val shouldUnlockAllComponents: Boolean = lessonCompletionStatue?.let {
        // singleOrNull returns null both when nothing matches and when more than one entry
        // matches. So two "exercise" entries leave the flag false.
        it.components.singleOrNull { c -> c.name == EXERCISE } != null
    } ?: false

    override fun getItemCount(): Int {
        return componentNames.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ComponentsViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.adapter_components, parent, false)
        return ComponentsViewHolder(view)
    }

    override fun onBindViewHolder(holder: ComponentsViewHolder, position: Int) {
        // The checks run in order and use contains. For example, "masteryWord" is caught by the
        // MASTERY branch before the MASTERY_WORD branch. Hidden rows still get their label text
        // set below.
        if (componentNames[position].contains(CONVERSATION)) {
            holder.text.visibility = View.GONE
            holder.icon.visibility = View.GONE
        } else if (componentNames[position].contains(MASTERY)) {
            holder.text.visibility = View.GONE
            holder.icon.visibility = View.GONE
        } else if (componentNames[position].contains(MASTERY_WORD)) {
            holder.text.visibility = View.GONE
            holder.icon.visibility = View.GONE
        } else if (componentNames[position].contains(COMPULSORY_BONUS)) {
            holder.text.visibility = View.GONE
            holder.icon.visibility = View.GONE
        } else {
            // Visibility is set back to VISIBLE explicitly because a recycled holder may have been
            // hidden by an earlier binding.
            holder.text.visibility = View.VISIBLE
            holder.icon.visibility = View.VISIBLE
            holder.icon.setImageDrawable(
                LessonComponentHelper.getIcon(
                    context,
                    lesson.module,
                    componentNames[position]
                )
            )
        }
        holder.text.text = LessonComponentHelper.getLocalString(
            context,
            lesson.module,
            componentNames[position]
        )
        // Status 1 without the exercise unlock keeps the list restricted. Clickable rows are those
        // listed in the completion record, the VIDEO row when there is no record, and the first
        // row. Every other row is greyed out.
        if (lesson.status.status == 1 && !shouldUnlockAllComponents) {
            // Clears any listener left on a recycled holder before deciding whether to attach a
            // new one.
            holder.text.setOnClickListener(null)
            // With a record, a row is clickable only when exactly one record entry has its name.
            lessonCompletionStatue?.let { lcs ->
                if (lcs.components.singleOrNull { c -> c.name == componentNames[position] } != null) {
                    setOnClickListener(holder, position)
                } else {
                    holder.text.setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.lesson_dialog_play
                        )
                    )
                }
            } ?: if (componentNames[position] == VIDEO) {
                // With no record, only a row named exactly VIDEO is clickable.
                setOnClickListener(holder, position)
            } else {
                holder.text.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.lesson_dialog_play
                    )
                )
            }
            // The first row is always clickable and gets the normal text colour, overriding any
            // grey applied above.
            if (position == 0) {
                setOnClickListener(holder, position)
                holder.text.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.dialog_txt
                    )
                )
            }
        } else {
            // Once unlocked, every row is clickable.
            setOnClickListener(holder, position)
        }
    }

    /**
     * The handler captures position at bind time and reports componentNames at that index when
     * clicked.
     */
    private fun setOnClickListener(holder: ComponentsViewHolder, position: Int) {
        holder.text.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                selected?.let {
                    it.setTextColor(ContextCompat.getColor(context, R.color.text_selector))
                    it.background = ContextCompat.getDrawable(context, R.color.white)
                }
                selected = holder.text
                holder.text.setTextColor(ContextCompat.getColor(context, R.color.white))
                holder.text.background = ContextCompat.getDrawable(context, R.color.btn_bkg)
                clickListener(componentNames[position])
            }
        })
    }


    class ComponentsViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val text: TextView = itemView.findViewById(R.id.componentName)
        val icon: ImageView = itemView.findViewById(R.id.icon)
    }
}
