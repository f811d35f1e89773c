/*
 * Stores one text part of a multi-part board event. The multi-part id is split by
 * SCBoardEventManager into a parent id and an index, and index 0 means the id is not multi-part.
 * When the parent board event already exists, the text is handed to that parent's manager.
 * Otherwise a separate SCMultiPartData row, matched on parent id and index, is created or updated.
 * Board event notifications follow the caller's flag during the call and are turned back on
 * afterwards.
 */
package com.belmevia.sdk.pub.db.datamanager;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.belmevia.sdk.pub.db.data.SCMultiPartData;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SCMultiPartManager {
    private SCMultiPartData _data;

    public SCMultiPartManager(SCMultiPartData data) {
        _data = data;
    }

    public SCMultiPartData getData() {
        return _data;
    }

    /**
     * Returns null for a non-multi-part id or on error; otherwise it returns the parent's result
     * or the stored part.
     */
    public static SCMultiPartData createOrUpdate(String multiPartId, String text, boolean enableNotification) {
        Ln.d("fc_tmp", "SCMultiPartManager.createOrUpdate() - id: %s, text: %s", multiPartId, text);


        SCMultiPartData result = null;
        final int idx = SCBoardEventManager.getMultiPartIndex(multiPartId);
        if(idx == 0) {
            Ln.d("fc_tmp", "SCMultiPartManager.createOrUpdate() - this is not a multi-part");
        }
        else {
            final String parentId = SCBoardEventManager.getMultiPartParentId(multiPartId);
            try {
                SCBoardEventData.dao().enableNotification(enableNotification);
                final SCBoardEventData existingParent = SCBoardEventData.dao().queryForId(parentId);
                Ln.d("fc_tmp", "SCMultiPartManager.createOrUpdate() - existing parent: %s", existingParent);
                if(existingParent != null) {
                    // Returning here still runs the finally block, so board event notifications
                    // are turned back on.
                    return existingParent.getManager().setMultiPart(idx, text);
                }

                // With no parent row, an earlier stored part with the same parent and index is
                // reused, so repeated calls update that row instead of adding another.
                result = queryMultiPart(multiPartId);
                if(result == null) {
                    Ln.d("fc_tmp", "SCMultiPartManager.createOrUpdate() - no parent found, create a new record in multipart table");
                    result = new SCMultiPartData(idx, text);
                }
                else {
                    result.setText(text);
                }
                // The parent reference is built from the id alone, which lets a part be stored
                // before its parent event exists.
                result.setParent(new SCBoardEventData(parentId));
                SCMultiPartData.dao().createOrUpdate(result);
            }
            catch(Exception e) {
                e.printStackTrace();
                result = null;
            }
            finally {
                SCBoardEventData.dao().enableNotification(true);
                Ln.d("fc_tmp", "SCMultiPartManager.createOrUpdate() - done. id: %s", multiPartId);
            }

        }

        return result;

    }

    /**
     * Throws SQLException to the caller. It returns null for a null id, for index 0 or when
     * nothing matches, and otherwise the first row with this parent id and index.
     */
    public static SCMultiPartData queryMultiPart(String multiPartId) throws SQLException {
        SCMultiPartData multiPartData = null;
        if(multiPartId != null)  {
            final String parentId = SCBoardEventManager.getMultiPartParentId(multiPartId);
            int idx = SCBoardEventManager.getMultiPartIndex(multiPartId);
            if(idx == 0) {
                Ln.d("fc_tmp", "SCMultiPartManager.queryMultiPart() - this is not a multi-part id");
            }
            else {
                Map<String, Object> sel = new HashMap<String, Object>();
                sel.put("parent_id", parentId);
                sel.put("index", idx);
                final List<SCMultiPartData> list = SCMultiPartData.dao().queryForFieldValues(sel);
                Ln.d("fc_tmp", "SCMultiPartManager.queryMultiPart() - id: %s, sel: %s, existing: %s", multiPartId, sel, list.size());
                if(list != null && !list.isEmpty()) {
                    multiPartData = list.get(0);
                }
            }
        }
        return multiPartData;
    }
}
