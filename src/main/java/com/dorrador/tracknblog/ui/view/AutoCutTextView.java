package com.dorrador.tracknblog.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text that is cut with an ellipsis at its end when it is wider than the view, as the
 * place name in a training row.
 */
public class AutoCutTextView extends TextView {

    public AutoCutTextView(Context context) {
        super(context);
        init();
    }

    public AutoCutTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AutoCutTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.END);
    }
}
