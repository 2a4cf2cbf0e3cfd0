package com.norviza.app.update;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.norviza.app.utils.Utils;

/**
 * Progress variant of GasDialog whose setters write into the bar and text views supplied by
 * getProgressBarDialog, so it must come from there before any setter is called. The left text
 * always reads progress over a fixed 100, whatever setMax was given; for example, setMax(200) then
 * setProgress(100) shows 100/100 with the bar half full. The right text shows received over total
 * bytes as formatted by Utils.ByteToM. setFileMax resets it to 0 over the total, so call it before
 * setFileSize.
 */
public class GasProgressDialog extends GasDialog
{
    protected ProgressBar m_ProgressBar;
    protected TextView m_ProgressTextLeft;
    protected TextView m_ProgressTextRight;
    protected int maxProgress;
    protected int progress;
    protected long fileMax;
    protected long fileSize;
    public void setMax(int max)
    {
        maxProgress = max;
        m_ProgressBar.setMax(max);
    }
    public void setProgress(int progress)
    {
        this.progress = progress;
        m_ProgressBar.setProgress(progress);
        m_ProgressTextLeft.setText(progress + "/100");
    }
    public void setFileMax(long max)
    {
        fileMax = max;
        m_ProgressTextRight.setText("0/" + Utils.ByteToM(max));
    }
    public void setFileSize(long fileSize)
    {
        this.fileSize = fileSize;
        m_ProgressTextRight.setText(Utils.ByteToM(fileSize) + "/" + Utils.ByteToM(this.fileMax));
    }
    public void setLeftProgressText(String str)
    {
        m_ProgressTextLeft.setText(str);
    }
    public void setRightProgressText(String str)
    {
        m_ProgressTextRight.setText(str);
    }
}
