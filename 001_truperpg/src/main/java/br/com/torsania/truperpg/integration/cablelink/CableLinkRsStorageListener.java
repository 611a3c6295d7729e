/*
 * Forwards each RS root storage change to its session through notifyStorageChanged, except while
 * the session reports that it is rebuilding its snapshot, so the session's own reads are not
 * counted as changes.
 */
package br.com.torsania.truperpg.integration.cablelink;

import com.refinedmods.refinedstorage.api.resource.list.MutableResourceList;
import com.refinedmods.refinedstorage.api.storage.root.RootStorageListener;

final class CableLinkRsStorageListener implements RootStorageListener {
    private final CableLinkSession session;

    CableLinkRsStorageListener(CableLinkSession session) {
        this.session = session;
    }

    @Override
    public void changed(MutableResourceList.OperationResult change) {
        if (!session.isRefreshingSnapshot()) {
            session.notifyStorageChanged();
        }
    }
}
