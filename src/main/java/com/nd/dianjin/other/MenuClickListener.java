package com.nd.dianjin.other;

import android.view.View;

import com.nd.dianjin.ui.widget.ShowMenuLayout;

public class MenuClickListener implements View.OnClickListener {

    private final ShowMenuLayout layout;

    public MenuClickListener(ShowMenuLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
    }
}
