package com.welvolio.view;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

/**
 * Every link in the TextView forwards to this one instance, so all links share its handling and url.
 */
public abstract class TopicSpanWrapper extends ClickableSpan {
	protected TextView mTextView;
	protected Context mContext;
	public String url;

	public TopicSpanWrapper(Context cxt, String url, TextView tv) {
		mContext = cxt;
		mTextView = tv;
		this.url = url;
		updateClickSpan(tv);
	}

	/**
	 * Reparses the current text as HTML. The original URLSpans are cleared and spans forwarding to
	 * this one take their ranges, so click handling comes only from the subclass.
	 */
	public void updateClickSpan(TextView tv) {
		String str = tv.getText().toString();
		tv.setText(Html.fromHtml(str));
		tv.setMovementMethod(LinkMovementMethod.getInstance());
		CharSequence text = tv.getText();
		// Without spans (plain text from fromHtml) nothing is replaced.
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) tv.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			style.clearSpans();// should clear old spans
			for (URLSpan url : urls) {
				style.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						TopicSpanWrapper.this.onClick(widget);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						TopicSpanWrapper.this.updateDrawState(ds);
					}
				}, sp.getSpanStart(url), sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			tv.setText(style);
		}
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		super.updateDrawState(ds);
		// Fixed link colour with no underline for every wrapped link.
		ds.setColor(Color.parseColor("#0088A8"));
		ds.setUnderlineText(false);
	}

}
