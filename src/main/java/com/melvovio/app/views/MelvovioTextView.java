package com.melvovio.app.views;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A TextView that highlights parts of the text it is given, by mode type: MODE_PLAIN shows the
 * text as it is, MODE_LINKS makes web links, e-mail addresses and #hashtags stand out (links are
 * clickable), and MODE_CUSTOM highlights the words set with setCustomPattern, such as
 * "@First_Last" mentions. The mode applies to text set afterwards and to the current text.
 */
public class MelvovioTextView extends TextView {

    public static final int MODE_PLAIN = 0;
    public static final int MODE_LINKS = 2;
    public static final int MODE_CUSTOM = 5;

    private static final Pattern HASHTAG = Pattern.compile("#\\w+");

    private int modeType = MODE_PLAIN;
    private List<String> customPattern = new ArrayList<>();
    private CharSequence plainText;

    public MelvovioTextView(Context context) {
        super(context);
    }

    public MelvovioTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MelvovioTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setModeType(int modeType) {
        this.modeType = modeType;
        if (modeType != MODE_CUSTOM) {
            customPattern = new ArrayList<>();
        }
        setText(plainText);
    }

    /**
     * The words highlighted in MODE_CUSTOM, matched literally; null or empty ones are skipped.
     */
    public void setCustomPattern(List<String> words) {
        customPattern = new ArrayList<>();
        if (words != null) {
            for (String word : words) {
                if (word != null && !word.isEmpty()) {
                    customPattern.add(word);
                }
            }
        }
        setText(plainText);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // The super constructor sets text before the fields exist.
        if (customPattern == null) {
            plainText = text == null ? "" : text;
            super.setText(text, type);
            return;
        }
        plainText = text == null ? "" : text;
        if (modeType != MODE_LINKS && getMovementMethod() instanceof LinkMovementMethod) {
            setMovementMethod(null);
        }
        switch (modeType) {
            case MODE_LINKS: {
                SpannableString spannable = new SpannableString(plainText);
                Linkify.addLinks(spannable, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
                highlight(spannable, HASHTAG);
                super.setText(spannable, BufferType.SPANNABLE);
                setMovementMethod(LinkMovementMethod.getInstance());
                break;
            }
            case MODE_CUSTOM: {
                SpannableString spannable = new SpannableString(plainText);
                for (String word : customPattern) {
                    highlight(spannable, Pattern.compile(Pattern.quote(word)));
                }
                super.setText(spannable, BufferType.SPANNABLE);
                break;
            }
            default:
                super.setText(plainText, type);
                break;
        }
    }

    private void highlight(SpannableString spannable, Pattern pattern) {
        Matcher matcher = pattern.matcher(spannable);
        while (matcher.find()) {
            spannable.setSpan(new ForegroundColorSpan(getLinkTextColors().getDefaultColor()), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
