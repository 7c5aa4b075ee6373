/*
 * Lists VerifyOTPResponse entries as rows showing the profile's first name and "Pin: " followed by
 * mu_pin, with alternate rows shaded. Both row actions share one callback, which gets the row's
 * item in the argument for its action and null in the other. The receiver tells reset from unlink
 * by which argument is non-null. The list is a var, and getItemCount reads its current size.
 */
package com.garbetia.app.ui.settings

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.garbetia.app.R
import com.garbetia.app.core.api.response.VerifyOTPResponse

class MuAdapter(
    var verifyOTPResponse: List<VerifyOTPResponse>,
    val context: Context,
    val clickListner: (
        resetMu: VerifyOTPResponse?,
        unlink: VerifyOTPResponse?) -> Unit
) : RecyclerView.Adapter<MuAdapter.ViewHolder>() {



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.adapter_mu, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.name.text = verifyOTPResponse[position].profile.first_name
        holder.pin.text = "Pin: ${verifyOTPResponse[position].mu_pin}"
        // Even positions (0, 2, 4) get the mu_trans colour, and odd positions get their background
        // cleared. The else branch matters because a recycled holder keeps the colour from the row
        // it showed before.
        if (position % 2 == 0) {
            holder.container.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.mu_trans
                )
            )
        } else {
            holder.container.setBackgroundResource(0);
        }

        holder.resetPin.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Reset passes the item as the first argument and null as the second.
                clickListner.invoke(verifyOTPResponse[position],null)
            }
        })

        holder.unlink.setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                // Unlink passes null as the first argument and the item as the second.
                clickListner.invoke(null,verifyOTPResponse[position])
            }
        })


    }

    override fun getItemCount(): Int {
        return verifyOTPResponse.size
    }

    /**
     * Views are looked up once per holder and reused on every bind. Each cast throws if the
     * layout's view under that id has a different type.
     */
    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var name: TextView = itemView.findViewById(R.id.name) as TextView
        var pin: TextView = itemView.findViewById(R.id.pin) as TextView
        var resetPin: RelativeLayout = itemView.findViewById(R.id.reset_pin) as RelativeLayout
        var unlink: RelativeLayout = itemView.findViewById(R.id.unlink) as RelativeLayout
        var container: ConstraintLayout = itemView.findViewById(R.id.container) as ConstraintLayout
    }
}
