/*
 * Represents one participant's video stream and manages where it is rendered: each attached view
 * is recorded with its requested quality, and a matching requestVideo call goes through the owning
 * provider's AVProvider, while detach and cleanup withdraw those requests. The resolution starts
 * at zero and is replaced as size events arrive. Attach, detach and cleanup need the provider's
 * AVProvider to still exist.
 */
package com.belrazo.meetsdk.u;

import android.view.ViewGroup;

import com.belrazo.meetsdk.Participant;
import com.belrazo.meetsdk.RenderViewGroup;
import com.belrazo.meetsdk.VideoStream;
import com.belrazo.mxvideo.AVProvider;
import com.belrazo.util.Log;

import java.util.HashMap;

public class VideoTrack implements VideoStream {
    private static final String TAG = "d";
    private Participant participant;
    private Resolution size;
    /**
     * Views currently attached, each mapped to the quality requested for it; a view can be
     * attached only once.
     */
    private HashMap<RenderViewGroup, VideoQuality> renderQualities;
    private MeetVideoProvider provider;

    public VideoTrack(MeetVideoProvider provider){
        this.provider = provider;
        StreamSource m_streamSource = StreamSource.Local;
        size = new Resolution();
        renderQualities = new HashMap<>();
        size.width = 0;
        size.height = 0;
    }

    @Override
    public Resolution getResolution(){
        return this.size;
    }

    public void setStreamSource(StreamSource source) {
    }

    /**
     * Cleanup the internal resources.
     */
    public void cleanup() {
        // Without an AVProvider the track keeps its views and references, since there is nothing
        // to unrequest through.
        if(this.provider.getAvProvider() == null) {
            Log.e(TAG, "cleanup, has not joined session");
            return;
        }

        // One unRequestVideo per attached view, after which the participant, size and provider are
        // reset.
        for(ViewGroup rs : renderQualities.keySet()) {
            this.provider.getAvProvider().unRequestVideo(participant.getParticipantId(),rs,null);
        }
        renderQualities.clear();
        participant = null;
        size = new Resolution();
        provider = null;
    }

    @Override
    public void attachViewWithQuality(RenderViewGroup view, VideoQuality q) {
        if(view == null){
            Log.e(TAG, "attach, view is null");
            return;
        }
        Log.d(TAG, "attach, rosterID={}, view={}, q={}",
                participant.getParticipantId(),
                view.hashCode(),
                q);
        // A second attach of the same view is ignored and keeps the first quality.
        if(renderQualities.containsKey(view)){
            Log.w(TAG, "attach, view already attached");
            return;
        }
        if(this.provider.getAvProvider() == null) {
            Log.e(TAG, "attach, has not joined session");
            return;
        }
        // The view is recorded before the request is sent, and requestVideo is given no callback.
        renderQualities.put(view, q);
        this.provider.getAvProvider().requestVideo(participant.getParticipantId(),
                toVideoQuality(q),
                view,
                null);
    }

    public void setBlocked(boolean bval) {
    }

    @Override
    public void detachView(RenderViewGroup view) {
        if(view == null){
            Log.e(TAG, "detach, view is null");
            return;
        }
        Log.d(TAG, "detach, rosterID={}, view={}",
                participant.getParticipantId(),
                view.hashCode());
        // A view that was never attached, or was already detached, is only logged.
        if(!renderQualities.isEmpty()){
            if(renderQualities.containsKey(view)) {
                if(this.provider.getAvProvider() == null) {
                    Log.e(TAG, "detach, has not joined session");
                    return;
                }

                this.provider.getAvProvider().unRequestVideo(participant.getParticipantId(), view, null);
                renderQualities.remove(view);
            }else{
                Log.e(TAG, "detach, does not contain the view");
            }
        }else{
            Log.e(TAG, "detach, does not contain the view");
        }
    }

    @Override
    public Participant getParticipant() {
        return participant;
    }

    public void setParticipant(Participant participant) {
        this.participant = participant;
    }

    public void setSize(Resolution size){
        this.size = size;
    }

    /**
     * Maps the stream quality one-to-one onto AVProvider's enum of the same names; Low is the
     * starting value and stays if no case matches.
     */
    private AVProvider.VideoQuality toVideoQuality(VideoQuality q) {
        AVProvider.VideoQuality vq = AVProvider.VideoQuality.Low;
        switch (q){
            case Low:{
                vq = AVProvider.VideoQuality.Low;
            }break;

            case Standard:{
                vq = AVProvider.VideoQuality.Standard;
            }break;

            case High:{
                vq = AVProvider.VideoQuality.High;
            }break;

            case HD:{
                vq = AVProvider.VideoQuality.HD;
            }break;
        }
        return vq;
    }
}
