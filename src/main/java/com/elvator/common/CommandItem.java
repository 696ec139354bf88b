package com.elvator.common;

/**
 * A row that stands for a command: cmdStrId identifies it (a string resource id, a row id or a
 * position), cmdStr is its text and cmdDes its current value or description.
 */
public class CommandItem extends ListItem {
    public int cmdStrId;
    public String cmdStr;
    public String cmdDes;

    public CommandItem(int cmdStrId, String cmdStr) {
        this(cmdStrId, cmdStr, null);
    }

    public CommandItem(int cmdStrId, String cmdStr, String cmdDes) {
        this.cmdStrId = cmdStrId;
        this.cmdStr = cmdStr;
        this.cmdDes = cmdDes;
    }

    @Override
    protected String getItem() {
        return cmdStr;
    }

    @Override
    protected String getDescription() {
        return cmdDes;
    }

    /** Told when a level entered with it has been filled. */
    public interface LevelCallback {
        void onLevelEntered(ListTouchFormActivity activity);
    }
}
