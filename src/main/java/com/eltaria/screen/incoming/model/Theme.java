/*
 * Plain data holder for one theme. The picker list loads thumb as its image, and the overlays use
 * gif as a key to look up the stored animation path.
 */
package com.eltaria.screen.incoming.model;

public class Theme {
    private String thumb;

    private String gif;

    public Theme() {
    }

    public Theme(String thumb, String gif) {

        this.thumb = thumb;
        this.gif = gif;
    }

    public String getThumb() {
        return thumb;
    }

    public void setThumb(String thumb) {
        this.thumb = thumb;
    }

    public String getGif() {
        return gif;
    }

    public void setGif(String gif) {
        this.gif = gif;
    }

    @Override
    public String toString() {
        return "Theme{" +
                "thumb='" + thumb + '\'' +
                ", gif='" + gif + '\'' +
                '}';
    }
}
