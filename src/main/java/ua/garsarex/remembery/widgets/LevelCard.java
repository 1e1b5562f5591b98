/*
 * Level tile for the game menu that stacks three children in a ViewAnimator: a completed tile with
 * an optional highscore, an open tile and a bordered locked tile. It flips between them. The
 * constructors only store the position, context and highscore, so init must run before any other
 * method; init builds the children in the order that COMPLETED, OPENED and LOCKED index.
 * showCompletedLevel, showOpenedLevel and lockLevel set the flip direction through
 * configAnimations and then switch the child. Releasing a touch runs click, which zooms the tile
 * with a sound for the completed and opened tiles or shakes the locked one. Because onTouch
 * returns false, the click listener then passes the position to GameMenuActivity.startGame.
 */
package ua.garsarex.remembery.widgets;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewAnimator;

import ua.garsarex.remembery.R;
import ua.garsarex.remembery.SoundApp;
import ua.garsarex.remembery.activities.GameMenuActivity;
import ua.garsarex.remembery.animation.FlipAnimation;
import ua.garsarex.remembery.animation.FlipAnimationIn;
import ua.garsarex.remembery.animation.FlipAnimationOut;
import ua.garsarex.remembery.utils.ColorUtils;

/*A level button in the game menu which shows the level as completed, opened or locked.
 * ViewAnimator is used to switch between these three states.
 * A click on it asks the GameMenuActivity to start the level.
 */

@SuppressLint("ViewConstructor")
public class LevelCard<T> extends ViewAnimator implements View.OnTouchListener{

	private int CARDS_COLOR = 0xFF0F9D58;
	
	/**
	 * These indices hold only because init adds the completed, opened and locked children in
	 * exactly this order; reordering those addView calls would break every setDisplayedChild call
	 * here.
	 */
	public static final int COMPLETED = 0; // which view the flipper is showing (0 = first element)
	public static final int OPENED = 1; // which view the flipper is showing (1 = second element)
	public static final int LOCKED = 2; // which view the flipper is showing (2 = third element)

	public RelativeLayout mCompletedLevel;
	public Button mOpenedLevel;
	public Button mLockedLevel;
	
	public int stateToSave;
	
	public Handler handler;
	public Context mContext;
	public FlipAnimationIn flipInAnimation;
	public FlipAnimationOut flipOutAnimation;
	public FlipAnimation flipAnimation;
	
	public int mWhichChild = COMPLETED; // which view the flipper is showing (0 = first element)

	public ButtonPressed mButtonPressed;
	
	/**
	 * Sound IDs used by press, chosen by position modulo the 16 entries, so position 17 uses index
	 * 1 and plays sound 1.
	 */
	private int[] soundSequenceID = new int[]{ 0, 1, 0, 2, 0, 3, 2, 0, 4, 3, 4, 5, 4, 6, 5, 4 };
	
	public int mPosition;
	public int mHighscore;
	
	/*The constructor which is to be called when instantiating this button.
	 */

	public LevelCard(Context cxt,
			int position)
	{
		// Only stores values, and no children exist until init is called; mHighscore stays 0, so
		// the highscore text and cup stay hidden.
		super(cxt);
		
		mPosition = position;
		
		mContext = cxt;
	}
	
	public LevelCard(Context cxt,
			int position,
			int highscore)
	{
		super(cxt);
		
		mPosition = position;
		
		mContext = cxt;
		
		mHighscore = highscore;
	}
	
	/**
	 * Needs mCompletedLevel from init, since it looks up the highscore views inside the inflated
	 * completed layout; a value of 0 hides the number and the cup, and any other value shows it in
	 * bold backgroundColor text.
	 */
	private void updateLevelButtonHighscore(){
		TextView highScoreText = (TextView)mCompletedLevel.findViewById(R.id.level_highscore);
		ImageView highScoreImage = (ImageView)mCompletedLevel.findViewById(R.id.level_highscore_cup);
		
		if(mHighscore != 0){
			highScoreText.setVisibility(VISIBLE);
			highScoreImage.setVisibility(VISIBLE);
			
			highScoreText.setText(String.valueOf(mHighscore));
			highScoreText.setTypeface(highScoreText.getTypeface(), Typeface.BOLD);
			highScoreText.setTextSize(12); //sp
			highScoreText.setTextColor(ColorUtils.getColor(mContext, "backgroundColor"));
			
			highScoreImage.setColorFilter(ColorUtils.getColor(mContext, "backgroundColor"));
		}else{
			highScoreText.setVisibility(GONE);
			highScoreImage.setVisibility(GONE);
		}
	}
	
	public void click (View v){
		if (v == null){
			// A null view falls back to the child now on screen, so click(null) after lockLevel
			// resolves to mLockedLevel (index 2) and shakes it.
			v = getChildAt(getDisplayedChild());
		}
		if (v == mCompletedLevel || v == mOpenedLevel){
			press(false);
		}else if(v == mLockedLevel){
			shake();
		}
	}

	public void configAnimations(boolean reverse){
			// Fresh flip animations are built on every call; reverse is true only when locking,
			// and false when showing the completed or opened tile.
			flipInAnimation = new FlipAnimationIn(mContext, reverse);
		setInAnimation(flipInAnimation);

			flipOutAnimation = new FlipAnimationOut(mContext, reverse);
		setOutAnimation(flipOutAnimation);
	}

	public int getPosition() {
		return mPosition;
	}

	public void init(){		
		handler = new Handler();
        
		setClipToPadding(false);
		setClipChildren(false);
		
		// The column width dimension is in pixels; truncated to int, it gives the same square size
		// to all three children through the shared layParams.
		float buttonSize = getResources().getDimension(R.dimen.game_menu_levels_grid_column_width);
        
		mButtonPressed = new ButtonPressed();
        
        int[] rows = getResources().getIntArray(R.array.rows);
		int[] columns = getResources().getIntArray(R.array.columns);
        
		// The label defaults to the 1-based level number, so position 2 reads "3"; when both
		// arrays reach this position it becomes rows by columns instead, e.g. rows[2]=4 and
		// columns[2]=5 give "4×5".
		String levelString = Integer.toString(mPosition+1);
		
		if (rows.length > mPosition && columns.length > mPosition){
			levelString = rows[mPosition]+"×"+columns[mPosition]; // multiplication sign
		}
		
        LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        ViewGroup.MarginLayoutParams layParams = new ViewGroup.MarginLayoutParams((int) buttonSize, (int) buttonSize);
        
        mCompletedLevel = new RelativeLayout(mContext);
        mCompletedLevel.setLayoutParams(layParams);
        mCompletedLevel.setPadding(0,0,0,0);
        
        // Inflated with attachToRoot false and then added by hand, so findViewById on
        // mCompletedLevel below can reach level_title and the highscore views.
        mCompletedLevel.addView(inflater.inflate(R.layout.level_button_completed, mCompletedLevel, false));
        
        TextView levelTitle = (TextView) mCompletedLevel.findViewById(R.id.level_title);
        
        levelTitle.setText(levelString);
        
        levelTitle.setTypeface(levelTitle.getTypeface(), Typeface.BOLD);
        levelTitle.setTextSize(18); //sp
		levelTitle.setTextColor(ColorUtils.getColor(mContext, "backgroundColor"));
        
        // Must follow the inflate above, because it looks up views inside that layout.
        updateLevelButtonHighscore();
		
        mCompletedLevel.setBackgroundResource(R.drawable.level_card);
        mCompletedLevel.getBackground().setColorFilter(ColorUtils.getColor(mContext, "cardsColor"), PorterDuff.Mode.SRC_ATOP);
        mCompletedLevel.setOnClickListener(mButtonPressed);
		mCompletedLevel.setAlpha(0.8f);
		mCompletedLevel.setOnTouchListener(this); // releasing the touch plays the press feedback
        mCompletedLevel.setSoundEffectsEnabled(false);
        mCompletedLevel.setClickable(true);
        addView(mCompletedLevel);
        
        mOpenedLevel = new Button(mContext);
        mOpenedLevel.setLayoutParams(layParams);
        mOpenedLevel.setPadding(0,0,0,0);
        mOpenedLevel.setText(levelString);
        mOpenedLevel.setTypeface(mOpenedLevel.getTypeface(), Typeface.BOLD);
        mOpenedLevel.setTextSize(18); //sp
        mOpenedLevel.setTextColor(ColorUtils.getColor(mContext, "backgroundColor"));
        mOpenedLevel.setBackgroundResource(R.drawable.level_card_opened);
        mOpenedLevel.getBackground().setColorFilter(ColorUtils.getColor(mContext, "cardsColor"), PorterDuff.Mode.SRC_ATOP);
        mOpenedLevel.setOnClickListener(mButtonPressed);
        mOpenedLevel.setClickable(true);
        mOpenedLevel.setOnTouchListener(this); // releasing the touch plays the press feedback
        mOpenedLevel.setSoundEffectsEnabled(false);
		addView(mOpenedLevel);
		
		GradientDrawable gd = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP,
	            new int[] {0 ,0});
		// Stroke 3dp and corner 2dp are scaled by density, so at a density of 2.0 the border is
		// 6px and the corners 4px; setColor then replaces the zero gradient colors with a solid
		// backgroundColor fill.
		gd.setStroke((int) (3 * getResources().getDisplayMetrics().density), ColorUtils.getColor(mContext, "lockedLevelColor"));
		gd.setCornerRadius((int) (2 * getResources().getDisplayMetrics().density));
		gd.setColor(ColorUtils.getColor(mContext, "backgroundColor"));
		
        mLockedLevel = new Button(mContext);
        mLockedLevel.setLayoutParams(layParams);
        mLockedLevel.setPadding(0,0,0,0);
        mLockedLevel.setText(levelString);
        mLockedLevel.setTypeface(mLockedLevel.getTypeface(), Typeface.BOLD);
        mLockedLevel.setTextSize(18); //sp
		mLockedLevel.setTextColor(ColorUtils.getColor(mContext, "lockedLevelColor"));
        mLockedLevel.setBackgroundDrawable(gd);
        mLockedLevel.setOnClickListener(mButtonPressed);
        mLockedLevel.setClickable(true);
        mLockedLevel.setOnTouchListener(this); // releasing the touch shakes the locked card
        mLockedLevel.setSoundEffectsEnabled(false);
		addView(mLockedLevel);
        
        // Makes the first child shown also play the in animation.
        setAnimateFirstView(true);
        
        canAnimate();
	}

	public void lockLevel(){
		configAnimations(true);
		setDisplayedChild(LOCKED);
	}
	
	public void newHighscore(int newHighscore){
		// Redraws the completed tile at once; passing 0 hides the highscore views again.
		mHighscore = newHighscore;
		updateLevelButtonHighscore();
	}
	
	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Restore State from the Bundle
		if(state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// Store the state-to-save
			stateToSave = bundle.getInt("stateToSave");
			// The saved index is one of COMPLETED, OPENED or LOCKED, so the tile comes back in the
			// same state; it is applied before the parent state is handed to super.
			setDisplayedChild(bundle.getInt("displayedChild"));
			// Store the State of the Parent View in a Parcelable
			state = bundle.getParcelable("instanceState");
		}
		super.onRestoreInstanceState(state);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		// Store the Instance State of the Parent into a new Bundle
		Bundle bundle = new Bundle();
		// Save the State of the Parent
		bundle.putParcelable("instanceState", super.onSaveInstanceState());
		// Save the State-to-Save
		bundle.putInt("stateToSave", stateToSave);
		// Save the last displayedView
		bundle.putInt("displayedChild", getDisplayedChild());
		// return created bundle to Android
		return bundle;
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		
		// Work is done on release rather than on press; returning false lets the child's click
		// listener still receive the tap.
		if(event.getAction() == MotionEvent.ACTION_UP) {
			click(view);
		}
		
		return false;
	}
	
	public void press(boolean startLevel){
		if(SoundApp.getAppInstance().getSoundManager() != null){
			// Unlike shake, this does not read the sound preference and passes no volume.
			SoundApp.getAppInstance().getSoundManager().playSound(soundSequenceID[mPosition % soundSequenceID.length]);
		}
		
		AnimatorSet set = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_zoom_out_n_back);
		set.setTarget(this);
		set.start();
		
		// With startLevel set, the completed child is also clicked, which starts the level through
		// ButtonPressed.
		if(startLevel){
			mCompletedLevel.performClick();
		}
		
	}
	
	public void showCompletedLevel(){
		configAnimations(false);
		setDisplayedChild(COMPLETED);
	}
	
	public void showOpenedLevel(){
		configAnimations(false);
		setDisplayedChild(OPENED);
	}
	
	public void shake(){
		if(SoundApp.getAppInstance().getSoundManager() != null){
			// The preference is read on every shake, defaulting to R.bool.sound; when it is off,
			// sound 10 is still played but at volume 0.
			boolean sound = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE)
					.getBoolean("sound", getResources().getBoolean(R.bool.sound));
			SoundApp.getAppInstance().getSoundManager().playSound(10, sound ? 0.5f : 0f);
		}
		
		AnimatorSet shake = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_shake);
		// Only the locked child shakes, whereas press zooms this whole card.
		shake.setTarget(mLockedLevel);
		shake.start();
	}
	
	// ButtonPressed listener which asks the GameMenuActivity to start this level.
	public class ButtonPressed implements OnClickListener {
		@Override
		public void onClick(View v) {
			// The cast requires the card's context to be a GameMenuActivity, and any other context
			// throws ClassCastException; v is the child that was clicked, or mCompletedLevel when
			// press(true) triggers it.
			GameMenuActivity gma = (GameMenuActivity)getContext();			
			gma.startGame(mPosition, v);
		}
	}
}
