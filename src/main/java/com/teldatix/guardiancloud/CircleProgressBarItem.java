/*
 * Compound widget that inflates circle_progressbar_item into itself and pairs an ArcProgressBar
 * with an icon and three text labels. setProgress and setMax pass a number to the bar and show the
 * same number as text, and setDescription fills the caption. The getters hand out the child views
 * for direct styling. Child lookups run in both the constructor and onFinishInflate, and only the
 * XML-inflated path also applies starting values.
 */
package com.teldatix.guardiancloud;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CircleProgressBarItem extends LinearLayout
{
    ArcProgressBar mArcProgressBar;
    ImageView mAPBCenterImg;
    TextView mAPBTextDesc;
    TextView mAPBTextAchi;
    TextView mAPBTextAim;

    public ArcProgressBar getArcProgressBar()
    {
        return mArcProgressBar;
    }

    public ImageView getAPBCenterImg()
    {
        return mAPBCenterImg;
    }

    public TextView getAPBTextDesc()
    {
        return mAPBTextDesc;
    }

    public TextView getAPBTextAchi()
    {
        return mAPBTextAchi;
    }

    public TextView getAPBTextAim()
    {
        return mAPBTextAim;
    }

    public CircleProgressBarItem(Context context)
    {
        this(context, null);
    }

    public CircleProgressBarItem(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this LinearLayout makes the layout's views children of the widget, so the
        // lookups below search inside it.
        mInflater.inflate(R.layout.circle_progressbar_item, this);
        mArcProgressBar = (ArcProgressBar) this.findViewById(R.id.arc_progressbar);
        mAPBCenterImg = (ImageView) this.findViewById(R.id.img_arc_progressbar_icon);
        mAPBTextDesc = (TextView) this.findViewById(R.id.tv_arc_progressbar_description);
        mAPBTextAchi = (TextView) this.findViewById(R.id.tv_arc_progressbar_achieve);
        mAPBTextAim = (TextView) this.findViewById(R.id.tv_arc_progressbar_aim);
    }

    @Override
    protected void onFinishInflate()
    {
        // This runs when the view itself is inflated from XML. The fields are also looked up in
        // the constructor, so views built with new work with the setters below.
        super.onFinishInflate();
        mArcProgressBar = (ArcProgressBar) this.findViewById(R.id.arc_progressbar);
        mAPBCenterImg = (ImageView) this.findViewById(R.id.img_arc_progressbar_icon);
        mAPBTextDesc = (TextView) this.findViewById(R.id.tv_arc_progressbar_description);
        mAPBTextAchi = (TextView) this.findViewById(R.id.tv_arc_progressbar_achieve);
        mAPBTextAim = (TextView) this.findViewById(R.id.tv_arc_progressbar_aim);

        // Starting values for XML-inflated items: the bar gets max 1000 and progress 1200, and the
        // labels read "1000" and "1200".
        setMax(1000);
        setProgress(1200);
    }

    public void setProgress(int progress)
    {
        // The text mirrors the raw number, so 350 shows "350"; this method does no formatting or
        // clamping.
        mArcProgressBar.setProgress(progress);
        mAPBTextAchi.setText(progress + "");
    }

    public void setMax(int maxProgress)
    {
        mArcProgressBar.setMax(maxProgress);
        mAPBTextAim.setText(maxProgress + "");
    }

    public void setDescription(String description)
    {
        mAPBTextDesc.setText(description);
    }
}
