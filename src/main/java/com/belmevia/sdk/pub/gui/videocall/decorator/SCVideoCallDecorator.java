/*
 * Renders video call state onto the controller's view holder: speaker and mic icons, a connection
 * quality icon and a panel of call statistics. Each method reaches the views through
 * controller.getViewHolder() and sets images or text with the base class helpers. Statistics
 * strings are built on the calling thread and then posted to the controller's handler, where the
 * views are touched.
 */
package com.belmevia.sdk.pub.gui.videocall.decorator;

import com.telnevex.sip.audio.Capture;
import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.R;
import com.belmevia.sdk.lib.capture.settings.CaptureSettings;
import com.belmevia.sdk.lib.contact2.AudioUtils;
import com.belmevia.sdk.pub.gui.core.decorator.SCBaseDecorator;
import com.belmevia.sdk.pub.gui.videocall.controller.IVideoCallController;
import com.belmevia.sdk.pub.gui.videocall.controller.IVideoCallViewHolder;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class SCVideoCallDecorator 
    extends SCBaseDecorator<IVideoCallController>
    implements IVideoCallDecorator 
{
    /**
     * Formats with at least one integer digit and exactly two decimals, so 0.5 becomes "0.50". It
     * is used only before the post in decorateCallStatistics, never inside the posted runnable.
     */
    private final NumberFormat _formatter;

    public SCVideoCallDecorator() {
        super();
        _formatter = new DecimalFormat("#0.00");
    }

    @Override
    public void decorate(IVideoCallController controller) {
        // do nothing for now
    }

    @Override
    public void decorateButtonStates(IVideoCallController controller) {
        boolean bSpeaker = AudioUtils.isSpeakerphoneOn(controller.getContext());
        // The mic shows as on whenever capture is not globally silenced.
        boolean bMic = !Capture.isGlobalSilence();

        int resSpeaker = bSpeaker ? R.drawable.sc_device_access_volume_on : R.drawable.sc_device_access_volume_muted;
        int resMic = bMic ? R.drawable.sc_device_access_mic : R.drawable.sc_device_access_mic_muted;

        setImageResource(controller.getViewHolder().getItemButtonSpeaker(), resSpeaker);
        setImageResource(controller.getViewHolder().getItemButtonMic(), resMic);
    }

    @Override
    public void decorateConnectionQuality(IVideoCallController controller, int con) {
        Ln.d("fc_vstat", "DefaultVideoCallDecorator.decorateConnectionQuality() - %d", con);
        if (controller.getViewHolder() != null) {
            int resId;

            // Levels 0 to 3 each pick their own icon. Any other value, including a negative one,
            // falls to the level 3 icon, so con = 7 shows the same as 3.
            switch (con) {
            case 0:
                resId = R.drawable.sc_icom_connection_quality0;
                break;
            case 1:
                resId = R.drawable.sc_icon_connection_quality1;
                break;
            case 2:
                resId = R.drawable.sc_icon_connection_quality2;
                break;
            case 3:
                resId = R.drawable.sc_icon_connection_quality3;
                break;
            default:
                resId = R.drawable.sc_icon_connection_quality3;
            }
            setImageResource(controller.getViewHolder().getItemImageQuality(), resId);
        }
    }

    @Override
    public void decorateCallStatistics(final IVideoCallController controller, CaptureSettings settings) {
        if (settings == null || controller == null || controller.getViewHolder() == null)
            return;
        
        // Rates are divided by 1024 for the kB labels, so 51200 becomes "50.00kB".
        float fOut = settings.getOutgoingDataRate() / 1024.0f;
        float fIn = settings.getIncomingDataRate() / 1024.0f;

        final String connection = settings.getConnection().toString();
        final String fps = this._formatter.format(settings.getOutgoingFps()) + " / " + this._formatter.format(settings.getIncomingFps());
        final String dataRate = this._formatter.format(fOut) + "kB / " + this._formatter.format(fIn) + "kB";
        final String lostPackts = this._formatter.format(settings.getLostPackets());
        final String resolution = settings.getOutgoingResolution().width + "x" + settings.getOutgoingResolution().height + " / "
                + settings.getIncomingResolution().width + "x" + settings.getIncomingResolution().height;
        final String encodingTime = settings.getEncodingTime() + " ms/frame";

        // Only the finished strings cross to the handler thread. The runnable fetches the view
        // holder again because it may be null by the time the runnable runs.
        controller.getHandler().post(new Runnable() {

            @Override
            public void run() {
                IVideoCallViewHolder vh = controller.getViewHolder();
                // The text fields are written only while the info container is visible, so hidden
                // statistics cost no view updates.
                if (vh != null && isVisible(controller.getViewHolder().getItemContainerInfo())) {
                    setText(vh.getItemTextConnection(), connection);
                    setText(vh.getItemTextDataRate(), dataRate);
                    setText(vh.getItemTextFPS(), fps);
                    setText(vh.getItemTextLostPackets(), lostPackts);
                    setText(vh.getItemTextResolution(), resolution);
                    setText(vh.getItemTextEncodingTime(), encodingTime);
                }
            }
        });
    }
}
