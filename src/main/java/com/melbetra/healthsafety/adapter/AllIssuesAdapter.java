/*
 * Feeds a RecyclerView from a list of CompleetedIssues, with one allissue row per element.
 * onCreateViewHolder inflates a row. onBindViewHolder passes the element, the shared click
 * listener and the position to ViewHolder.bind, which fills the row and routes its click back to
 * the listener.
 */
package com.melbetra.healthsafety.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melbetra.healthsafety.R;
import com.melbetra.healthsafety.model.CompleetedIssues;

import java.util.List;

public class AllIssuesAdapter extends RecyclerView.Adapter<AllIssuesAdapter.ViewHolder> {


    /**
     * The adapter holds the caller's list itself, so every count and bind reads its current size
     * and items.
     */
    List<CompleetedIssues> models;
    Context context;
    String s = "";
    private OnItemClickListener listener;
    /**
     * The listener must be non-null, because every row click calls it.
     */
    public AllIssuesAdapter(Context context, List<CompleetedIssues> models,OnItemClickListener listener) {
        this.models = models;
        this.context = context;
        this.listener=listener;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against the parent for its layout params but not attached, since
        // RecyclerView attaches rows itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.allissue, parent, false);
        return new ViewHolder(view);
    }
    class ViewHolder extends RecyclerView.ViewHolder {
        public TextView txt_date, txt_time, txtTime;
        RelativeLayout rell;
        View viewrel;
        /**
         * The views are looked up once per holder, so later binds of a recycled row reuse them.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            txt_date = itemView.findViewById(R.id.txt_date);
            txt_time = itemView.findViewById(R.id.txt_time);
            viewrel = itemView.findViewById(R.id.viewrel);

        }

        public void bind(final CompleetedIssues compleetedIssues, final OnItemClickListener listener, final int position) {

            // Both branches set visibility explicitly, because a recycled holder may last have
            // shown row 0. With three items, row 0 shows the first issue's date and time, and rows
            // 1 and 2 hide all three views as GONE, so they take no space.
            if (position == 0) {
                txt_date.setVisibility(View.VISIBLE);
                txt_time.setVisibility(View.VISIBLE);
                viewrel.setVisibility(View.VISIBLE);
                txt_date.setText(compleetedIssues.getDate());
                txt_time.setText(compleetedIssues.getTime());
            } else {
                txt_date.setVisibility(View.GONE);
                txt_time.setVisibility(View.GONE);
                viewrel.setVisibility(View.GONE);
            }

            // Each bind replaces the row's click listener, so a click reports the item and
            // position from the row's latest bind.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onItemClick(compleetedIssues,position);
                }
            });
        }
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {

        holder.bind(models.get(position),listener,position);

    }

    public interface OnItemClickListener {
        void onItemClick(CompleetedIssues compleetedIssues,int position);
    }
    /**
     * The row count is the list size, so an empty list shows no rows, and the list must not be
     * null.
     */
    @Override
    public int getItemCount() {
        return models.size();
    }

}
