/*
 * Event posted by ChangeMallOrStoreFragment after it saves a new current mall or store.
 */
package com.teldera.salescentre.setting.model;

import com.teldera.salescentre.common.model.MallOrStore;

public class ChangeMallEvent {

    public MallOrStore mallOrStore;

    public ChangeMallEvent(MallOrStore mallOrStore) {
        this.mallOrStore = mallOrStore;

    }
}
