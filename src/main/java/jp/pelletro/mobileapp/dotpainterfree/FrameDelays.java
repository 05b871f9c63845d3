/*
 * Keeps one delay per frame in a static array that initDelays allocates from FrameNavigator's
 * count and fills with zeros; frames with a positive delay are the active ones. The counting,
 * summing and export methods all walk frames 0..count-1 with the same greater-than-zero test, so
 * they agree on which frames are active. getTotalDelay and the export arrays index the array
 * directly, so the array length has to match the current count.
 */
package jp.pelletro.mobileapp.dotpainterfree;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Per-frame delays indexed by frame number and sized to FrameNavigator.getFrameCount() when
 * initialized. A delay of 0 marks an inactive frame.
 */
public class FrameDelays implements UiStrings {

    private static int [] delays;

    static int getDelay(int frameNumber){
        // Indices past the array read as 0, which means inactive.
        return frameNumber >= delays.length ? 0 : delays[frameNumber];
    }
    
    /**
     * Returns -1 for non-integer text or values outside 0..65535, the range of a 16-bit GIF delay.
     */
    static int parseDelay(String value){
        int delay = -1;
        
        if(NumberChecker.isInteger(value)){
            delay = Integer.parseInt(value);

            // Bounds are inclusive: 65535 is accepted, 65536 and -5 give -1.
            if(delay < 0 || delay > 65535){
                delay = -1;
            }
        }
        
        return delay;
    }

    /**
     * Must run before setDelay, and again when the frame list size changes.
     */
    static void initDelays() {
        // Every frame starts at 0, inactive, until a delay is set.
        delays = new int[FrameNavigator.getFrameCount()];
        
        for(int i=0; i<FrameNavigator.getFrameCount(); i++){
            delays[i] = 0;
        }
    }
    
    static void setDelay(int delay, int frameNumber){
        delays[frameNumber] = delay;
    }
    
    static boolean hasMultipleFrames(){
        // True for two or more active frames; one or none gives false.
        boolean hasExtraFrame = false;
        
        int count = 0;
        
        for(int i=0; i<FrameNavigator.getFrameCount(); i++){
            if(getDelay(i) > 0){
                count++;
            }
        }
        
        if(count > 1){
            hasExtraFrame = true;
        }
        
        return hasExtraFrame;
    }

    static int getTotalDelay(){
        int totalDelay = 0;
        
        for(int i=0; i<FrameNavigator.getFrameCount(); i++){
            // Only positive delays are added: 5, 0 and 12 total 17 hundredths of a second.
            if(delays[i] > 0){
                totalDelay +=delays[i];
            }
        }
        
        return totalDelay;
    }
    
    static int countActiveFrames(){
        int activeFrameCount = 0;
        
        for(int i=0; i<FrameNavigator.getFrameCount(); i++){
            if(getDelay(i) > 0){
                activeFrameCount++;
            }
        }
        
        return activeFrameCount;
    }
    
    /**
     * Uses the same filter and order as getActiveDelays, so entries at the same position pair up.
     */
    static int[] getActiveIndices(){
        // With delays 5, 0, 12 this returns [0, 2], and getActiveDelays returns [50, 120].
        List<Integer> frameIndexList = new ArrayList<Integer>();
        for(int i=0; i<FrameNavigator.getFrameCount(); ++i){
            if(delays[i] > 0){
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
            if(delays[i] > 0){
                // Hundredths of a second times 10 gives milliseconds: 5 becomes 50.
                delayList.add(delays[i] * 10);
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
