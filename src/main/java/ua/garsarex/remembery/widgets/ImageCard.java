package ua.garsarex.remembery.widgets;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ViewAnimator;

import java.io.Serializable;

import ua.garsarex.remembery.GameManager;
import ua.garsarex.remembery.R;
import ua.garsarex.remembery.RememberModeManager;
import ua.garsarex.remembery.SoundApp;
import ua.garsarex.remembery.activities.GameActivity;
import ua.garsarex.remembery.activities.SocialActivity;
import ua.garsarex.remembery.animation.FlipAnimation;
import ua.garsarex.remembery.animation.FlipAnimationIn;
import ua.garsarex.remembery.animation.FlipAnimationOut;
import ua.garsarex.remembery.utils.ColorUtils;

/*A button which holds an image and a cover which can be removed with a flipping movement to reveal the image.
 * It communicates with its GameManager (or RememberModeManager) to handle all actions.
 * ViewAnimator is used to switch between cover, image and the removed state.
 */

@SuppressLint("ViewConstructor")
public class ImageCard<T> extends ViewAnimator implements View.OnTouchListener, Runnable, Serializable{

	private final String LOG_TAG = "ImageCard";
	
	private int mDrawableId = 0;

	private final int mPosition;
	public int mWhichChild = 0; // which view the flipper is showing (0 = cover, 1 = image)

	private final ShapeView mCoverButton;
	public ShapeView mCoverButtonMark;

	private final ShapeView mOpenedButton;

	private final Button mRemovedButton;

	private int stateToSave;

	private boolean gameIsOver = false;

	// GameManager this button is associated with, used to communicate with it
	private final GameManager<T> mManager;
	private final RememberModeManager<T> mAManager;
	public Handler handler;
	public Context context;
	public FlipAnimationIn flipInAnimation;
	public FlipAnimationOut flipOutAnimation;
	public FlipAnimation flipAnimation;
	public SharedPreferences sharedPref;

	public boolean mMarkUnkownCards;
	private int mItemNumber;
	private Bundle mGameData;
	private Bitmap mBitmap;
	private int mGameMode;
	public boolean mHideFoundPairs;
	
	/*The constructor which is to be called when instantiating this button.
	 */
	@SuppressLint("ClickableViewAccessibility")
	public ImageCard (Context context,
			int position,
			GameManager<T> manager,
			float cardsSize,
			int drawableId,
			int contrastToCardsColor,
			int coverShape,
			int colorCoverShape,
			RememberModeManager<T> AManager,
			boolean markUnkownCards,
			int itemNumber,
			Bundle gameData,
			Bitmap bitmap,
			SharedPreferences sharedPref,
			ViewGroup.LayoutParams params,
			boolean hideFoundPairs){

		// Game data must be non-null: "game_mode" is read from it below, and a missing key reads
		// as 0, which routes clicks to the GameManager.
		super(context);

		/*Saving reference to position of this button and to its managers to be able to
		 *communicate and send data to them.
		 */
		mPosition = position;
		mManager = manager;
		mAManager = AManager;

		handler = new Handler();
		this.context = context;

		mMarkUnkownCards = markUnkownCards;
		mItemNumber = itemNumber;
		mGameData = gameData;
		mBitmap = bitmap;
		
		mGameMode = mGameData.getInt("game_mode");

		// A drawable id of 0 means no image: the placeholder resource is used, and the bitmap is
		// dropped before the opened face is built from it.
		if (drawableId == 0){
			mDrawableId = R.drawable.no_res;
			mBitmap = null;
		}else{
			mDrawableId = drawableId;
		}

		// Unclipped, so the flip and shake animations can draw past this view's bounds.
		setClipToPadding(false);
		setClipChildren(false);
		
		mHideFoundPairs = hideFoundPairs;

		// The order of the addView calls below fixes the child indices: 0 = cover frame, 1 =
		// opened image, 2 = removed placeholder. Every setDisplayedChild call relies on this
		// order.
		FrameLayout frameLayoutCover = new FrameLayout(context);

		// This is the back of the button which is to be removed to show the image.

		mCoverButton = new ShapeView(context, ShapeView.EnumCardMode.COVER,
				coverShape,
				contrastToCardsColor,
				colorCoverShape
				);
		mCoverButton.setLayoutParams(params);
		mCoverButton.setBackgroundColor(Color.TRANSPARENT);
		// Only the cover reports clicks to a manager. The opened face gets only the touch
		// listener, so pressing a revealed card just shakes it.
		mCoverButton.setOnClickListener(new ButtonPressed());
		mCoverButton.setClickable(true);
		mCoverButton.setOnTouchListener(this);
		mCoverButton.setSoundEffectsEnabled(false); 
		mCoverButton.setPadding(0,0,0,0);
		
		frameLayoutCover.addView(mCoverButton); // add this cover on the flipper which in turn will be one of the children
		frameLayoutCover.setClipToPadding(false);
		frameLayoutCover.setClipChildren(false);
		
		if (mMarkUnkownCards){
			int markColor = ColorUtils.setAlpha(ColorUtils.getColor(context, "contrastToCardsColor"), 0.3f);
			
			mCoverButtonMark = new ShapeView(context, ShapeView.EnumCardMode.COVER,
					0,
					markColor,
					colorCoverShape
					);
			
			// The mark is inset by a third of the card size on each side. For example, cardsSize
			// 90 gives padding 30, leaving a 30 px centre. The cast truncates, so 100 gives 33.
			int markPadding = (int) (cardsSize / 3);
			mCoverButtonMark.setPadding(markPadding,markPadding,markPadding,markPadding);
			mCoverButtonMark.setLayoutParams(params);
			mCoverButtonMark.setBackgroundColor(Color.TRANSPARENT);
			mCoverButtonMark.setClickable(false);
			frameLayoutCover.addView(mCoverButtonMark); // mark drawn over the cover of a card not yet seen
		}

		addView(frameLayoutCover);
			
		// This is the image itself.
		mOpenedButton = new ShapeView(context, ShapeView.EnumCardMode.OPENED,
				coverShape,
				contrastToCardsColor,
				colorCoverShape,
				(int) cardsSize,
				mBitmap
				);
		mOpenedButton.setLayoutParams(params);
		mOpenedButton.setClickable(true);
		mOpenedButton.setOnTouchListener(this);
		mOpenedButton.setSoundEffectsEnabled(false); 
		mOpenedButton.setBackgroundColor(Color.TRANSPARENT);
		mOpenedButton.setPadding(0,0,0,0);
		
		addView(mOpenedButton);
		
		mRemovedButton = new Button(context);
		// This is a transparent, non-clickable placeholder, shown as child 2 once the card leaves
		// the board.
		mRemovedButton.setVisibility(GONE);
		mRemovedButton.setLayoutParams(params);
		mRemovedButton.setBackgroundColor(Color.TRANSPARENT);
		mRemovedButton.setClickable(false);
		
		addView(mRemovedButton);
	}

	public void activateButton(){
		mCoverButton.setClickable(true);
	}

	/**
	 * Existing animation objects are reused with their direction updated, and the instance
	 * returned by setReverse is kept. Call this before setDisplayedChild, because the animations
	 * are applied at the switch.
	 */
	public void configAnimations(boolean reverse){
		if (flipInAnimation == null){
			flipInAnimation = new FlipAnimationIn(context, reverse);
		}
		else{
			flipInAnimation = flipInAnimation.setReverse(reverse);
		}
		setInAnimation(flipInAnimation);

		if (flipOutAnimation == null){
			flipOutAnimation = new FlipAnimationOut(context, reverse);
		}
		else{
			flipOutAnimation = flipOutAnimation.setReverse(reverse);
		}
		setOutAnimation(flipOutAnimation);
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}

	public void deactivateButton(){
		mCoverButton.setClickable(false);
	}

	/**
	 * gameIsOver is set first, so later hideButton, revealButton and setImages calls do nothing.
	 * The delay is staggered by position: 200 × position × animSpeedFactor + 10 ms. For example,
	 * position 3 at factor 1 gives 610 ms.
	 */
	public void forceRemoveButton(){
		gameIsOver=true;
		configAnimations(true);
		Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.card_fade_out);
		outAnimation.setDuration((long) (1500f*GameActivity.animSpeedFactor));

		// This replaces the flip-out set by configAnimations, so the outgoing face fades for 1500
		// × factor ms.
		setOutAnimation(outAnimation);

		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				setDisplayedChild(2);
			}
		}, (long) ((200*mPosition*GameActivity.animSpeedFactor)+10f)
		);
		
	}

	public RememberModeManager getAManager() {
		return mAManager;
	}
	public GameManager getManager() {
		return mManager;
	}

	public int getPosition() {
		return mPosition;
	}

	public void hideButton() {
		// Nothing happens when the cover is already shown or the game is over. A card flipped back
		// loses its "not yet seen" mark for good.
		if(!gameIsOver && getDisplayedChild() != 0){
			if (mMarkUnkownCards){
				mCoverButtonMark.setVisibility(GONE);
			}
			configAnimations(true);
			setDisplayedChild(0);

		}
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		// Restore State from the Bundle
		if(state instanceof Bundle) {
			Bundle bundle = (Bundle) state;
			// Store the state-to-save
			stateToSave = bundle.getInt("stateToSave");
			// The child is switched using whatever in/out animations are currently set.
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
		
		// Only a press on the opened face shakes the card. Returning false leaves the cover's
		// click listener free to fire.
		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			
			if (view != mCoverButton){
				if (view == mOpenedButton) { //only if an image is shown we shake the card on press
					shake();
				}
			}
		}
		return false;
	}

	/**
	 * This does nothing unless found pairs are hidden. Unlike forceRemoveButton, it uses a fixed
	 * 400 ms delay and leaves gameIsOver unset.
	 */
	public void removeButton(){
		if (mHideFoundPairs){
			configAnimations(true);
			Animation outAnimation = AnimationUtils.loadAnimation(context, R.anim.card_fade_out);
			outAnimation.setDuration((long) (1500f*GameActivity.animSpeedFactor));

			setOutAnimation(outAnimation);

			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					setDisplayedChild(2);
				}
			}, 400
			);
		}
	}

	public void revealButton(){
		this.revealButton(true);
	}

	public void revealButton(boolean animate){
		// switch to the image child, with or without the flip animation
		if(!gameIsOver){
			if (animate){
				configAnimations(false);
			}else{
				// The animations are cleared so the switch is instant. They stay null until
				// configAnimations runs again.
				this.clearAnimation();
				this.setInAnimation(null);
				this.setOutAnimation(null);
			}
			// The image is set before switching, so the face shows the current drawable and item
			// number.
			mOpenedButton.setImageRes(mDrawableId, mItemNumber);
			setDisplayedChild(1);
		}
	}

	@Override
	public void run() {
	}

	/**
	 * This only stores the id. The face changes on the next setImages or revealButton call.
	 */
	public void setDrawableRes(int mDrawableId) {
		this.mDrawableId = mDrawableId;
	}

	public void setImages() {
		if (!gameIsOver){
			mOpenedButton.setImageRes(mDrawableId, mItemNumber);
		}
	}

	public void setItemNumber(int itemNumber) {
		mItemNumber = itemNumber;
	}

	public void shake(){
		if(SoundApp.getAppInstance().getSoundManager() != null){
			if(sharedPref == null) {
				sharedPref = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
			}

			// When sound is off, the sound is still played, at volume 0.
			boolean sound = sharedPref.getBoolean("sound", getResources().getBoolean(R.bool.sound));

			SoundApp.getAppInstance().getSoundManager().playSound(10, sound? 0.5f : 0f);
		}

		AnimatorSet shake = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.card_shake);
		shake.setTarget(mOpenedButton);
		shake.start();
	}
	
	// ButtonPressed listener which sends the click to the manager of the current game mode.
	public class ButtonPressed implements OnClickListener {
		private ButtonPressed() {
		}

		@Override
		public void onClick(View v) {

			// Game mode 3 goes to the RememberModeManager and every other mode to the GameManager.
			// A null manager drops the click.
			if(mGameMode != SocialActivity.REMEMBER_ALL){				
				if (mManager != null) {					
					mManager.buttonPressed(mPosition);
				}
			}else{
				if(mAManager != null){
					
					mAManager.buttonPressed(mPosition);
				}
			}

		}
	}

}
