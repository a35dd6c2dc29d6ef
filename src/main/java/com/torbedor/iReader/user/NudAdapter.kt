/*
 * Shows a row of progress steps, each with a count label and a done flag, drawn with segment
 * frames that join into a bar. Data comes from buildStatusList or from a list passed in.
 * onBindViewHolder gives each item an equal share of 220dp and picks a left, middle or right frame
 * for it. addFlag advances progress by one step, replacing data and redrawing only the item that
 * changed.
 */
package com.torbedor.iReader.user

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.vellelor.iReaderFree.R
import com.scwang.smart.refresh.layout.util.SmartUtil

/**
 * Each pair holds a step number and whether that step is done.
 */
class NudAdapter(var data: List<Pair<Int, Boolean>> = arrayListOf()) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    constructor(countVal: Int, doneVal: Int) : this(buildStatusList(countVal, doneVal))

    /**
     * All six frames are hidden before the chosen one is shown, so a recycled holder never keeps a
     * frame from an earlier position.
     */
    private fun subVisibility(itemView: View, id: Int) {
        itemView.findViewById<View>(R.id.fl_sel_left).visibility = View.GONE
        itemView.findViewById<View>(R.id.fl_sel_mid).visibility = View.GONE
        itemView.findViewById<View>(R.id.fl_sel_right).visibility = View.GONE
        itemView.findViewById<View>(R.id.fl_unsel_left).visibility = View.GONE
        itemView.findViewById<View>(R.id.fl_unsel_mid).visibility = View.GONE
        itemView.findViewById<View>(R.id.fl_unsel_right).visibility = View.GONE
        itemView.findViewById<View>(id).visibility = View.VISIBLE
    }


    override fun getItemCount(): Int {
        return data.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return NudViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    R.layout.new_user_red_package_dialog_for_ad_status_item, parent, false
                )
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // getOrNull treats an out-of-range position as unfinished instead of throwing.
        val item = data.getOrNull(position)
        val isFinished = item?.second == true

        run {
            val params = holder.itemView.layoutParams
            // For example, with 4 items each one gets dp2px(220)/4 pixels, using integer division.
            // An empty list is never bound, so the size here is never zero.
            params.width = SmartUtil.dp2px(220F) / data.size
            holder.itemView.layoutParams = params
        }

        holder.itemView.findViewById<TextView>(R.id.txt).apply {
            setTextColor(
                ContextCompat.getColor(
                    this.context, if (isFinished) {
                        R.color.new_user_dialog_bottom_process_sel
                    } else {
                        R.color.new_user_dialog_bottom_process_unsel_old
                    }
                )
            )
            text = "${data.getOrNull(position)?.first}次"
        }


        // A single-item list matches this first branch, so its one item shows the left frame.
        if (position <= 0) {//第一项
            if (isFinished) {
                subVisibility(holder.itemView, R.id.fl_sel_left)
            } else {
                subVisibility(holder.itemView, R.id.fl_unsel_left)
            }
        } else if (position >= data.size - 1) {//最后一项
            if (isFinished) {
                subVisibility(holder.itemView, R.id.fl_sel_right)
            } else {
                subVisibility(holder.itemView, R.id.fl_unsel_right)
            }
        } else {//中间项
            if (isFinished) {
                subVisibility(holder.itemView, R.id.fl_sel_mid)
            } else {
                subVisibility(holder.itemView, R.id.fl_unsel_mid)
            }
        }
    }

    fun addFlag() {
        // Only the first unfinished step gets marked; when every step is already done, nothing
        // changes.
        val index = data.indexOfFirst { !it.second }
        if (index < 0) return
        // For example, [(1,true),(2,false),(3,false)] becomes [(1,true),(2,true),(3,false)], and
        // only position 1 is redrawn.
        data = data.mapIndexed { i, item -> if (i == index) item.first to true else item }
        notifyItemChanged(index)
    }

    companion object {
        // 生成 1..total 的进度项，序号不大于已完成数的标记为已完成
        fun buildStatusList(total: Int, finishedCount: Int): List<Pair<Int, Boolean>> {
            // For example, total 4 and finishedCount 2 give (1,true),(2,true),(3,false),(4,false).
            // A total of 0 or less gives an empty list.
            val result = mutableListOf<Pair<Int, Boolean>>()
            for (index in 1..total) {
                result.add(index to (finishedCount >= index))
            }
            return result
        }
    }

}
