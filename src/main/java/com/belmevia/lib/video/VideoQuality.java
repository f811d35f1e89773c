/*
 * Turns a list of resolutions into an ordered ladder of quality levels, one per resolution index
 * and frame rate, and answers questions about moving along it. The constructor builds the ladder
 * once, resolution by resolution with rising fps, so a higher index never means a lower
 * resolution. nextQualityIndex and the higher and lower lookups walk the ladder. setMaxResolution
 * and setMaxResolutionIndex cap how far up it may go by moving maxResolutionIndex and
 * maxQualityIndex and pulling qualityIndex down under the cap. Indexes passed to the get-based
 * methods must lie within the lists, or LinkedList.get throws.
 */
package com.belmevia.lib.video;

import com.telnevex.logger.SipLogger;

import java.util.LinkedList;

public class VideoQuality {

    protected LinkedList<VideoRes> videoResolutions;
    protected LinkedList<VideoParameters> qualityParameterIndex;
    protected int maxResolutionIndex;
    /**
     * Index of the last ladder entry allowed under maxResolutionIndex.
     */
    protected int maxQualityIndex;
    /**
     * Starts at the top of the ladder and is only ever lowered, by setMaxResolutionIndex, when it
     * exceeds the new cap.
     */
    protected int qualityIndex;

    public VideoQuality(VideoRes[] resolutions) {
        videoResolutions        = new LinkedList<VideoRes>();
        qualityParameterIndex   = new LinkedList<VideoParameters>();
        for(VideoRes res : resolutions) {
            videoResolutions.add(res);
        }

        maxResolutionIndex = videoResolutions.size() - 1;

        for(int i = 0; i < videoResolutions.size(); ++i) {
            // Thirteen entries per resolution, with fps 8 through 20 and keyframe value fps*3, so
            // entry i*13 + (fps - 8) belongs to resolution i. With 3 resolutions, index 15 is
            // resolution 1 at 10 fps and maxQualityIndex is 38.
            for(int j = 8; j <= 20; ++j) {
                VideoParameters quality = new VideoParameters(i, j, j*3);
                qualityParameterIndex.add(quality);
            }
        }

        maxQualityIndex = qualityParameterIndex.size() - 1;
        qualityIndex = maxQualityIndex;
    }

    public int qualityIndexForParameters(int reIndex, int fps) {
        // Linear scan that returns the first entry matching both values, or -1 when none matches.
        for(int i = 0; i < qualityParameterIndex.size(); ++i) {
            VideoParameters vps = qualityParameterIndex.get(i);
            if(vps.getPreferredResolutionIndex() == reIndex && vps.getPreferredFPS() == fps) {
                SipLogger.debug("qualityIndexForParameters(" + reIndex + ", " + fps + ") = " + i);
                return i;
            }
        }
        return -1;
    }

    public int nextQualityIndex(int currentQualityIndex) {
        int idx = currentQualityIndex;
        VideoParameters cParameters = qualityParameterIndex.get(currentQualityIndex);

        int cFPS = cParameters.getPreferredFPS();
        int cRI  = cParameters.getPreferredResolutionIndex();

        // Stops at the first entry that is at least 2 fps faster or at a higher resolution. From
        // index 0 (8 fps) it skips 9 fps and lands on index 2 (10 fps). From index 12 (20 fps) it
        // moves to index 13 at the next resolution, or stays at 12 when that resolution is above
        // maxResolutionIndex.
        for(int i = currentQualityIndex + 1; i < qualityParameterIndex.size(); ++i) {
            VideoParameters nParameters = qualityParameterIndex.get(i);
            if(nParameters.getPreferredResolutionIndex() > maxResolutionIndex) {
                break;
            }
            int nFPS = nParameters.getPreferredFPS();
            int nRI = nParameters.getPreferredResolutionIndex();
            int diffFPS = nFPS - cFPS;
            int diffRI  = nRI - cRI;
            if(diffFPS >= 2 || diffRI >= 1) {
                idx = i;
                break;
            }
        }

        return idx;
    }

    public VideoRes videoResolutionForIndex(int resIndex) {
        return videoResolutions.get(resIndex);
    }

    public VideoParameters nextVideoQualityForIndex(int qIndex) {
        int index = nextQualityIndex(qIndex);
        return qualityParameterIndex.get(index);
    }

    public VideoParameters lowerVideoQualityForResolutionIndex(int resolutionIndex) {
        if(resolutionIndex == 0) {
            return null;
        }
        else {
            VideoParameters p;
            int find = resolutionIndex - 1;
            // Scanning from the end returns the highest-fps entry of the next resolution down, or
            // null for resolution 0.
            for(int i = qualityParameterIndex.size() - 1; i >= 0; --i) {
                p = qualityParameterIndex.get(i);
                if(p.getPreferredResolutionIndex() == find) {
                    return p;
                }
            }

            return null;
        }
    }

    public VideoParameters higherVideoQualityForResolutionIndex(int resolutionIndex) {
        VideoParameters p;
        int find = resolutionIndex + 1;
        if(find <= maxResolutionIndex) {
            // Scanning from the start returns the lowest-fps entry of the next resolution up, or
            // null when that would exceed maxResolutionIndex.
            for(int i = 0; i < qualityParameterIndex.size(); ++i) {
                p = qualityParameterIndex.get(i);
                if(qualityParameterIndex.get(i).getPreferredResolutionIndex() == find) {
                    return p;
                }
            }
            return null;
        }
        else
            return null;
    }

    //returns the minimum video quality index for the given resolution index
    public int minimumQualityIndexForResolutionIndex(int resolutionIndex) {
        // Returns the first entry for that resolution, which is resolution*13 in the constructor's
        // ladder, or 0 when none matches.
        for(int i = 0; i < qualityParameterIndex.size(); ++i) {
            if(qualityParameterIndex.get(i).getPreferredResolutionIndex() == resolutionIndex) {
                return i;
            }
        }
        return 0;
    }

    public VideoParameters videoQualityForIndex(int qIndex) {
        return qualityParameterIndex.get(qIndex);
    }

    public int getMaxResolutionIndex() {
        return maxResolutionIndex;
    }

    public int indexForResolution(VideoRes res) {		//highest index whose resolution does not exceed res, else 0

        // The list is not sorted here, so the answer depends on the order given to the
        // constructor.
        for(int i = videoResolutions.size() - 1; i >= 0; --i) {
            VideoRes r = videoResolutions.get(i);
            if(r.compare(res) <= 0) {
                return i;

            }
        }
        return 0;
    }

    public void setMaxResolution(VideoRes res) {
        int i = indexForResolution(res);
        VideoRes r = videoResolutions.get(i);
        SipLogger.debug("Setting maxResolution : " + r.getWidth() + "x" + r.getHeight());

        setMaxResolutionIndex(i);
    }

    public void setMaxResolutionIndex(int maxResolutionIndex) {
        // Out-of-range indexes are ignored, leaving all caps unchanged.
        if(maxResolutionIndex < 0 || maxResolutionIndex >= videoResolutions.size())
            return;

        this.maxResolutionIndex = maxResolutionIndex;
        // The last entry with this resolution becomes maxQualityIndex. For example, with 3
        // resolutions, capping at index 1 sets it to 25.
        for(int i = qualityParameterIndex.size() - 1; i >= 0; --i) {
            if(qualityParameterIndex.get(i).getPreferredResolutionIndex() == maxResolutionIndex) {
                SipLogger.debug("Setting MaxQualityIndex to : " + i + " / " + qualityParameterIndex.size());
                maxQualityIndex = i;
                break;
            }
        }
        if(qualityIndex > maxQualityIndex) {
            qualityIndex = maxQualityIndex;
        }
    }

    public int getMaxQualityIndex() {
        return maxQualityIndex;
    }

    public VideoParameters createParameters(int reIndex, int fps, int keyframeMul) {
        // The new entry is not added to the ladder.
        return new VideoParameters(reIndex, fps, keyframeMul);

    }

    /**
     * An inner non-static class, so instances need an enclosing VideoQuality. The ladder stores
     * fps*3 as the keyframe value.
     */
    public class VideoParameters {
        protected int preferredResolutionIndex;
        protected int preferredFPS;
        protected int preferredKeyframes;
        public VideoParameters(int preferredResolutionIndex,
                               int preferredFPS, int preferredKeyframes) {
            super();
            this.preferredResolutionIndex = preferredResolutionIndex;
            this.preferredFPS = preferredFPS;
            this.preferredKeyframes = preferredKeyframes;
        }
        public int getPreferredResolutionIndex() {
            return preferredResolutionIndex;
        }
        public void setPreferredResolutionIndex(int preferredResolutionIndex) {
            this.preferredResolutionIndex = preferredResolutionIndex;
        }
        public int getPreferredFPS() {
            return preferredFPS;
        }
        public void setPreferredFPS(int preferredFPS) {
            this.preferredFPS = preferredFPS;
        }
        public int getPreferredKeyframes() {
            return preferredKeyframes;
        }
        public void setPreferredKeyframes(int preferredKeyframes) {
            this.preferredKeyframes = preferredKeyframes;
        }
    }
}
