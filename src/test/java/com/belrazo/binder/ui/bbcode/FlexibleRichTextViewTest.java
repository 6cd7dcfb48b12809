package com.belrazo.binder.ui.bbcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * Rich text of chat messages: paragraphs keep inline styles, quotes and code get their own
 * views, buttons report their tag, and broken markup shows as written.
 */
@RunWith(RobolectricTestRunner.class)
public class FlexibleRichTextViewTest {

    @Test
    public void blocksAndInlineStyles() {
        FlexibleRichTextView view = new FlexibleRichTextView(RuntimeEnvironment.getApplication());
        final List<BBCodeElement> tags = new ArrayList<>();
        view.setOnViewClickListener(new FlexibleRichTextView.OnViewClickListener() {
            @Override
            public void onLinkClick(View link) {
            }

            @Override
            public void onTagClick(BBCodeElement tag) {
                tags.add(tag);
            }

            @Override
            public void onImageClick(ImageView image) {
            }

            @Override
            public void onClick(View v) {
            }
        });
        view.setText("Hi [b]all[/b]\n[quote]said before[/quote]\n[code]int x = 1;[/code]\n[button=bot://ok]OK[/button] tail [x");

        assertEquals(5, view.getChildCount());
        TextView first = (TextView) view.getChildAt(0);
        assertEquals("Hi all", first.getText().toString());
        Spanned spanned = (Spanned) first.getText();
        StyleSpan[] bold = spanned.getSpans(0, spanned.length(), StyleSpan.class);
        assertEquals(1, bold.length);
        assertEquals(3, spanned.getSpanStart(bold[0]));

        assertTrue(view.getChildAt(1) instanceof QuoteView);
        assertEquals("said before", ((QuoteView) view.getChildAt(1)).textView.getText().toString());
        assertTrue(view.getChildAt(2) instanceof CodeTextView);
        assertEquals("int x = 1;", ((TextView) view.getChildAt(2)).getText().toString());

        BrandingButton button = (BrandingButton) view.getChildAt(3);
        assertEquals("OK", button.getText().toString());
        button.performClick();
        assertEquals("button", tags.get(0).getTagName());
        assertEquals("OK", tags.get(0).getContent());
        assertEquals("=bot://ok", tags.get(0).getAttributes());

        // an unfinished tag stays text
        assertEquals("tail [x", ((TextView) view.getChildAt(4)).getText().toString().trim());
    }

    @Test
    public void parserPairsNestedTagsAndNormalizesShorthand() {
        List<BBCodeParser.Token> tokens = BBCodeParser.parse("[quote]a[quote]b[/quote]c[/quote]d");
        assertEquals(7, BBCodeParser.findClose(tokens, 0) + 1);
        assertEquals("abcd", BBCodeParser.Token.join(tokens));
        assertEquals("[url=http://x.y]http://x.y[/url]", FlexibleRichTextView.normalize("[url]http://x.y[/url]"));
        assertEquals("[list][li]one[/li][li]two[/li][/list]", FlexibleRichTextView.normalize("[list]\n*one\n*two[/list]"));
    }
}
