package com.nd.dianjin.other;

import android.view.View;

import com.nd.dianjin.ui.widget.progressbutton.ProgressButton;

public class ProgressClickListener implements View.OnClickListener {

    private final ProgressButton button;

    public ProgressClickListener(ProgressButton button) {
        this.button = button;
    }

    @Override
    public void onClick(View v) {
    }
}
