/*
 * Represents one floating bubble window: the main bubble (id 5) or a surrounding bubble, for which
 * ids 0 to 4 have their own layouts in configBubble. Each bubble is drawn from a bitmap, with an
 * optional app icon in a child ImageView. The (Context, int) constructor allocates the point lists
 * and inflates the icon view. It then calls initBubbleLayout, which decodes the bitmaps, sizes the
 * WindowManager parameters and calls configBubble to compute anchor points from SlydeApp's screen
 * size for the current orientation. After that, the three update methods rewrite mParams between
 * those anchor points and recompute mGrabRect, the enlarged hit area. Surrounding bubbles read the
 * main bubble's position from SlydeApp.mBubbleList at index 5.
 */
package privino.slyde;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class BubbleLayout extends LinearLayout{
	
	/**
	 * Private Settings preferences; initBubbleLayout reads BackgroundFlag from it to choose the
	 * background image.
	 */
	SharedPreferences settingsPref;
	
	public static final int BUBBLE_GAP = 60;//气泡间距
	public static final int BUBBLE_GRABABLE_RECT_OFFSET = 80;//瞄准范围偏移量
	//气泡吸附点的id号
	public static final int BUBBLE_POINT_ID_BASE = 0;
	
	/**
	 * Number of anchor points per list: backup, main and two sub points, indexed 0 to 3 by the ids
	 * below.
	 */
	public static final int BUBBLE_POINT_ID_MAX = 4;
	//气泡吸附点中的备份点id
	public static final int BUBBLE_BACKUPPOINT_ID = 0;
	//当size为4时，气泡吸附点中的主点id
	public static final int BUBBLE_MAINPOINT_ID = 1;
	
	/**
	 * For ids 0 to 4, the main point nudged by +BUBBLE_VIBRATE_OFFSET across the bubble's slide-in
	 * axis, set in configBubble.
	 */
	public static final int BUBBLE_SUBPOINT1_ID = 2;
	
	/**
	 * The same nudge in the negative direction; updateToSubPosition picks one of the pair by
	 * comparing positions with the main bubble.
	 */
	public static final int BUBBLE_SUBPOINT2_ID = 3;
	//气泡落点动画帧数
	public static final int BUBBLE_ANIMATION_NUM = 10;
	//气泡吸附后会有震动效果
	public static final int BUBBLE_VIBRATE_OFFSET = 5;
	//气泡移动的状态
	public static final int BUBBLE_MOVESTATE_BASE = 0;
	/**
	 * updateToBackPosition sets MAIN and updateToMainPosition sets SUB.
	 */
	public static final int BUBBLE_MOVESTATE_MAIN = 1;
	public static final int BUBBLE_MOVESTATE_SUB = 2;
	
	/**
	 * App icon that onDraw places into mImage on each draw once mIsReady is true.
	 */
	public Drawable mIcon;
	//气泡所链接的程序的名称
	public String mLinkAppName;
	//气泡layout本身的id标识，主气泡的id为5
	public int mId;
	//气泡吸附点的数组
	public ArrayList<Point> mPointList;
	//气泡在不同方向落点时动画的数据
	public ArrayList<Point> mAnimationPointListPortrait;//竖屏
	public ArrayList<Point> mAnimationPointListLandscape;//横屏
	/**
	 * Default Paint used for every bitmap draw in onDraw.
	 */
	public Paint mPaint;
	//气泡是否处于被按住的状态，会影响气泡的显示
	public boolean mIsPressed;
	//气泡的可瞄准范围
	public Rect mGrabRect;
	
	/**
	 * First child of the inflated bubble layout; it shows mIcon.
	 */
	public ImageView mImage;
	
	/**
	 * Starts false; while false, onDraw leaves mImage's drawable unchanged.
	 */
	public boolean mIsReady;
	
	/**
	 * Window position and size; with TOP|LEFT gravity, x and y are pixels from the screen's
	 * top-left corner and may be negative to park the bubble off-screen.
	 */
	public WindowManager.LayoutParams mParams;
	//气泡的移动状态
	public int mMoveState;
	/**
	 * Pressed image, drawn only for the main bubble while mIsPressed is true.
	 */
	public Bitmap mActiveBitmap;
	public Bitmap mBitmap;
	/**
	 * Taken from mBitmap's decoded size, not from mActiveBitmap.
	 */
	public int mWidth;
	public int mHeight;
	//气泡在不同屏幕方向的吸附点
	public ArrayList<Point> mPointListPortrait;//竖屏
	public ArrayList<Point> mPointListLandscape;//横屏
	
	public ViewParent view;
	
	/**
	 * Scales the 80-pixel grab margin to the screen width against a 720 (portrait) or 1280
	 * (landscape) reference, multiplying before the integer division; e.g. portrait width 1080
	 * gives 1080*80/720 = 120. It is evaluated once, when the bubble is created.
	 */
	public int mBubbleGrabableRectOffset = SlydeApp.mScreenWidth*BUBBLE_GRABABLE_RECT_OFFSET/(SlydeApp.mIsPortrait?720:1280);
	//移动状态中当隐藏主气泡是，主气泡在隐藏中起到一个辅助点的作用
	public boolean mIsMainBubbleHide = false;
	//气泡移入区域的动画透明度
	public float[] mAnimationAlpha = new float[BUBBLE_ANIMATION_NUM];
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Only the main bubble swaps to its pressed bitmap; other bubbles always draw mBitmap,
		// whatever mIsPressed holds.
		if(this.mId == 5)
		{
			canvas.drawBitmap(mIsPressed?mActiveBitmap:mBitmap, 0, 0, mPaint);
		}
		else
		{
			canvas.drawBitmap(mBitmap, 0, 0, mPaint);
		}
		// Setting the drawable here re-applies the icon on every redraw, so a new mIcon shows
		// after the next invalidate once mIsReady is true.
		if(mIsReady)
		{
			mImage.setImageDrawable(mIcon);
		}
	}
	
	@Override
    public boolean onTouchEvent(MotionEvent ev)
    {
		
		// Only DOWN and UP change the pressed flag, and each change calls invalidate so onDraw
		// picks the matching bitmap; any other action leaves it unchanged.
		switch(ev.getAction())
    	{
    	case MotionEvent.ACTION_DOWN:
    		
    		mIsPressed = true;
    		invalidate();
    		break;
    		
    	case MotionEvent.ACTION_UP:
    		mIsPressed = false;
    		invalidate();
    		break;

		default:
    		break;
    	}
		
		
		// Returning true for every event, DOWN included, keeps this view receiving the rest of the
		// gesture, so the UP that clears mIsPressed arrives here.
		return true;
    }
	
	/**
	 * Parks the bubble at its backup point and marks it MAIN. The main bubble takes the point from
	 * the list for the current orientation; any other bubble uses mPointList, which configBubble
	 * built for the orientation current when it ran.
	 */
	public void updateToBackPosition()
	{
		if(mId == 5)
    	{
    		if(SlydeApp.mIsPortrait)
    		{
    			mMoveState = BUBBLE_MOVESTATE_MAIN;
    			mParams.x = mPointListPortrait.get(BUBBLE_BACKUPPOINT_ID).x;
    			mParams.y = mPointListPortrait.get(BUBBLE_BACKUPPOINT_ID).y;
    			
    			// The grab rectangle is the bubble grown by the margin on every side; e.g. x=100,
    			// y=200, an 80x80 bubble and margin 120 give (-20, 80, 300, 400).
    			mGrabRect.set(mParams.x - mBubbleGrabableRectOffset, 
    					mParams.y - mBubbleGrabableRectOffset,
    					mParams.x + mWidth + mBubbleGrabableRectOffset, 
						mParams.y + mHeight+ mBubbleGrabableRectOffset);
    		}
    		else
    		{
    			mMoveState = BUBBLE_MOVESTATE_MAIN;
    			mParams.x = mPointListLandscape.get(BUBBLE_BACKUPPOINT_ID).x;
    			mParams.y = mPointListLandscape.get(BUBBLE_BACKUPPOINT_ID).y;
    			
    			mGrabRect.set(mParams.x - mBubbleGrabableRectOffset, 
    					mParams.y - mBubbleGrabableRectOffset,
    					mParams.x + mWidth + mBubbleGrabableRectOffset, 
    					mParams.y + mHeight+ mBubbleGrabableRectOffset);
    		}
    		
    	}
    	else
    	{
    		mMoveState = BUBBLE_MOVESTATE_MAIN;
			mParams.x = mPointList.get(BUBBLE_BACKUPPOINT_ID).x;
			mParams.y = mPointList.get(BUBBLE_BACKUPPOINT_ID).y;
			
			mGrabRect.set(mParams.x - mBubbleGrabableRectOffset, 
					mParams.y - mBubbleGrabableRectOffset,
					mParams.x + mWidth + mBubbleGrabableRectOffset, 
					mParams.y + mHeight + mBubbleGrabableRectOffset);
    	}
	}
	
	/**
	 * Moves the bubble onto its main point and marks it SUB; both branches read mPointList, whose
	 * main point configBubble set for the orientation current when it ran.
	 */
	public void updateToMainPosition()
	{
		if(SlydeApp.mIsPortrait)
		{
			mParams.x = mPointList.get(BUBBLE_MAINPOINT_ID).x;
			mParams.y = mPointList.get(BUBBLE_MAINPOINT_ID).y;
			mMoveState = BUBBLE_MOVESTATE_SUB;
			
			mGrabRect.set(mParams.x - mBubbleGrabableRectOffset, 
					mParams.y - mBubbleGrabableRectOffset,
					mParams.x + mWidth + mBubbleGrabableRectOffset, 
					mParams.y + mHeight+ mBubbleGrabableRectOffset);
			
		}
		else
		{
			mParams.x = mPointList.get(BUBBLE_MAINPOINT_ID).x;
			mParams.y = mPointList.get(BUBBLE_MAINPOINT_ID).y;
			mMoveState = BUBBLE_MOVESTATE_SUB;
			
			mGrabRect.set(mParams.x - mBubbleGrabableRectOffset, 
					mParams.y - mBubbleGrabableRectOffset,
					mParams.x + mWidth + mBubbleGrabableRectOffset, 
					mParams.y + mHeight + mBubbleGrabableRectOffset);
		}
	}
	
	/**
	 * Pushes the bubble just past the right edge in portrait or the bottom edge in landscape. The
	 * same coordinate goes into the view's position, mParams, mPointList's backup point and the
	 * current orientation's backup point. A later updateToBackPosition, or configBubble for the
	 * main bubble, therefore returns to this hidden spot rather than the old one.
	 */
	public void hideMainBubble()
	{
		if(SlydeApp.mIsPortrait)
		{
			this.setX(SlydeApp.mScreenWidth);
			
			mPointList.get(BUBBLE_BACKUPPOINT_ID).x = SlydeApp.mScreenWidth;
			
			mParams.x = SlydeApp.mScreenWidth;
			
			mPointListPortrait.get(BUBBLE_BACKUPPOINT_ID).x = SlydeApp.mScreenWidth;
		}
		else
		{
			this.setY(SlydeApp.mScreenHeight);
			
			mPointList.get(BUBBLE_BACKUPPOINT_ID).y = SlydeApp.mScreenHeight;
			
			mParams.y = SlydeApp.mScreenHeight;
			
			mPointListLandscape.get(BUBBLE_BACKUPPOINT_ID).y = SlydeApp.mScreenHeight;
		}
	}
	
	/**
	 * For the main bubble, shifts mParams by the given offset. Any other bubble snaps each axis to
	 * a point chosen by where it sits against the main bubble (SlydeApp.mBubbleList index 5):
	 * greater picks sub point 2, smaller picks sub point 1, equal picks the main point. Either way
	 * mGrabRect follows the new position.
	 */
	public void updateToSubPosition(int offsetX, int offsetY)//補助點符合
	{
		if(mId == 5)
		{
			// Subtracts, so a positive offset moves the main bubble left or up.
			mParams.x -= offsetX;
			mParams.y -= offsetY;
			
			mGrabRect.set(mParams.x - mBubbleGrabableRectOffset, 
					mParams.y - mBubbleGrabableRectOffset,
					mParams.x + mWidth + mBubbleGrabableRectOffset, 
					mParams.y + mHeight+ mBubbleGrabableRectOffset);
		}
		else
		{
			// Example: with a main point x of 300, the sub points hold 305 and 295, and a bubble
			// whose x exceeds the main bubble's x moves to 295. On the axis with no nudge all
			// three points share one value, so that coordinate ends on the main point's value.
			if(mParams.x > SlydeApp.mBubbleList.get(5).mParams.x)
			{
				mParams.x = mPointList.get(BUBBLE_SUBPOINT2_ID).x;
			}
			else if(mParams.x < SlydeApp.mBubbleList.get(5).mParams.x)
			{
				mParams.x = mPointList.get(BUBBLE_SUBPOINT1_ID).x;
			}
			else
			{
				mParams.x = mPointList.get(BUBBLE_MAINPOINT_ID).x;
			}
			
			if(mParams.y > SlydeApp.mBubbleList.get(5).mParams.y)
			{
				mParams.y = mPointList.get(BUBBLE_SUBPOINT2_ID).y;
			}
			else if(mParams.y < SlydeApp.mBubbleList.get(5).mParams.y)
			{
				mParams.y = mPointList.get(BUBBLE_SUBPOINT1_ID).y;
			}
			else
			{
				mParams.y = mPointList.get(BUBBLE_MAINPOINT_ID).y;
			}
			
			mGrabRect.set(mParams.x - mBubbleGrabableRectOffset, 
					mParams.y - mBubbleGrabableRectOffset,
					mParams.x + mWidth + mBubbleGrabableRectOffset, 
					mParams.y + mHeight+ mBubbleGrabableRectOffset);
		}
	}
	
	/**
	 * 配置气泡
	 */
	public void configBubble()
	{
	       // Sets the four anchor points for ids 0 to 4, plus the ten slide-in animation frames
	       // for the current orientation, from SlydeApp's screen size and this bubble's mWidth and
	       // mHeight, so it must run after those are known. Each layout parks the backup point
	       // just off one screen edge and puts the main point one or two bubble lengths inward.
	       // The main bubble only sets backup points and mParams.
	       switch(mId)
			{
			//次气泡
			    case BUBBLE_POINT_ID_BASE:
			    	// Id 0 portrait: the backup is centred horizontally, two bubble heights above
			    	// the top, and the main point is two heights lower, so it lands at y = 0.
			    	if(SlydeApp.mIsPortrait)
					{
						mPointList.get(BUBBLE_BACKUPPOINT_ID).x = (SlydeApp.mScreenWidth-mWidth)/2;
						mPointList.get(BUBBLE_BACKUPPOINT_ID).y = 0-mHeight*2;
						mPointList.get(BUBBLE_MAINPOINT_ID).x = mPointList.get(0).x;
						mPointList.get(BUBBLE_MAINPOINT_ID).y = mPointList.get(0).y+mHeight*2;
						
						// The sub points sit 5 pixels either side of the main point horizontally,
						// across the vertical slide-in path.
						mPointList.get(BUBBLE_SUBPOINT1_ID).x = mPointList.get(1).x+BUBBLE_VIBRATE_OFFSET;
						mPointList.get(BUBBLE_SUBPOINT1_ID).y = mPointList.get(1).y;
						mPointList.get(BUBBLE_SUBPOINT2_ID).x = mPointList.get(1).x-BUBBLE_VIBRATE_OFFSET;
						mPointList.get(BUBBLE_SUBPOINT2_ID).y = mPointList.get(1).y;
						// Frame i lies i steps from backup toward main, with the step truncated
						// first; e.g. height 100 gives a 200-pixel path, a step of 200/9 = 22, and
						// frames at -200, -178 ... -2.
						for(int i = 0; i < BUBBLE_ANIMATION_NUM; i++)
						{
							mAnimationPointListPortrait.get(i).x = mPointList.get(BUBBLE_BACKUPPOINT_ID).x;
							mAnimationPointListPortrait.get(i).y = mPointList.get(BUBBLE_BACKUPPOINT_ID).y + 
									(mPointList.get(BUBBLE_MAINPOINT_ID).y - mPointList.get(BUBBLE_BACKUPPOINT_ID).y)/(BUBBLE_ANIMATION_NUM-1)*i;
						}
					}
					else
					{
						// Id 0 landscape: the backup is one width past the left edge and centred
						// vertically; the main point lands at x = 0.
						mPointList.get(BUBBLE_BACKUPPOINT_ID).x = -mWidth;
						mPointList.get(BUBBLE_BACKUPPOINT_ID).y = (SlydeApp.mScreenHeight-mHeight)/2;
						mPointList.get(BUBBLE_MAINPOINT_ID).x = mPointList.get(0).x+mWidth;
						mPointList.get(BUBBLE_MAINPOINT_ID).y = mPointList.get(0).y;
						
						mPointList.get(BUBBLE_SUBPOINT1_ID).x = mPointList.get(1).x;
						mPointList.get(BUBBLE_SUBPOINT1_ID).y = mPointList.get(1).y + BUBBLE_VIBRATE_OFFSET;
						mPointList.get(BUBBLE_SUBPOINT2_ID).x = mPointList.get(1).x;
						mPointList.get(BUBBLE_SUBPOINT2_ID).y = mPointList.get(1).y - BUBBLE_VIBRATE_OFFSET;
						for(int i = 0; i < BUBBLE_ANIMATION_NUM; i++)
						{
							mAnimationPointListLandscape.get(i).y = mPointList.get(BUBBLE_BACKUPPOINT_ID).y;
							mAnimationPointListLandscape.get(i).x = mPointList.get(BUBBLE_BACKUPPOINT_ID).x + 
									(mPointList.get(BUBBLE_MAINPOINT_ID).x - mPointList.get(BUBBLE_BACKUPPOINT_ID).x)/(BUBBLE_ANIMATION_NUM-1)*i;
						}
					}
				
				break;
				
				// Id 1 slides in from the left at a quarter of the screen height in portrait, or
				// down from the top at a quarter of the width in landscape.
				case BUBBLE_POINT_ID_BASE+1:
					if(SlydeApp.mIsPortrait)
					{
						mPointList.get(BUBBLE_BACKUPPOINT_ID).x = 0-mWidth;
						// E.g. screen height 1280 and bubble height 80 give 320 - 40 = 280, which
						// centres the bubble on the quarter line.
						mPointList.get(BUBBLE_BACKUPPOINT_ID).y = SlydeApp.mScreenHeight/4-mHeight/2;
						mPointList.get(BUBBLE_MAINPOINT_ID).x = mPointList.get(0).x+mWidth;
						mPointList.get(BUBBLE_MAINPOINT_ID).y = mPointList.get(0).y;
						
						mPointList.get(BUBBLE_SUBPOINT1_ID).x = mPointList.get(1).x;
						mPointList.get(BUBBLE_SUBPOINT1_ID).y = mPointList.get(1).y + BUBBLE_VIBRATE_OFFSET;
						mPointList.get(BUBBLE_SUBPOINT2_ID).x = mPointList.get(1).x;
						mPointList.get(BUBBLE_SUBPOINT2_ID).y = mPointList.get(1).y - BUBBLE_VIBRATE_OFFSET;
						for(int i = 0; i < BUBBLE_ANIMATION_NUM; i++)
						{
							mAnimationPointListPortrait.get(i).y = mPointList.get(BUBBLE_BACKUPPOINT_ID).y;
							mAnimationPointListPortrait.get(i).x = mPointList.get(BUBBLE_BACKUPPOINT_ID).x + 
									(mPointList.get(BUBBLE_MAINPOINT_ID).x - mPointList.get(BUBBLE_BACKUPPOINT_ID).x)/(BUBBLE_ANIMATION_NUM-1)*i;
						}
					}
					else
					{
						mPointList.get(BUBBLE_BACKUPPOINT_ID).x = SlydeApp.mScreenWidth/4-mWidth/2;
						mPointList.get(BUBBLE_BACKUPPOINT_ID).y = -mHeight;
						mPointList.get(BUBBLE_MAINPOINT_ID).x = mPointList.get(0).x;
						mPointList.get(BUBBLE_MAINPOINT_ID).y = mPointList.get(0).y+mHeight;
						
						mPointList.get(BUBBLE_SUBPOINT1_ID).x = mPointList.get(1).x + BUBBLE_VIBRATE_OFFSET;
						mPointList.get(BUBBLE_SUBPOINT1_ID).y = mPointList.get(1).y;
						mPointList.get(BUBBLE_SUBPOINT2_ID).x = mPointList.get(1).x - BUBBLE_VIBRATE_OFFSET;
						mPointList.get(BUBBLE_SUBPOINT2_ID).y = mPointList.get(1).y;
						
						for(int i = 0; i < BUBBLE_ANIMATION_NUM; i++)
						{
							mAnimationPointListLandscape.get(i).x = mPointList.get(BUBBLE_BACKUPPOINT_ID).x;
							mAnimationPointListLandscape.get(i).y = mPointList.get(BUBBLE_BACKUPPOINT_ID).y + 
									(mPointList.get(BUBBLE_MAINPOINT_ID).y - mPointList.get(BUBBLE_BACKUPPOINT_ID).y)/(BUBBLE_ANIMATION_NUM-1)*i;
						}
					}
					break;
					
				// Id 2 comes from the left at mid-height in portrait, or from the top at mid-width
				// in landscape.
				case BUBBLE_POINT_ID_BASE+2:
					if(SlydeApp.mIsPortrait)
					{
						mPointList.get(BUBBLE_BACKUPPOINT_ID).x = 0-mWidth;
						mPointList.get(BUBBLE_BACKUPPOINT_ID).y = (SlydeApp.mScreenHeight-mHeight)/2;
						mPointList.get(BUBBLE_MAINPOINT_ID).x = mPointList.get(0).x+mWidth;
						mPointList.get(BUBBLE_MAINPOINT_ID).y = mPointList.get(0).y;
						
						mPointList.get(BUBBLE_SUBPOINT1_ID).x = mPointList.get(1).x;
						mPointList.get(BUBBLE_SUBPOINT1_ID).y = mPointList.get(1).y + BUBBLE_VIBRATE_OFFSET;
						mPointList.get(BUBBLE_SUBPOINT2_ID).x = mPointList.get(1).x;
						mPointList.get(BUBBLE_SUBPOINT2_ID).y = mPointList.get(1).y - BUBBLE_VIBRATE_OFFSET;
						for(int i = 0; i < BUBBLE_ANIMATION_NUM; i++)
						{
							mAnimationPointListPortrait.get(i).y = mPointList.get(BUBBLE_BACKUPPOINT_ID).y;
							mAnimationPointListPortrait.get(i).x = mPointList.get(BUBBLE_BACKUPPOINT_ID).x + 
									(mPointList.get(BUBBLE_MAINPOINT_ID).x - mPointList.get(BUBBLE_BACKUPPOINT_ID).x)/(BUBBLE_ANIMATION_NUM-1)*i;
						}
					}
					else
					{
						mPointList.get(BUBBLE_BACKUPPOINT_ID).x = (SlydeApp.mScreenWidth-mWidth)/2;
						mPointList.get(BUBBLE_BACKUPPOINT_ID).y = -mHeight;
						// Index 1 is BUBBLE_MAINPOINT_ID, so this puts the main point one height
						// below the backup: y = -h + h = 0.
						mPointList.get(1).x = mPointList.get(BUBBLE_BACKUPPOINT_ID).x;
						mPointList.get(1).y = mPointList.get(0).y+mHeight;
						
						mPointList.get(BUBBLE_SUBPOINT1_ID).x = mPointList.get(1).x + BUBBLE_VIBRATE_OFFSET;
						mPointList.get(BUBBLE_SUBPOINT1_ID).y = mPointList.get(1).y;
						mPointList.get(BUBBLE_SUBPOINT2_ID).x = mPointList.get(1).x - BUBBLE_VIBRATE_OFFSET;
						mPointList.get(BUBBLE_SUBPOINT2_ID).y = mPointList.get(1).y;
						
						for(int i = 0; i < BUBBLE_ANIMATION_NUM; i++)
						{
							mAnimationPointListLandscape.get(i).x = mPointList.get(BUBBLE_BACKUPPOINT_ID).x;
							mAnimationPointListLandscape.get(i).y = mPointList.get(BUBBLE_BACKUPPOINT_ID).y + 
									(mPointList.get(BUBBLE_MAINPOINT_ID).y - mPointList.get(BUBBLE_BACKUPPOINT_ID).y)/(BUBBLE_ANIMATION_NUM-1)*i;
						}
					}
					break;
					
				// Id 3 comes from the left at three quarters of the height in portrait, or from
				// the top at three quarters of the width in landscape.
				case BUBBLE_POINT_ID_BASE+3:
					if(SlydeApp.mIsPortrait)
					{
						mPointList.get(BUBBLE_BACKUPPOINT_ID).x = 0-mWidth;
						// Float multiply, then truncate; e.g. height 1280 and bubble height 80
						// give 960 - 40 = 920.
						mPointList.get(BUBBLE_BACKUPPOINT_ID).y = (int)(SlydeApp.mScreenHeight*0.75f)-mHeight/2;
						mPointList.get(BUBBLE_MAINPOINT_ID).x = mPointList.get(0).x+mWidth;
						mPointList.get(BUBBLE_MAINPOINT_ID).y = mPointList.get(0).y;
						
						mPointList.get(BUBBLE_SUBPOINT1_ID).x = mPointList.get(1).x;
						mPointList.get(BUBBLE_SUBPOINT1_ID).y = mPointList.get(1).y + BUBBLE_VIBRATE_OFFSET;
						mPointList.get(BUBBLE_SUBPOINT2_ID).x = mPointList.get(1).x;
						mPointList.get(BUBBLE_SUBPOINT2_ID).y = mPointList.get(1).y - BUBBLE_VIBRATE_OFFSET;
						for(int i = 0; i < BUBBLE_ANIMATION_NUM; i++)
						{
							Point point = new Point();
							mAnimationPointListPortrait.get(i).y = mPointList.get(BUBBLE_BACKUPPOINT_ID).y;
							mAnimationPointListPortrait.get(i).x = mPointList.get(BUBBLE_BACKUPPOINT_ID).x + 
									(mPointList.get(BUBBLE_MAINPOINT_ID).x - mPointList.get(BUBBLE_BACKUPPOINT_ID).x)/(BUBBLE_ANIMATION_NUM-1)*i;
							mAnimationPointListPortrait.add(point);
						}
					}
					else
					{
						// The integer division happens before the multiply; e.g. width 1280 and
						// bubble width 80 give 1280/4*3 - 40 = 920.
						mPointList.get(BUBBLE_BACKUPPOINT_ID).x = SlydeApp.mScreenWidth/4*3-mWidth/2;
						mPointList.get(BUBBLE_BACKUPPOINT_ID).y = -mHeight;
						mPointList.get(1).x = mPointList.get(BUBBLE_BACKUPPOINT_ID).x;
						mPointList.get(1).y = mPointList.get(0).y+mHeight;
						mPointList.get(BUBBLE_SUBPOINT1_ID).x = mPointList.get(1).x + BUBBLE_VIBRATE_OFFSET;
						mPointList.get(BUBBLE_SUBPOINT1_ID).y = mPointList.get(1).y;
						mPointList.get(BUBBLE_SUBPOINT2_ID).x = mPointList.get(1).x - BUBBLE_VIBRATE_OFFSET;
						mPointList.get(BUBBLE_SUBPOINT2_ID).y = mPointList.get(1).y;
						
						for(int i = 0; i < BUBBLE_ANIMATION_NUM; i++)
						{
							mAnimationPointListLandscape.get(i).x = mPointList.get(BUBBLE_BACKUPPOINT_ID).x;
							mAnimationPointListLandscape.get(i).y = mPointList.get(BUBBLE_BACKUPPOINT_ID).y + 
									(mPointList.get(BUBBLE_MAINPOINT_ID).y - mPointList.get(BUBBLE_BACKUPPOINT_ID).y)/(BUBBLE_ANIMATION_NUM-1)*i;
						}
					}
					break;
					
				// Id 4 rises from below in portrait, or slides in from the right in landscape.
				case BUBBLE_POINT_ID_BASE+4:
					if(SlydeApp.mIsPortrait)
					{
						mPointList.get(BUBBLE_BACKUPPOINT_ID).x = (SlydeApp.mScreenWidth-mWidth)/2;
						// The backup starts half a bubble below the bottom edge and the main point
						// two heights higher; e.g. screen height 1280 and bubble height 80 give a
						// backup y of 1320 and a main y of 1160.
						mPointList.get(BUBBLE_BACKUPPOINT_ID).y = SlydeApp.mScreenHeight+mHeight/2;
						mPointList.get(BUBBLE_MAINPOINT_ID).x = mPointList.get(0).x;
						mPointList.get(BUBBLE_MAINPOINT_ID).y = mPointList.get(0).y-mHeight*2;
						
						mPointList.get(BUBBLE_SUBPOINT1_ID).x = mPointList.get(1).x+BUBBLE_VIBRATE_OFFSET;
						mPointList.get(BUBBLE_SUBPOINT1_ID).y = mPointList.get(1).y;
						mPointList.get(BUBBLE_SUBPOINT2_ID).x = mPointList.get(1).x-BUBBLE_VIBRATE_OFFSET;
						mPointList.get(BUBBLE_SUBPOINT2_ID).y = mPointList.get(1).y;
						for(int i = 0; i < BUBBLE_ANIMATION_NUM; i++)
						{
							mAnimationPointListPortrait.get(i).x = mPointList.get(BUBBLE_BACKUPPOINT_ID).x;
							mAnimationPointListPortrait.get(i).y = mPointList.get(BUBBLE_BACKUPPOINT_ID).y + 
									(mPointList.get(BUBBLE_MAINPOINT_ID).y - mPointList.get(BUBBLE_BACKUPPOINT_ID).y)/(BUBBLE_ANIMATION_NUM-1)*i;
						}
					}
					else
					{
						// The backup is just past the right edge, and the main point is one width
						// left of it, so the bubble's right side lines up with the screen edge.
						mPointList.get(BUBBLE_BACKUPPOINT_ID).x = SlydeApp.mScreenWidth;
						mPointList.get(BUBBLE_BACKUPPOINT_ID).y = (SlydeApp.mScreenHeight-mHeight)/2;
						mPointList.get(BUBBLE_MAINPOINT_ID).x = mPointList.get(0).x-mWidth;
						mPointList.get(BUBBLE_MAINPOINT_ID).y = mPointList.get(0).y;
						
						mPointList.get(BUBBLE_SUBPOINT1_ID).x = mPointList.get(1).x;
						mPointList.get(BUBBLE_SUBPOINT1_ID).y = mPointList.get(1).y + BUBBLE_VIBRATE_OFFSET;
						mPointList.get(BUBBLE_SUBPOINT2_ID).x = mPointList.get(1).x;
						mPointList.get(BUBBLE_SUBPOINT2_ID).y = mPointList.get(1).y - BUBBLE_VIBRATE_OFFSET;
						for(int i = 0; i < BUBBLE_ANIMATION_NUM; i++)
						{
							mAnimationPointListLandscape.get(i).y = mPointList.get(BUBBLE_BACKUPPOINT_ID).y;
							mAnimationPointListLandscape.get(i).x = mPointList.get(BUBBLE_BACKUPPOINT_ID).x + 
									(mPointList.get(BUBBLE_MAINPOINT_ID).x - mPointList.get(BUBBLE_BACKUPPOINT_ID).x)/(BUBBLE_ANIMATION_NUM-1)*i;
						}
					}
					break;
					
			    //主气泡
			    case 5:
			    	// A backup point still at (0, 0), as the constructor's new Point leaves it, is
			    	// taken to mean the main bubble is not yet placed, so both orientations'
			    	// backup points are computed now; otherwise the stored point for the current
			    	// orientation is reused.
			    	if(mPointList.get(0).x == 0 && mPointList.get(0).y == 0)
			    	{
			    		if(SlydeApp.mIsPortrait)
			    		{
			    			// The other orientation's point uses the swapped screen dimensions,
			    			// since its width is this orientation's height.
			    			mPointListLandscape.get(BUBBLE_BACKUPPOINT_ID).x = SlydeApp.mScreenHeight/2;
			    			mPointListLandscape.get(BUBBLE_BACKUPPOINT_ID).y = SlydeApp.mScreenWidth-mWidth;
			    			// Portrait start: at the right edge with half the bubble off-screen,
			    			// at mid-height; e.g. width 720 and bubble width 80 give x 680.
			    			mPointListPortrait.get(BUBBLE_BACKUPPOINT_ID).x = SlydeApp.mScreenWidth-mWidth/2;
			    			mPointListPortrait.get(BUBBLE_BACKUPPOINT_ID).y = SlydeApp.mScreenHeight/2;
			    			
			    			mPointList.get(0).x = mPointListPortrait.get(0).x;
			    			mPointList.get(0).y = mPointListPortrait.get(0).y;
			    			mParams.x = mPointListPortrait.get(0).x;
			    			mParams.y = mPointListPortrait.get(0).y;
			    		}
			    		else
			    		{
			    			mPointListLandscape.get(BUBBLE_BACKUPPOINT_ID).x = SlydeApp.mScreenWidth/2;
			    			mPointListLandscape.get(BUBBLE_BACKUPPOINT_ID).y = SlydeApp.mScreenHeight-mHeight;
			    			mPointListPortrait.get(BUBBLE_BACKUPPOINT_ID).x = SlydeApp.mScreenHeight-mHeight/2;
			    			mPointListPortrait.get(BUBBLE_BACKUPPOINT_ID).y = SlydeApp.mScreenWidth/2;
			    			
			    			mPointList.get(0).x = mPointListLandscape.get(0).x;
			    			mPointList.get(0).y = mPointListLandscape.get(0).y;
			    			mParams.x = mPointListLandscape.get(0).x;
			    			mParams.y = mPointListLandscape.get(0).y;
			    		}
			    	}
			    	else
			    	{
			    		// Already placed: keep the stored backup point, which may be the hidden
			    		// spot from hideMainBubble, and only restore mParams from it.
			    		if(SlydeApp.mIsPortrait)
			    		{
			    			mParams.x = mPointListPortrait.get(0).x;
			    			mParams.y = mPointListPortrait.get(0).y;
			    		}
			    		else
			    		{
			    			mParams.x = mPointListLandscape.get(0).x;
			    			mParams.y = mPointListLandscape.get(0).y;
			    		}
			    	}
			    	break;
			    	
			    default:
			    	break;
			}
	       
	       // Surrounding bubbles start parked at their off-screen backup point.
	       if(mId != 5)
	      {
	    	   mParams.x = mPointList.get(0).x;
		       mParams.y = mPointList.get(0).y;
	       }
	       
	       // Rebuilt last so the hit area matches the final mParams for every id, the main bubble
	       // included.
	       mGrabRect.set(mParams.x - mBubbleGrabableRectOffset, 
					mParams.y - mBubbleGrabableRectOffset,
					mParams.x + mWidth + mBubbleGrabableRectOffset, 
					mParams.y + mHeight+ mBubbleGrabableRectOffset);
	}
	
	/**
	 * Loads only the preferences; the point lists, mParams, mGrabRect and bitmaps stay null, so
	 * the position and draw methods need the (Context, int) constructor.
	 */
	public BubbleLayout(Context context) {
		super(context);
		
		settingsPref = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);
	}
	
    /**
     * Order matters: the lists and mGrabRect must exist before initBubbleLayout runs, because its
     * configBubble indexes the points and sets the rectangle.
     */
    public BubbleLayout(Context context, int id)
    {
        super(context);

        settingsPref = context.getSharedPreferences("Settings", Context.MODE_PRIVATE);        
        
    	mId = id;
    	
    	mIsReady = false;
    	
    	mLinkAppName = new String();
    	
    	mPointList = new ArrayList<Point>();
    	mAnimationPointListPortrait = new ArrayList<Point>();
    	mAnimationPointListLandscape = new ArrayList<Point>();
    	
    	mPointListPortrait = new ArrayList<Point>();
    	mPointListLandscape = new ArrayList<Point>();
    	
    	// Four fresh points per list, all at (0, 0); the main bubble's configBubble relies on that
    	// origin to detect its first placement.
    	for(int i = 0; i < BUBBLE_POINT_ID_MAX; i++)
    	{
    		Point point = new Point();
    		Point point1 = new Point();
    		Point point2 = new Point();
    		mPointList.add(point);
    		mPointListPortrait.add(point1);
    		mPointListLandscape.add(point2);
    		
    	}
    	
    	for(int i = 0; i < BUBBLE_ANIMATION_NUM; i++)
    	{
    		// Alpha rises in steps of about 1/9, from 0 at frame 0 to roughly 1.0 at frame 9.
    		mAnimationAlpha[i] = 0.11111111f * i;
    		Point point = new Point();
    		Point point1 = new Point();
    		mAnimationPointListPortrait.add(point);
    		mAnimationPointListLandscape.add(point1);
    	}
    	
    	mPaint = new Paint();
    	
    	mIsPressed = false;
    	
    	mMoveState = BUBBLE_MOVESTATE_MAIN;
    	
    	mGrabRect = new Rect();
    	
    	// A LinearLayout skips onDraw by default; the bubble draws its bitmap there.
    	setWillNotDraw(false);
    	
    	// Inflation attaches the layout to this view, and the cast below requires the first child
    	// it adds to be an ImageView.
    	LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	inflater.inflate(R.layout.bubble, this, true);
    	
    	mImage = (ImageView) this.getChildAt(0);
    	
    	initBubbleLayout();
    }
    
    /**
     * 初始化Bubble
     * 准备所需要的所需数据
     */
    public void initBubbleLayout()
    {
    	// Only the mBitmap decode gets this options object, so its outWidth and outHeight give the
    	// bubble's size.
    	BitmapFactory.Options opt = new BitmapFactory.Options();
    	mActiveBitmap = BitmapFactory.decodeResource(getResources(), 
    			(mId == 5)?R.drawable.pressed_main_bubble:R.drawable.button_add_app_pressed);
    	// Surrounding bubbles use the blank button image unless BackgroundFlag is stored as false,
    	// which selects the transparent image; the main bubble always uses main_bubble.
    	if(settingsPref.contains("BackgroundFlag"))
    	{
    		if(settingsPref.getBoolean("BackgroundFlag", false))
    		{
    			mBitmap = BitmapFactory.decodeResource(getResources(), (mId == 5)?R.drawable.main_bubble:R.drawable.button_button_blank, opt);
    		}
    		else
    		{
    			mBitmap = BitmapFactory.decodeResource(getResources(), (mId == 5)?R.drawable.main_bubble:R.drawable.transparent, opt);
    		}
    	}
    	else
    	{
    		mBitmap = BitmapFactory.decodeResource(getResources(), (mId == 5)?R.drawable.main_bubble:R.drawable.button_button_blank, opt);
    	}

    	mWidth = opt.outWidth;
    	mHeight = opt.outHeight;
       
    	// A phone-type overlay window sized to the bitmap; FLAG_NOT_FOCUSABLE leaves key input to
    	// other windows, and FLAG_LAYOUT_NO_LIMITS lets the window extend past the screen, where
    	// the backup points lie.
    	mParams = new WindowManager.LayoutParams(mWidth, mHeight, 
		    							WindowManager.LayoutParams.TYPE_PHONE,
										WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
										WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
										PixelFormat.TRANSLUCENT);
        mParams.gravity = Gravity.TOP | Gravity.LEFT;
		
        // Runs last because it needs mWidth, mHeight and mParams from above.
        configBubble();
    }
}
