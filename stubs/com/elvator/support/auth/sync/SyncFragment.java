// Stand-in for the cloud-sync service's com.elvator.support.auth.sync.SyncFragment (the account
// sign-in and cloud-sync service cannot be had): the sync screen's level. Its first row makes a
// new backup; each further row is one backup in the cloud, newest first, and restores it.
package com.elvator.support.auth.sync;

import com.elvator.common.CommandItem;
import com.elvator.common.ListItem;
import com.elvator.support.text.Formatter;
import com.elvator.support.ui.CommonListActivity;
import com.elvator.support.ui.CommonListFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SyncFragment extends CommonListFragment {
    private final SyncType type;
    private final IOnRecoverHandler recoverHandler;
    private final IOnBackupHandler backupHandler;
    private final List<SyncFile> files = new ArrayList<>();
    private CommandItem backupItem;

    public SyncFragment(CommonListActivity activity, SyncType type, IOnRecoverHandler recoverHandler,
                        IOnBackupHandler backupHandler) {
        super(activity);
        this.type = type;
        this.recoverHandler = recoverHandler;
        this.backupHandler = backupHandler;
    }

    @Override
    public void fillListView(List<ListItem> list) {
        Sync.setShownPage(this);
        files.clear();
        files.addAll(Sync.list(mActivity, type));
        backupItem = new CommandItem(0, "立即备份", "把本机词库备份到云端");
        list.add(backupItem);
        SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日 HH:mm", Locale.CHINA);
        for (SyncFile file : files) {
            list.add(new CommandItem(file.getId(), "恢复" + format.format(new Date(file.getTime())) + "的备份",
                    Formatter.formatSize(file.getSize())));
        }
    }

    @Override
    public String getPromptText() {
        return "词库云同步";
    }

    @Override
    public void onCmdItemClicked(CommandItem item) {
        if (item == backupItem) {
            backupHandler.run(type);
            return;
        }
        for (SyncFile file : files) {
            if (file.getId() == item.cmdStrId) {
                recoverHandler.run(file);
                return;
            }
        }
    }
}
