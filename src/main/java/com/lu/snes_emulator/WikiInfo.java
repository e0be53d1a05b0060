/*
 * Holds one game entry of the list: its display text, image and download locations, and the ROM
 * name and type used to find and launch it, with identity resting only on name and type.
 */
package com.lu.snes_emulator;

public class WikiInfo {
    private String title;
    private String sub_text;
    private String icon_url;
    private String game_url;
    private String game_name;
    private String game_type;
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubText() {
        return sub_text;
    }

    public void setSubText(String subText) {
        this.sub_text = subText;
    }

    public String getIconUrl() {
        return icon_url;
    }

    public void setIconUrl(String iconUrl) {
        this.icon_url = iconUrl;
    }

    public String getGameUrl () {
        return game_url;
    }

    public void setGameUrl(String gameUrl) {
        this.game_url = gameUrl;
    }

    public String getGameName() {
        return game_name;
    }

    public void setGameName(String gameName) {
        this.game_name = gameName;
    }

    public String getGameType() {
        return game_type;
    }

    public void setGameType(String gameType) {
        this.game_type = gameType;
    }

    /**
     * Entries are equal when both game_name and game_type match; title, sub text and URLs are
     * ignored.
     */
    @Override
    public boolean equals(Object o) {
        WikiInfo wikiInfo = (WikiInfo) o;
        return this.game_name.equals(wikiInfo.game_name) && this.game_type.equals(wikiInfo.game_type);
    }

    /**
     * Built from the same two fields as equals, so equal entries hash alike; example: name hash 5
     * and type hash 2 give 31*5+2 = 157.
     */
    @Override
    public int hashCode() {
        return 31 * game_name.hashCode() + game_type.hashCode();
    }
}
