/*
 * Holds one position estimate (coordinates, speed, heading, time) with the wifi match results
 * behind it, and renders it as text. describe lists every field and each match key's percentage,
 * while describeToCustom shows only time, speed and the weakest match from getMinMatch.
 */
package com.zalmevex.wifilocation;

import android.annotation.SuppressLint;

import com.zalmevex.wifilocation.cobject.WifiPointManagerGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class LLocation {

    public float velocity;

    public float angle;

    public double longitude;

    public double latitude;

    public String dataKeys;

    ArrayList<WifiPointManagerGroup.MatchResult> matchResults;

    long timeStamp;

    // Lowest match percentage (100 - errorRange) over all match results
    public int getMinMatch(){
        // Starting at 100 means an empty list reports 100.
        int min=100;
        for(int i=0;i<matchResults.size();i++){
            int one= (int) (100-matchResults.get(i).errorRange);
            if(one<min){
                min=one;
            }
        }
        return min;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String describe(){
        String res="";
        // Both must be set before any text is produced, otherwise the result is empty.
        if(dataKeys==null || matchResults==null){
            return res;
        }

        res+="longitude="+longitude +"\n";
        res+="latitude="+latitude+"\n";
        res+="velocity="+velocity+"m/s\n";
        res+="angle="+angle+"\n";
        res+="dataKeys="+dataKeys+"\n";
        for(int i=0;i<matchResults.size();i++){
            WifiPointManagerGroup.MatchResult mr=matchResults.get(i);
            // The int cast truncates, so errorRange 12.7 gives 87.3 and prints 87%.
            String info=mr.key+": 匹配度："+(int)(100-mr.errorRange)+"%\n";
            res+=info;
        }


        return res;
    }

    @SuppressLint("SimpleDateFormat")
    public String describeToCustom(){
        String res="";
        if(dataKeys==null || matchResults==null){
            return res;
        }
        Date date=new Date(timeStamp);
        // Only the time of day is printed, in the device's default time zone.
        res+="时间："+new SimpleDateFormat("HH:mm:ss").format(date)+"\n";
        res+="\n";
        res+="速度："+velocity+"m/s";
        res+="\n";
        res+="\n";
        // Reports the worst match rather than an average.
        res+="匹配度："+getMinMatch()+"%\n";

        return res;
    }
}
