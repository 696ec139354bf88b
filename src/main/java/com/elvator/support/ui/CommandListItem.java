package com.elvator.support.ui;

import com.elvator.common.CommandItem;

/** A command row of a menu list. */
public class CommandListItem extends CommandItem {

    public CommandListItem(int cmdStrId, String cmdStr) {
        super(cmdStrId, cmdStr);
    }
}
