/*
 * Frame layout that, after its normal child layout, re-lays out an attached game view as the
 * largest centered 3:2 rectangle, or 2:3 when the frame is not wider than it is tall.
 */
package net.priletec.newdotquest;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import net.priletec.gamelib.GameGLView;

public class GFlameLayout extends FrameLayout{
	GameGLView gameView = null;
	double longRatio = 3.0; // (width)3 : (height)2
	double shortRatio = 2.0;
	
	public GFlameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void fitGameView(){
		// Calculate size of the game view
		double tn; // ratio
		int gwidth, gheight; // game view size

		if(getWidth() > getHeight()){
			// Example: a 1920x1080 frame gives tn = min(640, 540) = 540, so the view is 1620x1080
			// with 150 pixels left free on each side.
			tn = Math.min(getWidth() / longRatio, getHeight() / shortRatio);
			gwidth = (int)(tn * longRatio);
			gheight = (int)(tn * shortRatio);
		}else{
			tn = Math.min(getWidth() / shortRatio, getHeight() / longRatio);
			gwidth = (int)(tn * shortRatio);
			gheight = (int)(tn * longRatio);
		}

		// Fit in the center
		if(gameView != null){
			int gl = (getWidth() - gwidth) / 2;
			int gr = gl + gwidth;
			int gt = (getHeight() - gheight) / 2;
			int gb = gt + gheight;
			gameView.layout(gl, gt, gr, gb);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// Runs after super so that the game view's centered bounds replace the ones the frame just
		// gave it.
		fitGameView();
	}

	void setGameView(GameGLView gview){
		 gameView = gview;
	}
}
