package ua.garsarex.remembery;

/**
 * Plain holder for one stored score row: level, score value, tries and a time string.
 */
public class ScoreDB {

    public int _id;
    public int _level_number;
    public int _value;
    public int _tries;
    public String _time;

    // Empty constructor
    public ScoreDB(){

    }

    // constructor
    public ScoreDB(int id, int level_number, int value, String time, int tries){
        this._id = id;
        this._level_number = level_number;
        this._value = value;
        this._tries = tries;
        this._time = time;
    }

    // constructor
    public ScoreDB(int level_number, int value,String time, int tries){
        this._level_number = level_number;
        this._value = value;
        this._tries = tries;
        this._time = time;
    }

    // getting ID
    public int getID(){
        return this._id;
    }

    // setting id
    public void setID(int id){
        this._id = id;
    }

    // getting level number where score
    public int getLevelNumber(){
        return this._level_number;
    }

    // setting level number where score
    public void setLevelNumber(int level_number){
        this._level_number = level_number;
    }

    // getting score value
    public int getScoreValue(){
        return this._value;
    }

    // setting score value
    public void setScoreValue(int value){
        this._value = value;
    }

    // getting time
    public String getTime(){
        return this._time;
    }

    // setting time
    public void setTime(String time){
        this._time = time;
    }

    // getting tries
    public int getTries(){
        return this._tries;
    }

    // setting tries
    public void setTries(int tries){
        this._tries = tries;
    }
}
