package nl.solrotec.gosu;

import gosu.enums.Component;

import java.util.ArrayList;
import java.util.List;

/**
 * Back history of board fragments, newest last, holding at most one entry per activity group.
 */
class Fragment_Manager {
    private final List<History_Tuple> history = new ArrayList<>();

    boolean has_previous(){
        return history.size() > 1;
    }
    /**
     * Re-adding a group removes its old entry and appends the new one. The group moves to the end
     * and its fragment is replaced and stopped.
     */
    void add_fragment(Component activity, Fragment_Board fragment){
        int index = find_activity(activity);
        if (index >= 0){
            history.remove(index).fragment.stop();
        }
        history.add(new History_Tuple(activity.get_id(), fragment, activity));
    }
    /**
     * Needs has_previous(): it drops and stops the current entry and returns the one before it.
     */
    Fragment_Board previous_fragment(){
        history.remove(history.size()-1).fragment.stop();
        return history.get(history.size()-1).fragment;
    }
    /**
     * Reads the entry before the current one without removing anything, so it needs at least two
     * entries.
     */
    Component previous_component() {
        return history.get(history.size() - 2).type;
    }

    private int find_activity(Component activity){
        for (int x=0; x<history.size(); x++){
            if (history.get(x).activity_group == activity.get_id()){
                return x;
            }
        }
        return -1;
    }

    private class History_Tuple {
        final Component type;
        final Fragment_Board fragment;
        final int activity_group;

        private History_Tuple(int activity_group, Fragment_Board fragment, Component type){
            this.type = type;
            this.fragment = fragment;
            this.activity_group = activity_group;
        }
    }
}
