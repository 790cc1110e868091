/*
 * Draws a hall scene in three layers: a hall image scaled over the whole view, an optional
 * character picture in a white frame at a hall-specific spot, and optional banner text at a
 * hall-specific place. All spots are given in a 1920 by 1080 layout and are scaled to the view's
 * width and height separately. The hall, character and text come from XML attributes or from the
 * setters, which reload bitmaps and ask for a redraw. Nothing is drawn while no hall bitmap is
 * loaded. The character frame appears only when both bitmaps are loaded.
 */
package zendevia.org.twapp;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

public class hallView extends View {

    private boolean mShowText = false;
    private int theHall = 0;
    private int mCharacter = 0;
    private String mBannerText = "";

    /**
     * One Paint serves the frame, the bitmaps and the text, so any colour, style or size set for
     * one step carries over to the next drawing call.
     */
    private Paint p = new Paint();
    private Bitmap hallBitmap = null;
    private Bitmap charBitmap = null;
    
	public hallView(Context context, AttributeSet attrs){
		super(context, attrs);
		
        // sets the default values from our styled attribute set
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.hallView, 0, 0);

        try{
            // Indices 0 to 3 follow the order of the attributes in the hallView styleable, so
            // reordering those attributes changes what each read returns. A hall or character of 0
            // loads no bitmap.
            mShowText = typedArray.getBoolean(0,false);
            theHall = typedArray.getInteger(1,0);
            if (theHall != 0)
                hallBitmap = BitmapFactory.decodeResource(getResources(), CommonUtil.getHallResID(theHall));
            mCharacter = typedArray.getInteger(2, 0);
            if (mCharacter != 0)
                charBitmap = BitmapFactory.decodeResource(getResources(), CommonUtil.getCharacterResID(mCharacter));
            if (typedArray.hasValue(3))
                mBannerText = typedArray.getString(3);
            
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // recycle runs even when a decode throws, which hands the array back for reuse.
            typedArray.recycle();
        }

        
	}
	
	/**
	 * Replaces the asset font that onDraw would otherwise load.
	 */
	public void setFont(Typeface tf){
	    p.setTypeface(tf);
	    invalidate();
	}
    
	public String getBannerText() {
        return mBannerText;
    }

    public void setBannerText(String mText) {
        this.mBannerText = mText;
        invalidate();
        requestLayout();
    }	
    
    public boolean isShowText() {
        return mShowText;
    }

    public void setShowText(boolean mShowText) {
        this.mShowText = mShowText;
        invalidate();
        requestLayout();
    }
    
    public int getCharacter() {
        return mCharacter;
    }

    /**
     * Only a real change reloads anything. The old bitmap is recycled before the new one is
     * decoded, and a value of 0 leaves no bitmap, which hides both the character and its frame.
     */
    public void setCharacter(int mCharacter) {
        if (this.mCharacter != mCharacter){
            this.mCharacter = mCharacter;
            if (charBitmap != null){
                charBitmap.recycle();
                charBitmap = null;
            }
            if (this.mCharacter != 0)
                charBitmap = BitmapFactory.decodeResource(getResources(), CommonUtil.getCharacterResID(mCharacter));            
            invalidate();
            requestLayout();
        }
    }
    
    public int getHall() {
        return theHall;
    }

    /**
     * Follows the same reload rule as setCharacter. Setting 0 leaves no hall bitmap, which blanks
     * the whole view.
     */
    public void setHall(int mHall) {
        if (this.theHall != mHall){
            this.theHall = mHall;
            if (hallBitmap != null){
                hallBitmap.recycle();
                hallBitmap = null;
            }
            if (this.theHall != 0)
                hallBitmap = BitmapFactory.decodeResource(getResources(), CommonUtil.getHallResID(mHall));            
            invalidate();
            requestLayout();
        }
    }
    
    /**
     * Centres the bitmap on the rect and picks the scale from the bitmap's own shape: a landscape
     * bitmap takes the rect's height, and any other takes the rect's width. For example, a
     * 2000x1000 bitmap in a 1920x1080 rect becomes 2160x1080 and overhangs by 120 px on each side.
     */
    private void drawBitmapCover(Canvas c, Bitmap bm, RectF rectf, Paint p){
        float canvasW = rectf.right - rectf.left;
        float canvasH = rectf.bottom - rectf.top;
        float centX = rectf.left + canvasW / 2.0f;
        float centY = rectf.top + canvasH / 2.0f;
        float targetW;
        float targetH;
        if (bm.getWidth() > bm.getHeight()){
            targetW = (canvasH * bm.getWidth())/bm.getHeight();
            targetH = canvasH;
        }else{
            targetW = canvasW;
            targetH = (canvasW * bm.getHeight())/bm.getWidth();
        }
        
        RectF targetRect = new RectF(centX - targetW/2, 
                centY - targetH/2, 
                centX + targetW/2, 
                centY + targetH/2);
        
        c.drawBitmap(bm,
                new Rect(0,0,bm.getWidth(),bm.getHeight()),
                targetRect,
                p);
    }
    
    /**
     * Scales the bitmap to fit inside the rect, keeping its aspect ratio, centred. Bitmaps wider
     * than the rect in proportion match the rect width and others match its height. For example,
     * 1000x500 into 400x400 gives 400x200, leaving 100 px above and below.
     */
    private void drawBitmapFit(Canvas c, Bitmap bm, RectF rectf, Paint p){
        float canvasW = rectf.right - rectf.left;
        float canvasH = rectf.bottom - rectf.top;
        float centX = rectf.left + canvasW / 2.0f;
        float centY = rectf.top + canvasH / 2.0f;
        float targetW;
        float targetH;
        // Cross-multiplying compares the two aspect ratios without dividing. For 1000x500 into
        // 400x400 the test is 400000 > 200000, so the width branch runs.
        if (bm.getWidth() * canvasH > bm.getHeight() * canvasW){
            targetW = canvasW;
            targetH = (canvasW * bm.getHeight())/bm.getWidth();
        }else{
            targetW = (canvasH * bm.getWidth())/bm.getHeight();
            targetH = canvasH;
        }
        
        RectF targetRect = new RectF(centX - targetW/2, 
                centY - targetH/2, 
                centX + targetW/2, 
                centY + targetH/2);
        
        c.drawBitmap(bm,
                new Rect(0,0,bm.getWidth(),bm.getHeight()),
                targetRect,
                p);
    }
    
    @Override
    public void onDraw(Canvas c){
        super.onDraw(c);
        float targetWidth;
        
        p.setAntiAlias(true);
        p.setTextAlign(Paint.Align.CENTER);
        // Size 14 stays in effect only until the banner text sets its own size from the view
        // height.
        p.setTextSize(14);
        // The asset font, unless setFont has chosen one.
        if (p.getTypeface() == null)
            p.setTypeface(Typeface.createFromAsset(getResources().getAssets(), "fonts/mi.otf"));
        if (hallBitmap!=null){
            targetWidth = hallBitmap.getWidth() * getHeight() / hallBitmap.getHeight();

            if (charBitmap != null){
                // frame coordinates are given for a 1920x1080 layout
                RectF pframe = CommonUtil.getPhotoFrame(theHall);
                
                p.setStyle(Paint.Style.FILL);
                p.setColor(Color.WHITE);

                // The white frame reaches past the photo area by fixed, unscaled pixels: 15 on the
                // left, 20 on the right, and 10 above and below. In a 960-wide view a frame left
                // edge of 500 maps to 250, so the white edge starts at 235.
                c.drawRect(new RectF(
                        pframe.left * getWidth() / 1920.0f - 15.0f, 
                        pframe.top * getHeight() / 1080.0f - 10.0f, 
                        pframe.right * getWidth() / 1920.0f + 20.0f, 
                        pframe.bottom * getHeight() / 1080.0f + 10.0f), p);
                // The character is fitted whole inside the frame area and keeps its proportions.
                drawBitmapFit(c, charBitmap, 
                        new RectF(
                                pframe.left * getWidth() / 1920.0f, 
                                pframe.top * getHeight() / 1080.0f, 
                                pframe.right * getWidth() / 1920.0f, 
                                pframe.bottom * getHeight() / 1080.0f), p);
            }
            
            
            // The hall is drawn after the frame and the character, so it lies on top of them. They
            // stay visible only where the hall image is transparent.
            drawBitmapCover(c, hallBitmap, new RectF(0,0,getWidth(),getHeight()), p);
            if (mBannerText.length()>0){
                float x, y;
                float h, w;
                
                p.setColor(Color.BLACK);
                // Text height follows the view height: a 1080 px view gives 64, and a 540 px view
                // gives 32.
                p.setTextSize(64.0f * getHeight() / 1080.0f);
                // Hall 2 splits the text across two tilted boxes, the first two characters and
                // then the next two. A shorter text leaves the second box short or empty, and
                // anything beyond the fourth is not drawn.
                if (theHall == 2){
                    x = 808.07f;
                    y = 165.22f;
                    w = 154.57f;
                    h = 76.88f;
                    
                    RectF drawRect = new RectF(x,y,x+w,y+h);
                    c.save();
                    // Canvas.rotate turns about the canvas origin, so the fixed coordinates below
                    // are positions in the tilted frame.
                    c.rotate(-4.5f);
                    RectF spacedRect = new RectF(
                            drawRect.left * getWidth() / 1920.0f,
                            drawRect.top * getHeight() / 1080.0f,
                            drawRect.right * getWidth() / 1920.0f,
                            drawRect.bottom * getHeight() / 1080.0f);
                    
                    // The cast applies only to the sum, so the centre is truncated and then halved
                    // by integer division. Left 404.0 and right 481.3 give 885, then 442. The y
                    // value is the text baseline, so the glyphs sit above the box centre.
                    c.drawText(mBannerText.substring(0,Math.min(2, mBannerText.length())),
                            (int)(spacedRect.left+spacedRect.right)/2,
                            (int)(spacedRect.top+spacedRect.bottom)/2,
                            p);
                    // restore undoes this rotation before the second box applies its own angle.
                    c.restore();
                    
                    x = 960.32f;
                    y = 8.11f;
                    w = 154.57f;
                    h = 76.88f;
                    
                    drawRect = new RectF(x,y,x+w,y+h);
                    c.save();
                    c.rotate(5);
                    spacedRect = new RectF(
                            drawRect.left * getWidth() / 1920.0f,
                            drawRect.top * getHeight() / 1080.0f,
                            drawRect.right * getWidth() / 1920.0f,
                            drawRect.bottom * getHeight() / 1080.0f);
                    
                    c.drawText(mBannerText.substring(Math.min(2, mBannerText.length()),Math.min(4, mBannerText.length())),
                            (int)(spacedRect.left+spacedRect.right)/2,
                            (int)(spacedRect.top+spacedRect.bottom)/2,
                            p);
                    c.restore();
                }else{
                    // Every other hall takes one box from CommonUtil.getBannerTextFrame and draws
                    // the whole text centred in it, with no rotation and no length limit.
                    RectF drawRect = CommonUtil.getBannerTextFrame(theHall);
                    RectF spacedRect = new RectF(
                            drawRect.left * getWidth() / 1920.0f,
                            drawRect.top * getHeight() / 1080.0f,
                            drawRect.right * getWidth() / 1920.0f,
                            drawRect.bottom * getHeight() / 1080.0f);
                
                    c.drawText(mBannerText,
                            (int)(spacedRect.left+spacedRect.right)/2,
                            (int)(spacedRect.top+spacedRect.bottom)/2,
                            p);
                }
            }

        }
    }
}
