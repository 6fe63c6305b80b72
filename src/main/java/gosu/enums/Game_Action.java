/*
 * Plain list of action names with no data or behaviour attached.
 */
package gosu.enums;

public enum Game_Action {
    Clear,
    Previous,
    Next,
    Tenuki,
    Hint,
    Select_Corner,
    Search,
    Save,
    Resize,
    Next_Puzzle,
    Help,
    Force_Move,
    History_Slider,
    Set_Future_Moves,
}
