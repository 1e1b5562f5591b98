/*
 * Runs one level of a memory game: each round shows cards of one picture on a grid, hides them
 * after a delay, and the player taps the cells that held them. The constructor reads grid size,
 * level, mode and player count from a Bundle, takes the level's round sizes and try limit, and
 * builds the first round's picture lists. actionsBtn, reached through buttonPressed, counts hits
 * and misses. It then redeals through timed Handler posts, ends the level and saves progress, or
 * on the last miss ends the game or retires the player. Players take turns, with time, tries left
 * and retired flags kept in the shared Bundle, and all screen changes go through the listener.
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

import ua.garsarex.remembery.fragments.GameDialogFragment;

/**
 * T is the type of the grid items, but actionsBtn casts each item to Integer and uses it as an
 * index into mResArrayListSelection, so the list passed in must hold Integers below cols * rows.
 */
public class RememberModeManager<T> {

    /**
     * Players are numbered from 1; the same number is the suffix of every per-player Bundle key.
     */
    private static final int CURRENT_PLAYER_1 = 1;

    private final int mCols;
    private final int mRows;
    private final List<T> mLetters;
    private final IAttentionModeManagerListener mActivity;

    private int mResId;  //резурсы id для загрузки
    public int counter; //счетчик очередного раунда
    private int mCurrentPlayer = CURRENT_PLAYER_1;
    private int mPlayersNumber;
    private int mItemsRemaining;
    private int mLevelNumber; //номер уровня
    /**
     * Index into R.array.game_mode_entries; the name found there prefixes the progress keys saved
     * when a level is passed.
     */
    private int mGameMode;

    private Context mContext;
    private Handler handlerStopWatch;
    private Runnable runnableStopWatch;
    private Handler handlerCountDown;
    private Runnable runnableCountDown;

    /**
     * The same Bundle that getGameData returns. Besides the setup values read in the constructor,
     * it collects time_player_N in seconds, attempts_player_N and retired_player_N.
     */
    private Bundle mGameData;

    //counters for playing sound sequence
    private int[] soundSequenceID = {0, 1, 0, 2, 0, 3, 2, 0, 4, 3, 4, 5, 4, 6, 5, 4};
    /**
     * Position in soundSequenceID; upDown 0 means moving up, 1 moving down.
     */
    private int soundStep = 0;
    private int upDown = 0;

    //массив картинок
    public List<Integer> mResArrayList;

    /**
     * One row per level (12 rows, levels 0 to 11) and one column per round, giving the number of
     * target cards shown; level 0 plays rounds of 2, 3 and 4 cards.
     */
    private List<Integer[]> gameCardsNum;
    /**
     * Grid positions tapped since the last redeal; rePreviewCards hides these and clears the list
     * at its 3 s step.
     */
    private List<Integer> tappedPositions;

    /**
     * One entry per cell: mResId for a target card, 0 for a blank. It is looked up by the value
     * stored in mLetters, not by the tapped position.
     */
    public List<Integer> mResArrayListSelection;

    /**
     * Target cards still to find in this round, where reaching 0 ends the round;
     * mWrongStepsRemaining counts tries left, where reaching 0 loses.
     */
    private int mRightStepsRemaining;
    private int mWrongStepsRemaining;
    public List<Integer> cardsIndexList;
    /**
     * Last column of the level's row in gameCardsNum, 2 for every row, so counter reaching 3 means
     * the level is passed.
     */
    private int lastRoundIndex;

    /**
     * Indexed by level: the delay in ms given to postDelayed before shown cards are hidden.
     */
    private int[] delayedCards;
    private int[] levelTries; //количество ошибок на каждом уровне
    public SharedPreferences sharedPref; //настройки

    public RememberModeManager (Context context, List<T> letters,
                                IAttentionModeManagerListener gameActivity, Bundle gameData) {
        mContext = context;
        mLetters = letters;
        mItemsRemaining = letters.size();
        mActivity = gameActivity;
        mGameData = gameData;

        mCols = mGameData.getInt("columns");
        mRows = mGameData.getInt("rows");
        mLevelNumber = mGameData.getInt("level_number");
        mGameMode = mGameData.getInt("game_mode");
        mPlayersNumber = mGameData.getInt("players_number");

        //массив с вариантами количества показываемых картинок
        gameCardsNum = new ArrayList<>();
        gameCardsNum.add(new Integer[]{2, 3, 4});
        gameCardsNum.add(new Integer[]{4, 5, 6});
        gameCardsNum.add(new Integer[]{4, 5, 6});
        gameCardsNum.add(new Integer[]{4, 5, 6});
        gameCardsNum.add(new Integer[]{5, 6, 7});
        gameCardsNum.add(new Integer[]{5, 6, 7});
        gameCardsNum.add(new Integer[]{5, 6, 7});
        gameCardsNum.add(new Integer[]{6, 7, 8});
        gameCardsNum.add(new Integer[]{6, 7, 8});
        gameCardsNum.add(new Integer[]{6, 7, 8});
        gameCardsNum.add(new Integer[]{7, 8, 9});
        gameCardsNum.add(new Integer[]{8, 9, 10});

        delayedCards = mContext.getResources().getIntArray(R.array.delayedHideCards);  //массив времени спрятывания карточек
        levelTries = mContext.getResources().getIntArray(R.array.Remember_all_tries); //количество попыток на каждом уровне

        counter = 0;
        lastRoundIndex = gameCardsNum.get(mLevelNumber).length - 1; //индекс последнего раунда карточек

        //заполняет рандомно массив картинками в колличестве 50
        mResArrayList = getResArrayList();
        // Must follow getResArrayList, since it picks mResId from mResArrayList, and runs while
        // counter is 0, so the first round's number of targets is used.
        mResArrayListSelection = getResListRememberAllMode(mCols * mRows);

        mRightStepsRemaining = gameCardsNum.get(mLevelNumber)[counter];
        mWrongStepsRemaining = levelTries[mLevelNumber];

        tappedPositions = new ArrayList<>();
        // Runs last because it shows mWrongStepsRemaining as every player's starting tries, so
        // that value must already be set.
        initGameInfo();
    }

    //обработчик нажатия карточки
    private void actionsBtn(int numberPressedBtn) {

        // Positions are not checked against earlier taps, so a repeated position is counted again.
        tappedPositions.add(numberPressedBtn);

        int numberSelectedBtn = (Integer) mLetters.get(numberPressedBtn);

        // Example: level 0, round 0 has 2 targets. One hit leaves mRightStepsRemaining at 1 and
        // plays the next sequence note; the second hit leaves 0 and ends the round.
        if (this.mResArrayListSelection.get(numberSelectedBtn) == 0) mWrongStepsRemaining--;
        else mRightStepsRemaining--;

        if (mRightStepsRemaining > 0) playSequence(); //sound

        revealButton(numberPressedBtn);

        //раунд пройден, все карточки съеденны
        if(mRightStepsRemaining == 0) {
            // Input is locked and the clock paused before the redeal or level end is scheduled, so
            // no taps or seconds are counted while cards are swapped.
            deactivateButtons();

            pauseStopWatch();

            //перейти к следующему раунду
            counter++;
            // The next round size is read only while another round exists. At counter ==
            // lastRoundIndex + 1 there is none.
            if (counter < lastRoundIndex + 1) {
                mRightStepsRemaining = gameCardsNum.get(mLevelNumber)[counter];
            }

            //уровень пройден
            if (counter == lastRoundIndex + 1) {
                // The stored value is the tries left when the level is passed, which getAttempts
                // reads back.
                mGameData.putInt("attempts_player_" + mCurrentPlayer, mWrongStepsRemaining);

                final SharedPreferences sharedPref = mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
                final String[] gameModeNames = mContext.getResources().getStringArray(R.array.game_mode_entries);
                // With no saved values, completed is -1 and opened 0, so passing level 0 writes
                // completed 0 and opened 1.
                final int openedLevels = sharedPref.getInt(gameModeNames[mGameMode] + "_openedLevels", 0);
                final int completedLevels = sharedPref.getInt(gameModeNames[mGameMode] + "_completedLevels", -1);

                // The progress write and the result run 1 s later, comparing against the values
                // read now.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (mLevelNumber > completedLevels) {
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putInt((gameModeNames[mGameMode] + "_completedLevels"), mLevelNumber);
                            editor.apply();
                        }
                        if (mLevelNumber + 1 > openedLevels) {
                            // Level 11 is the last row of gameCardsNum, so opening stops there;
                            // e.g. passing level 4 with 4 opened stores 5.
                            final int newLevelNumber = (mLevelNumber == 11) ? mLevelNumber : mLevelNumber + 1;
                            SharedPreferences.Editor editor = sharedPref.edit();
                            editor.putInt((gameModeNames[mGameMode] + "_openedLevels"), newLevelNumber);
                            editor.apply();
                        }
                        // With one player, nextPlayer below does nothing and returns false. With
                        // several, it passes the turn or shows the result once the last player is
                        // done.
                        if (mPlayersNumber == 1) {
                            gameWin();
                        }

                        nextPlayer();
                    }
                }, 1000);
            } else {
                // counter already points at the next round, so the lists rebuilt inside
                // rePreviewCards deal that round's number of targets.
                rePreviewCards(tappedPositions);
            }

            playArp(); //sound
        }
        else if (mWrongStepsRemaining == 0) {
            gameLoose();
        }
        // After a retirement, nextPlayer has already advanced mCurrentPlayer and reset the tries,
        // so this shows the next player's full count.
        mActivity.setAttemptsText(mWrongStepsRemaining, mCurrentPlayer);
    }

    private void activateButtons() {
        mActivity.activateButtons();
    }

    private void deactivateButtons() {
        mActivity.deactivateButtons();
    }

    /**
     * With a single player the game ends. With several, this player is marked retired and play
     * passes on; after the last player nextPlayer shows the result dialog, and no loss is shown.
     */
    private void gameLoose() {
        if (mPlayersNumber == 1) {
            mActivity.gameLoose();
        }
        else if (mPlayersNumber > 1) {
            // The next player's clock starts anew once the grid is dealt again.
            pauseStopWatch();
            // nextPlayer checks this flag for each player it steps onto.
            mGameData.putBoolean("retired_player_" + mCurrentPlayer, true);

            mActivity.retirePlayer(mCurrentPlayer);

            if ( nextPlayer() ) return;
            mActivity.gameLoose();
        }
    }

    private void gameWin() {
        mActivity.showGameOverDialog(mPlayersNumber > 1 ? GameDialogFragment.DIALOG_MULTIPLAYER : GameDialogFragment.DIALOG_WIN);
    }

    private void hideButton(int position) {
        mActivity.hideButton(position);
    }

    /**
     * Moves to the next player who has not retired, resetting round and tries and redealing the
     * grid for each player stepped onto. Reaching the last player shows the win dialog once and
     * returns true, as does giving some player the turn.
     */
    private boolean nextPlayer() {
        boolean isNextPlayer = false;
        if (mPlayersNumber > 1) {
            // Each pass either stops at the last player or advances by one, so with two or more
            // players the loop returns true before its mPlayersNumber passes run out.
            for (int i = 1; i <= mPlayersNumber; i++) {
                if (mCurrentPlayer == mPlayersNumber) {
                    gameWin();
                    return true;
                } else {
                    mCurrentPlayer++;
                    counter = 0;

                    mRightStepsRemaining = gameCardsNum.get(mLevelNumber)[counter];
                    mWrongStepsRemaining = levelTries[mLevelNumber];
                    // Each player stepped onto, retired or not, schedules its own redeal, and
                    // every redeal shares tappedPositions.
                    rePreviewCards(tappedPositions);
                }
                // Bundle.getBoolean gives false for a player never marked retired.
                if (!mGameData.getBoolean("retired_player_" + mCurrentPlayer)) {
                    mActivity.nextPlayer(mCurrentPlayer);
                    isNextPlayer = true;
                    break;
                }
            }
        }
        return isNextPlayer;
    }

    private void populateGridRemember(int cols, int rows) {
        mActivity.populateGridRemember(cols, rows);
    }

    private void revealButton(int numberSelectedBtn) {
        mActivity.revealButton(numberSelectedBtn);
    }

    public void buttonPressed(int selectedPosition) {
        actionsBtn(selectedPosition);
    }

    //передаем в функцию количество карточек для спрятывания
    public void delayedHideCards(final int cardsCount) {

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Hides positions 0 to cardsCount-1 in index order and makes
                                    // each tappable. The clock starts only after the cards are
                                    // hidden, so the time spent memorising them is not counted.
                                    for(int i = 0; i < cardsCount; i++) {
                                        hideButton(i);
                                        mActivity.activateButton(i); //activate button
                                    }

                                    startStopWatch();
                                }
                            }, delayedCards[mLevelNumber]);
    }

    public int getAttempts() {
        // Gives 0 until the current player passes the level.
        return mGameData.getInt("attempts_player_" + mCurrentPlayer, 0);
    }

    public Bundle getGameData() {
        return mGameData;
    }

    //возвращает элемент сетки
    public T getItemAtPosition(int position) {
        return mLetters.get(position);
    }

    //возвращает количество элементов
    public int getNumberOfItems() {
        // Counted from the grid size, not from the size of mLetters.
        return mCols * mRows;
    }

    public List<Integer> getResArrayList() {
        List<Integer> arResList = new ArrayList<Integer>(50);
        for (int i=1; i<=50; i++) arResList.add(i);

        // Yields a random permutation of picture numbers 1 to 50.
        Collections.shuffle(arResList, new Random(System.currentTimeMillis()));

        return arResList;
    }

    public int getResId() {
        return mResId;
    }

    public List<Integer> getResListRememberAllMode(int numberOfCells) {
        List<Integer> arResList = new ArrayList<Integer>(numberOfCells);

        // nextInt(49) + 1 gives 1 to 49, an index into the 50-entry mResArrayList; mResId is the
        // picture number found there.
        int lastRes = new Random().nextInt(49) + 1;
        mResId= mResArrayList.get(lastRes);

        for (int i=0; i<numberOfCells; i++) {
            // Reads counter at call time. The first gameCardsNum[level][counter] cells get mResId
            // and the rest get 0 before shuffling; e.g. 12 cells in a 4-card round give 4 targets
            // and 8 blanks in random places.
            arResList.add((i < (gameCardsNum.get(mLevelNumber)[counter]) ? mResId : 0));
        }

        Collections.shuffle(arResList, new Random(System.currentTimeMillis()));

        return arResList;
    }

    //инициализация игровой информации (время и попытки)
    public void initGameInfo() {
        initStopWatch();
        // initStopWatch has just zeroed every time, so this is 0 and every player starts at 0:00;
        // the split would turn 75 s into 1 min 15 s.
        int allSeconds = mGameData.getInt("time_player_" + 1);
        int minutes = 0;
        int seconds =0;
        if (allSeconds >= 60) {
            minutes = allSeconds / 60;
            seconds = allSeconds % 60;
        } else {
            seconds = allSeconds;
        }

        for (int playerNumber = 1; playerNumber <= mPlayersNumber; playerNumber++) {
            mActivity.setStopWatchText(playerNumber, minutes, seconds);
            mActivity.setAttemptsText(mWrongStepsRemaining, playerNumber);
        }
    }

    public void initStopWatch() {
        for (int playerId = 1; playerId <= mPlayersNumber; playerId++) {
            // Keys run from time_player_1 to time_player_N; startStopWatch reads and writes them
            // in whole seconds.
            mGameData.putInt("time_player_" + playerId, 0);
        }
    }

    public void pauseStopWatch() {
        // Nulling the handler makes isStopWatchRunning false and stops the tick in startStopWatch
        // from rescheduling itself.
        if(handlerStopWatch != null) {
            handlerStopWatch.removeCallbacks(runnableStopWatch);
            runnableStopWatch = null;
            handlerStopWatch = null;
        }

        if(handlerCountDown != null) {
            handlerCountDown.removeCallbacks(runnableCountDown);
            handlerCountDown = null;
            runnableCountDown = null;
        }
    }

    public boolean isStopWatchRunning() {
        return handlerStopWatch != null;
    }

    public void playArp() {
        final SharedPreferences sharedPref =
                mContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        int noteNumber = sharedPref.getInt("note_number", 0); //номер ноты арпеджио
        // Cycles notes 0, 1, 2 as sounds 7, 8, 9, and the stored value is one ahead; e.g. a stored
        // 2 plays sound 9 and stores 3, which the next call reduces to 0.
        noteNumber = noteNumber % 3;

        SoundApp.getAppInstance().getSoundManager().playSound(noteNumber + 7);

        sharedPref.edit().putInt("note_number", noteNumber + 1).apply();
    }

    public void playSequence() {
        // The direction reverses at each end so soundStep sweeps 0..15..0; the modulo only keeps
        // soundStep inside the array.
        if (soundStep == 15) upDown = 1;
        if (soundStep == 0) upDown = 0;
        soundStep = soundStep % 16;
        SoundApp.getAppInstance().getSoundManager().playSound(soundSequenceID[soundStep]);

        // Indexes 0 and 15 each play once per sweep: at 15 the sound at index 15 plays, then the
        // step moves to 14.
        soundStep = (upDown == 0) ? ++soundStep : --soundStep;
    }

    public void previewCards(final int cardsCount) {
        // Shows cells 0 to cardsCount-1; delayedHideCards later hides the same range.
        for (int i=0; i<cardsCount; i++) {
            revealButton(i);
        }

        delayedHideCards(cardsCount);
    }

    /**
     * Redeals in steps. At 1 s the tapped cells are hidden and new picture lists are built; at 2 s
     * the grid is refilled and locked; at 3 s every cell is shown and the tap list is cleared.
     * resArray is tappedPositions itself, so taps made before the 3 s step stay in it.
     */
    public void rePreviewCards(final List<Integer> resArray) {
        Handler handler1 = new Handler();
        handler1.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The lists, and mResId with them, are rebuilt once per tapped position, and only
                // the last build is kept. With an empty list nothing is hidden and the old lists
                // stay.
                for(int i=0; i<resArray.size(); i++) {
                    hideButton(resArray.get(i));

                    //загрузить массивы с новыми картинками
                    mResArrayList = getResArrayList();
                    mResArrayListSelection = getResListRememberAllMode(mCols * mRows);
                }
            }
        }, 1000
        );

        Handler handler2 = new Handler();
        handler2.postDelayed(new Runnable() {
            @Override
            public void run() {
                //заполнить поле картинками
                populateGridRemember(mCols, mRows);
                deactivateButtons();
            }
        }, 2000
        );

        Handler handler3 = new Handler();
        handler3.postDelayed(new Runnable() {
            @Override
            public void run() {
                //показать все картинки поля
                previewCards(mCols * mRows);
                // Cleared after previewCards has scheduled the hide, which starts a new tap list
                // for the coming round.
                tappedPositions.clear();
            }
        }, 3000
        );
    }

    public void startStopWatch() {
        handlerStopWatch = new Handler();
        runnableStopWatch = new Runnable() {
            @Override
            public void run() {
                // The current player is read at each tick, so after nextPlayer the new player's
                // time is counted.
                int allSeconds = mGameData.getInt("time_player_" + mCurrentPlayer);
                int minutes = 0;
                int seconds = 0;
                if (allSeconds >= 60) {
                    minutes = allSeconds / 60;
                    seconds = allSeconds % 60;
                } else {
                    seconds = allSeconds;
                }

                // e.g. 59 s splits to 0:59, becomes 0:60 here, carries to 1:00 and is stored as
                // 60.
                seconds++;
                if (seconds == 60) {
                    minutes++;
                    seconds = 0;
                }

                mActivity.setStopWatchText(mCurrentPlayer, minutes, seconds);
                mGameData.putInt("time_player_" + mCurrentPlayer, minutes * 60 + seconds);

                // Reschedules only while pauseStopWatch has not cleared the handler.
                if (handlerStopWatch != null) handlerStopWatch.postDelayed(this, 1000);
            }
        };
        handlerStopWatch.postDelayed(runnableStopWatch, 1000);
    }

    /**
     * Callbacks the manager sends to its screen. Positions are grid indices from 0, and player
     * numbers start at 1.
     */
    public interface IAttentionModeManagerListener {

        void activateButton(int position);

        void activateButtons();

        void deactivateButton(int level);

        void deactivateButtons();

        void gameLoose();

        void hideButton(int position);

        void nextPlayer(int playerLetter);

        void populateGridRemember(int cols, int rows);

        void retirePlayer(int player);

        void revealButton(int position);

        void setAttemptsText(int attempts, int player);

        void setStopWatchText(int playerNumber, int minutes, int seconds);

        void showGameOverDialog(int gameState);
    }
}
