/*
 * Two scoring rule sets, Area with id 0 and Territory with id 1; init maps a stored id back to a
 * constant and returns Area for any id it does not know.
 */
package gosu.go.score;

public enum Scoring_Type {
    Area      (0),
    Territory (1);

    private final int id;
    Scoring_Type(final int id){
        this.id = id;
    }

    public int get_id(){
        return this.id;
    }

    public static Scoring_Type init(final long id){
        for(final Scoring_Type type: Scoring_Type.values()){
            if(id == type.get_id()){
                return type;
            }
        }
        return Scoring_Type.Area;
    }
}
