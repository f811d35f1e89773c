/*
 * Replaces the shared IdSet with the relation ids carried by a NewRelationsEvent, then passes the
 * same list to NewRelationsHandler. Other event types and a null list are ignored.
 */
package com.belmevia.sdk.lib.event.listener;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.events2.NewRelationsHandler;
import com.belmevia.sdk.lib.idset.IdSet;
import com.belmevia.sdk.pub.c2callclient.events.NewRelationsEvent;
import com.belmevia.sdk.pub.c2callclient.events.SCEvent;

public class NewRelationsListener extends BaseEventListener {

    //--------------------------------------------------------------------------
    // Constructors
    //--------------------------------------------------------------------------
    public NewRelationsListener(EventDispatcher owner){
        super(owner);
    }


    //--------------------------------------------------------------------------
    // Public
    //--------------------------------------------------------------------------
    public synchronized void handleNewRelations(SCEvent event){
        if(event instanceof NewRelationsEvent){
            NewRelationsEvent ev = (NewRelationsEvent)event;
            if(ev.getRelations() != null){
                Ln.d("fc_tmp", "NEW RELATIONS FOUND: %d", ev.getRelations().size());
                // The set is cleared only for a non-empty list, so an empty list keeps the old
                // ids. With {a, b} stored, [c] leaves {c} but [] leaves {a, b}. The handler below
                // is still called with the empty list.
                if (ev.getRelations().size() > 0) {
                    IdSet.getInstance().clear();
                }
                for (String idrel : ev.getRelations()) {
                    IdSet.getInstance().add(idrel);
                }

                NewRelationsHandler.handleNewRelations(ev.getRelations());
            }
        }
    }
}
