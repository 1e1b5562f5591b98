/*
 * Runs the turn logic of a card-matching board. buttonPressed drives a three-state machine that
 * reveals cards, counts attempts, compares the two chosen items and tells the listener to reveal,
 * hide or remove buttons. Per-player attempts, opened pairs, time, bonus and retired flags live in
 * the shared Bundle under keys ending in the player number. In limited-steps mode a per-level
 * limit from resources retires the current player or loses the game. In time-challenge mode the
 * stopwatch counts down. When no items remain, level progress is saved to SharedPreferences after
 * one second and the win dialog is shown.
 */
package ua.garsarex.remembery;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import ua.garsarex.remembery.activities.SocialActivity;
import ua.garsarex.remembery.fragments.GameDialogFragment;

/**
 * Class for managing level specific stuff
 */

public class GameManager<T> {

    // Interface for the Activity
    public interface IMemoryGameManagerListener {

        void onFirstTouch();

        void revealButton(int position);

        void hideButton(int position);

        void removeButton(int position);

        /**
         * Consulted by initGameInfo; when it returns true the step countdown is not reset to the
         * level limit.
         */
        boolean isReplay();

        void nextPlayer(int player);

        /**
         * Called after the player's retired flag is already set in the bundle.
         */
        void retirePlayer(int player);

        /**
         * Receives DIALOG_MULTIPLAYER when more than one player plays, otherwise DIALOG_WIN.
         */
        void showGameOverDialog(int gameOverType);

        void setStopWatchText(int currentPlayer, int min, int sec);

        void initCountDownView(int initTime);

        void setCountDownValue(int player, int time);

        void setAttemptsText(int attempts, int currentPlayer);

        void setPairsText(int openedCards, int currentPlayer);

        void gameLoose();

    }

    private final String LOG_TAG = "GameManager";

    /**
     * Moves NOTHING_PRESSED to ONE_PRESSED on the first tap, then alternates between ONE_PRESSED
     * and TWO_PRESSED; it never returns to NOTHING_PRESSED.
     */
    private EState mState = EState.NOTHING_PRESSED;

    private final IMemoryGameManagerListener mActivity;

    // Button position when pressed
    private int mButtonOne = -1;
    /**
     * -1 means no card yet, so the first tap can never be mistaken for a repeat.
     */
    private int mButtonTwo = -1;

    /**
     * Item per board position; two positions match when their items are equal, and the list size
     * seeds mItemsRemaining.
     */
    private final List<T> mLetters;

    //Stuff for sound effects sequence
    private int bonusCount = 0, matchOrder = 0, mCurrentPlayer = 1, mPrevPlayer = 1,
            mItemsRemaining, mSoundPairIndex = 29, soundStep = 0, upDown = 0;

    /**
     * Sound ids played in order by playSequence, walked forward to the end and then back.
     */
    private int[] soundSequenceID = { 0, 1, 0, 2, 0, 3, 2, 0, 4, 3, 4, 5, 4, 6, 5, 4};

    private int mCols, mRows, mGameMode, mPlayersNumber, mLevelNumber;

    private Context mContext;

    public SharedPreferences sharedPref;

    private Bundle mGameData;

    /**
     * Needs the bundle keys read below, since missing ints read as 0. Ends by calling
     * initGameInfo, so the listener must already accept UI calls during construction.
     */
    public GameManager(Context context, List<T> letters, IMemoryGameManagerListener activity,
                       Bundle game_data){
        mContext = context;
        mLetters = letters;
        mItemsRemaining = letters.size();
        mActivity = activity;
        mGameData = game_data;
        mCols = mGameData.getInt("columns");
        mRows = mGameData.getInt("rows");
        mLevelNumber = mGameData.getInt("level_number");
        mPlayersNumber = mGameData.getInt("players_number");
        mGameMode = mGameData.getInt("game_mode");
        mResArrayList = getResArrayList(mContext);
        initGameInfo();

    }

    /**
     * In TWO_PRESSED the previous pair is settled first (a mismatch is hidden), then the tap opens
     * a new pair.
     */
    public void buttonPressed(int buttonPos) {

        switch (mState) {
            case ONE_PRESSED: //One must be pressed
                onePressed(buttonPos);
                break;

            case NOTHING_PRESSED: //None or two were already pressed
                nothingPressed(buttonPos);
                break;

            case TWO_PRESSED: //None or two were already pressed
                checkForMatch();
                nothingPressed(buttonPos);
                break;

            default:
                break;
        }
    }

    /**
     * Player 1 always makes the first attempt, so the zero count marks the opening tap of a fresh
     * game.
     */
    private void nothingPressed(int buttonPos) {
        //Reveal clicked button
        if (mGameData.getInt("attempts_player_1", 0) == 0) {
            firstTouch();
        }
        // A tap on either card of the previous pair is dropped and the state stays as it was, so
        // the next tap settles that pair again.
        if (buttonPos != mButtonOne && buttonPos != mButtonTwo) {
            playSequence();
            mButtonOne = buttonPos;
            revealButton(mButtonOne);
            mState = EState.ONE_PRESSED;
        }
    }

    private void onePressed(int buttonPos) {
        if (buttonPos != mButtonOne) {
            mButtonTwo = buttonPos;
            revealButton(mButtonTwo);
            int attempts_count = mGameData.getInt("attempts_player_" + mCurrentPlayer, 0);
            // Indexed by level, so mLevelNumber must be a valid index into this resource array.
            int[] limitedStepsArray = mContext.getResources().getIntArray(R.array.limited_steps_entries);
            attempts_count++;
            if (mGameMode == SocialActivity.LIMITED_STEPS && mPlayersNumber == 1) {
                // Shows steps left, e.g. limit 20 and 5 attempts gives 15. With several players
                // the countdown updates only on a match, in checkForMatch.
                mActivity.setCountDownValue(mCurrentPlayer, limitedStepsArray[mLevelNumber] -
                        attempts_count);
            }
            mActivity.setAttemptsText(attempts_count, mCurrentPlayer);
            mGameData.putInt("attempts_player_" + mCurrentPlayer, attempts_count);

            // The limit depends on the level. Reaching it ends the game or retires the player, but
            // this last pair is still checked below, for the player who took it. A player who
            // retires while others play on hands the turn over once, after that check.
            boolean lastStep = mGameMode == SocialActivity.LIMITED_STEPS && attempts_count == limitedStepsArray[mLevelNumber];
            // True when any other player is not retired; with one player it stays false, so the
            // last step goes to gameLoose.
            boolean othersPlay = false;
            for (int p = 1; p <= mPlayersNumber; p++) {
                othersPlay |= p != mCurrentPlayer && !mGameData.getBoolean("retired_player_" + p);
            }
            // On a mismatch checkForMatch already moves to a non-retired player, so the check at
            // 165 is false. On a match the retired player is still current and 166 passes the
            // turn.
            if (lastStep && othersPlay) {
                mGameData.putBoolean("retired_player_" + mCurrentPlayer, true);
                mActivity.retirePlayer(mCurrentPlayer);
            } else if (lastStep) {
                // With several players but none left, gameLoose retires this player, finds no
                // successor and reports the loss.
                gameLoose();
            }

            // Must run while mState is still ONE_PRESSED. That state is what makes a match remove
            // the cards and a mismatch pass the turn at once, past retired players.
            checkForMatch();
            if (mGameData.getBoolean("retired_player_" + mCurrentPlayer)) {
                nextPlayer();
            }
            // The next tap will hide this pair if it did not match.
            mState = EState.TWO_PRESSED;

        } else {
            // Clicked the first button again, ignore
            mState = EState.ONE_PRESSED;
        }
    }


    /**
     * Runs twice per pair. First from onePressed in ONE_PRESSED, where it removes and scores a
     * match or passes the turn on a mismatch. Then in TWO_PRESSED on the next tap, where it hides
     * a mismatch and settles the bonus streak.
     */
    private void checkForMatch() {
        //Get the letters associated with each button press
        T letterOne = mLetters.get(mButtonOne);
        T letterTwo = mLetters.get(mButtonTwo);
        //Check if matched
        if (letterOne.equals(letterTwo)) {
            //Check if the previous state was one active
            if (mState == EState.ONE_PRESSED) {
                playArp();
                removeButton(mButtonOne);
                removeButton(mButtonTwo);
                mItemsRemaining -= 2;
                // Length of the current run of consecutive matches.
                matchOrder++;
                //Count pairs of particular player
                int openedCards = mGameData.getInt("opened_cards_player_" + mCurrentPlayer, 0);
                openedCards++;

                mGameData.putInt("opened_cards_player_" + mCurrentPlayer, openedCards);
                mGameData.putInt("items_remaining", mItemsRemaining);
                // Several players share the step display, so it is refreshed with this player's
                // limit minus their attempts.
                if (mGameMode == SocialActivity.LIMITED_STEPS && mPlayersNumber > 1) {
                    int[] limitedStepsArray = mContext.getResources().getIntArray(R.array.limited_steps_entries);
                    mActivity.setCountDownValue(mCurrentPlayer, limitedStepsArray[mLevelNumber] -
                            mGameData.getInt("attempts_player_" + mCurrentPlayer, 0));
                }
                mActivity.setPairsText(openedCards, mCurrentPlayer);
            }

        } else {
            if (mState == EState.TWO_PRESSED) {
                hideButton(mButtonOne);
                hideButton(mButtonTwo);
            }
        }

        if (!letterOne.equals(letterTwo)) {
            if (mState != EState.ONE_PRESSED) {
                // A finished streak adds its length to the bonus, except a lone match: a streak of
                // 3 adds 3, a streak of 1 adds nothing.
                if (matchOrder != 1) {
                    bonusCount += matchOrder;
                }
                matchOrder = 0;
            }

            // Only the first pass passes the turn, so a pair is never charged twice.
            if (mState == EState.ONE_PRESSED) {
                nextPlayer();
                playSequence();
            }
        }

        if (mItemsRemaining == 0) {
            // The final streak counts even when it is 1, unlike the mismatch rule above.
            bonusCount += matchOrder;
            mGameData.putInt("bonus_player_" + mCurrentPlayer, bonusCount);
            final SharedPreferences sharedPref = mContext.getSharedPreferences("preferences",
                    Context.MODE_PRIVATE);
            final String[] gameModeNames = mContext.getResources()
                    .getStringArray(R.array.game_mode_entries);
            // Defaults of 0 opened and -1 completed stand for a mode with no saved progress.
            final int openedLevels = sharedPref.getInt(gameModeNames[mGameMode] +
                    "_openedLevels",0);
            final int completedLevels = sharedPref.getInt(gameModeNames[mGameMode] +
                    "_completedLevels",-1);
            // The no-argument Handler binds to the calling thread's Looper, so this must run on a
            // thread that has one.
            Handler h = new Handler();
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    if (mLevelNumber > completedLevels) {
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putInt(gameModeNames[mGameMode] +
                                "_completedLevels", mLevelNumber);
                        editor.apply();
                    }
                    if (mLevelNumber + 1 > openedLevels) {
                        // Unlocks the following level, e.g. finishing level 4 with 4 opened writes
                        // 5, but level 11 writes 11 and never goes past it.
                        int nextLevel = mLevelNumber == 11 ? mLevelNumber : mLevelNumber + 1;
                        SharedPreferences.Editor editor = sharedPref.edit();
                        editor.putInt(gameModeNames[mGameMode] +
                                "_openedLevels", nextLevel);
                        editor.apply();
                    }
                    gameWin();
                }
            };
            // Progress is saved and the win dialog shown one second after the last pair is
            // removed.
            h.postDelayed(r, 1000);
        }
    }

    private void hideButton(int buttonPos) {
        mActivity.hideButton(buttonPos);
    }

    private void removeButton(int buttonPos) {
        mActivity.removeButton(buttonPos);
    }

    private void revealButton(int buttonPos) {
        mActivity.revealButton(buttonPos);
    }

    private void firstTouch() {
        mActivity.onFirstTouch();
    }

    public T getItemAtPosition(int position){
        return mLetters.get(position);
    }

    public int getNumberOfItems(){
        // Taken from the grid size in the bundle, not from the item list.
        return mCols*mRows;
    }

    public final List<Integer> mResArrayList;

    /**
     * Returns the numbers 1 to 50 in an order shuffled with a time-based seed.
     */
    public List<Integer> getResArrayList(Context context) {
        List<Integer> numbers = new ArrayList<Integer>(50);
        for (int i = 1; i <= 50; i++) {
            numbers.add(i);
        }
        Collections.shuffle(numbers, new Random(System.currentTimeMillis()));
        return numbers;
    }

    private int mPlayCount;

    public void playArp() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("preferences",
                Context.MODE_PRIVATE);
        // Cycles the stored counter through 0, 1, 2, so sounds 7, 8, 9 play in turn. A stored 3
        // reads back as 0.
        int noteIndex = sharedPreferences.getInt("note_number", 0) % 3;

        SoundApp.getAppInstance().getSoundManager().playSound(noteIndex + 7);
        sharedPreferences.edit().putInt("note_number", noteIndex + 1).apply();
    }

    /**
     * Ping-pongs through the sequence: indices 0 up to 15, then back down to 0, then up again.
     */
    public void playSequence() {
        if (soundStep == 15) {
            upDown = 1;
        }
        if (soundStep == 0) {
            upDown = 0;
        }
        soundStep = soundStep % 16;
        // A playback failure is printed rather than thrown, so a sound problem never interrupts a
        // tap.
        try {
            SoundApp.getAppInstance().getSoundManager().playSound(soundSequenceID[soundStep]);
        } catch (Exception e) {
            e.printStackTrace();
        }
        soundStep = upDown == 0 ? soundStep + 1 : soundStep - 1;
    }

    // Store the button state
    public enum EState {
        NOTHING_PRESSED,
        ONE_PRESSED,
        TWO_PRESSED;
    }

    public int getCurrentPlayer() {
        return mCurrentPlayer;
    }

    /**
     * Steps round-robin from the current player, skipping retired ones. E.g. with 3 players,
     * current 2 and player 3 retired, it lands on 1 and returns true. If every player is retired
     * it comes full circle and returns false. With one player it returns false unchanged.
     */
    private boolean nextPlayer() {
        int i = 1;

        if (mPlayersNumber > 1) {
            while (i <= mPlayersNumber) {
                if (mCurrentPlayer == mPlayersNumber) {
                    mCurrentPlayer = 1;
                } else {
                    mCurrentPlayer++;
                }
                if (mGameData.getBoolean("retired_player_" + mCurrentPlayer)) {
                    i++;
                } else {
                    mActivity.nextPlayer(mCurrentPlayer);
                    return true;
                }
            }

        }
        return false;
    }

    /**
     * With several players a loss only retires the current one; the listener hears gameLoose only
     * when nobody is left. A count of 0 does nothing.
     */
    private void gameLoose() {
        if (mPlayersNumber == 1) {
            mActivity.gameLoose();
            return;
        } else if (mPlayersNumber > 1) {
            mGameData.putBoolean("retired_player_" + mCurrentPlayer, true);
            mActivity.retirePlayer(mCurrentPlayer);
            if (nextPlayer()) {
                return;
            } else {
                mActivity.gameLoose();
                return;
            }
        }
    }

    private void gameWin() {
        mActivity.showGameOverDialog(mPlayersNumber > 1 ? GameDialogFragment.DIALOG_MULTIPLAYER : GameDialogFragment.DIALOG_WIN);

    }

    public void initGameInfo() {
        // Must come first, because it writes the time_player_ values read just below.
        initStopWatch();
        int min = mGameData.getInt("time_player_1") / 60;
        int sec = mGameData.getInt("time_player_1") % 60;
        int[] limitedStepsArray = mContext.getResources().getIntArray(R.array.limited_steps_entries);
        for (int i = 1; i <= mPlayersNumber; i++) {
            mActivity.setStopWatchText(i, min, sec);
            mActivity.setAttemptsText(0, i);
            mActivity.setPairsText(0, i);
        }
        if (mGameMode == SocialActivity.TIME_CHALLENGE) {
            mActivity.setCountDownValue(1, mGameData.getInt("time_player_1"));
        }
        // A replay keeps the countdown value it already has.
        if (mGameMode == SocialActivity.LIMITED_STEPS && !mActivity.isReplay()) {
            mActivity.setCountDownValue(1, limitedStepsArray[mLevelNumber]);
        }
    }

    public void initStopWatch() {
        int[] timeChallengeEntries = mContext.getResources().getIntArray(R.array.time_challenge_entries);
        int[] limitedStepsArray = mContext.getResources().getIntArray(R.array.limited_steps_entries);
        // Stays 0 outside time challenge, so the stopwatch counts up from zero there. In limited
        // steps the countdown view gets the step limit instead.
        int initTime = 0;
        if (mGameMode == SocialActivity.TIME_CHALLENGE || mGameMode == SocialActivity.LIMITED_STEPS) {
            if (mGameMode == SocialActivity.TIME_CHALLENGE) {
                initTime = timeChallengeEntries[mLevelNumber];
            }
            mActivity.initCountDownView(mGameMode == SocialActivity.TIME_CHALLENGE ? initTime : limitedStepsArray[mLevelNumber]);
        }
        for(int i = 1; i <= mPlayersNumber; i++) {
            // Resets every player's clock, overwriting any times already in the bundle.
            mGameData.putInt("time_player_" + i, initTime);
        }
    }

    private Handler handlerStopWatch;
    private Runnable runnableStopWatch;
    private Handler handlerCountDown;
    private Runnable runnableCountDown;

    public void startStopWatch() {
        handlerStopWatch = new Handler();
        runnableStopWatch = new Runnable() {
            @Override
            public void run() {
                // Reads the current player's stored seconds, so only the active player's clock
                // moves and a turn change switches clocks.
                int sec = mGameData.getInt("time_player_" + mCurrentPlayer);
                int min = 0;
                if (sec >= 60) {
                    min = sec / 60;
                    sec = sec % 60;
                }
                if (mGameMode != SocialActivity.TIME_CHALLENGE) {
                    // Counting up, e.g. stored 119 gives 1:59, then 2:00 is stored as 120.
                    sec++;
                    if (sec == 60) {
                        sec = 0;
                        min++;
                    }
                    mActivity.setStopWatchText(mCurrentPlayer, min, sec);
                    mGameData.putInt("time_player_" + mCurrentPlayer, min * 60 + sec);
                } else {
                    // Counting down, e.g. stored 60 gives 1:00, becomes 0:59 and is stored as 59.
                    sec--;
                    if (min >= 1 && sec < 0) {
                        min--;
                        sec = 59;
                    }
                    mActivity.setStopWatchText(mCurrentPlayer, min, sec);
                    mGameData.putInt("time_player_" + mCurrentPlayer, min * 60 + sec);
                    if (min == 0 && sec == 0) {
                        // With only the final pair or nothing left, the clock stops instead of
                        // causing a loss.
                        if (mItemsRemaining == 2 || mItemsRemaining == 0) {
                            pauseStopWatch();
                        } else {
                            gameLoose();
                        }
                    }
                }

                // pauseStopWatch nulls the handler, so a tick already running does not post itself
                // again.
                if (handlerStopWatch != null) {
                    handlerStopWatch.postDelayed(this, 1000);
                }
            }
        };

        if (mGameMode == SocialActivity.TIME_CHALLENGE) {
            handlerCountDown = new Handler();
            runnableCountDown = new Runnable() {
                @Override
                public void run() {
                    int time = mGameData.getInt("time_player_" + mCurrentPlayer);
                    // Shows the stored time minus one without writing it back; the stopwatch tick
                    // owns the stored value.
                    mActivity.setCountDownValue(mCurrentPlayer, --time);
                    if (handlerCountDown != null) {
                        handlerCountDown.postDelayed(this, 1000);
                    }
                }
            };
            // The countdown shows at once, while the first stopwatch tick comes one second later.
            handlerCountDown.post(runnableCountDown);
        }
        handlerStopWatch.postDelayed(runnableStopWatch, 1000);
    }

    /**
     * Removes pending ticks and drops both handlers. startStopWatch must be called again to
     * resume, and it carries on from the times stored in the bundle.
     */
    public void pauseStopWatch() {
        if (handlerStopWatch != null) {
            handlerStopWatch.removeCallbacks(runnableStopWatch);
            runnableStopWatch = null;
            handlerStopWatch = null;
        }
        if (handlerCountDown != null) {
            handlerCountDown.removeCallbacks(runnableCountDown);
            handlerCountDown = null;
            runnableCountDown = null;
        }
    }

    public int getNumColumns() {
        return mCols;
    }

    public int getAttempts() {
        return mGameData.getInt("attempts_player_" + mCurrentPlayer, 0);
    }

    /**
     * Returns the live bundle this manager writes into, not a copy.
     */
    public Bundle getGameData() {
        return mGameData;
    }

}
