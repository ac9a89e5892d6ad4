package com.dorrador.tracknblog.ui.activities;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.dorrador.tracknblog.R;
import com.dorrador.tracknblog.utils.RetinaIconsFont;

/**
 * A page with an edit form: its action bar gets an accept button that calls onActionClick.
 */
public abstract class EditActivity extends PageActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.action_button, blockMenu, false);
        TextView btn = (TextView) view.findViewById(R.id.btn_action);
        btn.setTypeface(RetinaIconsFont.getInstance());
        btn.setText(R.string.font_action_accept);
        view.setOnClickListener(v -> onActionClick());
        blockMenu.addView(view);
    }

    /**
     * Called by the accept button; the subclass sends its form.
     */
    public abstract void onActionClick();
}
