package com.belmevia.sdk.pub.storage;

import com.belmevia.lib.androidlog.Ln;
import com.belmevia.sdk.lib.prefs.GlobalPrefs;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * When recording video (the local side of a video call) we have to
 * remember the camera´s rotation offset for the specific phone model.
 * The offsets are persisted in the preferences.
 */
public class SCCamStateStore {
    private static final SCCamStateStore __instance = new SCCamStateStore();

    /**
     * Maps a camera id to its rotation offset. The whole map is stored as JSON under one
     * preference key.
     */
    private Map<Integer, Integer> _camRotationOffsets = new HashMap<Integer, Integer>();

    /**
     * Gets the singleton instance
     */
    public static final SCCamStateStore instance(){
        return __instance;
    }

    private SCCamStateStore(){
        // Loading happens in the constructor, so the singleton has the persisted offsets before
        // first use.
        load();
    }

    /**
     * Sets the camera´s rotation offset value. Default 0.
     * @param camId
     * @param rotationOffset
     */
    public synchronized void setRotationOffset(int camId, int rotationOffset){
        // Every change is written to the preferences immediately.
        _camRotationOffsets.put(camId, rotationOffset);
        save();
    }

    public synchronized void clear(){
        _camRotationOffsets.clear();
        save();
    }

    /**
     * Gets the camera´s rotation offset. Default 0, therefore: if no value was found for the given
     * camera id, 0 will be returned.
     * @param camId
     */
    public synchronized int getRotationOffset(int camId){
        Integer value = _camRotationOffsets.get(camId);
        Ln.d("fc_tmp", "SCCamStateStore.getRotationOffset() - rotation: %s (cam: %d)", value, camId);
        return value != null ? value : 0;
    }

    public synchronized void save(){
        Gson gson = new Gson();
        String json = gson.toJson(_camRotationOffsets);
        GlobalPrefs.getInstance().putString("sc_viewvideo_call_cam_rotation_offset", json);
        Ln.d("fc_tmp", "CamStateStore.save() - saved rotation offsets: %s", json);

    }

    public synchronized void load(){
        Gson gson = new Gson();
        String json = GlobalPrefs.getInstance().getString("sc_viewvideo_call_cam_rotation_offset", null);
        Ln.d("fc_tmp", "CamStateStore.save() - loading rotation offsets... %s", json);
        // A missing preference or JSON that cannot be parsed both leave an empty map, so every
        // camera then reads 0.
        if(json == null)
            _camRotationOffsets = new HashMap<Integer, Integer>();
        else {
            try {
                _camRotationOffsets = gson.fromJson(json, new TypeToken<HashMap<Integer, Integer>>() {
                }.getType());
                Ln.d("fc_tmp", "CamStateStore.save() - loading rotation offsets... - done");
            }
            catch(Exception e)
            {
                e.printStackTrace();
                _camRotationOffsets = new HashMap<Integer, Integer>();
            }
        }
    }
}
