/*
 * Catches finger lifts on a TextView's links: it finds the URLSpan under the touch point, and when
 * that link's host is MALL_HOST (per UrlUtil.isHostEqualTo) it opens HealthStoreActivity with the
 * link in the "URL" extra and consumes the event, while all other touches go to
 * LinkMovementMethod.
 */
package com.teldatix.guardiancloud.util;

import android.content.Intent;
import android.text.Layout;
import android.text.Spannable;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

import com.teldatix.guardiancloud.HealthStoreActivity;

/** Links in a text: a link to the online mall opens in the app's mall screen, any other link as usual. */
public class OnlineMallLinkMovementMethod extends android.text.method.LinkMovementMethod {
    private static final String MALL_HOST = "mall.example";

    @Override
    public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
        // Only the lift is checked, so the down and move events of a mall link still reach the
        // superclass.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            URLSpan[] links = linksAt(widget, buffer, event);
            if (links.length > 0 && UrlUtil.isHostEqualTo(links[0].getURL(), MALL_HOST)) {
                Intent intent = new Intent(widget.getContext(), HealthStoreActivity.class);
                intent.putExtra("URL", links[0].getURL());
                widget.getContext().startActivity(intent);
                return true;
            }
        }
        return super.onTouchEvent(widget, buffer, event);
    }

    private static URLSpan[] linksAt(TextView widget, Spannable buffer, MotionEvent event) {
        // Turns view coordinates into layout coordinates by removing padding and adding scroll: a
        // touch at x 50 with 16 left padding and no scroll gives x 34.
        int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
        int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
        Layout layout = widget.getLayout();
        // Before layout there is no Layout, so no link is found and the superclass handles the
        // touch.
        if (layout == null) {
            return new URLSpan[0];
        }
        int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
        return buffer.getSpans(offset, offset, URLSpan.class);
    }
}
