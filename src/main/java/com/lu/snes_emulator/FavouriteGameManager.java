/*
 * Holds the liked games in one in-memory, process-wide list. contains and removeFavourite match
 * entries through WikiInfo.equals, and addFavourite adds an entry even if it is already listed.
 */
package com.lu.snes_emulator;

import java.util.ArrayList;
import java.util.List;

/**
 * The liked games.
 */
public class FavouriteGameManager {
    private static final FavouriteGameManager INSTANCE = new FavouriteGameManager();
    private final List<WikiInfo> mFavourites = new ArrayList<>();

    public static FavouriteGameManager getInstance() {
        return INSTANCE;
    }

    public boolean contains(WikiInfo wiki) {
        return mFavourites.contains(wiki);
    }

    public void addFavourite(WikiInfo wiki) {
        mFavourites.add(wiki);
    }

    public void removeFavourite(WikiInfo wiki) {
        mFavourites.remove(wiki);
    }
}
