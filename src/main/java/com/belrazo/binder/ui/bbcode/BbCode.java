/*
 * Holds the regex rewrite tables and the list rewriter used to normalize bbcode text.
 * getUrlReplacements returns an insertion-ordered map that rewrites shorthand url, img and ul
 * forms into attribute forms. getTagReplacements returns a map whose rules reduce each tag pair to
 * its inner text, dropping attributes. convertLists rewrites each [list] block so its items are
 * wrapped in [li] tags. Each map is built new on every call.
 */
package com.belrazo.binder.ui.bbcode;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class BbCode {

    /**
     * Keys are regexes and values are replacement strings using $n group references. A
     * LinkedHashMap keeps entries in the order written, so when applied in iteration order the
     * [url][tag]...[/tag][/url] rule runs before the plain [url] rule, which would also match that
     * text.
     */
    public static Map<String, String> getUrlReplacements() {
        Map<String, String> replacements = new LinkedHashMap<String, String>();

        // [\S\s] matches any character including line breaks, unlike the '.' in later groups, so a
        // ul block may span lines while those captures stay on one line.
        replacements.put("\\[ul\\]([\\S\\s]+?)\\[/ul\\]", "[list]$1[/list]");
        // Example: [img=100x50]p.png[/img] becomes [img width=100 height=50]p.png[/img]; the lazy
        // first group ends at the first 'x'.
        replacements.put("\\[img=(.+?)x(.+?)\\](.+?)\\[/img\\]", "[img width=$1 height=$2]$3[/img]");
        // Example: [url=L][img]P[/img][/url] gives $1 = L and $2 = ]P, so the result is [img
        // link=L]P[/img].
        replacements.put("\\[url=(.+?)\\]\\[img(.+?)\\[/img\\]\\[/url\\]", "[img link=$1$2[/img]");
        // Example: [url][b]site[/b][/url] captures b, site and /b, yielding
        // [b][url=site]site[/url][/b].
        replacements.put("\\[url\\]\\[(.+?)\\](.+?)\\[(.+?)\\]\\[/url\\]", "[$1][url=$2]$2[/url][$3]");
        // Example: [url]a.com[/url] becomes [url=a.com]a.com[/url].
        replacements.put("\\[url\\](.+?)\\[/url\\]", "[url=$1]$1[/url]");
        // The plain [url] rule never matches these button forms because it needs ']' right after
        // url.
        replacements.put("\\[url type=\"button\"\\](.+?)\\[/url\\]", "[button=$1]$1[/button]");
        replacements.put("\\[url=(.+?) type=\"button\"\\](.+?)\\[/url\\]", "[button=$1]$2[/button]");

        return replacements;
    }

    /**
     * Each rule replaces a whole tag pair with its content group and discards any attribute group;
     * upper-case variants are listed separately because the patterns are case sensitive.
     */
    public static Map<String, String> getTagReplacements() {
        // A HashMap does not iterate in the order written, so no rule here can count on another
        // running first; note that [url(.+?)] also matches [url=...] text.
        Map<String, String> replacements = new HashMap<String, String>();

        // Process all BBcode tags
        replacements.put("\\[b\\]([\\S\\s]+?)\\[/b\\]", "$1");
        replacements.put("\\[i\\]([\\S\\s]+?)\\[/i\\]", "$1");
        replacements.put("\\[u\\]([\\S\\s]+?)\\[/u\\]", "$1");
        replacements.put("\\[s\\]([\\S\\s]+?)\\[/s\\]", "$1");
        replacements.put("\\[size=(.+?)\\]([\\S\\s]+?)\\[/size\\]", "$2"); // Ignoring size
        replacements.put("\\[center\\]([\\S\\s]+?)\\[/center\\]", "$1"); // Ignoring align
        replacements.put("\\[left\\]([\\S\\s]+?)\\[/left\\]", "$1"); // Ignoring align
        replacements.put("\\[right\\]([\\S\\s]+?)\\[/right\\]", "$1"); // Ignoring align
        replacements.put("\\[img\\]([\\S\\s]+?)\\[/img\\]", "$1");
        // Example: [img width=10 height=20]p.png[/img] captures ' width=10 height=20' as $1 and
        // yields p.png.
        replacements.put("\\[img(.+?)\\]([\\S\\s]+?)\\[/img\\]", "$2"); // Ignoring image
        // attributes
        replacements.put("\\[color=(.+?)\\]([\\S\\s]+?)\\[/color\\]", "$2"); // Ignoring color
        replacements.put("\\[quote\\]([\\S\\s]+?)\\[/quote\\]", "$1");
        replacements.put("\\[quote=(.+?)\\]([\\S\\s]+?)\\[/quote\\]", "$2"); // Ignoring quote
        // attributes
        replacements.put("\\[url(.+?)\\]([\\S\\s]+?)\\[/url\\]", "$2"); // Ignoring URL
        // attributes
        replacements.put("\\[url=(.+?)\\]([\\S\\s]+?)\\[/url\\]", "$2"); // Ignoring URL
        // attributes
        replacements.put("\\[list\\]([\\S\\s]+?)\\[/list\\]", "$1");
        replacements.put("\\[ul\\]([\\S\\s]+?)\\[/ul\\]", "$1");
        replacements.put("\\[ol\\]([\\S\\s]+?)\\[/ol\\]", "$1");
        replacements.put("\\[li\\]([\\S\\s]+?)\\[/li\\]", "$1");
        replacements.put("\\[code\\]([\\S\\s]+?)\\[/code\\]", "$1");
        replacements.put("\\[table\\]([\\S\\s]+?)\\[/table\\]", "$1");
        replacements.put("\\[tr\\]([\\S\\s]+?)\\[/tr\\]", "$1");
        replacements.put("\\[td\\]([\\S\\s]+?)\\[/td\\]", "$1");
        replacements.put("\\[th\\]([\\S\\s]+?)\\[/th\\]", "$1");
        replacements.put("\\[youtube\\]([\\S\\s]+?)\\[/youtube\\]", "$1");
        replacements.put("\\[mxButton=(.+?)\\]([\\S\\s]+?)\\[/mxButton\\]", "$2"); // Ignoring
        // button URI

        replacements.put("\\[B\\]([\\S\\s]+?)\\[/B\\]", "$1");
        replacements.put("\\[I\\]([\\S\\s]+?)\\[/I\\]", "$1");
        replacements.put("\\[U\\]([\\S\\s]+?)\\[/U\\]", "$1");
        replacements.put("\\[S\\]([\\S\\s]+?)\\[/S\\]", "$1");
        replacements.put("\\[SIZE=(.+?)\\]([\\S\\s]+?)\\[/SIZE\\]", "$2"); // Ignoring size
        replacements.put("\\[CENTER\\]([\\S\\s]+?)\\[/CENTER\\]", "$1"); // Ignoring align
        replacements.put("\\[LEFT\\]([\\S\\s]+?)\\[/LEFT\\]", "$1"); // Ignoring align
        replacements.put("\\[RIGHT\\]([\\S\\s]+?)\\[/RIGHT\\]", "$1"); // Ignoring align
        replacements.put("\\[IMG\\]([\\S\\s]+?)\\[/IMG\\]", "$1");
        replacements.put("\\[IMG(.+?)\\]([\\S\\s]+?)\\[/IMG\\]", "$2"); // Ignoring image
        // attributes
        replacements.put("\\[COLOR=(.+?)\\]([\\S\\s]+?)\\[/COLOR\\]", "$2"); // Ignoring color
        replacements.put("\\[QUOTE\\]([\\S\\s]+?)\\[/QUOTE\\]", "$1");
        replacements.put("\\[QUOTE=(.+?)\\]([\\S\\s]+?)\\[/QUOTE\\]", "$2"); // Ignoring quote
        // attributes
        replacements.put("\\[URL(.+?)\\]([\\S\\s]+?)\\[/URL\\]", "$2"); // Ignoring URL attributes
        replacements.put("\\[URL=(.+?)\\]([\\S\\s]+?)\\[/URL\\]", "$2"); // Ignoring URL attributes
        replacements.put("\\[LIST\\]([\\S\\s]+?)\\[/LIST\\]", "$1");
        replacements.put("\\[UL\\]([\\S\\s]+?)\\[/UL\\]", "$1");
        replacements.put("\\[OL\\]([\\S\\s]+?)\\[/OL\\]", "$1");
        replacements.put("\\[LI\\]([\\S\\s]+?)\\[/LI\\]", "$1");
        replacements.put("\\[CODE\\]([\\S\\s]+?)\\[/CODE\\]", "$1");
        replacements.put("\\[TABLE\\]([\\S\\s]+?)\\[/TABLE\\]", "$1");
        replacements.put("\\[TR\\]([\\S\\s]+?)\\[/TR\\]", "$1");
        replacements.put("\\[TD\\]([\\S\\s]+?)\\[/TD\\]", "$1");
        replacements.put("\\[TH\\]([\\S\\s]+?)\\[/TH\\]", "$1");
        replacements.put("\\[YOUTUBE\\]([\\S\\s]+?)\\[/YOUTUBE\\]", "$1");
        replacements.put("\\[MXBUTTON=(.+?)\\]([\\S\\s]+?)\\[/MXBUTTON\\]", "$2"); // Ignoring
        // button URI

        replacements.put("\\[iframe\\]([\\S\\s]+?)\\[/iframe\\]", "$1");
        // Example: [iframe src=x]body[/iframe] yields body.
        replacements.put("\\[iframe(.+?)\\]([\\S\\s]+?)\\[/iframe\\]", "$2");

        return replacements;
    }

    /**
     * Rewrites the text one [list]...[/list] block at a time, left to right, and leaves text
     * outside blocks unchanged. Nested lists are not paired: each block ends at the first [/list]
     * after its opening tag.
     */
    public static String convertLists(String data) {
        int index = 0;
        // The loop stops when no [list] remains after index, or when an opening tag has no [/list]
        // after it; in that case the rest of the text is left as is.
        while (data.indexOf("[list]", index) != -1) {
            int start = data.indexOf("[list]", index);
            int end = data.indexOf("[/list]", start);
            if (end == -1) {
                break;
            }

            // Adds the length of "[/list]" (7), so end points just past the closing tag and works
            // as an exclusive bound.
            end += 7;

            String str = data.substring(start, end);
            // Keeps the block text as it was so it can be found and spliced out after str has been
            // rewritten.
            String replacedStr = data.substring(start, end);

            str = str.replace("[list]", "").replace("[/list]", "");
            // Convert '*' lists to '[li]'
            str = str.replaceAll("\n\\*", "[*]");
            if (str.contains("[*]")) {
                String[] liItems = str.split("\\[\\*\\]");
                StringBuilder builder = new StringBuilder();
                for (String item : liItems) {
                    // Skips empty pieces, such as the one before a leading [*], and pieces that
                    // are only a newline.
                    if (!TextUtils.isEmpty(item) && !TextUtils.equals("\n", item)) {
                        builder.append("[li]" + item + "[/li]");
                    }
                }
                str = builder.toString();
            }

            String newStr = "[list]" + str + "[/list]";
            // Removes a line break just before [/li], so an item whose text ends in a newline
            // closes on the same line.
            newStr = newStr.replaceAll("\n\\[/li\\]", "[/li]");
            // If no [li] tags were found, wrap the content in a default [li]
            if (!newStr.contains("[li]")) {
                // A block without items gets a single [li], so [list]plain[/list] becomes
                // [list][li]plain[/li][/list]. Because '.' does not match line breaks, a body that
                // contains a newline is left unwrapped.
                newStr = newStr.replaceAll("\\[list\\](.+?)\\[/list\\]", "[list][li]$1[/li][/list]");
            }

            // Splices newStr over the first occurrence of the original block text.
            data = data.substring(0, data.indexOf(replacedStr)) + newStr
                    + data.substring(data.indexOf(replacedStr) + replacedStr.length(), data.length());
            // end is an offset into the text as it was before this splice; the next search for
            // [list] starts there.
            index = end;
        }

        return data;
    }

}
