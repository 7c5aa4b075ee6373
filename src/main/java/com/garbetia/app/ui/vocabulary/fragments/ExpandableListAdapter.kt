/*
 * Feeds an ExpandableListView straight from the host's own categoryList, so pages the host appends
 * show up after notifyDataSetChanged. Group rows show a category's name and local name. Child rows
 * show a lesson's local name, with an icon and colour chosen from its unlock and progress state.
 * Expanding a group collapses the others through the expandableListView passed in. A tap on a
 * child row hands its Lesson to clickListener.
 */
package com.garbetia.app.ui.vocabulary.fragments

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseExpandableListAdapter
import android.widget.ExpandableListView
import android.widget.TextView
import com.garbetia.app.R
import com.garbetia.app.core.TYLanguageSettings
import com.garbetia.app.core.cache.models.Lesson
import com.garbetia.app.core.cache.models.WordCategory

/**
 * Word categories as groups and their word-list lessons as children. The host keeps appending
 * pages to the same list and calls notifyDataSetChanged. Only one category is open at a time.
 */
class ExpandableListAdapter(
    val context: Context,
    private val expandableListView: ExpandableListView,
    private val categoryList: ArrayList<WordCategory>,
    val clickListener: (Lesson) -> Unit
) : BaseExpandableListAdapter() {

    override fun getGroupCount(): Int = categoryList.size

    // A category whose lessons were not built yet has no children.
    override fun getChildrenCount(groupPosition: Int): Int =
        categoryList[groupPosition].lessonList?.size ?: 0

    override fun getGroup(groupPosition: Int): WordCategory = categoryList[groupPosition]

    /**
     * The !! relies on getChildrenCount giving 0 for a null lessonList, so such a category offers
     * no child position to ask for.
     */
    override fun getChild(groupPosition: Int, childPosition: Int): Lesson =
        categoryList[groupPosition].lessonList!![childPosition]

    /**
     * Ids are just positions, so they shift as pages are added and child ids repeat across groups;
     * hasStableIds returns false to match.
     */
    override fun getGroupId(groupPosition: Int): Long = groupPosition.toLong()

    override fun getChildId(groupPosition: Int, childPosition: Int): Long = childPosition.toLong()

    override fun hasStableIds(): Boolean = false

    override fun isChildSelectable(groupPosition: Int, childPosition: Int): Boolean = true

    /**
     * After the default handling, every other expanded group is collapsed: with group 2 open,
     * expanding group 5 collapses 2 and leaves 5 the only open one.
     */
    override fun onGroupExpanded(groupPosition: Int) {
        super.onGroupExpanded(groupPosition)
        for (i in 0 until groupCount) {
            if (i != groupPosition && expandableListView.isGroupExpanded(i)) {
                expandableListView.collapseGroup(i)
            }
        }
    }

    override fun getGroupView(groupPosition: Int, isExpanded: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.item_expandable_list_group, parent, false)
        val category = getGroup(groupPosition)
        view.findViewById<TextView>(R.id.txtCategoryName).text = category.name
        val localName = view.findViewById<TextView>(R.id.txtCategoryLocalName)
        localName.text = category.localName
        localName.typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        return view
    }

    /**
     * Rows are recycled through convertView, so each bind sets text, typeface, icon, colour and
     * listener again, and nothing from the lesson shown before carries over.
     */
    override fun getChildView(groupPosition: Int, childPosition: Int, isLastChild: Boolean, convertView: View?, parent: ViewGroup?): View {
        val view = convertView
            ?: LayoutInflater.from(context).inflate(R.layout.item_expandable_list_child, parent, false)
        val lesson = getChild(groupPosition, childPosition)
        val title = view.findViewById<TextView>(R.id.txtWordListName)
        title.text = lesson.localName
        title.typeface = TYLanguageSettings.sharedInstance.langRegularFont()
        // Locked word lists show a lock but stay tappable; the host decides what a tap opens.
        if (lesson.unlockStatus) {
            title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.bullet_for_component, 0, 0, 0)
            title.setTextColor(context.resources.getColor(R.color.text_selector))
        } else {
            title.setCompoundDrawablesWithIntrinsicBounds(R.drawable.small_lock_icon, 0, 0, 0)
            title.setTextColor(context.resources.getColor(R.color.pressed_bkg))
        }
        // Runs after the unlock branch, so a status of 2 overrides the colour set there.
        if (lesson.status.status == 2) {
            title.setTextColor(context.resources.getColor(R.color.blue_color))
        }
        view.setOnClickListener { clickListener(lesson) }
        return view
    }
}
