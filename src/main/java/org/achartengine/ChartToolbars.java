/*
 * Draws a two-column icon toolbar over a chart view and handles touches on it. The constructor
 * chooses a layout from the class name and the platform flag, then builds the icon list and a
 * bitmap tall enough for every icon. draw repaints that bitmap only after state changes, then
 * copies a window of it to the view's right edge, scrolled when the whole toolbar does not fit.
 * onToolbarTouched maps a press to an icon and highlights it through onToolbarButtonPressed. On a
 * release without a drag it calls onToolbarButtonClicked, which updates the mode toggles, redoes
 * the highlight through clearState and notifies the listener.
 */
package org.achartengine;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.renritro.common.ArrayUtil;
import com.ixvivik.kd.AppGlobalVar;

public class ChartToolbars {

    /**
     * Each layout's slot count is the given number plus two, so TB_TYPE layouts hold 12 icons and
     * CHROMIUM layouts hold 14. That count sizes both the icon list and the toolbar height.
     */
    public enum ToolbarType {
        TB_TYPE_TIME_CHART(10),
        TB_TYPE_XY_CHART(10),
        TB_TYPE_TABLE(10),
        TB_TYPE_GAGE(10),
        CHROMIUM_TIME_CHART(12),
        CHROMIUM_XY_CHART(12),
        CHROMIUM_TABLE(12),
        CHROMIUM_GAGE(12);

        public final int mIconCount;

        ToolbarType(int count) {
            mIconCount = count + 2;
        }
    };
    
    public static final int TOOLBAR_VERTITAL_MARGIN		= AChartRes.getInstance().mToolbarVerticalMargin;
    public static final int TOOLBAR_HORIZONTAL_MARGIN	= AChartRes.getInstance().mToolbarHorizontalMargin;
    
    private static final int TOOLBAR_ICON_WIDTH			= AChartRes.getInstance().mToolbarIconWidth;
    private static final int TOOLBAR_ICON_HEIGHT		= AChartRes.getInstance().mToolbarIconHeight;
        
	public enum ButtonState {
		SELECTED, DESELECTED
	}
	
	
	private GraphicalView	grpView;
	private	RectF			mToolbarRect;
	private	ToolbarType		mToolbarType;
	
	
	/**
	 * The table toggle sits outside the exclusive highlight: clearState marks the table icon down
	 * again whenever this is SELECTED.
	 */
	private ButtonState mTableButtonState = ButtonState.DESELECTED;
	/**
	 * Tracks the TBB_SELECTION button, not TBB_ANALYZE; clearState resets it unless the ordinal it
	 * keeps is TBB_SELECTION.
	 */
	private ButtonState mAnalyzeButtonState = ButtonState.DESELECTED;
	private ButtonState mEraseChartButtonState = ButtonState.DESELECTED;
	private ButtonState mMoveButtonState = ButtonState.DESELECTED;
	private Bitmap mBitmapBuffer;
	private Canvas mToolbarCanvas;
	/**
	 * Set whenever a down flag changes; draw repaints icons only while it is set, so a change that
	 * skips it leaves stale icons on screen.
	 */
	private boolean mToolbarIconInvalidate;
	private TOOLBARBUTTON[] mToolbarIconList;

	public int	mToolbarWidth;
	public int	mToolbarHeight;	
	
	/**
	 * Pixel offset into the bitmap of the first visible row. The move handler keeps it between 0
	 * and mToolbarHeight minus the visible height, and draw resets it to 0 when everything fits.
	 */
	public float toolbar_scroll_y = 0;
	/**
	 * Once a press lands on the toolbar, toolbar_oldY holds the raw screen Y, so drag deltas are
	 * measured in screen coordinates.
	 */
	private float toolbar_oldX;
	private float toolbar_oldY;	
	private boolean[] mToolbarIconDisabled;
	
	public interface OnDataListener{
		  void onClickHandler(TOOLBARBUTTON type, boolean state);
	}
	
	public OnDataListener mOnDataListener = null;
	private boolean mToolbarPressed = false;
	/**
	 * Indexed by TOOLBARBUTTON ordinal, unlike the disabled flags, so buttons absent from the icon
	 * list keep slots of their own.
	 */
	private boolean[] mToolbarIconStateDown;
	private Resources mResources = AChartRes.getInstance().getResources();
	/**
	 * Set once a drag moves past the touch slop; a release after that scrolls only and does not
	 * click.
	 */
	private boolean toolbar_move_flg = false;
	private float toolbar_down_rawY;
	
	
	/**
	 * Starts with TBB_POINT as the active button and the bitmap marked dirty, so the first draw
	 * paints every icon. Only class names beginning with TableChart get a table layout; every
	 * other name gets the time-chart layout.
	 */
	public ChartToolbars(GraphicalView view, String className, boolean bSConEnable){
		this.grpView = view;
		this.mToolbarRect = new RectF();
		mToolbarIconStateDown = new boolean[TOOLBARBUTTON.values().length];
		mToolbarIconDisabled = new boolean[TOOLBARBUTTON.values().length];
		ArrayUtil.fill(mToolbarIconStateDown, 0, mToolbarIconStateDown.length, false);
		mToolbarIconStateDown[TOOLBARBUTTON.TBB_POINT.ordinal()] = true;
		mToolbarIconInvalidate = true;
		if(className.startsWith("TableChart")){
			if(true == AppGlobalVar.isChromium()){
				mToolbarType = ToolbarType.CHROMIUM_TABLE;
			}else{
				mToolbarType = ToolbarType.TB_TYPE_TABLE;
			}
		}else{
			if(true == AppGlobalVar.isChromium()){
				mToolbarType = ToolbarType.CHROMIUM_TIME_CHART;
			}else{
				mToolbarType = ToolbarType.TB_TYPE_TIME_CHART;
			}
		}
		
		// mToolbarIconDisabled is indexed by the icon's position in mToolbarIconList.
		switch(mToolbarType){
		// Table layouts disable every slot from index 3 on and then fall through to build the same
		// list, so only point, capture and move stay usable.
		case TB_TYPE_TABLE:
			mToolbarIconDisabled[3] = true;
			mToolbarIconDisabled[4] = true;
			mToolbarIconDisabled[5] = true;
			mToolbarIconDisabled[6] = true;
			mToolbarIconDisabled[7] = true;
			mToolbarIconDisabled[8] = true;
			mToolbarIconDisabled[9] = true;
			mToolbarIconDisabled[10] = true;
			mToolbarIconDisabled[11] = true;
			// Table uses the same icon list as the other chart types.
		case TB_TYPE_TIME_CHART:
		case TB_TYPE_XY_CHART:
		case TB_TYPE_GAGE:
			mToolbarIconList = new TOOLBARBUTTON[mToolbarType.mIconCount];
			mToolbarIconList[0] = TOOLBARBUTTON.TBB_POINT;
			mToolbarIconList[1] = TOOLBARBUTTON.TBB_CAPTURE;
			mToolbarIconList[2] = TOOLBARBUTTON.TBB_MOVE;			
			mToolbarIconList[3] = TOOLBARBUTTON.TBB_ZOOM_FIT;
			mToolbarIconList[4] = TOOLBARBUTTON.TBB_SELECTION;
			mToolbarIconList[5] = TOOLBARBUTTON.TBB_DELETE;
			mToolbarIconList[6] = TOOLBARBUTTON.TBB_ANALYZE;
			mToolbarIconList[7] = TOOLBARBUTTON.TBB_GARBAGE;
			mToolbarIconList[8] = TOOLBARBUTTON.TBB_TABLE;
			mToolbarIconList[9] = TOOLBARBUTTON.TBB_SETTING;
		    mToolbarIconList[10] = TOOLBARBUTTON.TBB_SCON_LEFT;
		    mToolbarIconList[11] = TOOLBARBUTTON.TBB_SCON_RIGHT;
			// Without SCon support the last two slots are still drawn, but they are disabled.
			if(false == bSConEnable){
				mToolbarIconDisabled[10] = true;
				mToolbarIconDisabled[11] = true;
			}			
			break;
		// Same as the table case above, with the two zoom slots also disabled, giving 14 icons.
		case CHROMIUM_TABLE:
			mToolbarIconDisabled[3] = true;
			mToolbarIconDisabled[4] = true;
			mToolbarIconDisabled[5] = true;
			mToolbarIconDisabled[6] = true;
			mToolbarIconDisabled[7] = true;
			mToolbarIconDisabled[8] = true;
			mToolbarIconDisabled[9] = true;
			mToolbarIconDisabled[10] = true;
			mToolbarIconDisabled[11] = true;
			mToolbarIconDisabled[12] = true;
			mToolbarIconDisabled[13] = true;
			// Table uses the same icon list as the other chart types.
		case CHROMIUM_TIME_CHART:
		case CHROMIUM_XY_CHART:
		case CHROMIUM_GAGE:
			mToolbarIconList = new TOOLBARBUTTON[mToolbarType.mIconCount];
			mToolbarIconList[0] = TOOLBARBUTTON.TBB_POINT;
			mToolbarIconList[1] = TOOLBARBUTTON.TBB_CAPTURE;
			mToolbarIconList[2] = TOOLBARBUTTON.TBB_MOVE;			
			mToolbarIconList[3] = TOOLBARBUTTON.TBB_ZOOM_FIT;
			mToolbarIconList[4] = TOOLBARBUTTON.TBB_SELECTION;
			mToolbarIconList[5] = TOOLBARBUTTON.TBB_DELETE;
			mToolbarIconList[6] = TOOLBARBUTTON.TBB_ANALYZE;
			mToolbarIconList[7] = TOOLBARBUTTON.TBB_GARBAGE;
			mToolbarIconList[8] = TOOLBARBUTTON.TBB_TABLE;
			mToolbarIconList[9] = TOOLBARBUTTON.TBB_SETTING;
			mToolbarIconList[10] = TOOLBARBUTTON.TBB_ZOOM_IN;
			mToolbarIconList[11] = TOOLBARBUTTON.TBB_ZOOM_OUT;
		    mToolbarIconList[12] = TOOLBARBUTTON.TBB_SCON_LEFT;
		    mToolbarIconList[13] = TOOLBARBUTTON.TBB_SCON_RIGHT;
			if(false == bSConEnable){
				mToolbarIconDisabled[12] = true;
				mToolbarIconDisabled[13] = true;
			}			
			break;
		default:
			break;
		}
		
		// Width fits two icon columns plus 10 px; height fits half the icon count in rows, with 3
		// px row gaps and 10 px spare. The product is taken before the division: 12 icons of
		// height 40 give 43*12/2+10 = 268.
		this.mToolbarWidth = TOOLBAR_ICON_WIDTH * 2 + 10;
		this.mToolbarHeight = (TOOLBAR_ICON_HEIGHT + 3) * mToolbarType.mIconCount/2 + 10;
		
		// The bitmap holds the whole toolbar even when it is taller than the screen; draw shows a
		// slice of it.
		mBitmapBuffer = Bitmap.createBitmap(mToolbarWidth, mToolbarHeight, Bitmap.Config.ARGB_8888);
		mToolbarCanvas = new Canvas(mBitmapBuffer);
	}
	
	public void setOnDataListener(OnDataListener listener){
	    mOnDataListener = listener;
	  }
	
	public void draw(Canvas canvas, Rect rect, int height, Paint paint){
				
		if(mToolbarIconInvalidate){
			updateCanvas();
			mToolbarIconInvalidate = false;
		}
		
		// Anchors the toolbar 30 px in from the right edge of rect. Its bottom is clipped to 40 px
		// above height when it would come within 30 px of it.
		this.mToolbarRect.left = rect.right - mToolbarWidth - 30;
		this.mToolbarRect.top = rect.top + TOOLBAR_HORIZONTAL_MARGIN;
		this.mToolbarRect.right = mToolbarRect.left + mToolbarWidth;
		this.mToolbarRect.bottom = mToolbarRect.top + mToolbarHeight;
		
		if( this.mToolbarRect.bottom > height - 30 ){
			this.mToolbarRect.bottom = height - 40;
		}
		
		canvas.drawRoundRect(mToolbarRect, 5, 5, paint);
		
		// scroll indicator when the toolbar is taller than the visible area
		if( (mToolbarRect.height()) < mToolbarHeight ){
			// The thumb is half the visible height and moves from top to bottom as the scroll goes
			// from 0 to its maximum. At scroll = mToolbarHeight - visible, its offset equals
			// visible/2.
			RectF tmp_r = new RectF();
			tmp_r.left = this.mToolbarRect.right + 2;
			tmp_r.right = tmp_r.left + 3;
			tmp_r.top = this.mToolbarRect.top + 2 + toolbar_scroll_y *( this.mToolbarRect.height()/2 /(mToolbarHeight - this.mToolbarRect.height()));
			tmp_r.bottom = tmp_r.top + this.mToolbarRect.height()/2;
			canvas.drawRoundRect(tmp_r, 3, 3, paint);
		}else{
			// Resetting here stops a stale offset from shifting the source slice once the whole
			// toolbar fits.
			toolbar_scroll_y = 0;
		}
		
		// The source slice starts at the scroll offset and matches the visible height, so the
		// bitmap is copied at 1:1 scale into mToolbarRect.
		Rect r = new Rect();
		r.left = 0;
		r.top = (int) toolbar_scroll_y;
		r.right =  this.mToolbarWidth;
		r.bottom = r.top +  (int) (mToolbarRect.height());
		
		canvas.drawBitmap(mBitmapBuffer, r, mToolbarRect, paint);
		return;
	}
	
	/**
	 * Returns the same RectF that draw rewrites on every frame, not a copy.
	 */
	public RectF getmToolbarRect(){
	    return mToolbarRect;
	}
	/**
	 * Lays the icons out row by row in two columns with 3 px gaps, so slot 5 lands in column 1,
	 * row 2. Disabled wins over pressed; disabled is looked up by slot, while pressed is looked up
	 * by button ordinal.
	 */
	private void updateCanvas(){
		int i;
		for(i=0; i < mToolbarIconList.length; i++){
			TOOLBARBUTTON index = mToolbarIconList[i];
			int x = (i%2) * (TOOLBAR_ICON_WIDTH + 3) + 3;
			int y = (i/2) * (TOOLBAR_ICON_HEIGHT + 3) + 10;
			
			if(true == mToolbarIconDisabled[i]){
				mToolbarCanvas.drawBitmap(index.mScaledBitmapDisable, x, y, null);
			}else if(mToolbarIconStateDown[index.ordinal()]) {
				mToolbarCanvas.drawBitmap(index.mScaledBitmapDown, x, y, null);
			}else{
				mToolbarCanvas.drawBitmap(index.mScaledBitmapUp, x, y, null);
			}
		}
	}
  
  /**
   * True only when move, selection or delete is both in the icon list and marked down.
   */
  public boolean isTouchEventByToolbars(){
  	for(int i=0; i < mToolbarIconList.length; i++){
			TOOLBARBUTTON index = mToolbarIconList[i];
  		if(true == mToolbarIconStateDown[index.ordinal()]){
  	  	if(TOOLBARBUTTON.TBB_MOVE == index
  	  	|| TOOLBARBUTTON.TBB_SELECTION == index
  	  	|| TOOLBARBUTTON.TBB_DELETE == index){
  	  		return true;
  	  	}
  	  }
  	}  	
    return false;
  }
    
  public boolean isSelectionEnable(){
	  return (mToolbarIconStateDown[TOOLBARBUTTON.TBB_SELECTION.ordinal()] || mToolbarIconStateDown[TOOLBARBUTTON.TBB_DELETE.ordinal()]);
  }
  
  /**
   * Returns 0 for selection and 1 otherwise, which covers delete and also the case where neither
   * is down.
   */
  public int getSelectionType(){
	  if(mToolbarIconStateDown[TOOLBARBUTTON.TBB_SELECTION.ordinal()]){
		  return 0;
	  }else{	  
		  return 1;
	  }
  }
  
	/**
	 * Makes the button with ordinal i the only highlighted icon. Each mode toggle is reset unless
	 * i is its own button, so a press on another button ends move, selection or erase mode. Only
	 * flags that actually change mark the bitmap dirty.
	 */
	public void clearState(int i){
		int j;
		boolean state;
		if(i != TOOLBARBUTTON.TBB_MOVE.ordinal()){
			mMoveButtonState = ButtonState.DESELECTED;
		}
		if(i != TOOLBARBUTTON.TBB_SELECTION.ordinal()){
			mAnalyzeButtonState = ButtonState.DESELECTED;
		}
		if(i != TOOLBARBUTTON.TBB_DELETE.ordinal()){
			mEraseChartButtonState = ButtonState.DESELECTED;
		}
		for(j=0; j < mToolbarIconList.length; j++){
			state = (mToolbarIconList[j].ordinal() == i) ? true:false;
			if(state != mToolbarIconStateDown[mToolbarIconList[j].ordinal()]){
				mToolbarIconStateDown[mToolbarIconList[j].ordinal()] = state;
				mToolbarIconInvalidate = true;
			}			
		}
		
		// The table highlight survives the exclusive reset while its toggle is on.
		if(mTableButtonState == ButtonState.SELECTED){
			for(j=0; j < mToolbarIconList.length; j++){
				if(TOOLBARBUTTON.TBB_TABLE.ordinal() == mToolbarIconList[j].ordinal()){
					mToolbarIconStateDown[mToolbarIconList[j].ordinal()] = true;
					mToolbarIconInvalidate = true;
				}
			}
		}
	}
	
	/**
	 * Full reset: all three mode toggles go off and TBB_POINT is highlighted; the table toggle is
	 * left as it is.
	 */
	public void clearState(){
		mAnalyzeButtonState = ButtonState.DESELECTED;
		mEraseChartButtonState = ButtonState.DESELECTED;
		mMoveButtonState = ButtonState.DESELECTED;
		clearState(TOOLBARBUTTON.TBB_POINT.ordinal());
	}

  /**
   * Returns true when the toolbar consumed the event.
   */
  public boolean onToolbarTouched(MotionEvent event){
    boolean ret = false;    
    int action = event.getAction() ;
    switch(action) {    
      case MotionEvent.ACTION_DOWN :         
        toolbar_oldX = event.getX(0);
        toolbar_oldY = event.getY(0);
        Log.e("kbm", "ACTION_DOWN (" + toolbar_oldX + "," + toolbar_oldY + ")");  
        if( mToolbarRect.contains( toolbar_oldX,  toolbar_oldY )){
          // The column comes from x, and the even slot index of the row comes from y plus the
          // scroll offset. With 40 px icons, an offset of (50, 100) gives column 1 and row 100/43
          // = 2, so slot 5. Slots past the icon count are ignored.
          int i = (int) (toolbar_oldX - mToolbarRect.left) / (TOOLBAR_ICON_WIDTH+3);
          int k = (int) (toolbar_oldY - mToolbarRect.top + toolbar_scroll_y) / (TOOLBAR_ICON_HEIGHT+3)*2;
          if( (i + k) < mToolbarType.mIconCount){
            onToolbarButtonPressed(mToolbarIconList[i+k]);
            }
          // Pressed is set even for disabled icons or empty slots, so a drag that starts there can
          // still scroll.
          mToolbarPressed = true;          
          toolbar_oldY = event.getRawY();  
          toolbar_down_rawY = toolbar_oldY;
          ret = true;  
          }
        else{          
          ret = false;
          }        
        break;  
      case MotionEvent.ACTION_UP:
        toolbar_oldX = event.getX(0);
        toolbar_oldY = event.getY(0);        
        boolean moved = toolbar_move_flg;
        if( mToolbarPressed && mToolbarRect.contains( toolbar_oldX,  toolbar_oldY) ){
          int i = (int) (toolbar_oldX - mToolbarRect.left) / (TOOLBAR_ICON_WIDTH+3);
          int k = (int) (toolbar_oldY - mToolbarRect.top + toolbar_scroll_y) / (TOOLBAR_ICON_HEIGHT+3)*2;
          mToolbarPressed = false;                    
          toolbar_move_flg = false;              
          // A disabled icon gets no click, but clearState undoes the highlight that the press
          // added.
          if( !moved && (i + k) < mToolbarType.mIconCount){
            if(false == mToolbarIconDisabled[i+k]){
	            onToolbarButtonClicked(mToolbarIconList[i+k]);
            } else {
            	clearState(); //update button state
            }
            }
          ret = true;            
          }
        else{          
          // A release outside the toolbar, or without an earlier press, just clears the gesture.
          toolbar_move_flg = false;
          mToolbarPressed = false;
          ret = false;
          }        
        break;      
      case MotionEvent.ACTION_MOVE  :
      {              
        // Dragging scrolls only when the toolbar is clipped.
        if( mToolbarRect.height() < mToolbarHeight ){
          if( mToolbarPressed ){
        	  
            // A finger moving up gives a positive delta, which scrolls deeper into the bitmap.
            float a = toolbar_oldY - event.getRawY();
            toolbar_oldY = event.getRawY();                
            toolbar_scroll_y += a;
            if( toolbar_scroll_y < 0 ){
            	toolbar_scroll_y = 0;
            	}
          
            if( toolbar_scroll_y > ( mToolbarHeight - mToolbarRect.height() )){
              toolbar_scroll_y = mToolbarHeight - mToolbarRect.height();
              }
          
            // Distance is measured from the press point, not from the last move, so a slow drag
            // still counts once its total passes the slop.
            if (Math.abs(toolbar_oldY - toolbar_down_rawY) > ViewConfiguration.get(grpView.getContext()).getScaledTouchSlop())
              toolbar_move_flg = true;
            grpView.invalidate();            
            ret = true;
            }
          else{
            ret = false;
        		}
          }
        else{
          ret = false;
          }
      } break;      
    }
    return ret;
    }

  /**
   * Gives highlight feedback as soon as a button is pressed. The table button shows point instead,
   * because its own highlight follows its toggle.
   */
  private void onToolbarButtonPressed(TOOLBARBUTTON button){
	  switch(button){
	  case TBB_TABLE:
		  clearState();
		  break;
	  default:
		  clearState(button.ordinal());
		  break;
	  }
	  grpView.invalidate();
  }
  
  public boolean GetToolbarButtonState(TOOLBARBUTTON button){
	  return mToolbarIconStateDown[button.ordinal()];
	  }
  
  /**
   * Move, selection and delete toggle their mode, and a second click returns to point. Table flips
   * its toggle and keeps point active, zoom in and out fall back to point, and the other buttons
   * become the sole highlight. The listener gets true only when a toggle switches to SELECTED.
   */
  public void onToolbarButtonClicked(TOOLBARBUTTON button){	  
	  boolean state = false;
		switch(button){
		case TBB_POINT:
			clearState();
			mAnalyzeButtonState = ButtonState.DESELECTED; 
			break;
		case TBB_MOVE:
			switch(mMoveButtonState){
			case SELECTED:
				mMoveButtonState = ButtonState.DESELECTED;
				clearState();
				break;
			case DESELECTED:
				mMoveButtonState = ButtonState.SELECTED;
				// clearState keeps mMoveButtonState here because the ordinal it keeps is move's
				// own.
				clearState(button.ordinal());
				state = true;
				break;
			}
			break;
		case TBB_SELECTION:
			switch(mAnalyzeButtonState){
			case SELECTED:
				mAnalyzeButtonState = ButtonState.DESELECTED;
				clearState();
				break;
			case DESELECTED:
				mAnalyzeButtonState = ButtonState.SELECTED;
				clearState(button.ordinal());
				state = true;
				break;
			}
			break;
		case TBB_PEN:
			clearState(button.ordinal());
			break;
		case TBB_DELETE:
			switch(mEraseChartButtonState){
			case SELECTED:
				mEraseChartButtonState = ButtonState.DESELECTED;
				clearState();
				break;
			case DESELECTED:
				mEraseChartButtonState = ButtonState.SELECTED;
				clearState(button.ordinal());
				state = true;
				break;
			}
			break;
		case TBB_TABLE:
			switch(mTableButtonState){
			case SELECTED:
				mTableButtonState = ButtonState.DESELECTED;
				break;
			case DESELECTED:
				mTableButtonState = ButtonState.SELECTED;
				state = true;
				break;
			}
			// Runs after the flip, so the table highlight follows the new toggle value.
			clearState();
			break;
		case TBB_SETTING:
			clearState(button.ordinal());
			break;
		case TBB_ZOOM_FIT:
			clearState(button.ordinal());
			break;
		case TBB_ZOOM_IN:
			clearState();
			break;
		case TBB_ZOOM_OUT:
			clearState();
			break;
		case TBB_GARBAGE:
			clearState(button.ordinal());
			break;
		case TBB_10:
			clearState(button.ordinal());
			break;
		case TBB_ANALYZE:
			clearState(button.ordinal());
			break;
		case TBB_CAPTURE:
			clearState(button.ordinal());
			
			break;
		case TBB_SCON_LEFT:
      clearState(button.ordinal());
      break;
		case TBB_SCON_RIGHT:
      clearState(button.ordinal());
      break;
		default:
			break;
		}
		grpView.invalidate();
		
		// The listener runs after invalidate and only if one is set; state stays false for
		// one-shot buttons.
		if(mOnDataListener != null){
			mOnDataListener.onClickHandler(button, state);
 		}
	}

  /**
   * Hit test against the rect from the last draw; before the first draw the rect is empty, so
   * nothing hits.
   */
  public boolean isContains(int x, int y) {
    return mToolbarRect.contains(x, y);
    }
}
