/*
 * Binds a list of AppList items into rows of icon and name, and opens each item's link with an
 * ACTION_VIEW intent when tapped.
 */
package com.ralvivan.media.claptofindphone.llc.SplashExit.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.ralvivan.media.claptofindphone.llc.R;
import com.ralvivan.media.claptofindphone.llc.SplashExit.modal.AppList;

import java.util.ArrayList;

/**
 * One item per promoted app, its icon and name. A tap opens that app's store page.
 */
public class SplashAdapter extends RecyclerView.Adapter<SplashAdapter.Holder> {
    private final Context context;
    private final ArrayList<AppList> appLists;

    public SplashAdapter(Context context, ArrayList<AppList> appLists) {
        this.context = context;
        // Keeps the caller's list itself, so the item count follows its current size.
        this.appLists = appLists;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final AppList app = appLists.get(position);
        holder.name.setText(app.getName());
        // Glide fetches the icon address in the background and fills the view when the image
        // arrives.
        Glide.with(context).load(app.getIcon()).into(holder.icon);
        // Set on every bind because holders are recycled; the new listener replaces the old one,
        // so a tap opens the item now shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(app.getLink())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return appLists.size();
    }

    /**
     * Looks up the two child views once per holder, so binding never searches the layout again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.iv_app_icon);
            name = itemView.findViewById(R.id.tv_app_name);
        }
    }
}
