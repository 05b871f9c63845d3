package jp.pelletro.mobileapp.dotpainterfree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Per-frame delays indexed by frame number and sized to FrameNavigator.getFrameCount() when
 * initialized. A count of 0 marks an inactive frame.
 */
public class FrameCounter implements UiStrings {

    private static int [] frameCounts;

    static int getFrameCount(int frameNumber){
        // Indices past the array read as 0, which means inactive.
        return frameNumber >= frameCounts.length ? 0 : frameCounts[frameNumber];
    }
    
    /**
     * Returns -1 for non-integer text or values outside 0..65535, the range of a 16-bit GIF delay.
     */
    static int parseFrameIndex(String value){
        int frameIndex = -1;
        
        if(NumberChecker.isInteger(value.toString())){
            frameIndex = Integer.valueOf(value.toString());

            if(frameIndex < 0 || frameIndex > 65535){
                frameIndex = -1;
            }
        }
        
        return frameIndex;
    }

    /**
     * Must run before setFrameCount, and again when the frame list size changes.
     */
    static void initFrameCounts() {
        frameCounts = new int[FrameNavigator.getFrameCount()];
        
        for(int i=0; i<FrameNavigator.getFrameCount(); i++){
            frameCounts[i] = 0;
        }
    }
    
    static void setFrameCount(int count, int frameNumber){
        frameCounts[frameNumber] = count;
    }
    
    static boolean hasMultipleFrames(){
        boolean hasExtraFrame = false;
        
        int count = 0;
        
        for(int i=0; i<FrameNavigator.getFrameCount(); i++){
            if(getFrameCount(i) > 0){
                count++;
            }
        }
        
        if(count > 1){
            hasExtraFrame = true;
        }
        
        return hasExtraFrame;
    }

    static int getTotalCount(){
        int totalCount = 0;
        
        for(int i=0; i<FrameNavigator.getFrameCount(); i++){
            if(frameCounts[i] > 0){
                totalCount +=frameCounts[i];
            }
        }
        
        return totalCount;
    }
    
    static int countActiveFrames(){
        int activeFrameCount = 0;
        
        for(int i=0; i<FrameNavigator.getFrameCount(); i++){
            if(getFrameCount(i) > 0){
                activeFrameCount++;
            }
        }
        
        return activeFrameCount;
    }
    
    /**
     * Uses the same filter and order as getActiveDelays, so entries at the same position pair up.
     */
    static int[] getActiveIndices(){
        List<Integer> frameIndexList = new ArrayList<Integer>();
        for(int i=0; i<FrameNavigator.getFrameCount(); ++i){
            if(frameCounts[i] > 0){
                frameIndexList.add(i);
            }
        }
        
        int size = frameIndexList.size();
        int[] frameIndexArray = new int[size];
        
        Iterator<Integer>  iterator = frameIndexList.iterator();
        for(int i=0; i<size; ++i){
            frameIndexArray[i] = iterator.next();
        }
        
        return frameIndexArray;
    }
    
    static int[] getActiveDelays(){
        List<Integer> delayList = new ArrayList<Integer>();
        for(int i=0; i<FrameNavigator.getFrameCount(); ++i){
            if(frameCounts[i] > 0){
                // Hundredths of a second times 10 gives milliseconds: 5 becomes 50.
                delayList.add(frameCounts[i] * 10);
            }
        }
        
        int size = delayList.size();
        int[] delayArray = new int[size];
        
        Iterator<Integer>  iterator = delayList.iterator();
        for(int i=0; i<size; ++i){
            delayArray[i] = iterator.next();
        }
        
        return delayArray;
    }
}
