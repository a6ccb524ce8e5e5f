// Stand-in for PictureSelector 2.x (com.luck.picture.lib), not the real library.
package com.luck.picture.lib.listener;

import android.view.View;

public interface OnItemClickListener {
    void onItemClick(View v, int position);
}
