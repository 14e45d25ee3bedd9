// A small stand-in for LitePal's LitePalSupport, written for this app: the base of the saved entities.
// Java on purpose, so Kotlin callers can read the overridden getBaseObjId() as `baseObjId`.
package org.litepal.crud;

import java.util.Collections;
import org.litepal.LitePal;

public class LitePalSupport {
    // The row id, 0 until the first save; LitePal sets it. Transient so Serializable entities serialize.
    private transient long baseObjId;

    protected long getBaseObjId() {
        return baseObjId;
    }

    /** Inserts this object when unsaved, otherwise updates its row. */
    public boolean save() {
        return LitePal.saveAll(Collections.singletonList(this));
    }

    /** Writes all current field values to row id; returns the rows changed. */
    public int update(long id) {
        return LitePal.update(this, id);
    }

    /** Deletes this object's row and marks it unsaved; returns the rows deleted. */
    public int delete() {
        int rows = LitePal.delete(getClass(), baseObjId);
        baseObjId = 0;
        return rows;
    }
}
