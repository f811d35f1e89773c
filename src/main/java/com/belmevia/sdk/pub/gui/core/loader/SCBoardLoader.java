/*
 * Binds the generic DAO cursor loader to board event rows keyed by strings. It adds nothing of its
 * own, so query building, paging and cursor lifetime all come from SCDaoLoader.
 */
package com.belmevia.sdk.pub.gui.core.loader;

import android.content.Context;

import com.belmevia.sdk.pub.db.data.SCBoardEventData;
import com.j256.ormlite.dao.Dao;

public class SCBoardLoader extends SCDaoLoader<Dao<SCBoardEventData, String>, SCBoardEventData, String> {

    public SCBoardLoader(Context context,
                         Dao<SCBoardEventData, String> dao,
                         String[] projection,
                         String... rawExtraProjection) {
        super(context, dao, projection, rawExtraProjection);
    }

}
