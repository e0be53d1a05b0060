/*
 * Backs the ROM ListView. addRoms parses a JSON array into WikiInfo entries and merges them into
 * mRoms. Every change then re-runs the current search into mShownRoms, which is the list getCount,
 * getItem and getView read. Row positions therefore index the filtered list. getView tags the like
 * and play buttons with that position, so the shared click listeners can look the entry up through
 * getWikiInfo.
 */
package com.lu.snes_emulator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The ROM list; it shows the entries that match the current search.
 */
public class WikiAdapter extends BaseAdapter {
    private final Context mContext;
    private final View.OnClickListener mOnPlayClickListener;
    private final View.OnClickListener mOnLikeClickListener;
    private final List<WikiInfo> mRoms = new ArrayList<>();
    private final List<WikiInfo> mShownRoms = new ArrayList<>();
    /**
     * Starts empty, which matches every title because each string contains "". It is kept so that
     * addRoms and resetList reapply the same filter.
     */
    private String mSearchText = "";

    public WikiAdapter(Context context, View.OnClickListener onPlayClickListener, View.OnClickListener onLikeClickListener) {
        mContext = context;
        mOnPlayClickListener = onPlayClickListener;
        mOnLikeClickListener = onLikeClickListener;
    }

    /**
     * Adds the entries not listed yet, so a list that arrives twice shows once.
     */
    public void addRoms(String json) {
        // Gson returns null for empty or "null" text, which leaves the list unchanged. Malformed
        // JSON throws JsonSyntaxException out of this method.
        WikiInfo[] roms = new Gson().fromJson(json, WikiInfo[].class);
        if (roms == null) {
            return;
        }
        for (WikiInfo rom : roms) {
            // Duplicates are found through WikiInfo.equals. Adding the same two-entry array twice
            // still leaves two entries.
            if (!mRoms.contains(rom)) {
                mRoms.add(rom);
            }
        }
        searchRom(mSearchText);
    }

    public void resetList() {
        mRoms.clear();
        searchRom(mSearchText);
    }

    /**
     * Shows the entries whose title contains text, ignoring case.
     */
    public void searchRom(String text) {
        mSearchText = text;
        mShownRoms.clear();
        for (WikiInfo rom : mRoms) {
            // toLowerCase uses the default locale. For example, "RACER" finds a title containing
            // "Racer".
            if (rom.getTitle().toLowerCase().contains(text.toLowerCase())) {
                mShownRoms.add(rom);
            }
        }
        notifyDataSetChanged();
    }

    public WikiInfo getWikiInfo(int position) {
        return mShownRoms.get(position);
    }

    @Override
    public int getCount() {
        return mShownRoms.size();
    }

    @Override
    public Object getItem(int position) {
        return getWikiInfo(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row is reused, and every field below is rebound. Picasso drops any
            // earlier load that was still aimed at the same ImageView.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wiki, parent, false);
        }
        WikiInfo wiki = getWikiInfo(position);
        Picasso.with(mContext).load(wiki.getIconUrl()).placeholder(R.drawable.rom_icon)
                .into((ImageView) convertView.findViewById(R.id.wiki_icon));
        ((TextView) convertView.findViewById(R.id.wiki_title)).setText(wiki.getTitle());
        ((TextView) convertView.findViewById(R.id.wiki_sub_text)).setText(wiki.getSubText());

        ImageButton like = convertView.findViewById(R.id.wiki_like);
        like.setImageResource(FavouriteGameManager.getInstance().contains(wiki) ? R.drawable.liked : R.drawable.not_liked);
        // This is the position in the filtered list at bind time, so the listener must resolve it
        // before the search changes.
        like.setTag(position);
        like.setOnClickListener(mOnLikeClickListener);

        Button play = convertView.findViewById(R.id.wiki_play);
        // Play is shown when the ROM file is already on disk or the entry has the default game
        // type. Otherwise the button offers Download.
        boolean playable = Utils.checkRomExist(wiki.getGameName())
                || wiki.getGameType().equals(mContext.getString(R.string.default_game_type));
        play.setText(playable ? R.string.play : R.string.download);
        play.setTag(position);
        play.setOnClickListener(mOnPlayClickListener);
        return convertView;
    }
}
