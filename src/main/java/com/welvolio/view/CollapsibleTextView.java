/*
 * Stacks a 15 sp description and a switch line, both built in code. Setting text lifts the line
 * limit and resets to collapsed; the next layout after flag is false counts the full lines and,
 * above five, limits the text to five and shows the switch. Taps on the switch flip between full
 * and five-line text.
 */
package com.welvolio.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Text that folds to a few lines with a "全文" / "收起" switch when it is longer. Callers set flag to
 * false after new text so the next layout decides again whether the switch shows.
 */
public class CollapsibleTextView extends LinearLayout implements View.OnClickListener {
    private static final int MAX_LINES = 5;

    private final TextView descView;
    private final TextView optionView;
    /**
     * Whether the full text is shown; reset to false by each new text.
     */
    private boolean expanded;
    /** true once the current text's fold has been decided. */
    public boolean flag;

    public CollapsibleTextView(Context context) {
        this(context, null);
    }

    public CollapsibleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        descView = new TextView(context);
        descView.setTextColor(Color.parseColor("#FF333333"));
        descView.setTextSize(15);
        optionView = new TextView(context);
        optionView.setTextColor(Color.parseColor("#FF576B95"));
        optionView.setTextSize(15);
        optionView.setVisibility(GONE);
        optionView.setOnClickListener(this);
        addView(descView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(optionView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    public void setDesc(String desc, TextView.BufferType bufferType) {
        // Lifting the limit first lets the next layout count every line of the new text.
        descView.setMaxLines(Integer.MAX_VALUE);
        descView.setText(desc, bufferType);
        expanded = false;
    }

    /** Shows content with every occurrence of keyword in red. */
    public void setLightText(String keyword, String content) {
        SpannableString span = new SpannableString(content);
        // An empty keyword is skipped because indexOf would return the same index again and the
        // loop would never advance.
        if (!TextUtils.isEmpty(keyword)) {
            int start = content.indexOf(keyword);
            while (start >= 0) {
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#FFE53935")), start,
                        start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The search restarts after each match, so matches never overlap: "aa" in "aaaa"
                // colours indexes 0 and 2.
                start = content.indexOf(keyword, start + keyword.length());
            }
        }
        descView.setMaxLines(Integer.MAX_VALUE);
        descView.setText(span);
        expanded = false;
    }

    @Override
    public void onClick(View v) {
        expanded = !expanded;
        descView.setMaxLines(expanded ? Integer.MAX_VALUE : MAX_LINES);
        optionView.setText(expanded ? "收起" : "全文");
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Makes the fold decision once per reset of flag, not on every layout.
        if (!flag) {
            flag = true;
            // E.g. 8 lines shows five lines and 全文, while 3 lines hides the switch.
            if (descView.getLineCount() > MAX_LINES) {
                descView.setMaxLines(expanded ? Integer.MAX_VALUE : MAX_LINES);
                optionView.setText(expanded ? "收起" : "全文");
                optionView.setVisibility(VISIBLE);
            } else {
                optionView.setVisibility(GONE);
            }
        }
    }
}
