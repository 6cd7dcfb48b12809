package com.belrazo.binder.ui.bbcode;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belrazo.common.framework.R;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;

/**
 * Shows BBCode text: paragraphs with bold, italic, underline, strike, colour, size and links,
 * and as their own blocks quotes, code, images, YouTube videos and buttons. Taps go to the
 * OnViewClickListener.
 */
public class FlexibleRichTextView extends LinearLayout {

    /**
     * Callbacks of the rich text. Only onImageClick must be written; the others fall through to
     * the next, more general callback (a tag click to an element click, a click on the view to a
     * content click, a long click to a content long click), so a listener writes the ones it needs.
     */
    public interface OnViewClickListener {
        void onImageClick(ImageView image);

        default void onLinkClick(View link) {
        }

        default void onTagClick(BBCodeElement tag) {
            onElementClick(tag);
        }

        default void onElementClick(BBCodeElement element) {
            onBBCodeClick(element);
        }

        default void onBBCodeClick(BBCodeElement element) {
        }

        default void onButtonClick(View button) {
        }

        default void onClick(View view) {
            onViewClick(view);
        }

        default void onViewClick(View view) {
            onContentClick(view);
        }

        default void onContentClick(View view) {
            onTextClick(view);
        }

        default void onTextClick(View view) {
            onItemAction(view);
        }

        default void onItemAction(View view) {
        }

        default void onViewDoubleClick(View view) {
        }

        default boolean onLongClick(View view) {
            return onViewLongClick(view);
        }

        default boolean onViewLongClick(View view) {
            return onContentLongClick(view);
        }

        default boolean onContentLongClick(View view) {
            onTextLongClick(view);
            return false;
        }

        default void onTextLongClick(View view) {
        }

        default boolean onImageLongClick(View image) {
            return false;
        }
    }

    Context context;
    OnViewClickListener clickListener;
    boolean imageClickEnabled = false;
    private boolean linkClickable = true;
    private boolean highlightMentionMe = true;
    private int textColor = 0;
    private int buttonStyle = 0;
    private int maxLines = Integer.MAX_VALUE;
    private TextUtils.TruncateAt ellipsize;
    private int contentWidth = 0;
    private int maxWidth = 0;
    private CharSequence text;

    public FlexibleRichTextView(Context context) {
        super(context);
        init(context);
    }

    public FlexibleRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        setOrientation(VERTICAL);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(FlexibleRichTextView.this);
                }
            }
        });
        super.setOnLongClickListener(longClickListener);
    }

    private final OnLongClickListener longClickListener = new OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return clickListener != null && clickListener.onLongClick(FlexibleRichTextView.this);
        }
    };

    public void setOnViewClickListener(OnViewClickListener listener) {
        this.clickListener = listener;
    }

    public void setImgClickable(boolean clickable) {
        this.imageClickEnabled = clickable;
    }

    public void setLinkClickable(boolean clickable) {
        this.linkClickable = clickable;
    }

    public void setNeedHighLightMentionMe(boolean highlight) {
        this.highlightMentionMe = highlight;
    }

    public void setButtonStyle(int style) {
        this.buttonStyle = style;
    }

    public void setContentWidth(int width) {
        this.contentWidth = width;
    }

    public void setMaxWidth(int width) {
        this.maxWidth = width;
        requestLayout();
    }

    public void setMinWidth(int width) {
        setMinimumWidth(width);
    }

    public void setMaxLines(int lines) {
        this.maxLines = lines;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof FormulaTextView) {
                ((TextView) getChildAt(i)).setMaxLines(lines);
            }
        }
    }

    public void setEllipsize(TextUtils.TruncateAt where) {
        this.ellipsize = where;
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof FormulaTextView) {
                ((TextView) getChildAt(i)).setEllipsize(where);
            }
        }
    }

    public void setTextColor(int color) {
        this.textColor = color;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof FormulaTextView) {
                ((TextView) child).setTextColor(color);
            } else if (child instanceof QuoteView) {
                ((QuoteView) child).setTextColor(color);
                ((QuoteView) child).textView.setTextColor(color);
            }
        }
    }

    public CharSequence getText() {
        return text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (maxWidth > 0 && MeasureSpec.getSize(widthMeasureSpec) > maxWidth) {
            widthMeasureSpec = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.getMode(widthMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Rewrites the shorthand forms (bare url, img size, url-wrapped img, lists) into the tags the
     * renderer reads.
     */
    static String normalize(String source) {
        String data = source;
        for (Map.Entry<String, String> e : BbCode.getUrlReplacements().entrySet()) {
            data = data.replaceAll(e.getKey(), e.getValue());
        }
        return BbCode.convertLists(data);
    }

    public void setText(CharSequence content) {
        this.text = content;
        removeAllViews();
        if (TextUtils.isEmpty(content)) {
            return;
        }
        List<BBCodeParser.Token> tokens = BBCodeParser.parse(normalize(content.toString()));
        render(tokens, 0, tokens.size());
    }

    private void render(List<BBCodeParser.Token> tokens, int from, int to) {
        BbcodeText paragraph = new BbcodeText();
        Deque<Object[]> open = new ArrayDeque<>();
        for (int i = from; i < to; i++) {
            BBCodeParser.Token t = tokens.get(i);
            if (t.type == BBCodeParser.Token.TEXT) {
                paragraph.append(t.value);
                continue;
            }
            if (t.type == BBCodeParser.Token.OPEN && isBlock(t.value)) {
                int close = BBCodeParser.findClose(tokens, i);
                if (close < 0 || close >= to) {
                    // an unclosed block tag shows as it is written
                    paragraph.append(t.toString());
                    continue;
                }
                flush(paragraph);
                paragraph = new BbcodeText();
                addBlock(t, tokens.subList(i + 1, close));
                i = close;
                continue;
            }
            if (t.type == BBCodeParser.Token.OPEN) {
                if ("li".equals(t.value) || "*".equals(t.value)) {
                    if (paragraph.length() > 0 && paragraph.charAt(paragraph.length() - 1) != '\n') {
                        paragraph.append('\n');
                    }
                    paragraph.append("\u2022 ");
                } else {
                    open.push(new Object[]{t, paragraph.length()});
                }
                continue;
            }
            // closing tag: style the text since its opening tag
            Object[] match = null;
            for (Object[] o : open) {
                if (((BBCodeParser.Token) o[0]).value.equals(t.value)) {
                    match = o;
                    break;
                }
            }
            if (match == null) {
                if ("li".equals(t.value) || "list".equals(t.value) || "ul".equals(t.value) || "ol".equals(t.value)) {
                    continue;
                }
                paragraph.append(t.toString());
                continue;
            }
            while (!open.isEmpty()) {
                Object[] o = open.pop();
                if (o == match) {
                    break;
                }
            }
            applyStyle(paragraph, (BBCodeParser.Token) match[0], (Integer) match[1], paragraph.length());
        }
        flush(paragraph);
    }

    private static boolean isBlock(String tag) {
        return "quote".equals(tag) || "code".equals(tag) || "img".equals(tag) || "youtube".equals(tag)
                || "button".equals(tag) || "mxbutton".equals(tag);
    }

    private void applyStyle(BbcodeText text, final BBCodeParser.Token tag, int start, int end) {
        if (start >= end) {
            return;
        }
        int flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
        switch (tag.value) {
            case "b":
                text.setSpan(new StyleSpan(Typeface.BOLD), start, end, flags);
                break;
            case "i":
                text.setSpan(new StyleSpan(Typeface.ITALIC), start, end, flags);
                break;
            case "u":
                text.setSpan(new UnderlineSpan(), start, end, flags);
                break;
            case "s":
                text.setSpan(new StrikethroughSpan(), start, end, flags);
                break;
            case "color":
                try {
                    text.setSpan(new ForegroundColorSpan(Color.parseColor(tag.getAttribute(null))), start, end, flags);
                } catch (RuntimeException e) {
                    // an unknown colour leaves the text as it is
                }
                break;
            case "size":
                try {
                    float size = Float.parseFloat(tag.getAttribute(null));
                    text.setSpan(new RelativeSizeSpan(size > 7 ? size / 14f : size / 3f), start, end, flags);
                } catch (RuntimeException e) {
                    // an unknown size leaves the text as it is
                }
                break;
            case "url":
                final String url = tag.getAttribute(null);
                if (linkClickable && !TextUtils.isEmpty(url)) {
                    text.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            widget.setTag(R.id.tag_img_link, url);
                            if (clickListener != null) {
                                clickListener.onLinkClick(widget);
                            }
                        }
                    }, start, end, flags);
                }
                break;
            default:
                break;
        }
    }

    private void flush(BbcodeText paragraph) {
        // blank lines around blocks are dropped
        int start = 0;
        int end = paragraph.length();
        while (start < end && paragraph.charAt(start) == '\n') start++;
        while (end > start && paragraph.charAt(end - 1) == '\n') end--;
        if (start >= end) {
            return;
        }
        BbcodeText text = new BbcodeText(paragraph.subSequence(start, end));
        FormulaTextView view = new FormulaTextView(context, highlightMentionMe);
        view.setTextWithFormula(text);
        view.setMaxLines(maxLines);
        if (ellipsize != null) {
            view.setEllipsize(ellipsize);
        }
        if (textColor != 0) {
            view.setTextColor(textColor);
        }
        if (linkClickable) {
            view.setMovementMethod(LinkMovementMethod.getInstance());
        }
        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(FlexibleRichTextView.this);
                }
            }
        });
        view.setOnLongClickListener(longClickListener);
        addView(view);
    }

    private void addBlock(final BBCodeParser.Token tag, List<BBCodeParser.Token> inner) {
        final String content = BBCodeParser.Token.join(inner);
        tag.content = content;
        switch (tag.value) {
            case "quote": {
                QuoteView quote = new QuoteView(context);
                if (textColor != 0) {
                    quote.setTextColor(textColor);
                }
                quote.setTokens(inner);
                addView(quote);
                break;
            }
            case "code": {
                CodeTextView code = new CodeTextView(context);
                code.setText(content);
                addView(code);
                break;
            }
            case "img":
                addImage(tag, content.trim());
                break;
            case "youtube": {
                TextView video = new TextView(context);
                video.setText("\u25B6 YouTube");
                video.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        YoutubePlayActivity.start(context, content.trim());
                    }
                });
                addView(video);
                break;
            }
            default: {
                BrandingButton button = new BrandingButton(context);
                button.style = buttonStyle;
                if (buttonStyle == 201) {
                    button.applyPrimaryBorderStyle();
                } else {
                    button.applyWhiteBorderStyle();
                }
                button.setText(content);
                // a bot's button: its type, payload, callback and bot, as the chat's MXBUTTON action reads them
                button.setTag(R.id.tag_key_1, tag.getAttribute("type"));
                button.setTag(R.id.tag_key_2, tag.getAttribute("payload"));
                button.setTag(R.id.tag_key_3, tag.getAttribute("callback"));
                button.setTag(R.id.tag_key_4, tag.getAttribute("bot_id"));
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (clickListener != null) {
                            clickListener.onTagClick(tag);
                            clickListener.onButtonClick(v);
                        }
                    }
                });
                addView(button);
                break;
            }
        }
    }

    private void addImage(BBCodeParser.Token tag, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        AlignedImageView image = new AlignedImageView(context);
        image.index = getChildCount();
        String align = tag.getAttribute("align");
        if ("left".equals(align)) {
            image.alignment = 101;
        } else if ("right".equals(align)) {
            image.alignment = 102;
        }
        int width = parseSize(tag.getAttribute("width"));
        int height = parseSize(tag.getAttribute("height"));
        if (contentWidth > 0 && width > contentWidth) {
            height = height * contentWidth / width;
            width = contentWidth;
        }
        RelativeLayout holder = new RelativeLayout(context);
        holder.addView(image);
        addView(holder);
        Glide.with(context).load(url)
                .listener(new ImageLoadListener(this, image, width > 0 ? width : RelativeLayout.LayoutParams.WRAP_CONTENT,
                        height > 0 ? height : RelativeLayout.LayoutParams.WRAP_CONTENT, tag.getAttribute("link"), url))
                .into(image);
    }

    private static int parseSize(String value) {
        if (value == null) {
            return 0;
        }
        try {
            return (int) Float.parseFloat(value.replaceAll("[^0-9.]", ""));
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
