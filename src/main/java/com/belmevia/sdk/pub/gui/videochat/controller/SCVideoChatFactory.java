/*
 * Builds video chat controllers on top of SCBaseFactory. It hands every controller it initialises
 * the video slave given to the constructor and uses the SDK's videoCall view description for the
 * views.
 */
package com.belmevia.sdk.pub.gui.videochat.controller;

import com.belmevia.sdk.pub.core.C2CallSdk;
import com.belmevia.sdk.pub.gui.core.controller.IControllerFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCBaseFactory;
import com.belmevia.sdk.pub.gui.core.controller.SCViewDescription;
import com.belmevia.sdk.pub.video.IVideoSlave;

public class SCVideoChatFactory 
    extends SCBaseFactory<IVideoChatController> 
{
    private final IVideoSlave _videoSlave;
	
    public SCVideoChatFactory(IVideoSlave slave) {
        // Without an explicit controller factory, a SCVideoChatControllerFactory created with null
        // is used.
        this(new SCVideoChatControllerFactory(null), slave);
    }
    
    public SCVideoChatFactory(IControllerFactory<IVideoChatController> factory, IVideoSlave slave) {
        super(factory);
        this._videoSlave = slave;
        
        
    }

    @Override
    protected void onInitController(IVideoChatController controller) {
        controller.setVideoSlave(this._videoSlave);

    }

    @Override
    protected SCViewDescription onCreateViewDescription() {
        return C2CallSdk.instance().getVD().videoCall();
    }
    
    
}
