/*
 * Collects asset paths first and loads later: addStringPath and addDrawablePath only record paths,
 * and commit parses the string files in the order added into one map. getDrawable opens image
 * files on every call. Strings are therefore null until commit has run.
 */
package com.privebex.lib.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A plugin's strings and images from the assets. addStringPath(folder, tag, file) names a file
 * like res/values (&lt;resources&gt;&lt;string name="k"&gt;text&lt;/string&gt;); addDrawablePath(folder,
 * sub) a folder of images. commit() reads the strings; a later file overrides an earlier one.
 */
public class ResourceManager {
    private final Context context;
    private final List<String[]> stringPaths = new ArrayList<String[]>();
    private final List<String> drawablePaths = new ArrayList<String>();
    /**
     * Filled by commit and never cleared; a second commit re-reads every file over it.
     */
    private final Map<String, String> strings = new HashMap<String, String>();

    public ResourceManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public void addStringPath(String folder, String tag, String file) {
        // Stored as {asset path, element tag}.
        stringPaths.add(new String[]{folder + "/" + file, tag});
    }

    public void addDrawablePath(String folder, String sub) {
        drawablePaths.add(folder + "/" + sub);
    }

    public void commit() {
        for (String[] path : stringPaths) {
            try {
                InputStream in = context.getAssets().open(path[0]);
                XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
                parser.setInput(in, "UTF-8");
                for (int ev = parser.getEventType(); ev != XmlPullParser.END_DOCUMENT; ev = parser.next()) {
                    // Only elements named by the file's tag are read; the name attribute is the
                    // key and the element text is the value.
                    if (ev == XmlPullParser.START_TAG && path[1].equals(parser.getName())) {
                        String name = parser.getAttributeValue(null, "name");
                        strings.put(name, parser.nextText());
                    }
                }
                in.close();
            } catch (Exception e) {
                // A missing or bad file is skipped, and the remaining files still load.
                e.printStackTrace();
            }
        }
    }

    /** The string, or null when no file has it. */
    public String getString(String name) {
        return strings.get(name);
    }

    /** The image from the last drawable folder that has it, or null. */
    public Drawable getDrawable(String name) {
        // Newest folder first: after addDrawablePath("p","a") and ("p","b"), "p/b/name" is tried
        // before "p/a/name".
        for (int i = drawablePaths.size() - 1; i >= 0; i--) {
            try {
                InputStream in = context.getAssets().open(drawablePaths.get(i) + "/" + name);
                Drawable d = Drawable.createFromStream(in, name);
                in.close();
                // A folder whose file is missing or cannot be decoded is passed over.
                if (d != null) return d;
            } catch (Exception e) {
                // not in this folder
            }
        }
        return null;
    }
}
