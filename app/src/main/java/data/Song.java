/*
 * Plain public fields filled after construction; id is 0 and the rest null until set.
 */
package data;

import android.net.Uri;

/**
 * One song of the device's music, as PlaylistLoader reads it.
 */
public class Song {

    public long id;
    public String title;
    public String artist;
    public String path;
    public Uri uri;
}
