/*
 * Lists the profiles from a set of OTP verification responses, one row per response. Each row
 * shows the full name and a "User n" label counted from 1, and a tap passes that row's response to
 * the caller's click callback. Even rows get a tinted background, so the rows alternate.
 */
package com.garbetia.app.ui.auth

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.api.response.VerifyOTPResponse

class PinAdapter(
    var verifyOTPResponse: List<VerifyOTPResponse>,
    val context: Context,
    val clickListner: (VerifyOTPResponse) -> Unit
) : RecyclerView.Adapter<PinAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_pin_act, parent, false)
        return (ViewHolder(v))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = verifyOTPResponse[position].profile.first_name + " " + verifyOTPResponse[position].profile.last_name
        holder.subTitle.text = "User ${position+1}"
        // Positions 0, 2, 4 and so on get the pin_trans colour. Odd rows clear their background
        // explicitly, because a recycled view would otherwise keep the tint from an earlier even
        // row.
        if(position%2==0){
            holder.container.setBackgroundColor(ContextCompat.getColor(context, R.color.pin_trans))
        }else{
            holder.container.setBackgroundResource(0)
        }
        // The listener is set again on each bind and reads the response at the position captured
        // at that bind.
        holder.itemView.setOnClickListener {
            clickListner(verifyOTPResponse[position])
        }
    }

    override fun getItemCount(): Int = verifyOTPResponse.size

    /**
     * The three views are looked up once when the holder is created, so binding only sets their
     * content.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var name: TextView = itemView.findViewById<View>(R.id.tv_pin_name) as TextView
        var subTitle: TextView = itemView.findViewById<View>(R.id.subTitle) as TextView
        var container: ConstraintLayout = itemView.findViewById<View>(R.id.container) as ConstraintLayout
    }
}
