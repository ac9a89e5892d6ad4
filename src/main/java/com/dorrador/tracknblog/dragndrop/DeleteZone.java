/*
 * Turns a TextView into a drop target whose visibility decides whether drops are accepted, and
 * restyles it through a drag. setDragOptions supplies the text and color resources, startDrag
 * shows the view in its drag-start look, onDragEnter and onDragExit switch between the enter and
 * start backgrounds while it is visible, and stopDrag restores the standard look without hiding
 * it. onDrop does nothing, so an accepted item is simply discarded.
 */
package com.dorrador.tracknblog.dragndrop;

import android.graphics.Rect;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.dorrador.tracknblog.App;

/**
 * A drop target that 'deletes' the dropped item by simply ignoring it.
 */
public class DeleteZone implements DropTarget {

    public int txtStandart;
    public int  txtOnDrag;

    public int txtStandartColor;    
    public int txtDragColor;
    public TextView txtIcon;    

    public int imgStandart;
    public int imgOnDragStart;
    public int imgOnDragEnter;

    private DragController mDragController;        

    public DeleteZone(TextView aTxtIcon, int aImgStandart, int aImgOnDragStart, 
            int aImgOnDragEnter, DragController aDragController)     
    {
        txtIcon = aTxtIcon;
        txtIcon.setId(-1);

        imgStandart = aImgStandart;        
        imgOnDragStart = aImgOnDragStart;
        imgOnDragEnter = aImgOnDragEnter;   
        mDragController = aDragController; 
    }

    @Override
    public Rect estimateDropLocation(DragSource source, int x, int y,
            int xOffset, int yOffset, DragView dragView, Object dragInfo,
            Rect recycle) {

        // Returning null gives the controller no estimated drop rectangle for this zone.
        return null;
    }

    @Override
    public boolean acceptDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        // Drops are accepted only while the TextView is VISIBLE, so a hidden zone refuses every
        // drop.
        return isEnabled();
    }

    public boolean isEnabled(){

        return (txtIcon.getVisibility() == View.VISIBLE);
    }


    public void startDrag()
    {
        txtIcon.setVisibility(View.VISIBLE);

        // A text resource of 0 means no text was configured, so the text and color are left
        // unchanged; until setDragOptions is called both ints are 0.
        if(txtOnDrag != 0)
        {
            txtIcon.setText(txtOnDrag);
            // txtDragColor is read as a color resource id, not a packed color value.
            txtIcon.setTextColor(App.getContext().getResources().getColor(txtDragColor));
        }

        txtIcon.setBackgroundResource(imgOnDragStart);
    }

    public void setDragOptions(int aTxtStandart, int aTxtOnDrag, int aTxtStandartColor,int aTxtDragColor){

        txtStandart = aTxtStandart;
        txtOnDrag = aTxtOnDrag;

        txtStandartColor = aTxtStandartColor;
        txtDragColor = aTxtDragColor;
    }

    public void stopDrag() 
    {

        // This mirrors startDrag: a zero standard text leaves the label as it is, but the
        // background is still reset.
        if(txtStandart != 0)
        {
            txtIcon.setText(txtStandart);

            txtIcon.setTextColor(App.getContext().getResources().getColor(txtStandartColor));
        }

        txtIcon.setBackgroundResource(imgStandart);
    }

    @Override
    public void onDrop(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
    }

    public void onDragEnter(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        if (isEnabled()){

            // The enter background is applied only when visible, matching acceptDrop.
            txtIcon.setBackgroundResource(imgOnDragEnter);
        }
    }

    public void onDragOver(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
    }

    public void onDragExit(DragSource source, int x, int y, int xOffset, int yOffset,
            DragView dragView, Object dragInfo) {
        
        if (isEnabled()){

            Log.d("Drag", "onDragExit="+imgOnDragStart);
            // Leaving the zone restores the drag-start background rather than the standard one,
            // since the drag is still in progress.
            txtIcon.setBackgroundResource(imgOnDragStart);
            
        }
    }

    @Override
    public void getHitRect(Rect outRect) {
        txtIcon.getHitRect(outRect);
    }

    @Override
    public View getView() {
        return txtIcon;
    }

    @Override
    public int getLeft() {
        return txtIcon.getLeft();
    }    

    @Override  
    public int getTop() {  
        return txtIcon.getTop();  
    } 

    @Override
    public void getLocationOnScreen(int[] loc) {
        txtIcon.getLocationOnScreen(loc);
    }

    public DragController getDragController() {
        return mDragController;
    }

    /**
     * This replaces any controller passed to the constructor and registers with it; passing null
     * stores null and registers nothing.
     */
    public void setup(DragController mDragController) {
        this.mDragController = mDragController;

        // Register as drop target for this drag controller
        if (mDragController != null) {
            mDragController.addDropTarget(this);
        }

    }

    /**
     * Unlike setup, this only stores the controller and never adds this zone as a drop target.
     */
    public void setDragController(DragController mDragController) {
        this.mDragController = mDragController;
    }
}
