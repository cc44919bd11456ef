/*
 * Reports a tapped image as its view and its int position.
 */
package listener;

import android.view.View;

public interface OnImageClickListener {
    void onImageClick(View view, int position);
}
